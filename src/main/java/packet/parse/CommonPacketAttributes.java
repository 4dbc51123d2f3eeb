/*
 * Holds the decoded fields of one attribute block produced by PacketParser.parseAttributes, and
 * pairs each value with a boolean flag that records whether the block actually carried it. Every
 * setter stores the value and raises its flag in the same call, and nothing here ever lowers a
 * flag, so a field stays marked as present once it is set. Test the matching is...Set method
 * before trusting a getter: an absent numeric field still reads as 0, and an absent string reads
 * as null. Contact entries nest, because the contact list holds further instances of this same
 * class, each parsed from its own sub-block.
 */
package packet.parse;

import java.util.Arrays;
import java.util.List;

public class CommonPacketAttributes {
    /**
     * Presence flags all start false and are set only by the matching setter. This lets a received
     * value of 0, false or null be told apart from a field that never arrived.
     */
    private boolean contactListSet = false;
    private boolean contactTypeSet = false;
    private boolean contactUpdateTimeSet = false;
    private boolean deletedSet = false;
    private boolean packetIdSet = false;
    private boolean featureTypeSet = false;
    private boolean feedAccessSet = false;
    private boolean friendshipStatusSet = false;
    private boolean statusTextSet = false;
    private boolean mutualFriendCountSet = false;
    private boolean profileImageSet = false;
    private boolean profileImageIdSet = false;
    private boolean successSet = false;
    private boolean updateTimeSet = false;
    private boolean userIdSet = false;
    private boolean userIdentitySet = false;
    private boolean userNameSet = false;
    private boolean contactAddedTimeSet = false;
    private boolean totalRecordsSet = false;
    private boolean userIdsSet = false;
    private boolean callAccessSet = false;
    private boolean chatAccessSet = false;
    private boolean packetNumberSet = false;
    private boolean sessionIdSet = false;
    private boolean messageSet = false;
    private boolean reasonCodeSet = false;
    private boolean totalPacketsSet = false;
    private boolean newContactTypeSet = false;
    private boolean blockValueSet = false;
    private boolean isChangeRequesterSet = false;
    /**
     * The parser appends to this list in the order the contact sub-blocks arrive. It stays null
     * until the first one is seen, and after that the same list instance keeps being appended to.
     */
    private List<CommonPacketAttributes> contactList;
    /**
     * Integer fields come from readInt, so a field hold 0 when the sender used a length other than
     * 1, 2 or 4, yet its presence flag is still set to true.
     */
    private int contactType;
    /**
     * Time and id values are built big-endian from up to eight bytes by readLong.
     */
    private long contactUpdateTime;
    private int deleted;
    private int packetId;
    private int featureType;
    private int feedAccess;
    private int friendshipStatus;
    /**
     * String fields come from readString, which decodes with the platform default charset. Their
     * one-byte length prefix caps each of them at 255 bytes.
     */
    private String statusText;
    private int mutualFriendCount;
    private String profileImage;
    private String profileImageId;
    /**
     * Parsed from a single byte, and true only when that byte equals 1.
     */
    private boolean success;
    private long updateTime;
    private long userId;
    private String userIdentity;
    private String userName;
    private long contactAddedTime;
    /**
     * Attribute keys 4 and 5 fill totalPackets and packetNumber, and key 18 fills totalRecords.
     */
    private int totalPackets;
    private int totalRecords;
    private int packetNumber;
    /**
     * Holds raw bytes copied as they are from the packet; no per-id decoding is done here. This
     * field can be longer than the string fields because its length prefix is two bytes.
     */
    private byte[] userIds;
    private String sessionId;
    private String message;
    private int reasonCode;
    private int newContactType;
    private int blockValue;
    private int isChangeRequester;
    private int callAccess;
    private int chatAccess;

    /**
     * True once setContactList has been called, even if that call passed null or an empty list.
     */
    public boolean isContactListSet() {
        return contactListSet;
    }

    public boolean isContactTypeSet() {
        return contactTypeSet;
    }

    public boolean isContactUpdateTimeSet() {
        return contactUpdateTimeSet;
    }

    public boolean isDeletedSet() {
        return deletedSet;
    }

    public boolean isPacketIdSet() {
        return packetIdSet;
    }

    public boolean isFeatureTypeSet() {
        return featureTypeSet;
    }

