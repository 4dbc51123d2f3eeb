/*
 * All three public entry points end in toItem, so friend and group items are built identically.
 */
package com.lantazo.messenger.common;

import app.chat.model.ChatMessageDTO;
import app.core.util.DateUtils;

import com.lantazo.messenger.groupchat.activity.GroupChatActivity;

/**
 * Turns stored or received messages into chat list items. The context may be null; a null message
 * gives no item.
 */
public class MessageConverter {

    public static ChatItem toFriendItem(ChatMessageDTO dto, MessageContext context, long uId) {
        return toItem(dto);
    }

    public static ChatItem toGroupItem(ChatMessageDTO dto, MessageContext context) {
        return toItem(dto);
    }

    public static ChatItem toChatItem(ChatMessageDTO dto, GroupChatActivity activity) {
        return toGroupItem(dto, activity);
    }

    /**
     * A message without a section header gets the one of its day: id yyyyMMdd, text "dd MMM yyyy".
     * A header set before (GroupChatUpdater.handleIncomingMessage) is kept.
     */
    private static ChatItem toItem(ChatMessageDTO dto) {
        if (dto == null) {
            return null;
        }
        // -1 marks a message with no header yet. The dto itself is changed, so later conversions
        // of it reuse the same header. An eight-digit yyyyMMdd value always fits in an int.
        if (dto.getAdapterHeaderId() == -1) {
            dto.setAdapterHeaderId(Integer.parseInt(DateUtils.formatDate(dto.getMessageDate(), "yyyyMMdd")));
            dto.setAdapterHeaderText(DateUtils.formatDate(dto.getMessageDate(), "dd MMM yyyy"));
        }
        ChatItem item = new ChatItem();
        item.setMessage(dto);
        // The holder gets the same message, so the new row draws at once.
        item.getHolder().setMessage(dto);
        return item;
    }
}
