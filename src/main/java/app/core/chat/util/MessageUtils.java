/*
 * Collects static chat helpers that read app-wide singletons. UserHelper supplies the current
 * account, PreferenceStore the block list, ChatSmsDatabase the status writes, ActivityListeners
 * the events, and ChatCache and ChatSessionState the in-memory chat state. The only state kept
 * here is the chat-owner map, so every other call reflects the singletons as they are at that
 * moment.
 */
package app.core.chat.util;

import android.app.KeyguardManager;
import android.content.Context;

import app.chat.database.ChatSmsDatabase;
import app.chat.model.ChatCache;
import app.chat.model.ChatMessageDTO;
import app.chat.model.ChatSessionState;
import app.events.ActivityListeners;
import app.user.PreferenceStore;
import app.user.UserHelper;

import com.lantazo.models.Profile;
import com.lantazo.ringmessenger.App;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers for chat messages: ownership, peers, call types, events and device values.
 */
public class MessageUtils {

    /**
     * The app's private storage folder; callers append their own sub-paths.
     */
    public static String getStorageDirectory(Context context) {
        // The files directory is private to the app, and reading or writing it needs no storage
        // permission.
        File dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    public static float getDensity(Context context) {
        // The factor from dp to pixels, e.g. 2.0 on a screen where one dp is two pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The account (utId) each chat, keyed by friend id or tag id, was last delivered to.
     */
    private static final Map<Long, Long> chatOwners = new ConcurrentHashMap<>();

    /**
     * A later delivery for the same chat overwrites the earlier owner, and the concurrent map
     * accepts calls from any thread.
     */
    public static void setChatOwner(long ownerUtId, long chatId) {
        chatOwners.put(chatId, ownerUtId);
    }

    /**
     * The current user's block list is the preference "pref_block_list_ut" + utId (the prefix
     * AppUtils.resetSyncTimes clears), holding the blocked user ids separated by commas.
     */
    public static boolean isBlocked(long userId) {
        // Read from preferences on every call, so a changed list takes effect at once; with
        // nothing stored, the default is empty text.
        String blockList = PreferenceStore.getInstance(App.getAppContext()).getString("pref_block_list_ut" + UserHelper.getInstance(App.getAppContext()).getUtId(), "");
        // Whole ids are compared, so with the list "2,13" user 3 is not blocked. An empty list
        // splits into one empty entry, which matches no id.
        return Arrays.asList(blockList.split(",")).contains(String.valueOf(userId));
    }

    /**
     * The cached profile of the user, else a new one with the given id, uid and first name.
     */
    public static Profile getProfile(long utId, String uId, String firstName) {
        // The fallback profile is returned without being added to UserHelper, so a later call
        // builds it again.
        Profile profile = UserHelper.getInstance(App.getAppContext()).getUserById(utId);
        if (profile == null) {
            profile = new Profile();
            profile.setUserTableId(utId);
            profile.setUserIdentity(uId);
            profile.setFirstName(firstName);
        }
        return profile;
    }

    /**
     * Writes the status to the message's row: group_history for a message with a tag id,
     * friend_history otherwise.
     */
    public static void updateChatStatus(int status, ChatMessageDTO message) {
        // Tag id 0, as on friend messages, selects the friend table.
        if (message.getTagId() > 0) {
            ChatSmsDatabase.getInstance().setGroupChatStatus(message.getPacketId(), status);
        } else {
            ChatSmsDatabase.getInstance().setFriendChatStatus(message.getPacketId(), status);
        }
    }

    /**
     * True while the lock screen shows, so the user cannot see the chat that is open behind it.
     */
    public static boolean isScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) App.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * A newly created chat database holds no chats: the recent chats list and the messages kept
     * for the chats' notifications are emptied.
     */
    public static void refreshCache() {
        ChatSessionState.recentChats.clear();
        ChatCache.packetIdLists.clear();
        ChatCache.messagesByUser.clear();
    }

    /**
     * True when the id is the current account's own (its utId): the sender of its own messages.
     */
    public static boolean isOwnId(long id) {
        return UserHelper.getInstance(App.getContext()).isOwner(id);
    }

    /**
     * The other side of a friend message, the key of its chat log row: the friend for the current
     * account's own message, the sender otherwise.
     */
    public static long getPeerId(ChatMessageDTO chatMessageDTO) {
        // With owner 1, a message from 1 to friend 2 gives 2, and a message from 2 to 1 also gives
        // 2, so both directions file under one row.
        return isOwnId(chatMessageDTO.getUserId()) ? chatMessageDTO.getFriendId() : chatMessageDTO.getUserId();
    }

    /**
     * The call type a call message (mt 16) holds as its text: 1 outgoing, 2 incoming, 3 missed
     * audio call, 4 to 6 the same for video. Any other text, null included, gives 0.
     */
    public static int getMessageType(String message) {
        try {
            // Surrounding spaces are trimmed, so " 4 " gives 4. "7" parses but is out of range and
            // gives 0, and null text throws inside the try and also gives 0.
            int type = Integer.parseInt(message.trim());
            return type >= 1 && type <= 6 ? type : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends a message update (1029 a friend chat log changed, 1030 a group one) to the listeners
     * registered with ActivityListeners, with the message as data.
     */
    public static void sendMessageEvent(int updateType, ChatMessageDTO chatMessageDTO) {
        ActivityListeners.getInstance().dispatchEvent(updateType, chatMessageDTO);
    }

    /**
     * A stored remote path under the image base URL, the rule Profile builds image URLs with; null
     * or an empty path comes back unchanged.
     */
    public static String getDisplayUrl(String remoteUrl) {
        if (remoteUrl == null || remoteUrl.length() == 0) {
            return remoteUrl;
        }
        // A non-empty path is always prefixed with the base URL; it is never checked for already
        // being a full URL.
        return UserHelper.getImageBaseUrl() + remoteUrl;
    }
}
