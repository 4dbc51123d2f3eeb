/*
 * Saves incoming chat messages as friend or group messages and decides whether to raise a system
 * notification for each one. onMessage is the entry point. prepareMessage normalises file download
 * status and stores the message. Then, for unblocked senders, dispatchMessage compares the
 * conversation id with the local id and the open chat, and hands off to handleFriendNotification
 * or handleGroupNotification, which end in notifyFriendMessage or notifyGroupMessage. All of them
 * share the static ChatCache maps. There, unreadCounts gives each friend or group id an int that
 * cancel uses as the notification id and that is passed to ChatNotifier.
 */
package app.chat;

import android.app.NotificationManager;
import android.content.Context;

import app.chat.database.ChatSmsDatabase;
import app.chat.model.ChatCache;
import app.chat.model.ChatMessageDTO;
import app.chat.model.ChatSessionState;
import app.core.chat.util.MessageConstants;
import app.core.chat.util.MessageTypeUtils;
import app.core.chat.util.MessageUtils;
import app.user.AppUtils;
import app.core.util.Logger;
import app.user.PreferenceStore;
import app.user.UserHelper;

import app.events.ActivityListeners;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.models.Profile;
import com.lantazo.ringmessenger.App;

public class ChatMessageHandler {

    /**
     * Shared database instance from getInstance; prepareMessage stores through it, and
     * notifyGroupMessage checks chat logs with it.
     */
    private ChatSmsDatabase dataStore;

    public ChatMessageHandler() {
        Logger.debug("ChatBase", "ChatBase:");
        dataStore = ChatSmsDatabase.getInstance();
    }

    /**
     * Stores the int for a chat id; callers pass cacheSize() + 1, so with 3 entries cached a new
     * chat gets 4.
     */
    private void cacheCount(long key, Integer value) {
        ChatCache.unreadCounts.put(key, value);
    }

    private boolean hasCached(long chatId) {
        return ChatCache.unreadCounts.containsKey(chatId);
    }

    /**
     * Unboxes the stored Integer; the handle methods add the entry for the id before calling the
     * notify methods that read it here.
     */
    private int getCached(long id) {
        return ChatCache.unreadCounts.get(id);
    }

    private int cacheSize() {
        return ChatCache.unreadCounts.size();
    }

    /**
     * Empties the whole map once it holds more than 500 ids, so after 501 chats the next unblocked
     * onMessage restarts numbering at 1.
     */
    private void trimCache() {
        if((ChatCache.unreadCounts != null) && (ChatCache.unreadCounts.size() > 500)){
            ChatCache.unreadCounts.clear();
        }
    }

    /**
     * Marks the packet's file-share status with SHARE_MARK and dispatches action 6005 for every
     * owner, but shows a notification only for the current owner and an unblocked sender.
     */
    private void notifyFriendMessage(ChatMessageDTO message, String conversationId,long chatOwnerUtId) {

        MessageUtils.setChatOwner(chatOwnerUtId,message.getUserId());

        ChatSmsDatabase.getInstance().setFriendFileShareStatus(message.getPacketId(),MessageConstants.SHARE_MARK);
        ActivityListeners.getInstance().dispatchEvent(6005,null);

        // Messages for another owner account stop here, after the bookkeeping above.
        if(chatOwnerUtId != UserHelper.getInstance(App.getAppContext()).getOwnerUtId()){
            return;
        }

        String preview = MessageTypeUtils.buildPreview(message.getMessageType(), message.getMessage(), message.getMessageStatus());

        if (!MessageUtils.isBlocked(message.getUserId())) {

            Profile user = MessageUtils.getProfile(message.getUserId(),"","");

            // A stored prefMoodInt of 2 suppresses the notification; an absent preference reads as
            // 1, which allows it.
            if (PreferenceStore.getInstance(App.getAppContext()).getInt("prefMoodInt", 1) != 2) {
                ChatNotifier.showFriendNotification(message, App.getAppContext(), getCached(message.getUserId()), user.getFirstName(), preview, message.getUserId(),message.isOnlineMsz(),message.getMessageDate(),chatOwnerUtId);
            }
        }
    }

    /**
     * Stores the message and updates its chat status even for blocked senders; only unblocked ones
     * get a cache id and notification handling.
     */
    public void onMessage(ChatMessageDTO message, ChatTarget target, String conversationId, int status,long chatOwnerUtId) {
        prepareMessage(message, target,chatOwnerUtId);
        MessageUtils.updateChatStatus(status, message);
        if (!MessageUtils.isBlocked(message.getUserId())) {
            trimCache();
            // Friends are keyed by user id and groups by tag id, the same keys the handle methods
            // use.
            long chatId = (target == ChatTarget.FRIEND) ? message.getUserId() : message.getTagId();
            if (!hasCached(chatId)) {
                // Only the current owner's chats get an id here; the handle methods still add one
                // later if it is missing.
                if (chatOwnerUtId == UserHelper.getInstance(App.getAppContext()).getOwnerUtId()) {
                    cacheCount(chatId, cacheSize() + 1);
                }
            }
            dispatchMessage(conversationId, message, target,chatOwnerUtId);
        }
    }

