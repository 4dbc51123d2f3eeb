/*
 * Sets stored chat rows to seen and clears a chat's notification state, for one friend or one
 * group at a time. Both paths take a counted handle from DatabaseManager for the update. They then
 * cancel the notification by the id cached in ChatCache.unreadCounts and drop the chat's kept
 * packet ids and messages, so the next notification starts a fresh list.
 */
package app.core.chat.util;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.chat.model.ChatCache;
import app.core.database.DatabaseManager;
import app.core.util.Logger;
import app.user.UserHelper;

import com.lantazo.ringmessenger.App;

/**
 * Marks chats of the recent chats list read: the messages received in the chat get status 3
 * (seen, the status setGroupChatStatus never overwrites) and the chat's notification is taken
 * down, as ChatMessageHandler does when it replaces one.
 */
public class ChatLogUpdater {

    private static ChatLogUpdater instance;

    /**
     * Created on first use; synchronized so two threads cannot create two instances.
     */
    public static synchronized ChatLogUpdater getInstance() {
        if (instance == null) {
            instance = new ChatLogUpdater();
        }
        return instance;
    }

    // the friend's messages stored for owner uId
    public void markFriendRead(long friendId, long uId) {
        // The friend's id is matched against the user_name column, limited to rows of this owner.
        markSeen("friend_history", "user_name = ? AND log_owner_id = ?", new String[]{String.valueOf(friendId), String.valueOf(uId)});
        cancelNotification(friendId);
    }

    // the messages of the tag sent by other users
    public void markGroupRead(long tagId) {
        long utId = UserHelper.getInstance(App.getContext()).getUtId();
        // Rows whose user_name is the current account's utId are the owner's own messages and keep
        // their status.
        markSeen("group_history", "tag_id = ? AND user_name <> ?", new String[]{String.valueOf(tagId), String.valueOf(utId)});
        cancelNotification(tagId);
    }

    /**
     * A failing update is logged, not thrown, and the finally block releases the handle either
     * way, so the handle count stays balanced.
     */
    private void markSeen(String table, String where, String[] args) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("chat_status", 3);
            db.update(table, values, where, args);
        } catch (Exception e) {
            Logger.log("ChatLogUpdater", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase(db);
        }
    }

    // the notification id stays cached, so the chat's next notification reuses it
    private void cancelNotification(long chatId) {
        Integer notifId = ChatCache.unreadCounts.get(chatId);
        if (notifId != null) {
            NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifId);
        }
        // The kept lists are dropped even when no notification id is cached.
        ChatCache.packetIdLists.remove(chatId);
        ChatCache.messagesByUser.remove(chatId);
    }
}
