/*
 * Static helpers that keep no state of their own. Each one either reads or writes app-wide state
 * (the sync time, the event bus, the ring_tag table) or scans a chat list by packet id while
 * holding that list's lock.
 */
package com.lantazo.messenger.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.chat.database.ChatSmsDatabase;
import app.chat.model.ChatMessageDTO;
import app.core.chat.util.MessageConstants;
import app.core.database.DatabaseManager;
import app.core.util.Logger;
import app.events.ActivityListeners;
import app.user.AppUtils;

import java.net.URLDecoder;
import java.util.Vector;

/**
 * Helpers shared by the chat lists. Items are matched by packet id.
 */
public class ChatListHelper {

    /**
     * A new chat was logged for the owner: the next sync check runs at once.
     */
    public static void scheduleSync(long ownerId) {
        AppUtils.lastSyncTime = 0;
    }

    /**
     * Called after a message is stored. A stored group message (chatId is its tag id) goes to the
     * open group screen as a GROUP_INCOMING event; a friend message has no group row and sends
     * nothing.
     */
    public static void updateChatList(long chatId, String packetId, long ownerId) {
        // The tag check keeps a packet id that belongs to a different group from being dispatched
        // under chatId.
        ChatMessageDTO dto = ChatSmsDatabase.getInstance().getGroupMessage(packetId);
        if (dto != null && dto.getTagId() == chatId) {
            ActivityListeners.getInstance().dispatchEvent(MessageConstants.GROUP_INCOMING, dto);
        }
    }

    /**
     * Stored media text is URL-encoded; text that is not is returned as it is.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        // Decodes %XX escapes as UTF-8 and also turns '+' into a space: "a%20b" becomes "a b". A
        // malformed escape such as "50%" throws, and the catch hands back "50%" unchanged.
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static boolean contains(Vector<ChatItem> vector, ChatMessageDTO dto) {
        return findItem(vector, dto) != null;
    }

    /**
     * The first item with the message's packet id, or null (also for a null vector or packet id).
     */
    public static ChatItem findItem(Vector<ChatItem> vector, ChatMessageDTO dto) {
        // dto itself must not be null, because its packet id is read before any other check.
        if (vector == null || dto.getPacketId() == null) {
            return null;
        }
        // Holds the Vector's own lock for the whole scan, the lock its methods and
        // ChatStore.commit also take, so the list cannot change mid-iteration.
        synchronized (vector) {
            for (ChatItem item : vector) {
                if (dto.getPacketId().equals(item.getMessage().getPacketId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Stores the group's status in ring_tag.is_active.
     */
    public static void updateTagStatus(long tagId, int status) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Failures are logged and swallowed; a tag id with no row updates nothing.
        try {
            ContentValues values = new ContentValues();
            values.put("is_active", status);
            db.update("ring_tag", values, "tag_id = ?", new String[]{String.valueOf(tagId)});
        } catch (Exception e) {
            Logger.log("ChatListHelper", e);
        } finally {
            // Runs on every path, so the database handle from getDatabase is always handed back.
            DatabaseManager.getInstance().closeDatabase(db);
        }
    }
}