    /**
     * Notifies only for messages with a tag name whose group already has a chat log, and uses
     * getUtId rather than the owner id as chat owner.
     */
    private void notifyGroupMessage(ChatMessageDTO message, String conversationId) {
        if (message.getTagName() != null) {
            long chatOwnerUtId = UserHelper.getInstance(App.getAppContext()).getUtId();
            if(dataStore.hasChatLogForFriend(message.getTagId())){
                // Failures while setting the owner, marking the packet or dispatching 6005 are
                // swallowed, so the notification step below still runs.
                try{
                          MessageUtils.setChatOwner(chatOwnerUtId,message.getTagId());
                           ChatSmsDatabase.getInstance().setGroupFirstLongPressed(message.getPacketId(),MessageConstants.SHARE_MARK);
                           ActivityListeners.getInstance().dispatchEvent(6005,null);
                }catch (Exception e){ }

                int moodInt = PreferenceStore.getInstance(App.getAppContext()).getInt("prefMoodInt", 1);
                if (moodInt != 2) {
                    String preview = MessageTypeUtils.buildPreview(message.getMessageType(), message.getMessage(), message.getMessageStatus());
                    ChatNotifier.showGroupNotification(App.getAppContext(), message, getCached(message.getTagId()), message.getTagName(), message.getUserId(), message.getTagId(),message.getMessageDate(),preview);
                }
            }
        }
    }

    /**
     * Example: a type 7 message with download status 5 is saved with status 1, status 17 becomes
     * 20, and 12, 2 and 10 are kept; other types pass through unchanged. Storing happens before
     * any notification work in onMessage.
     */
    private void prepareMessage(ChatMessageDTO message, ChatTarget target,long chatOwnerUtId) {
        // File-carrying message types get their download status normalised before saving
        if (message.getMessageType() == 10 || message.getMessageType() == 7 || message.getMessageType() == 23 ||
                message.getMessageType() == 9 || message.getMessageType() == 8 || message.getMessageType() == 27) {
            if (message.getFileDownStatus() == 12 || message.getFileDownStatus() == 2 || message.getFileDownStatus() == 10 || message.getFileDownStatus() == 17) {
                if (message.getFileDownStatus() == 17) {
                    message.setFileDownStatus(20);
                }
            } else {
                message.setFileDownStatus(1);
            }
        }
        sendToStore(dataStore, message, target,chatOwnerUtId);
    }

    /**
     * When the conversation id differs from the local id, every message goes to its handler.
     * Otherwise a friend message whose sum of owner and user id equals lastUpdateTime, or a group
     * message for the active group, is skipped unless the screen is locked.
     */
    private void dispatchMessage(String conversationId, ChatMessageDTO message, ChatTarget target,long chatOwnerUtId) {

        // Passed on as the conversationId of the handle methods, so they receive the local id
        // rather than the caller's.
        String localId = AppUtils.getLocalId(App.getAppContext());

        if(!localId.equalsIgnoreCase(conversationId)) {
            if (target.equals(ChatTarget.FRIEND)) {
                handleFriendNotification(message, localId,chatOwnerUtId);
            }else{
                handleGroupNotification(message, localId);
            }

        }else{
            if (target.equals(ChatTarget.FRIEND)) {
                if((ChatSessionState.lastUpdateTime != chatOwnerUtId + message.getUserId()) || MessageUtils.isScreenLocked()){
                    handleFriendNotification(message, localId,chatOwnerUtId);
                }
            }else{
                if((GroupChatActivity.activeGroupId != message.getTagId()) || MessageUtils.isScreenLocked()){
                    handleGroupNotification(message, localId);
                }
            }
        }
    }

    /**
     * For an offline message while groupNotifyActive is set, cancels the group's existing
     * notification by its cached id, drops its packet id and message lists and clears the flag.
     * The cached id itself is kept, so the next notification reuses it. The id is then created if
     * absent so notifyGroupMessage can read it.
     */
    private void handleGroupNotification(ChatMessageDTO message, String conversationId) {

        if (!message.isOnlineMsz()) {
            if (MessageConstants.groupNotifyActive) {
                if (ChatCache.unreadCounts.containsKey(message.getTagId())) {
                    NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(ChatCache.unreadCounts.get(message.getTagId()));
                    ChatCache.packetIdLists.remove(message.getTagId());
                    ChatCache.messagesByUser.remove(message.getTagId());
                    MessageConstants.groupNotifyActive = false;
                }
            }
        }

        if (!hasCached(message.getTagId())) {
            cacheCount(message.getTagId(), ChatCache.unreadCounts.size() + 1);
        }

        notifyGroupMessage(message, conversationId);
    }

    /**
     * Friend messages are saved with the fixed value 18 and the owner id; group messages are saved
     * with the message alone.
     */
    private void sendToStore(ChatSmsDatabase store, ChatMessageDTO message, ChatTarget target,long chatOwnerUtId) {
        if (target.equals(ChatTarget.FRIEND)) {
            store.saveFriendMessage(18,message,chatOwnerUtId);
        } else {
            if (target.equals(ChatTarget.GROUP)) {
                store.saveGroupMessage(message);
            }
        }
    }

    /**
     * Same flow as handleGroupNotification, keyed by user id and gated by friendNotifyActive. The
     * id is added here even for other owners, and notifyFriendMessage then decides whether
     * anything is shown.
     */
    private void handleFriendNotification(ChatMessageDTO message, String conversationId, long chatOwnerUtId) {

        if (!message.isOnlineMsz()) {
            if (MessageConstants.friendNotifyActive) {
                if (ChatCache.unreadCounts.containsKey(message.getUserId())) {
                    NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(ChatCache.unreadCounts.get(message.getUserId()));
                    ChatCache.packetIdLists.remove(message.getUserId());
                    ChatCache.messagesByUser.remove(message.getUserId());
                    MessageConstants.friendNotifyActive = false;
                }
            }
        }
        if (!hasCached(message.getUserId())) {
            cacheCount(message.getUserId(), cacheSize() + 1);
        }

        notifyFriendMessage(message, conversationId,chatOwnerUtId);
    }

    /**
     * Selects friend handling, keyed by user id, or group handling, keyed by tag id, throughout
     * the handler.
     */
    public enum ChatTarget {
        FRIEND,
        GROUP
    }
}
