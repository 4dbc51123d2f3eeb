/*
 * Carries one chat message and the UI state attached to it as plain fields, which callers fill and
 * read through accessors. Most accessors just store or return a field and do no validation. The
 * few that compute something do it again on each call: getDisplayRemoteUrl passes remoteUrl
 * through MessageUtils, isAcknowledged tests messageStatus, and the location getters parse the
 * message text as JSON. Lists are held by reference, so a list given to a setter or taken from a
 * getter is the very object this DTO keeps. Java serialization writes each non-transient field,
 * including the nested messages in messageList.
 */
package app.chat.model;

import app.core.chat.util.MessageUtils;

import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ringmessenger.App;
import com.lantazo.ringmessenger.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageDTO implements Serializable {


    private int packetType;
    private long userId;
    private long friendId;
    private String packetId;
    private String profilePicture;
    private String fullName;
    /**
     * For location messages this text is parsed as JSON by the location getters on every call, so
     * it must stay a JSON object for them to return real values.
     */
    private String message;
    /**
     * Starts at -1, with adapterHeaderText as an empty string, until setAdapterHeaderId and
     * setAdapterHeaderText assign values.
     */
    private int adapterHeaderId = -1;
    private String adapterHeaderText = "";
    private long messageDate;
    private int messageType;
    /**
     * isAcknowledged reads this field directly, so a setMessageStatus call changes that method's
     * result at once.
     */
    private int messageStatus;
    private int device;
    private int timeout;
    private int numberOfPacket;
    /**
     * Defaults to an empty string rather than null, so getCaption returns "" until setCaption is
     * called.
     */
    private String caption = "";
    /**
     * Nested messages of the same type; toString prints each of them through its own toString.
     */
    private ArrayList<ChatMessageDTO> messageList;
    private String tagName;
    private long tagId;
    private ArrayList<MemberDTO> memberDTOList;
    private String fileExtension;
    private String fileLocalUrl;
    private String fileName;
    private int callTypeCount;
    private long ownerId;
    private int readStatus;
    private ArrayList<String> packetIdList;
    /**
     * Transfer progress as a float, 0.0 until setPercentUploadOrDown stores a value; this class
     * puts no bounds on it.
     */
    private float percentUploadOrDown = 0.0F;
    private int scroll;
    private int unreadCount = 0;
    private int chatType;
    private boolean secretAudioOpen = false;
    private boolean content = true;
    private boolean favorite;
    /**
     * Defaults to 1 rather than 0, so a fresh DTO already reports 1 from getFileDownStatus.
     */
    private int fileDownStatus = 1;
    private String remoteUrl;
    private long firstLongPressed = 0;
    private String groupPictureUrl;
    /**
     * This field, secretVisibility, unreadStarred and mood are package-private, so code in
     * app.chat.model can change them without going through the setters.
     */
    boolean onlineMsz = true;
    private int viewedTime = 0;
    private boolean selected = false;
    private ArrayList<Long> memberIdList;
    boolean secretVisibility;
    private boolean fromHistory = false;
    boolean unreadStarred;
    int mood = 1;
    private boolean groupMessage = false;
    private boolean disappeared = false;

    public ArrayList<String> getPacketIdList() {
        return packetIdList;
    }

    public int getPacketType() {
        return packetType;
    }

    public float getPercentUploadOrDown() {
        return percentUploadOrDown;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * Worked out again from the current remoteUrl on every call, so it follows later setRemoteUrl
     * calls; nothing is cached.
     */
    public String getDisplayRemoteUrl() {

        return MessageUtils.getDisplayUrl(remoteUrl);
    }

    public int getScroll() {
        return scroll;
    }

    public boolean isSecretVisible() {
        return secretVisibility;
    }

    public long getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getUserId() {
        return userId;
    }

    public int getViewedTime() {
        return viewedTime;
    }

    public boolean isContent() {
        return content;
    }

    public boolean isDisappeared() {
        return disappeared;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isFromHistory() {
        return fromHistory;
    }

    public boolean isGroupMessage() {
        return groupMessage;
    }

    public boolean isOnlineMsz() {
        return onlineMsz;
    }

    public boolean isSecretAudioOpen() {
        return secretAudioOpen;
    }

    public boolean isUnreadStarred() {
        return unreadStarred;
    }

    public void setPercentUploadOrDown(float percentUploadOrDown) {
        this.percentUploadOrDown = percentUploadOrDown;
    }

    public void setCallTypeCount(int callTypeCount) {
        this.callTypeCount = callTypeCount;
    }

    public void setFavorite(boolean isFavorite) {
        this.favorite = isFavorite;
    }

    public void setFileLocalUrl(String fileLocalUrl) {
        this.fileLocalUrl = fileLocalUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLocalUrl() {
        return this.fileLocalUrl;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setScroll(int sc) {
        this.scroll = sc;
    }

    public void setProfilePicture(String proPic) {
        this.profilePicture = proPic;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setViewedTime(int viewedTime) {
        this.viewedTime = viewedTime;
    }

    /** Delivered (100), received (1) or seen (3). */
    public boolean isAcknowledged() {
        // Any other status, for example 0 or 2, gives false.
        return messageStatus == 100 || messageStatus == 1 || messageStatus == 3;
    }

    public boolean isSelected() {
        return selected;
    }

    // Location messages carry a JSON object in the message text
    public float getLatitude() {
        // Parses the message text each time. For a message {"la":12.5,"lo":-3.25,"loc":"Harbour"}
        // this returns 12.5f. Text that is not a JSON object, or that lacks "la", raises
        // JSONException and yields 0, so a result of 0 can mean either case.
        try {
            return (float) new JSONObject(getMessage()).getDouble("la");
        } catch (JSONException e) {
            return 0;
        }
    }

    public String getLocation() {
        // Starts empty so that a parse failure or a missing "loc" key, both caught below, fall
        // through to the fallback text.
        String location = "";
        try {
            location = new JSONObject(getMessage()).getString("loc");
        } catch (JSONException ex) {

        }
        // An empty result, whether from a failed parse or an empty "loc" value, is replaced by the
        // localized location_message string from the app context; the example message above gives
        // "Harbour".
        return location.equals("") ? App.getContext().getString(R.string.location_message) : location;
    }

    public float getLongitude() {
        // Same parsing as getLatitude, but reads "lo": the example message gives -3.25f, and
        // non-JSON text or a missing key gives 0.
        try {
            return (float) new JSONObject(getMessage()).getDouble("lo");
        } catch (JSONException e) {
            return 0;
        }
    }
    public ArrayList<MemberDTO> getMemberDTOList() {
        return memberDTOList;
    }

    public ArrayList<Long> getMemberIdList() {
        return memberIdList;
    }

    public String getMessage() {
        return message;
    }

    public long getMessageDate() {
        return messageDate;
    }

    @Override
    public String toString() {
        // Lists every field, with messageList entries and memberDTOList items printed through
        // their own toString. Some labels differ from field names, for example fileDownStatus
        // prints as file_down_status and tagId as tagid, so search log output by the label.
        return "ChatMessageDTO{" +
                "isFavorite=" + favorite +
                ", packetType=" + packetType +
                ", packetID='" + packetId + '\'' +
                ", profilePicture='" + profilePicture + '\'' +
                ", fullName='" + fullName + '\'' +
                ", message='" + message + '\'' +
                ", friendId=" + friendId +
                ", userId=" + userId +
                ", adapterHeaderId=" + adapterHeaderId +
                ", adapterHeaderText='" + adapterHeaderText + '\'' +
                ", caption='" + caption + '\'' +
                ", messageDate=" + messageDate +
                ", messageType=" + messageType +
                ", messageStatus=" + messageStatus +
                ", device=" + device +
                ", timeout=" + timeout +
                ", numberOfPacket=" + numberOfPacket +
                ", messageList=" + messageList +
                ", tagName='" + tagName + '\'' +
                ", tagid=" + tagId +
                ", memberDTOList=" + memberDTOList +
                ", fileExtension='" + fileExtension + '\'' +
                ", fileLocalUrl='" + fileLocalUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", callTypeCount=" + callTypeCount +
                ", ownerId=" + ownerId +
                ", readStatus=" + readStatus +
                ", packetIdList=" + packetIdList +
                ", percentUploadOrDown=" + percentUploadOrDown +
                ", scroll=" + scroll +
                ", unreadCount=" + unreadCount +
                ", isUnreadStatred=" + unreadStarred +
                ", chatType=" + chatType +
                ", isSecrateAudioOpen=" + secretAudioOpen +
                ", isContent=" + content +
                ", file_down_status=" + fileDownStatus +
                ", remote_url='" + remoteUrl + '\'' +
                ", first_long_pressed=" + firstLongPressed +
                ", mGroupPictureUrl='" + groupPictureUrl + '\'' +
                ", isOnlinemsz=" + onlineMsz +
                ", mViewdTime=" + viewedTime +
                ", isSelected=" + selected +
                ", memberIDList=" + memberIdList +
                ", secretVisibility=" + secretVisibility +
                ", from_history=" + fromHistory +
                ", mood=" + mood +
                ", isGroupMessage=" + groupMessage +
                ", isDisAppeared=" + disappeared +
                '}';
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this DTO's nested
     * messages.
     */
    public ArrayList<ChatMessageDTO> getMessageList() {
        return messageList;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getNumberOfPacket() {
        return numberOfPacket;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getPacketId() {
        return packetId;
    }

    public int getAdapterHeaderId() {
        return adapterHeaderId;
    }

    public void setDisappeared(boolean disappeared) {
        this.disappeared = disappeared;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getFileExtension() {
        return this.fileExtension;
    }

    public void setOnlineMsz(boolean isOnlineMsz) {
        this.onlineMsz = isOnlineMsz;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    public void setUnreadStarred(boolean isUnreadStarred) {
        this.unreadStarred = isUnreadStarred;
    }

    public void setSecretAudioOpen(boolean isSecretAudioOpen) {
        this.secretAudioOpen = isSecretAudioOpen;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setRemoteUrl(String url) {
        this.remoteUrl = url;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setAdapterHeaderId(int adapterHeaderId) {
        this.adapterHeaderId = adapterHeaderId;
    }

    public String getAdapterHeaderText() {
        return adapterHeaderText;
    }

    public int getCallTypeCount() {
        return callTypeCount;
    }

    /**
     * Keeps the caller's list object, so later edits the caller makes to that list show through
     * getPacketIdList.
     */
    public void setPacketIdList(ArrayList<String> packetIdList) {
        this.packetIdList = packetIdList;
    }

    public void setGroupMessage(boolean groupMessage) {
        this.groupMessage = groupMessage;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getFileDownStatus() {
        return fileDownStatus;
    }

    public long getFirstLongPressed() {
        return firstLongPressed;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGroupPictureUrl() {
        return groupPictureUrl;
    }

    public void setAdapterHeaderText(String adapterHeaderText) {
        this.adapterHeaderText = adapterHeaderText;
    }

    public void setCaption(String c) {
        this.caption = c;
    }

    public void setFileDownStatus(int fileDownStatus) {
        this.fileDownStatus = fileDownStatus;
    }

    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setNumberOfPacket(int numberOfPacket) {
        this.numberOfPacket = numberOfPacket;
    }

    public void setGroupPictureUrl(String groupPictureUrl) {
        this.groupPictureUrl = groupPictureUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setSecretVisibility(boolean secretVisibility) {
        this.secretVisibility = secretVisibility;
    }

    public void setFirstLongPressed(long firstLongPressed) {
        this.firstLongPressed = firstLongPressed;
    }

    public void setMemberIdList(ArrayList<Long> memberIdList) {
        this.memberIdList = memberIdList;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setContent(boolean isContent) {
        this.content = isContent;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    /**
     * Stores the given list as is; the same holds for setMemberIdList and setMemberDTOList, whose
     * lists also stay shared with the caller.
     */
    public void setMessageList(ArrayList<ChatMessageDTO> messageList) {
        this.messageList = messageList;
    }

    public String getCaption() {
        return caption;
    }

    public void setMemberDTOList(ArrayList<MemberDTO> memberDTOList) {
        this.memberDTOList = memberDTOList;
    }
}
