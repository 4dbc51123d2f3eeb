/*
 * Bean filled field by field through setters: ids and time start at 0, strings at null and flags
 * at false. Only the friend id, time, packet id, date text and outgoing flag have getters.
 */
package com.lantazo.messenger.chatsetting;

/**
 * One photo, video or audio of a chat's media gallery.
 */
public class ChatMediaItem {
    private long friendId;
    private long userId;
    private long time;
    private String packetId;
    private String message;
    private String remoteUrl;
    /**
     * Kept apart from time. Setting either one leaves the other unchanged, so both must be set for
     * them to agree.
     */
    private String dateText;
    /**
     * Independent of the friend flag below; both flags are false until set.
     */
    private boolean outgoing;
    private boolean friend;

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
