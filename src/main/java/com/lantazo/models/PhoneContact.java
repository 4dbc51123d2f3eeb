/*
 * Models an address-book entry (id, display name, phone number) together with optional details of
 * a linked account, an invitation state, a rank, a timestamp and an integer type. Text fields
 * start as empty strings and numbers as zero, so getters return non-null values until set.
 * clearRingInfo resets only the linked-account fields, leaving the entry's own fields and its
 * invitation state as they were.
 */
package com.lantazo.models;

public class PhoneContact {

    /**
     * New contacts start as PENDING; only setState moves them to another state.
     */
    public enum InvitationState {
        PENDING, REQUESTED, RECEIVED
    }

    String contactId = "";
    String displayName = "";
    String phoneNumber = "";
    InvitationState state = InvitationState.PENDING;
    boolean ringUser;
    /**
     * Zero means no linked account: clearRingInfo counts a contact as a friend only when utId is
     * above zero.
     */
    long utId = 0;
    String uId = "";
    String ringIdName = "";
    String nickname = "";
    int rank;
    long timestamp = 0;
    int type;

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setContactId(String id) {
        contactId = id;
    }

    public void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setNickname(String name) {
        nickname = name;
    }

    public void setRingIdName(String name) {
        ringIdName = name;
    }

    public void setUId(String id) {
        uId = id;
    }

    public InvitationState getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUtId() {
        return utId;
    }

    public String getUId() {
        return uId;
    }

    public boolean isRingUser() {
        return ringUser;
    }

    // Drops the linked ring account details; returns whether a utId was set before
    public boolean clearRingInfo() {
        // Read before the reset below sets utId to 0. For example, with utId 1234 the call returns
        // true, and a second call then returns false.
        boolean isFriend = utId > 0 ;

        uId = "";
        utId = 0;
        ringIdName = "";
        nickname = "";
        ringUser = false;

        return isFriend;
    }

    @Override
    public String toString() {
        // Leaves out nickname, rank, timestamp and type; utId is printed inside quotes even though
        // it is a number.
        return "PhoneContact{" +
                "id='" + contactId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", state=" + state +
                ", isRingUser=" + ringUser +
                ", utId='" + utId + '\'' +
                ", uId='" + uId + '\'' +
                ", ringIdName='" + ringIdName + '\'' +
                '}';
    }

    public void setState(InvitationState state) {
        this.state = state;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }


    public String getRingIdName() {
        return ringIdName;
    }

    public int getRank() {
        return rank;
    }

    public void setRingUser(boolean ringUser) {
        this.ringUser = ringUser;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int contactType) {
        this.type = contactType;
    }
    public void notifyChanged(boolean order) {

    }
}
