/*
 * Pairs a message with a Holder: lookups match on the item's own message, and the row is drawn
 * from the holder's copy. setMessage changes only the item, so a caller that wants the row to show
 * the new message must also set the holder's copy, as MessageConverter does.
 */
package com.lantazo.messenger.common;

import app.chat.model.ChatMessageDTO;

import java.util.ArrayList;

/**
 * One row of a chat list: the message it shows, its display status and the holder the list's view
 * is drawn from.
 */
public class ChatItem {
    private ChatMessageDTO message;
    /**
     * Grows by one on each addMessage; setMessage leaves it untouched.
     */
    private final ArrayList<ChatMessageDTO> messages = new ArrayList<ChatMessageDTO>();
    private int status;
    private final Holder holder = new Holder();

    public ChatItem() {
    }

    public ChatMessageDTO getMessageDto() {
        return message;
    }

    /**
     * Reads the same field as getMessageDto, so the two never differ.
     */
    public ChatMessageDTO getMessage() {
        return message;
    }

    public void setMessage(ChatMessageDTO message) {
        this.message = message;
    }

    /** Folds one more message into this item; it becomes the item's message. */
    public void addMessage(ChatMessageDTO dto) {
        messages.add(dto);
        message = dto;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Hides the transfer progress of this item. */
    public void resetProgress() {
        holder.setVisibility(android.view.View.GONE);
    }

    public Holder getHolder() {
        return holder;
    }

    /**
     * What the row's view shows. It holds plain values only, so it may be changed off the UI
     * thread; the adapter reads it when it draws the row.
     */
    public static class Holder {
        /**
         * Starts hidden, so a new item shows no progress until something sets it visible.
         */
        private volatile int visibility = android.view.View.GONE;
        /**
         * Each field is volatile on its own, so a reader may see a new visibility together with an
         * old message.
         */
        private volatile ChatMessageDTO message;

        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }

        public int getVisibility() {
            return visibility;
        }

        public void setMessage(ChatMessageDTO message) {
            this.message = message;
        }

        public ChatMessageDTO getMessage() {
            return message;
        }
    }
}
