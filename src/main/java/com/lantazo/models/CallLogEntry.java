/*
 * Mutable bean set field by field with no checks: chat type and status hold whatever codes the
 * caller passes, and callCount starts at 0 until set. id and time have setters only.
 */
package com.lantazo.models;

/**
 * One friend's line of the call log: the newest call (mt 16 message) with that friend, its chat
 * type (1 audio, 2 video), its status (1 outgoing, 2 incoming, 3 missed) and how many calls of the
 * same chat type in a row it stands for.
 */
public class CallLogEntry {
    private int id;
    private String packetId;
    private long time;
    private long friendId;
    private String message;
    private int chatType;
    private int status;
    /**
     * Nothing here keeps the count in step with status or chat type, so whoever fills the entry
     * must set all three together.
     */
    private int callCount;

    public void setId(int id) {
        this.id = id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }
}
