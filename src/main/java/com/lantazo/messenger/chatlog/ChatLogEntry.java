/*
 * Mutable bean filled through setters, with no constructor logic: numbers start at 0, strings at
 * null and the flag at false until set. Only the friend id, chat type, packet id and message text
 * have getters.
 */
package com.lantazo.messenger.chatlog;

/**
 * One row of the recent chats list, read from chat_log_history: the friend or tag id of the chat,
 * the last sender, and the text shown for the last message.
 */
public class ChatLogEntry {
    /**
     * One field serves both kinds of chat, so the id alone does not tell a friend chat from a
     * group chat.
     */
    private long friendId;
    private long senderId;
    private long time;
    private int viewType;
    private int messageType;
    private int chatType;
    /**
     * Stays null unless set, so a reader comparing packet ids must allow for that.
     */
    private String packetId;
    private String message;
    private boolean conversation;

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConversation(boolean conversation) {
        this.conversation = conversation;
    }
}