    public boolean isFeedAccessSet() {
        return feedAccessSet;
    }

    public boolean isFriendshipStatusSet() {
        return friendshipStatusSet;
    }

    public boolean isStatusTextSet() {
        return statusTextSet;
    }

    public boolean isMutualFriendCountSet() {
        return mutualFriendCountSet;
    }

    public boolean isProfileImageSet() {
        return profileImageSet;
    }

    public boolean isProfileImageIdSet() {
        return profileImageIdSet;
    }

    public boolean isSuccessSet() {
        return successSet;
    }

    public boolean isUpdateTimeSet() {
        return updateTimeSet;
    }

    public boolean isUserIdSet() {
        return userIdSet;
    }

    public boolean isUserIdentitySet() {
        return userIdentitySet;
    }

    public boolean isUserNameSet() {
        return userNameSet;
    }

    /**
     * Returns false both when the packet said false and when no success field arrived; use
     * isSuccessSet to tell these two cases apart.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Like every setter here, this stores the value and marks it present. Calling it again
     * overwrites the value, and the flag stays true.
     */
    public void setContactAddedTime(long contactAddedTime) {
        this.contactAddedTime = contactAddedTime;
        this.contactAddedTimeSet = true;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
        this.statusTextSet = true;
    }

    public long getContactAddedTime() {
        return contactAddedTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
        this.userIdSet = true;
    }

    public int getContactType() {
        return contactType;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
        this.packetIdSet = true;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        this.userNameSet = true;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setFriendshipStatus(int friendshipStatus) {
        this.friendshipStatus = friendshipStatus;
        this.friendshipStatusSet = true;
    }

    public void setIsChangeRequester(int isChangeRequester) {
        this.isChangeRequester = isChangeRequester;
        this.isChangeRequesterSet = true;
    }

    public int getFriendshipStatus() {
        return friendshipStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setPacketNumber(int packetNumber) {
        this.packetNumber = packetNumber;
        this.packetNumberSet = true;
    }

    public int getPacketNumber() {
        return packetNumber;
    }

    public void setTotalPackets(int totalPackets) {
        this.totalPackets = totalPackets;
        this.totalPacketsSet = true;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
        this.totalRecordsSet = true;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getTotalPackets() {
        return totalPackets;
    }

    /**
     * Returns 0 when no update time was parsed; check isUpdateTimeSet to tell that apart from a
     * real 0.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Lists every value, followed by every presence flag, for logging. Nested contacts print
     * through their own toString, so a long contact list gives a long string. The userIds array is
     * printed element by element through Arrays.toString, which prints null when the array was
     * never set. featureType is printed last, without its flag.
     */
    @Override
    public String toString() {
        return "CommonPacketAttributes{" +
                "success=" + success +
                ", totalPackets=" + totalPackets +
                ", totalRecords=" + totalRecords +
                ", packetNumber=" + packetNumber +
                ", userIDs=" + Arrays.toString(userIds) +
                ", message='" + message + '\'' +
                ", reasonCode=" + reasonCode +
                ", userID=" + userId +
                ", userIdentity='" + userIdentity + '\'' +
                ", userName='" + userName + '\'' +
                ", profileImage='" + profileImage + '\'' +
                ", profileImageId=" + profileImageId +
                ", updateTime=" + updateTime +
                ", contactUpdateTime=" + contactUpdateTime +
                ", contactAddedTime=" + contactAddedTime +
                ", contactType=" + contactType +
                ", newContactType=" + newContactType +
                ", deleted=" + deleted +
                ", blockValue=" + blockValue +
                ", friendshipStatus=" + friendshipStatus +
                ", contactList=" + contactList +
                ", isChangeRequester=" + isChangeRequester +
                ", sessionID='" + sessionId + '\'' +
                ", mutualFriendCount=" + mutualFriendCount +
                ", feedAccess=" + feedAccess +
                ", callAccess=" + callAccess +
                ", chatAccess=" + chatAccess +
                ", hasSuccess=" + successSet +
                ", hasTotalPackets=" + totalPacketsSet +
                ", hasTotalRecords=" + totalRecordsSet +
                ", hasPacketNumber=" + packetNumberSet +
                ", hasUserIDs=" + userIdsSet +
                ", hasMessage=" + messageSet +
                ", hasReasonCode=" + reasonCodeSet +
                ", hasUserID=" + userIdSet +
                ", hasUserIdentity=" + userIdentitySet +
                ", hasUserName=" + userNameSet +
                ", hasProfileImage=" + profileImageSet +
                ", hasProfileImageId=" + profileImageIdSet +
                ", hasUpdateTime=" + updateTimeSet +
                ", hasAddedTime=" + contactAddedTimeSet +
                ", hasContactUpdateTime=" + contactUpdateTimeSet +
                ", hasContactType=" + contactTypeSet +
                ", hasNewContactType=" + newContactTypeSet +
                ", hasDeleted=" + deletedSet +
                ", hasBlockValue=" + blockValueSet +
                ", hasFriendshipStatus=" + friendshipStatusSet +
                ", hasContactList=" + contactListSet +
                ", hasIsChangeRequester=" + isChangeRequesterSet +
                ", hasSessionID=" + sessionIdSet +
                ", hasMutualFriendCount=" + mutualFriendCountSet +
                ", hasFeedAccess=" + feedAccessSet +
                ", hasCallAccess=" + callAccessSet +
                ", hasChatAccess=" + chatAccessSet +
                ", featureType=" + featureType +
                '}';
    }

    /**
     * Returns the stored array itself, so any change made to it also changes this object.
     */
    public byte[] getUserIds() {
        return userIds;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isCallAccessSet() {
        return callAccessSet;
    }

    public boolean isChatAccessSet() {
        return chatAccessSet;
    }

    public boolean isContactAddedTimeSet() {
        return contactAddedTimeSet;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
        this.profileImageSet = true;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
        this.deletedSet = true;
    }

    public void setFeedAccess(int feedAccess) {
        this.feedAccess = feedAccess;
        this.feedAccessSet = true;
    }

    public void setMutualFriendCount(int mutualFriendCount) {
        this.mutualFriendCount = mutualFriendCount;
        this.mutualFriendCountSet = true;
    }

    public void setNewContactType(int newContactType) {
        this.newContactType = newContactType;
        this.newContactTypeSet = true;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
        this.reasonCodeSet = true;
    }

    /**
     * Keeps the caller's array reference rather than a copy; the parser passes in a fresh array
     * from copyRange.
     */
    public void setUserIds(byte[] userIds) {
        this.userIds = userIds;
        this.userIdsSet = true;
    }

    public void setContactUpdateTime(long contactUpdateTime) {
        this.contactUpdateTime = contactUpdateTime;
        this.contactUpdateTimeSet = true;
    }

    public void setProfileImageId(String profileImageId) {
        this.profileImageId = profileImageId;
        this.profileImageIdSet = true;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
        this.userIdentitySet = true;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getFeatureType() {
        return featureType;
    }

    public int getFeedAccess() {
        return feedAccess;
    }

    public int getMutualFriendCount() {
        return mutualFriendCount;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfileImageId() {
        return profileImageId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        this.updateTimeSet = true;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        this.sessionIdSet = true;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
        this.featureTypeSet = true;
    }

    public void setSuccess(boolean success) {
        this.success = success;
        this.successSet = true;
    }

    public void setCallAccess(int callAccess) {
        this.callAccess = callAccess;
        this.callAccessSet = true;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
        this.contactTypeSet = true;
    }

    public long getContactUpdateTime() {
        return contactUpdateTime;
    }

    public void setChatAccess(int chatAccess) {
        this.chatAccess = chatAccess;
        this.chatAccessSet = true;
    }

    public void setMessage(String message) {
        this.message = message;
        this.messageSet = true;
    }

    public int getChatAccess() {
        return chatAccess;
    }

    /**
     * Returns the live list, which parseAttributes also reads and appends further contacts to; it
     * is null when no contact sub-block was seen.
     */
    public List<CommonPacketAttributes> getContactList() {
        return contactList;
    }

    public void setBlockValue(int blockValue) {
        this.blockValue = blockValue;
        this.blockValueSet = true;
    }

    /**
     * The parser calls this after each contact it appends, even when the list is the same
     * instance, so the flag is set from the first contact on.
     */
    public void setContactList(List<CommonPacketAttributes> contactList) {
        this.contactList = contactList;
        this.contactListSet = true;
    }

    public int getCallAccess() {
        return callAccess;
    }
}
