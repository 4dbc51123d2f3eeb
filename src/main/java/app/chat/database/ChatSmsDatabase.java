/*
 * Stores and reads the app's chat data in SQLite. One-to-one messages go in friend_history, group
 * messages in group_history keyed by tag_id, and chat_log_history keeps one summary row per
 * conversation and owner; backgrounds and other tables are created here too. Reads turn cursor
 * rows into ChatMessageDTO, ChatItem, ChatLogEntry, CallLogEntry or ChatMediaItem objects, while
 * writes upsert by packet_id and, when messages are saved or deleted, rewrite the matching summary
 * row and post events through MessageUtils.sendMessageEvent and ChatListHelper. Each method pairs
 * getDatabase with closeDatabase, and helpers called from inside another method pair their own, so
 * opens and closes stay matched even when nested. Many methods drop exceptions in empty catch
 * blocks and fall back to a default such as null, false, 0, an empty list or a status number.
 */
package app.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.events.ActivityListeners;
import app.chat.model.ChatMessageDTO;
import app.core.chat.util.ChatLogUpdater;
import app.core.chat.util.MessageConstants;
import app.core.chat.util.MessageTypeUtils;
import app.core.chat.util.MessageUtils;
import app.core.database.DatabaseManager;
import app.user.UserHelper;
import app.core.util.DateUtils;
import app.core.util.Logger;

import com.lantazo.messenger.chatlog.ChatLogEntry;
import com.lantazo.messenger.chatlog.ChatLogUi;
import com.lantazo.messenger.chatsetting.ChatBackground;
import com.lantazo.messenger.chatsetting.ChatMediaItem;
import com.lantazo.messenger.common.ChatItem;
import com.lantazo.messenger.common.ChatListHelper;
import com.lantazo.messenger.common.MessageContext;
import com.lantazo.messenger.common.MessageConverter;
import com.lantazo.models.CallLogEntry;
import com.lantazo.ringmessenger.App;
import com.lantazo.ringmessenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One instance is kept by DatabaseManager and reached through getInstance. Besides the SQL strings
 * and the log tag it holds no fields, so every method works only through the shared database
 * handle and its own arguments.
 */
public class ChatSmsDatabase {

    /**
     * One row per tag_id, with a server address, a registration port and the last activity time.
     * tag_id is the primary key, so a second insert for the same tag fails.
     */
    private String groupActivityTableSql = "CREATE TABLE group_activity_time ("
            + "tag_id TEXT PRIMARY KEY, "
            + "server_ip TEXT, "
            + "reg_port INTEGER, "
            + "last_activity_time LONG)";

    /**
     * Per-friend chat settings with every value stored as TEXT; the table declares no primary key.
     */
    private String chatSettingsTableSql = "CREATE TABLE chat_settings ("
            + "friend_id TEXT, "
            + "media_save TEXT, "
            + "bg_thumb TEXT,"
            + "bg_main TEXT,"
            + "secret_countdown TEXT,"
            + "notification TEXT,"
            + "not_sent_message TEXT,"
            + "bg_special TEXT)";

    /**
     * Delivery and seen times per packet_id, each stored as LONG beside the f_id column.
     */
    private String chatInfoTableSql = "CREATE TABLE chat_info ("
            + "packet_id TEXT, "
            + "f_id LONG, "
            + "delivered_time LONG, "
            + "seen_time LONG)";

    // runs the statements of the string arrays chat_sql_upgrade_<version> for each version after oldVersion
    private void runUpgradeScripts(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs each version after oldVersion, up to and including newVersion. For oldVersion 1 and
        // newVersion 4 it tries the arrays for 2, 3 and 4; when oldVersion is not below newVersion
        // the loop body never runs.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            // getIdentifier returns 0 when no array resource has that name, so a version without a
            // script is skipped instead of failing.
            int id = App.getContext().getResources().getIdentifier("chat_sql_upgrade_" + i, "array", App.getContext().getPackageName());
            if (id > 0) {
                String[] sqlArray = App.getContext().getResources().getStringArray(id);
                for (int j = 0; j < sqlArray.length; j++) {
                    // Statements run one at a time in array order, trimmed of surrounding
                    // whitespace. No transaction is used here, so when one throws, the earlier
                    // statements stay applied and the exception passes to the caller.
                    database.execSQL(sqlArray[j].trim());
                }
            }
        }
    }

    /**
     * Log tag passed to Logger by saveFriendMessage and deleteCallLogOfUser.
     */
    public static String tag = "ChatSmsDatabase";

    /**
     * Creates nothing. It returns the object kept in DatabaseManager's chatSmsDatabase field, so
     * all callers share one instance.
     */
    public static ChatSmsDatabase getInstance() {
        return DatabaseManager.getInstance().chatSmsDatabase;
    }

    /**
     * The chat-log writers call this only after an insert into chat_log_history returns a row id
     * of zero or more. Updates to an existing summary row never schedule a sync.
     */
    private void scheduleSync(long ownerId) {
        ChatListHelper.scheduleSync(ownerId);
    }

    /**
     * Ignores both version numbers and reruns onCreate. That creates every table, then applies the
     * upgrade arrays from version 2 up to DatabaseManager.DATABASE_VERSION.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * One row per background id. saveChatBackground inserts or updates by this id, and
     * getChatBackgrounds reads every row.
     */
    public static String chatBgTableSql = "CREATE TABLE chat_bg ("
            + "id INTEGER PRIMARY KEY ,"
            + "chat_bg_url TEXT "
            + ")";

    /**
     * Group messages, with one row per packet_id kept by saveGroupMessage. user_name holds the
     * sender id as text and is parsed back with Long.parseLong, and the group readers load
     * firstlongpressed into the DTO's packet count rather than a long-press time.
     */
    public static String groupHistoryTableSql = "CREATE TABLE group_history ("
            + "id INTEGER PRIMARY KEY ,"
            + "packet_type INTEGER ,"
            + "mt INTEGER ,"
            + "chat_status INTEGER ,"
            + "packet_id TEXT ,"
            + "user_name TEXT ,"
            + "firstlongpressed LONG ,"
            + " TEXT ,"
            + "full_name TEXT ,"
            + "tag_name TEXT ,"
            + "tag_id LONG ,"
            + " file_down_status INTEGER ,"
            + "remote_url TEXT ,"
            + "message TEXT ,"
            + "message_date LONG"
            + ")";

    /**
     * Creates the ten tables in a fixed order, runs the upgrade arrays for every version from 2 to
     * DatabaseManager.DATABASE_VERSION, then refreshes the MessageUtils cache. It all sits in one
     * try with an empty catch, so the first statement that throws skips the remaining tables, the
     * scripts and the refresh, and the caller is not told.
     */
    public void onCreate(final SQLiteDatabase db) {
        try {

            // One-to-one messages. friend_name and user_name hold the two party ids as text, and
            // every reader parses them with Long.parseLong, so a non-numeric value throws
            // NumberFormatException in the readers.
            String friendMessageTableSql = "CREATE TABLE friend_history ("
                    + "id INTEGER PRIMARY KEY ,"
                    + "friend_name TEXT ,"
                    + "user_name TEXT ,"
                    + "message TEXT ,"
                    + "packet_id TEXT ,"
                    + "file_name TEXT ,"
                    + "file_extension TEXT ,"
                    + "local_url TEXT ,"
                    + "chat_status INTEGER ,"
                    + "firstlongpressed LONG ,"
                    + "packet_type INTEGER ,"
                    + "mt INTEGER ,"
                    + "time LONG ,"
                    + "file_down_status INTEGER ,"
                    + "remote_url TEXT ,"
                    + "chat_file_share_status INTEGER, "
                    + "chat_timeout INTEGER, "
                    + "secret_status INTEGER"
                    + ")";
            // One summary row per conversation and owner. friend_name holds a friend id on
            // chattype 20 rows and a tag id on chattype 21 rows, and the writers below update that
            // row in place rather than adding another.
            String chatLogHistoryTableSql = "CREATE TABLE chat_log_history ("
                    + "id INTEGER PRIMARY KEY ,"
                    + "friend_name TEXT ,"
                    + "recent_sender_name TEXT ,"
                    + "message TEXT ,"
                    + "chattype INTEGER ,"
                    + "time TEXT ,"
                    + "mt INTEGER ,"
                    + "packet_id TEXT, "
                    + "is_conversation TEXT"
                    + ")";
            // Tags keyed by tag_id text, with an is_active flag stored as INTEGER.
            String ringTagTableSql = "CREATE TABLE ring_tag ("
                    + "tag_id TEXT PRIMARY KEY, "
                    + "tag_name TEXT, "
                    + "profile_image TEXT, "
                    + "background_image TEXT, "
                    + "is_active INTEGER )";

            // The AUTOINCREMENT id is the key, so one tag_id can appear on many member rows.
            String tagMembersTableSql = "CREATE TABLE tag_members ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "tag_id TEXT, "
                    + "user_name TEXT, "
                    + "user_id INTEGER, "
                    + "member_type INTEGER, "
                    + "added_by_member INTEGER, "
                    + "ring_id INTEGER )";

            // Users keyed by user_id text, each with a name and a profile image.
            String nonProfileFriendTableSql = "CREATE TABLE non_profile_friend ("
                    + "user_id TEXT PRIMARY KEY, "
                    + "user_name TEXT, "
                    + "profile_image TEXT )";

            // Order matters only on failure: the statements run one after another, so an exception
            // here skips every later CREATE TABLE and the upgrade scripts.
            db.execSQL(friendMessageTableSql);
            db.execSQL(groupHistoryTableSql);
            db.execSQL(chatBgTableSql);
            db.execSQL(chatLogHistoryTableSql);
            db.execSQL(ringTagTableSql);
            db.execSQL(tagMembersTableSql);
            db.execSQL(nonProfileFriendTableSql);
            db.execSQL(groupActivityTableSql);
            db.execSQL(chatSettingsTableSql);
            db.execSQL(chatInfoTableSql);

            // Passing 1 makes runUpgradeScripts apply the arrays for version 2 through
            // DATABASE_VERSION on top of the base tables just created.
            runUpgradeScripts(db, 1, DatabaseManager.DATABASE_VERSION);

            // Runs only when every statement above succeeded, because any earlier exception jumps
            // straight to the catch.
            MessageUtils.refreshCache();

        } catch (Exception e) {

        }

    }


    /**
     * Reviews friend_history messages left in status 102 and moves each one to a state from which
     * it can be retried. Only rows whose user_name is the current account's are handled. All rows
     * are read first, and the updates run after the cursor is closed, each through a setter that
     * takes and releases its own handle.
     */
    public void retryPendingFriendMessages() {
        List<ChatMessageDTO> pendingMessages = new ArrayList<>();
        SQLiteDatabase db = getDatabase();

        String selectQuery = "SELECT "
                + "friend_name,"
                + "user_name,"
                + "message,"
                + "chat_status,"
                + "time,"
                + "mt,"
                + "packet_id,"
                + "file_down_status,"
                + "remote_url,"
                + "firstlongpressed,"
                + "packet_type,"
                + "secret_status FROM friend_history WHERE chat_status=102";
        // The SQL selects only chat_status 102 rows. Ownership is checked per row in Java with
        // MessageUtils.isOwnId, not in the query.
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();

                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    // friend_name and user_name are parsed as numbers. A non-numeric or null value
                    // throws, the empty catch ends the scan, and only the rows collected before it
                    // are retried below.
                    chatMessageDTO.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    // Any positive secret_status counts as visible here, whereas getFriendMessages
                    // and getFriendMessage require exactly 1.
                    chatMessageDTO.setSecretVisibility(cursor.getInt(cursor.getColumnIndex("secret_status")) > 0);


                    long friendId = chatMessageDTO.getUserId();

                    if (MessageUtils.isOwnId(friendId)) {
                        pendingMessages.add(chatMessageDTO);
                    }

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // The cursor and handle are released before the loop below because each setter there
            // opens and closes its own handle.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }


        // Message types 7, 10, 23, 8 and 9 are decided by file_down_status. 5, 0, 14 or 13 becomes
        // file status 6; 4 becomes 20 when remote_url is set and 15 when it is null; 7 sets
        // chat_status to 100; any other file status leaves the row at 102. Every other message
        // type gets chat_status 100. Example: mt 10 with file status 4 and a null remote_url gets
        // file status 15 while chat_status stays 102.
        for (int i = 0; i < pendingMessages.size(); i++) {

            if (pendingMessages.get(i).getMessageType() == 7
                    || pendingMessages.get(i).getMessageType() == 10
                    || pendingMessages.get(i).getMessageType() == 23
                    || pendingMessages.get(i).getMessageType() == 8
                    || pendingMessages.get(i).getMessageType() == 9
            ) {
                if ((pendingMessages.get(i).getFileDownStatus() == 5
                        || pendingMessages.get(i).getFileDownStatus() == 0
                        || pendingMessages.get(i).getFileDownStatus() == 14
                        || pendingMessages.get(i).getFileDownStatus() == 13)
                ) {
                    setFriendFileDownStatus(pendingMessages.get(i).getPacketId(), 6);
                } else if (pendingMessages.get(i).getFileDownStatus() == 4) {
                    if (pendingMessages.get(i).getRemoteUrl() != null) {
                        setFriendFileDownStatus(pendingMessages.get(i).getPacketId(), 20);
                    } else {
                        setFriendFileDownStatus(pendingMessages.get(i).getPacketId(), 15);
                    }
                } else if (pendingMessages.get(i).getFileDownStatus() == 7) {
                    setFriendChatStatus(pendingMessages.get(i).getPacketId(), 100);
                }

            } else {
                setFriendChatStatus(pendingMessages.get(i).getPacketId(), 100);
            }
        }

    }

    /**
     * Sets file_down_status on every group_history row with this packet_id and also resets
     * is_favorite to false. A packet id with no row changes nothing, and a failed update is
     * dropped.
     */
    public void setGroupFileDownStatus(String packetId, int fileDownStatus) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("file_down_status", fileDownStatus);
        values.put("is_favorite", false);
        try {
            db.update("group_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * The synchronized lock covers only fetching the handle from DatabaseManager; queries made
     * with that handle afterwards run outside this lock.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getDatabase();
    }

    /**
     * Returns the message of the last row read for this packet_id, or null when there is none.
     * Unlike most readers here it has no catch, so a read error propagates to the caller.
     */
    public String getGroupMessageText(String packetId) {
        String message = null;

        SQLiteDatabase db = getDatabase();

        String selectQuery = "SELECT "
                + " message"
                + " FROM group_history WHERE "

                + "packet_id = ?";

        // String.valueOf turns a null packetId into the text "null", so a null argument matches
        // only rows whose packet_id is that text instead of throwing.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId)});

        try {
            if (cursor.moveToFirst()) {
                do {

                    message = cursor.getString(0);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return message;

    }

    /**
     * Returns the last matching group row, or null when there is none or when the first row fails
     * to read; errors are dropped.
     */
    public ChatMessageDTO getGroupMessage(String packetId) {
        String selectQuery = "SELECT "
                + "packet_type,"
                + "mt,"
                + "chat_status,"
                + "packet_id,"
                + "user_name,"
                + "full_name,"
                + "tag_name,"
                + "message,"
                + "message_date,"
                + "file_down_status,"
                + "remote_url,"
                + "tag_id,"
                + "firstlongpressed,"
                + "is_favorite FROM group_history WHERE (packet_id = ?)";

        SQLiteDatabase db = getDatabase();
        ChatMessageDTO result = null;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    chatMessageDTO.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    // Group rows keep their packet count in firstlongpressed, so it is read into
                    // setNumberOfPacket here.
                    chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));

                    // is_favorite is compared as text. A boolean written through ContentValues is
                    // stored as 1 or 0 and reads back as "1" or "0", so only "1" marks a favorite,
                    // and null or "0" leaves the default.
                    String favString = cursor.getString(cursor.getColumnIndex("is_favorite"));
                    if (favString != null && favString.equalsIgnoreCase("1")) {
                        chatMessageDTO.setFavorite(true);
                    }

                    // only a completely read row is returned
                    result = chatMessageDTO;
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        return result;
    }

    /**
     * Three outcomes: the stored chat_status when a row exists, 106 when the query returns no row,
     * and the starting value 102 when an exception comes before a row is read. Example: an unknown
     * packet id gives 106, which setGroupChatStatus treats as not 3, so it goes on to an update
     * that matches no row.
     */
    public int getGroupChatStatus(String packetId) {
        int chatStatus = 102;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {

            database = getDatabase();
            cursor = database.query("group_history", new String[]{"chat_status"}, "packet_id = ?", new String[]{packetId}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                chatStatus = cursor.getInt(0);
            } else {
                chatStatus = 106;
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(database);
        }

        return chatStatus;

    }

    /**
     * True when at least one friend_history row has this packet_id, false when none does or the
     * query throws. saveFriendMessage uses it to choose between insert and update.
     */
    public boolean hasFriendHistory(String packetId) {
        SQLiteDatabase database = getDatabase();
        boolean hasChatLog = false;

        try {
            String columns[] = new String[]{"message"};
            String selection = "packet_id = ?";
            Cursor cursor = query("friend_history", columns, selection, new String[]{String.valueOf(packetId)}, null, null, database);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    hasChatLog = true;
                }
                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

        return hasChatLog;
    }

    /**
     * Same check against group_history. The return inside the try still runs the finally, so the
     * handle is closed on every path, and an exception falls through to false.
     */
    public boolean hasGroupHistory(String packetId) {
        SQLiteDatabase database = getDatabase();

        try {
            String columns[] = new String[]{"message"};
            String selection = "packet_id = ?";
            Cursor cursor = query("group_history", columns, selection, new String[]{String.valueOf(packetId)}, null, null, database);

            boolean hasChatLog = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    hasChatLog = true;
                }
                cursor.close();
            }

            return hasChatLog;
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

        return false;
    }

    /**
     * Hands the handle back to DatabaseManager; it is synchronized on this instance like
     * getDatabase. Methods here call it once per getDatabase, mostly from a finally block.
     */
    public synchronized void closeDatabase(SQLiteDatabase database) {
        DatabaseManager.getInstance().closeDatabase(database);
    }

    /**
     * Rows from friendId, owned by uId, whose chat_file_share_status equals
     * MessageConstants.SHARE_MARK. Only the sender, status, long-press time, packet id and type
     * are filled in. The ids are longs concatenated into the SQL, so their text is always a plain
     * number.
     */
    public Vector<ChatMessageDTO> getFileShareMessages(long friendId, long uId) {
        Vector<ChatMessageDTO> chatMessageDTOSFileShare = new Vector<ChatMessageDTO>();
        String selectQuery = "SELECT "
                + "user_name,"
                + "chat_status,firstlongpressed,packet_id,mt FROM friend_history WHERE chat_file_share_status = " + MessageConstants.SHARE_MARK + " AND user_name = '" + friendId + "' AND log_owner_id = " + uId;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));

                    // The SQL already limits user_name to friendId, so this check removes rows
                    // only when friendId equals uId.
                    if (chatMessageDTO.getUserId() != uId) {
                        chatMessageDTOSFileShare.add(chatMessageDTO);
                    }


                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return chatMessageDTOSFileShare;
    }

    /**
     * True when any chat_log_history row, of any owner, has this friend_name; the argument's text
     * is compared with the column.
     */
    public boolean hasChatLog(String friendName) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM chat_log_history WHERE friend_name = ?", new String[]{String.valueOf(friendName)});
        boolean hasChatLog = false;
        if (cursor.getCount() != 0) {
            hasChatLog = true;
        }
        cursor.close();
        closeDatabase(database);
        return hasChatLog;
    }

    /**
     * Writes the int into group_history.firstlongpressed, the column the group readers load as the
     * packet count.
     */
    public void setGroupFirstLongPressed(String packetId, int sharedStatus) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put("firstlongpressed", sharedStatus);

        try {
            db.update("group_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Sets file_down_status on every friend_history row with this packet_id; the retry methods
     * call it once for each collected row.
     */
    public void setFriendFileDownStatus(String packetId, int fileDownStatus) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("file_down_status", fileDownStatus);
        try {
            db.update("friend_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Stores a long in firstlongpressed for friend rows, which the friend readers load back
     * through setFirstLongPressed.
     */
    public void setFriendFirstLongPressed(String packetId, long sharedStatus) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put("firstlongpressed", sharedStatus);

        try {
            db.update("friend_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Group counterpart of retryPendingFriendMessages. It reads every group_history row at
     * chat_status 102 and keeps those whose sender equals the current account's id from
     * UserHelper. It then closes the cursor and handle and applies the same decision table through
     * the group setters.
     */
    public void retryPendingGroupMessages() {
        List<ChatMessageDTO> pendingMessages = new ArrayList<>();
        SQLiteDatabase db = getDatabase();

        String selectQuery = "SELECT "
                + "packet_type,"
                + "mt,"
                + "chat_status,"
                + "packet_id,"
                + "user_name,"
                + "full_name,"
                + "tag_name,"
                + "message,"
                + "message_date,"
                + "file_down_status,"
                + "remote_url,"
                + "tag_id,"
                + "firstlongpressed,"
                + "packet_type FROM group_history WHERE chat_status=102";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    chatMessageDTO.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));

                    // Ownership is tested here by direct comparison with UserHelper's id, while
                    // the friend version uses MessageUtils.isOwnId.
                    if (chatMessageDTO.getUserId() == UserHelper.getInstance(App.getContext()).getUtId()) {
                        pendingMessages.add(chatMessageDTO);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        // Same table as the friend version. Types 10, 7, 23, 8 and 9 go by file_down_status: 5, 0,
        // 14 and 13 become 6; 4 becomes 20 or 15 depending on remote_url; 7 sets chat status 100.
        // Other types get chat status 100. setGroupChatStatus reads the current status first and
        // leaves any row already at 3 alone.
        for (int i = 0; i < pendingMessages.size(); i++) {

            if (pendingMessages.get(i).getMessageType() == 10
                    || pendingMessages.get(i).getMessageType() == 7
                    || pendingMessages.get(i).getMessageType() == 23
                    || pendingMessages.get(i).getMessageType() == 8
                    || pendingMessages.get(i).getMessageType() == 9
            ) {
                if ((pendingMessages.get(i).getFileDownStatus() == 5
                        || pendingMessages.get(i).getFileDownStatus() == 0
                        || pendingMessages.get(i).getFileDownStatus() == 14
                        || pendingMessages.get(i).getFileDownStatus() == 13)
                ) {
                    setGroupFileDownStatus(pendingMessages.get(i).getPacketId(), 6);
                } else if (pendingMessages.get(i).getFileDownStatus() == 4) {
                    if (pendingMessages.get(i).getRemoteUrl() != null) {
                        setGroupFileDownStatus(pendingMessages.get(i).getPacketId(), 20);
                    } else {
                        setGroupFileDownStatus(pendingMessages.get(i).getPacketId(), 15);
                    }
                } else if (pendingMessages.get(i).getFileDownStatus() == 7) {
                    setGroupChatStatus(pendingMessages.get(i).getPacketId(), 100);
                }
            } else {
                setGroupChatStatus(pendingMessages.get(i).getPacketId(), 100);
            }
        }
    }

    /**
     * Group rows of one tag whose firstlongpressed equals MessageConstants.SHARE_MARK and whose
     * sender is not the current account. Each result carries only the tag id, sender id and packet
     * id.
     */
    public Vector<ChatMessageDTO> getGroupMessagesForTag(long tagId) {
        long uId = UserHelper.getInstance(App.getContext()).getUtId();

        Vector<ChatMessageDTO> vectorMessages = new Vector<ChatMessageDTO>();

        String selectQuery = "SELECT "
                + "user_name,"
                + "chat_status,firstlongpressed,packet_id,tag_id FROM group_history WHERE firstlongpressed = " + MessageConstants.SHARE_MARK + " AND tag_id = " + tagId;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    if (chatMessageDTO.getUserId() != uId) {
                        vectorMessages.add(chatMessageDTO);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return vectorMessages;
    }

    /**
     * Relies on SQLite's rule that, with a single MAX() aggregate, bare columns come from the row
     * holding the maximum, so packet_id, user_name and mt belong to the tag's newest message.
     * Returns null when no row is read or reading fails.
     */
    private ChatMessageDTO getLastGroupMessage(long tagId) {
        SQLiteDatabase db = getDatabase();
        ChatMessageDTO chatMessageDTO = null;

        String query = "SELECT packet_id , user_name , mt , MAX(message_date) as message_date FROM group_history WHERE tag_id = " + tagId + ";";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                chatMessageDTO = new ChatMessageDTO();
                chatMessageDTO.setTagId(tagId);
                chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return chatMessageDTO;
    }

    public void saveGroupMessage(ChatMessageDTO chatMessageDTO) {

        // A message without a positive tag id or without a packet id is not stored and triggers no
        // chat-log or chat-list update.
        if (chatMessageDTO.getTagId() <= 0 || chatMessageDTO.getPacketId() == null) {
            return;
        }

        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("packet_type", chatMessageDTO.getPacketType());
        values.put("mt", chatMessageDTO.getMessageType());
        values.put("chat_status", chatMessageDTO.getMessageStatus());
        values.put("packet_id", chatMessageDTO.getPacketId());
        // user_name is TEXT, so the id is stored as its decimal string, the form the readers parse
        // back.
        values.put("user_name", "" + chatMessageDTO.getUserId());
        values.put("full_name", chatMessageDTO.getFullName());
        values.put("tag_name", chatMessageDTO.getTagName());
        values.put("tag_id", chatMessageDTO.getTagId());
        values.put("message", chatMessageDTO.getMessage());
        values.put("message_date", chatMessageDTO.getMessageDate());
        values.put("file_down_status", chatMessageDTO.getFileDownStatus());
        values.put("remote_url", chatMessageDTO.getRemoteUrl());
        // log_owner_id is always the current account here, not an owner supplied by the caller as
        // in saveFriendMessage.
        values.put("log_owner_id", UserHelper.getInstance(App.getContext()).getUtId());
        values.put("caption", chatMessageDTO.getCaption());

        try {
            String selection = "packet_id = ?";
            // hasGroupHistory takes and closes its own handle while db is still held. A failed
            // check counts as absent and leads to an insert.
            if (!hasGroupHistory(chatMessageDTO.getPacketId())) {
                db.insert("group_history", null, values);
            } else {
                db.update("group_history", values, selection, new String[]{chatMessageDTO.getPacketId()});
            }

            // After the write: refresh the chat log screen, rewrite the group's chat_log_history
            // row when isChatLogPending allows, then notify ChatListHelper. An exception in any
            // step skips the steps after it.
            refreshChatLogUi(chatMessageDTO);

            // The tag id goes where isChatLogPending expects a friend id, because group summary
            // rows store the tag id in friend_name.
            boolean chatLogPending = isChatLogPending(chatMessageDTO.getTagId(), chatMessageDTO.getMessageDate(), UserHelper.getInstance(App.getContext()).getUtId());
            if (chatLogPending) {
                saveChatLog(chatMessageDTO, 21);
            }

            sendMessageUpdate(chatMessageDTO);

        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }

    }

    /**
     * True when a chat_log_history row matches both friend and owner; a successful moveToFirst
     * already means the count is non-zero. Errors give false.
     */
    public boolean hasChatLogForOwner(long friendId, long ownerId) {
        SQLiteDatabase database = getDatabase();

        try {
            String columns[] = new String[]{"packet_id"};
            String selection = "friend_name= ? AND log_owner_id = ?";
            String[] selectionArgs = new String[]{String.valueOf(friendId), String.valueOf(ownerId)};

            Cursor cursor = query("chat_log_history", columns, selection, selectionArgs, null, null, database);
            boolean hasChatLog = false;
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() != 0) {
                    hasChatLog = true;
                }
            }
            if (cursor != null) cursor.close();
            return hasChatLog;
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

        return false;
    }

    /**
     * Same as runUpgradeScripts but drops any exception, so a failing statement silently stops the
     * ones after it while earlier statements stay applied.
     */
    public void safeRunUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            runUpgradeScripts(db, oldVersion, newVersion);
        } catch (Exception e) {

        }
    }

    /**
     * Collects friend rows whose file_down_status is 4, 3 or 12 and closes the cursor. It then
     * moves each collected row to file status 20 when it has a remote_url, and to 15 when it does
     * not.
     */
    public void retryFailedFileDownloads() {
        List<ChatMessageDTO> pendingMessages = new ArrayList<>();
        SQLiteDatabase db = getDatabase();

        String selectQuery = "SELECT "
                + "friend_name,"
                + "user_name,"
                + "message,"
                + "chat_status,"
                + "time,"
                + "mt,"
                + "packet_id,"
                + "file_down_status,"
                + "remote_url,"
                + "firstlongpressed,"
                + "packet_type,"
                + "secret_status,file_name,file_extension,local_url FROM friend_history WHERE file_down_status=4"
                + " OR file_down_status=3 OR file_down_status=12";
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();

                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    chatMessageDTO.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setFileExtension(cursor.getString(cursor.getColumnIndex("file_extension")));
                    chatMessageDTO.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                    chatMessageDTO.setFileLocalUrl(cursor.getString(cursor.getColumnIndex("local_url")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    chatMessageDTO.setSecretVisibility(cursor.getInt(cursor.getColumnIndex("secret_status")) > 0);

                    long friendId = chatMessageDTO.getUserId();

                    // Rows from another sender are always collected. The current account's rows are
                    // collected only when their chat status is not 1, 2, 3 or 4.
                    if (!MessageUtils.isOwnId(friendId)) {
                        pendingMessages.add(chatMessageDTO);
                    } else if (chatMessageDTO.getMessageStatus() != 3
                            && chatMessageDTO.getMessageStatus() != 2
                            && chatMessageDTO.getMessageStatus() != 1
                            && chatMessageDTO.getMessageStatus() != 4) {
                        pendingMessages.add(chatMessageDTO);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        // Example: an incoming row at file status 3 with a remote_url becomes 20. An own row at
        // chat_status 2 was never collected and keeps its file status.
        for (int i = 0; i < pendingMessages.size(); i++) {
            if (pendingMessages.get(i).getRemoteUrl() != null) {
                setFriendFileDownStatus(pendingMessages.get(i).getPacketId(), 20);
            } else {
                setFriendFileDownStatus(pendingMessages.get(i).getPacketId(), 15);
            }
        }
    }

    /**
     * Group counterpart for rows at file_down_status 4, 3 or 12. Rows sent by other members move
     * to 20 when remote_url is set and to 15 otherwise, and the current account's rows keep their
     * status whatever their chat status is.
     */
    public void retryFailedGroupFileDownloads() {
        List<ChatMessageDTO> pendingMessages = new ArrayList<>();
        SQLiteDatabase db = getDatabase();

        String selectQuery = "SELECT "
                + "packet_type,"
                + "mt,"
                + "chat_status,"
                + "packet_id,"
                + "user_name,"
                + "full_name,"
                + "tag_name,"
                + "message,"
                + "message_date,"
                + "file_down_status,"
                + "remote_url,"
                + "tag_id,"
                + "firstlongpressed,"
                + "packet_type FROM group_history WHERE file_down_status=4 OR file_down_status=3 OR file_down_status=12";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    chatMessageDTO.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));

                    long friendId = chatMessageDTO.getUserId();

                    // Only rows whose sender is not the current account are collected.
                    if (!MessageUtils.isOwnId(friendId)) {
                        pendingMessages.add(chatMessageDTO);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        for (int i = 0; i < pendingMessages.size(); i++) {
            if (pendingMessages.get(i).getRemoteUrl() != null) {
                setGroupFileDownStatus(pendingMessages.get(i).getPacketId(), 20);
            } else {
                setGroupFileDownStatus(pendingMessages.get(i).getPacketId(), 15);
            }
        }
    }

    /**
     * True when any group_history row has this sender. The id is concatenated into the selection
     * as a number, and neither tag nor owner is considered.
     */
    public boolean hasGroupMessagesForUser(long userId) {
        SQLiteDatabase database = getDatabase();
        try {
            String columns[] = new String[]{"packet_id"};
            String selection = "user_name=" + userId;
            Cursor cursor = query("group_history", columns, selection, database);

            boolean hasChatLog = false;
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() != 0) {
                    hasChatLog = true;
                }
            }
            if (cursor != null) cursor.close();
            return hasChatLog;
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

        return false;
    }

    /**
     * Before writing, it reads the stored status through getGroupChatStatus, which uses its own
     * handle. Example: a stored 3 with a request of 100 returns without writing; a stored 102 with
     * a request of 100 writes 100; a request of 3 skips the read altogether.
     */
    public void setGroupChatStatus(String packetId, int status) {
        boolean ignoreStatus = false;

        // status 3 is never overwritten by another status
        if (status != 3) {
            int chatStatus = getGroupChatStatus(packetId);
            if (chatStatus == 3) {
                ignoreStatus = true;
            }
        }

        if (ignoreStatus) {
            return;
        }

        SQLiteDatabase database = getDatabase();
        ContentValues values = new ContentValues();

        values.put("chat_status", status);

        try {
            database.update("group_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }


    }

    /**
     * Returns the stored chat_status, 106 when no row has this packet_id, or 102 when the query
     * throws. setFriendChatStatus does not consult it before writing.
     */
    public int getFriendChatStatus(String packetID) {
        int chatStatus = 102;
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            String columns[] = new String[]{"chat_status"};
            String selection = "packet_id = ?";
            cursor = query("friend_history", columns, selection, new String[]{String.valueOf(packetID)}, null, null, database);
            if (cursor != null && cursor.moveToFirst()) {
                chatStatus = cursor.getInt(0);
            } else {
                chatStatus = 106;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(database);
        }

        return chatStatus;
    }

    /**
     * Newest friend message with friendId on either side, owned by uId. It uses SQLite's
     * bare-column rule with MAX(time), so the other columns come from that newest row. Returns
     * null when nothing is read, and errors are logged under DELETE_CALL_LOG, the tag its caller
     * deleteCallLog also uses.
     */
    private ChatMessageDTO getLastFriendMessage(long friendId, long uId) {
        SQLiteDatabase db = getDatabase();
        ChatMessageDTO chatMessageDTO = null;

        String query = "SELECT packet_id , user_name , friend_name , log_owner_id , mt , MAX(time) as time FROM friend_history WHERE (user_name = '" + friendId + "' OR friend_name = '" + friendId + "') AND log_owner_id = " + uId;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                chatMessageDTO = new ChatMessageDTO();
                chatMessageDTO.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                chatMessageDTO.setOwnerId(cursor.getLong(cursor.getColumnIndex("log_owner_id")));
            }
        } catch (Exception e) {
            Logger.log("DELETE_CALL_LOG", e);
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return chatMessageDTO;
    }

    /**
     * firstlongpressed of the last row with this packet_id, or 0 when there is none or reading
     * fails.
     */
    public long getFriendFirstLongPressed(String packetId) {
        String selectQuery = "SELECT "
                + "firstlongpressed FROM friend_history WHERE packet_id = ?";
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId)});
        long firstlongpressed = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    firstlongpressed = cursor.getLong(cursor.getColumnIndex("firstlongpressed"));
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return firstlongpressed;
    }

    /**
     * Counts messages with friendId on either side for owner uId; 0 when there are none or the
     * query fails.
     */
    public int countFriendMessages(long friendId, long uId) {

        int count = 0;

        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = getDatabase();
            String selectQuery = "SELECT  count(id) FROM friend_history WHERE (friend_name = '" + friendId + "' OR user_name = '" + friendId + "') AND log_owner_id = " + uId;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(database);
        }

        return count;
    }

    /**
     * Loads one page of the conversation with friendId for owner uId, oldest first, skipping
     * offSet rows and taking at most rows. Each row becomes a ChatItem in order, with two kinds of
     * merging. Consecutive media from one sender are buffered and handed to
     * addGroupedFriendMessages, which folds four or more into one item. A call row joins the
     * previous item when it has the same call type on the same day. There is no outer try, so an
     * exception propagates to the caller.
     */
    public Vector<ChatItem> getFriendMessages(long friendId, int offSet,
                                              int rows, MessageContext messageContext, long uId) {

        Vector<ChatItem> chatItemsList = new Vector<ChatItem>();
        String selectQuery = "SELECT "
                + "friend_name,"
                + "user_name,"
                + "message,"
                + "file_name,"
                + "file_extension,"
                + "local_url,"
                + "chat_status,"
                + "time,"
                + "mt,"
                + "packet_id,"
                + "file_down_status,"
                + "chat_file_share_status,"
                + "remote_url,"
                + "firstlongpressed,"
                + "chat_timeout,"
                + "log_owner_id,"
                + "packet_type,"
                + "secret_status,"
                + "caption,"
                + "is_favorite"
                + " FROM friend_history WHERE (friend_name = '" + friendId + "' OR user_name = '" + friendId + "') and log_owner_id = " + uId + " ORDER BY time ASC "
                + " LIMIT " + offSet + " , " + rows;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // One list is shared by all calls of a merged run. Each new call is appended and the same
        // list is set on each call DTO, so every call in the run sees the full set of packet ids.
        ArrayList<String> callPacketList = new ArrayList<>();
        ArrayList<String> mediaPacketIdList = new ArrayList<>();
        ArrayList<ChatMessageDTO> mediaMessageList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // number of items added to chatItemsList so far
            int itemIndex = 0;
            // Holds the count given to the latest call row: one more than the previous item's
            // count when the call merges, and 1 when a new run starts.
            int callCount = 0;
            // itemIndex counts the items added to chatItemsList so far and is used to reach the
            // previous item.
            do {
                ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                chatMessageDTO.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                chatMessageDTO.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                chatMessageDTO.setFileExtension(cursor.getString(cursor.getColumnIndex("file_extension")));
                chatMessageDTO.setFileLocalUrl(cursor.getString(cursor.getColumnIndex("local_url")));
                chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("chat_file_share_status")));
                chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                chatMessageDTO.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                chatMessageDTO.setTimeout(cursor.getInt(cursor.getColumnIndex("chat_timeout")));

                String favString = cursor.getString(cursor.getColumnIndex("is_favorite"));
                if (favString != null && favString.equalsIgnoreCase("1")) {
                    chatMessageDTO.setFavorite(true);
                }

                chatMessageDTO.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                chatMessageDTO.setOwnerId(cursor.getLong(cursor.getColumnIndex("log_owner_id")));
                chatMessageDTO.setSecretVisibility(cursor.getInt(cursor.getColumnIndex("secret_status")) == 1);

                // Rows whose sender id is 0 produce no item.
                if (chatMessageDTO.getUserId() != 0) {
                    // A row is buffered as media when mt is 7 or 10, file_down_status is 2 or 7,
                    // and timeout is 0 or less. Any other row ends the current run.
                    if ((chatMessageDTO.getMessageType() == 7
                            || chatMessageDTO.getMessageType() == 10)

                            && (chatMessageDTO.getFileDownStatus() == 2
                            || chatMessageDTO.getFileDownStatus() == 7)

                            && chatMessageDTO.getTimeout() <= 0) {
                        if (!mediaMessageList.isEmpty()) {
                            // A change of sender closes the buffered run: shallow copies of both
                            // lists go to addGroupedFriendMessages, and fresh lists start with
                            // this row. Example: media from A, A, A, A and then B gives one
                            // grouped item for A's four, and B begins a new run.
                            if (mediaMessageList.get(0).getUserId() != chatMessageDTO.getUserId()) {
                                if (!mediaMessageList.isEmpty()) {
                                    // itemIndex takes the returned count so the call handling
                                    // below still points at the last item added.
                                    itemIndex = addGroupedFriendMessages((ArrayList<ChatMessageDTO>) mediaMessageList.clone(), (ArrayList<String>) mediaPacketIdList.clone(), chatItemsList, itemIndex, messageContext, uId);
                                }

                                mediaMessageList = new ArrayList<>();
                                mediaPacketIdList = new ArrayList<>();

                                mediaMessageList.add(chatMessageDTO);
                                mediaPacketIdList.add(chatMessageDTO.getPacketId());
                            } else {
                                mediaMessageList.add(chatMessageDTO);
                                mediaPacketIdList.add(chatMessageDTO.getPacketId());
                            }
                        } else {
                            mediaMessageList.add(chatMessageDTO);
                            mediaPacketIdList.add(chatMessageDTO.getPacketId());
                        }
                    } else { // unique item
                        // A non-media row first flushes any buffered media, so those items land
                        // before this row and time order is kept.
                        if (!mediaMessageList.isEmpty()) {
                            itemIndex = addGroupedFriendMessages((ArrayList<ChatMessageDTO>) mediaMessageList.clone(), (ArrayList<String>) mediaPacketIdList.clone(), chatItemsList, itemIndex, messageContext, uId);
                        }

                        mediaMessageList = new ArrayList<>();
                        mediaPacketIdList = new ArrayList<>();

                        // Call rows are mt 16. The call type is parsed from the message text and
                        // compared, together with the day, against the previous item's DTO.
                        if (chatMessageDTO.getMessageType() == 16) {

                            int callType = MessageUtils.getMessageType(chatMessageDTO.getMessage());

                            // The day key drops the time of day, so two calls of one type at 09:00
                            // and 23:00 on the same date can merge, while the same calls on either
                            // side of midnight cannot.
                            String day = DateUtils.formatDate(chatMessageDTO.getMessageDate(), "yyyy MMM dd");
                            if (itemIndex > 0) {
                                try {
                                    ChatMessageDTO message = chatItemsList.get(itemIndex - 1).getMessageDto();
                                    int callTypeLastItem = MessageUtils.getMessageType(message.getMessage());
                                    String lastItemDay = DateUtils.formatDate(message.getMessageDate(), "yyyy MMM dd");
                                    // Example: two calls of the same type on the same day make one
                                    // item. The second call's DTO gets the shared packet list and
                                    // a count of the previous DTO's count plus one, 2 here, and is
                                    // added to the previous item.
                                    if (callType == callTypeLastItem && day.equals(lastItemDay)) {
                                        callPacketList.add(chatMessageDTO.getPacketId());
                                        chatMessageDTO.setPacketIdList(callPacketList);
                                        callCount = message.getCallTypeCount() + 1;
                                        chatMessageDTO.setCallTypeCount(callCount);

                                        ChatItem chatItem = chatItemsList.get(itemIndex - 1);
                                        chatItem.addMessage(chatMessageDTO);
                                        chatItemsList.set(itemIndex - 1, chatItem);
                                        // continue in a do-while jumps to the moveToNext
                                        // condition, so the loop carries on with the next row and
                                        // this call adds no item of its own.
                                        continue;
                                    } else {
                                        // A different call type or day starts a fresh list, and
                                        // execution falls through to register this call as the
                                        // first of its run with count 1.
                                        callPacketList = new ArrayList<>();
                                    }
                                    try {
                                        callPacketList.add(chatMessageDTO.getPacketId());
                                        chatMessageDTO.setPacketIdList(callPacketList);
                                        callCount = 1;
                                        chatMessageDTO.setCallTypeCount(callCount);
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                    // the call is still added below as its own item
                                }
                            } else {
                                // The page's first item has nothing to merge with, so a new run
                                // starts here.
                                callPacketList = new ArrayList<>();
                                callPacketList.add(chatMessageDTO.getPacketId());
                                chatMessageDTO.setPacketIdList(callPacketList);
                                callCount = 1;
                                chatMessageDTO.setCallTypeCount(callCount);
                            }
                        }

                        // toFriendItem may return null. Such a row adds nothing and does not
                        // advance itemIndex.
                        ChatItem chatItem = MessageConverter.toFriendItem(chatMessageDTO, messageContext, uId);
                        if (chatItem != null) {
                            chatItemsList.add(chatItem);
                            itemIndex++;
                        }
                    }

                }

            }
            while (cursor.moveToNext());

            // The last buffered run is flushed after the loop; its returned count is not needed
            // because no rows follow.
            if (!mediaMessageList.isEmpty()) {
                addGroupedFriendMessages(mediaMessageList, mediaPacketIdList, chatItemsList, itemIndex, messageContext, uId);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(db);

        return chatItemsList;
    }

    /**
     * True when any chat_log_history row, of any owner, has this friend id; errors give false.
     */
    public boolean hasChatLogForFriend(long friendId) {
        SQLiteDatabase database = getDatabase();

        try {
            String columns[] = new String[]{"packet_id"};
            String selection = "friend_name= ?";
            String[] selectionArgs = new String[]{String.valueOf(friendId)};

            Cursor cursor = query("chat_log_history", columns, selection, selectionArgs, null, null, database);
            boolean hasChatLog = false;
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() != 0) {
                    hasChatLog = true;
                }
            }
            if (cursor != null) cursor.close();
            return hasChatLog;
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

        return false;
    }

    /**
     * Up to 100 call messages (mt 16) with friendId on either side, newest first, for every owner.
     * Each entry's friend id comes from the friend_name column.
     */
    public List<CallLogEntry> getCallLogForFriend(long friendId) {

        List<CallLogEntry> callLogEntries = new ArrayList<>();

        String selectQuery = "SELECT "
                + "id,"
                + "packet_id,"
                + "time,"
                + "message , "
                + "friend_name FROM friend_history WHERE (friend_name = '" + friendId + "' OR user_name = '" + friendId + "') AND mt = 16 ORDER BY time DESC "
                + " LIMIT 100";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    CallLogEntry entry = new CallLogEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    entry.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    entry.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    entry.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    entry.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    callLogEntries.add(entry);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        return callLogEntries;
    }

    /**
     * Walks every chat_log_history row, for every owner, and marks it read through ChatLogUpdater.
     * friend_name is read as a long because it holds either a friend id or a tag id.
     */
    public void markChatLogAsRead(long uId) {

        SQLiteDatabase database = null;

        try {
            database = getDatabase();

            String selectQuery = "SELECT "
                    + " chattype,friend_name FROM chat_log_history";
            Cursor cursor = database.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long friendIdOrGroupId = cursor.getLong(cursor.getColumnIndex("friend_name"));

                    int chatType = cursor.getInt(cursor.getColumnIndex("chattype"));

                    Logger.log("MARK_AS_READ", "friendIdOrGroupId:" + friendIdOrGroupId + ":chatType:" + chatType);

                    // chattype 20 marks friend summaries and 21 group summaries, as the chat-log
                    // writers store them; other values are only logged.
                    if (chatType == 20) {
                        ChatLogUpdater.getInstance().markFriendRead(friendIdOrGroupId, uId);
                    } else if (chatType == 21) {
                        ChatLogUpdater.getInstance().markGroupRead(friendIdOrGroupId);
                    }

                }
                while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.log("MARK_AS_READ", e);
        } finally {
            if (database != null) {
                closeDatabase(database);
            }
        }
    }

    /**
     * Full friend message for a packet id, or null when none is read; the last complete row wins.
     * chat_file_share_status goes into the packet count here, and secret_status counts as visible
     * only when it equals 1.
     */
    public ChatMessageDTO getFriendMessage(String packetId) {
        String selectQuery = "SELECT "
                + "friend_name,"
                + "user_name,"
                + "message,"
                + "file_name,"
                + "local_url,"
                + "file_extension,"
                + "chat_status,"
                + "time,"
                + "mt,"
                + "packet_id,"
                + "chat_file_share_status,"
                + "file_down_status,"
                + "remote_url,"
                + "firstlongpressed,"
                + "chat_timeout,"
                + "packet_type,"
                + "secret_status,"
                + "is_favorite FROM friend_history WHERE (packet_id = ?)";

        SQLiteDatabase db = getDatabase();
        ChatMessageDTO result = null;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    chatMessageDTO.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                    chatMessageDTO.setFileLocalUrl(cursor.getString(cursor.getColumnIndex("local_url")));
                    chatMessageDTO.setFileExtension(cursor.getString(cursor.getColumnIndex("file_extension")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                    chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("chat_file_share_status")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    chatMessageDTO.setTimeout(cursor.getInt(cursor.getColumnIndex("chat_timeout")));
                    chatMessageDTO.setSecretVisibility(cursor.getInt(cursor.getColumnIndex("secret_status")) == 1);

                    String favString = cursor.getString(cursor.getColumnIndex("is_favorite"));
                    if (favString != null && favString.equalsIgnoreCase("1")) {
                        chatMessageDTO.setFavorite(true);
                    }

                    // only a completely read row is returned
                    result = chatMessageDTO;
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        return result;
    }

    /**
     * Rows at chat_status 105 sent by friendId and owned by uId. The user id check removes rows
     * only when friendId equals uId.
     */
    public Vector<ChatMessageDTO> getPendingCallMessages(long friendId, long uId) {
        Vector<ChatMessageDTO> chatMessageDTOS = new Vector<ChatMessageDTO>();
        String selectQuery = "SELECT "
                + "user_name,"
                + "chat_status,firstlongpressed,packet_id,mt FROM friend_history WHERE chat_status = 105 AND user_name = '" + friendId + "'" + "AND log_owner_id = " + uId;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));

                    if (chatMessageDTO.getUserId() != uId) {
                        chatMessageDTOS.add(chatMessageDTO);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return chatMessageDTOS;
    }

    /**
     * Keys the chat-list update by the message's tag id together with the current account's id;
     * saveGroupMessage calls it.
     */
    public void sendMessageUpdate(ChatMessageDTO chatMessageDTO) {
        ChatListHelper.updateChatList(chatMessageDTO.getTagId(), chatMessageDTO.getPacketId(), UserHelper.getInstance(App.getContext()).getUtId());
    }

    /**
     * Removes the summary row of one conversation for one owner; its messages in friend_history
     * stay.
     */
    public void deleteChatLog(long friendId, long ownerId) {
        SQLiteDatabase database = null;

        try {
            database = getDatabase();
            database.delete("chat_log_history", "friend_name =? AND log_owner_id =? ", new String[]{String.valueOf(friendId), String.valueOf(ownerId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }
    }

    /**
     * Every favorite message (is_favorite '1') with friendId on either side for owner uId, oldest
     * first. Each row becomes its own item, without media grouping or call merging, is converted
     * without a MessageContext, and has its DTO marked favorite.
     */
    public Vector<ChatItem> getFavoriteFriendMessages(long friendId, long uId) {
        Vector<ChatItem> chatItemsList = new Vector<ChatItem>();
        String selectQuery = "SELECT "
                + "friend_name,"
                + "user_name,"
                + "message,"
                + "chat_status,"
                + "time,"
                + "mt,"
                + "packet_id,"
                + "file_down_status,"
                + "chat_file_share_status,"
                + "remote_url,"
                + "firstlongpressed,"
                + "chat_timeout,"
                + "log_owner_id,"
                + "packet_type,"
                + "secret_status,"
                + "caption"
                + " FROM friend_history WHERE (friend_name = '" + friendId + "' OR user_name = '" + friendId + "') and log_owner_id = " + uId + " AND is_favorite = '1'" + " ORDER BY time ASC ";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ChatMessageDTO chatMessageDTO = new ChatMessageDTO();

                chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                chatMessageDTO.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("chat_file_share_status")));
                chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                chatMessageDTO.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                chatMessageDTO.setTimeout(cursor.getInt(cursor.getColumnIndex("chat_timeout")));
                chatMessageDTO.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                chatMessageDTO.setOwnerId(cursor.getLong(cursor.getColumnIndex("log_owner_id")));
                chatMessageDTO.setSecretVisibility(cursor.getInt(cursor.getColumnIndex("secret_status")) == 1);

                chatMessageDTO.setFavorite(true);

                if (chatMessageDTO.getUserId() != 0) {
                    ChatItem chatItem = MessageConverter.toFriendItem(chatMessageDTO, null, uId);

                    if (chatItem != null) {
                        chatItemsList.add(chatItem);
                    }
                }
            }
            while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(db);

        return chatItemsList;
    }

    /**
     * Status 0 or message type 64 is never deletable. Otherwise the answer is whether the packet
     * still exists in group_history.
     */
    public boolean isGroupMessageDeletable(String packetId, int messageStatus, int messageType) {
        if (messageStatus == 0
                || messageType == 64) {
            return false;
        }

        return hasGroupHistory(packetId);
    }

    /**
     * ContentValues stores the boolean as 1 or 0, which the readers compare with "1".
     */
    public void setFavoriteGroupMessage(String packetId, boolean isFavorite) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put("is_favorite", isFavorite);
        try {
            db.update("group_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Number of group messages stored for a tag. There is no try block, so a query error
     * propagates to the caller.
     */
    public int countGroupMessagesForTag(long tagId) {
        SQLiteDatabase db = getDatabase();
        String selectQuery = "SELECT "
                + "count(id) FROM group_history WHERE tag_id = " + tagId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;

        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        closeDatabase(db);

        return count;
    }

    /**
     * Besides file_down_status, it sets packet_type to 6 and clears is_favorite on the matching
     * friend row.
     */
    public void resetFriendFileStatus(String packetId, int fileDownStatus) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put("file_down_status", fileDownStatus);
        values.put("packet_type", (byte) 6);
        values.put("is_favorite", false);

        try {
            db.update("friend_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }

    }

    /**
     * Message type of the last row with this packet_id, or -1 when none is found or reading fails.
     */
    public int getFriendMessageType(String packetId) {
        String selectQuery = "SELECT "
                + "mt FROM friend_history WHERE packet_id = ?";
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId)});
        int messageType = -1;
        try {
            if (cursor.moveToFirst()) {
                do {
                    messageType = cursor.getInt(cursor.getColumnIndex("mt"));

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return messageType;
    }

    /**
     * Writes longPressedTime into firstlongpressed of the matching friend row; errors are dropped.
     */
    public void setFriendLongPressedTime(String packetId, long longPressedTime) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put("firstlongpressed", longPressedTime);

        try {
            db.update("friend_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    // all chat logs of the owner, limited to their current count
    public ArrayList<ChatLogEntry> getChatLogs(long ownerId) {
        // countChatLog and getRecentChatLogsForOwner both filter on log_owner_id, so the limit
        // equals the row count and every row comes back, newest first. Example: 7 rows give LIMIT
        // 7, and 0 rows or a failed count give LIMIT 0 and an empty list.
        return getRecentChatLogsForOwner(countChatLog(ownerId), ownerId);
    }

    /**
     * Filters on friend_name, not log_owner_id, so it returns the summary rows whose conversation
     * id equals the given value, newest first, at most limit of them.
     */
    public ArrayList<ChatLogEntry> getRecentChatLogs(int limit, long ownerId) {
        String sql = "select * from chat_log_history where friend_name = " + ownerId + " order by time desc LIMIT " + limit + ";";
        return queryChatLogs(sql);
    }

    public ChatLogEntry getChatLogByPacketId(String packetId) {
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so the
        // packet id is matched as a literal; a null argument becomes the text "null".
        String sql = "select * from chat_log_history where packet_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(packetId));
        ArrayList<ChatLogEntry> chatLogEntries = queryChatLogs(sql);
        // queryChatLogs drops rows whose friend is the current account or whose ids are missing,
        // so a row that exists can still give null here.
        if (chatLogEntries.size() > 0) {
            return chatLogEntries.get(0);
        }
        return null;
    }

    /**
     * Favorite group messages of a tag, oldest first. Each is converted by toGroupItem without a
     * context and without grouping; rows with sender 0 are skipped, and an error keeps the items
     * read so far.
     */
    public Vector<ChatItem> getFavoriteGroupMessages(long tagId, long uId) {
        Vector<ChatItem> chatItemsList = new Vector<ChatItem>();
        String selectQuery = "SELECT "
                + "packet_type,"
                + "mt,"
                + "chat_status,"
                + "packet_id,"
                + "user_name,"
                + "full_name,"
                + "tag_name,"
                + "message,"
                + "caption,"
                + "message_date,"
                + "file_down_status,"
                + "remote_url,"
                + "tag_id,"
                + "firstlongpressed FROM group_history WHERE tag_id = " + tagId + " AND is_favorite = '1' order by message_date asc ";
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    chatMessageDTO.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));
                    chatMessageDTO.setCaption(cursor.getString(cursor.getColumnIndex("caption")));

                    chatMessageDTO.setFavorite(true);

                    if (chatMessageDTO.getUserId() != 0) {
                        ChatItem chatItem = MessageConverter.toGroupItem(chatMessageDTO, null);

                        if (chatItem != null) {
                            chatItemsList.add(chatItem);
                        }
                    }

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return chatItemsList;
    }

    /**
     * Sets chat_file_share_status, the column getFileShareMessages compares with SHARE_MARK and
     * the friend readers load as the packet count.
     */
    public void setFriendFileShareStatus(String packetId, int shareStatus) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("chat_file_share_status", shareStatus);
        try {
            db.update("friend_history", values, "packet_id" + " = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Friend counterpart of getGroupMessageText: the last matching message text or null, with read
     * errors propagating to the caller.
     */
    public String getFriendMessageText(String packetId) {
        String message = null;

        SQLiteDatabase db = getDatabase();

        String selectQuery = "SELECT "
                + " message"
                + " FROM friend_history WHERE "
                + "packet_id = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId)});

        try {
            if (cursor.moveToFirst()) {
                do {

                    message = cursor.getString(0);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }

        return message;

    }

    /**
     * Picks the chat log screen to refresh from whether the message's sender is the current
     * account. Own messages call refreshGroupChatLog; others call refreshFriendChatLog.
     */
    private void refreshChatLogUi(ChatMessageDTO chatMessageDTO) {
        if (MessageUtils.isOwnId(chatMessageDTO.getUserId())) {
            ChatLogUi.refreshGroupChatLog();
        } else {
            ChatLogUi.refreshFriendChatLog();
        }
    }

    // four or more media messages in a row become one item; returns the updated item count
    private int addGroupedFriendMessages(ArrayList<ChatMessageDTO> mediaMessageList, ArrayList<String> mediaPacketIdList, Vector<ChatItem> chatItemList, int offset, MessageContext messageContext, long uId) {
        // Example: five buffered media give one item whose first DTO carries the list of all five,
        // itself included, and their packet ids, and offset rises by 1. Three media give three
        // separate items and offset rises by 3.
        if (mediaMessageList.size() >= 4) {
            ChatMessageDTO groupedMessage = mediaMessageList.get(0);
            groupedMessage.setMessageList(mediaMessageList);
            groupedMessage.setPacketIdList(mediaPacketIdList);
            ChatItem chatItem = MessageConverter.toFriendItem(groupedMessage, messageContext, uId);

            if (chatItem != null) {
                chatItemList.add(chatItem);
                offset++;
            }
        } else {
            for (ChatMessageDTO chatMessageDTO : mediaMessageList) {
                ChatItem chatItem = MessageConverter.toFriendItem(chatMessageDTO, messageContext, uId);

                if (chatItem != null) {
                    chatItemList.add(chatItem);
                    offset++;
                }
            }
        }

        return offset;
    }

    /**
     * Writes chat_status unconditionally; unlike setGroupChatStatus, it does not keep an existing
     * status 3.
     */
    public void setFriendChatStatus(String packetID, int status) {
        SQLiteDatabase database = getDatabase();

        ContentValues values = new ContentValues();

        values.put("chat_status", status);
        try {
            database.update("friend_history", values, "packet_id = ?", new String[]{String.valueOf(packetID)});
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

    }

    /**
     * Builds one call-log entry per friend from every call message (mt 16), newest first, across
     * all owners. The other party is user_name when friend_name is the current account and
     * user_name is not; otherwise it is friend_name. Each entry counts how many of that friend's
     * newest calls, in an unbroken run, share its chat type.
     */
    public List<CallLogEntry> getCallLogs() {

        List<CallLogEntry> callLogEntries = new ArrayList<>();
        Map<Long, Boolean> runEnded = new HashMap<>();
        Map<Long, CallLogEntry> callLogEntryMap = new HashMap<>();
        String selectQuery = "SELECT "
                + "id,"
                + "packet_id,"
                + "time,"
                + "message , "
                + "user_name , "
                + "friend_name FROM friend_history WHERE mt = 16 ORDER BY time DESC ";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // A non-numeric id throws, and the catch ends the scan and returns the entries
                    // built so far.
                    long fId = Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name")));
                    long userId = Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name")));
                    String message = cursor.getString(cursor.getColumnIndex("message"));

                    Logger.log("CALL_LOG", "fId:" + fId + ":userId" + userId + "message:" + message + ":myId:" + UserHelper.getInstance(App.getContext()).getUtId());

                    long friendId = fId;

                    // Example with current id 100: friend_name 100 and user_name 200 give friend
                    // id 200, and friend_name 200 with user_name 100 keeps 200.
                    if (fId == UserHelper.getInstance(App.getContext()).getUtId() && userId != UserHelper.getInstance(App.getContext()).getUtId()) {
                        friendId = userId;
                    }

                    CallLogEntry entry = new CallLogEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    entry.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    entry.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    entry.setMessage(message);
                    entry.setFriendId(friendId);

                    int callType = MessageUtils.getMessageType(entry.getMessage());

                    // Chat type is 2 for call types 4, 5 and 6 and 1 for all others. Example: call
                    // type 5 gives chat type 2 and status 2, and call type 2 gives chat type 1 and
                    // status 2, so status alone does not separate the two.
                    int chatType = callType != 4 && callType != 5 && callType != 6 ? 1 : 2;

                    // call types 4, 5 and 6 are stored as 1, 2 and 3
                    if (callType == 4) {
                        callType = 1;
                    } else if (callType == 5) {
                        callType = 2;
                    } else if (callType == 6) {
                        callType = 3;
                    }

                    entry.setChatType(chatType);

                    entry.setStatus(callType);

                    // consecutive calls of the same type with one friend are counted on the newest entry
                    if (callLogEntryMap.containsKey(entry.getFriendId())) {
                        // runEnded holds true once a friend's run has ended. Example, newest first,
                        // with chat types 1, 1, 2, 1: the entry counts 2, the third call ends the run,
                        // and the fourth is ignored.
                        if (!runEnded.get(entry.getFriendId())) {
                            if (entry.getChatType() == callLogEntryMap.get(entry.getFriendId()).getChatType()) {
                                // The count grows on the stored newest entry; the current row
                                // creates no entry of its own.
                                callLogEntryMap.get(entry.getFriendId()).setCallCount(callLogEntryMap.get(entry.getFriendId()).getCallCount() + 1);
                            } else {
                                runEnded.put(entry.getFriendId(), true);
                            }
                        }
                    } else {
                        // Rows arrive newest first, so the first row seen for a friend is the
                        // newest call and becomes the entry that is listed and counted on.
                        callLogEntryMap.put(entry.getFriendId(), entry);
                        callLogEntries.add(entry);
                        entry.setCallCount(1);
                        runEnded.put(entry.getFriendId(), false);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        return callLogEntries;
    }

    /**
     * Counts chat_log_history rows owned by uId; 0 when there are none or the query fails.
     */
    public int countChatLog(long uId) {

        int count = 0;
        SQLiteDatabase database = null;

        try {
            database = getDatabase();

            String columns[] = new String[]{"id"};
            String selection = "log_owner_id =  " + uId;
            Cursor cursor = query("chat_log_history", columns, selection, database);

            if (cursor != null) {
                count = cursor.getCount();

                cursor.close();
            }

        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

        return count;
    }

    /**
     * Group counterpart of getFriendMessages: one page of a tag's messages, oldest first, skipping
     * offSet rows and taking at most rows. Consecutive media from one sender are buffered and
     * folded by addGroupedGroupMessages. There is no call merging, and an error keeps the items
     * built so far.
     */
    public Vector<ChatItem> getGroupMessages(long tagId, int offSet, int rows,
                                             MessageContext messageContext) {
        Vector<ChatItem> chatItemsList = new Vector<ChatItem>();
        String selectQuery = "SELECT "
                + "packet_type,"
                + "mt,"
                + "chat_status,"
                + "packet_id,"
                + "user_name,"
                + "full_name,"
                + "tag_name,"
                + "message,"
                + "caption,"
                + "message_date,"
                + "file_down_status,"
                + "remote_url,"
                + "tag_id,"
                + "firstlongpressed,"
                + "is_favorite FROM group_history WHERE tag_id = " + tagId
                + " order by message_date asc" + " LIMIT " + offSet + " , " + rows;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<String> mediaPacketIdList = new ArrayList<>();
        ArrayList<ChatMessageDTO> mediaMessageList = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    chatMessageDTO.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    chatMessageDTO.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    chatMessageDTO.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    chatMessageDTO.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    chatMessageDTO.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    chatMessageDTO.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    chatMessageDTO.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    chatMessageDTO.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    chatMessageDTO.setFileDownStatus(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    chatMessageDTO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    chatMessageDTO.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    chatMessageDTO.setNumberOfPacket(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));
                    chatMessageDTO.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                    String favString = cursor.getString(cursor.getColumnIndex("is_favorite"));
                    if (favString != null && favString.equalsIgnoreCase("1")) {
                        chatMessageDTO.setFavorite(true);
                    }

                    if (chatMessageDTO.getUserId() != 0) {
                        // && binds tighter than ||, so the middle condition means another member's
                        // media at file status 2, or the current account's media at file status 7.
                        // The message type must also be 7 or 10 and the timeout 0 or less.
                        if (
                                (chatMessageDTO.getMessageType() == 7 || chatMessageDTO.getMessageType() == 10)
                                        && (!MessageUtils.isOwnId(chatMessageDTO.getUserId()) && chatMessageDTO.getFileDownStatus() == 2 || MessageUtils.isOwnId(chatMessageDTO.getUserId()) && chatMessageDTO.getFileDownStatus() == 7)
                                        && chatMessageDTO.getTimeout() <= 0) {

                            if (!mediaMessageList.isEmpty()) {
                                // A change of sender flushes copies of the run and starts a new
                                // run with this row, as in the friend version.
                                if (mediaMessageList.get(0).getUserId() != chatMessageDTO.getUserId()) {
                                    if (!mediaMessageList.isEmpty()) {
                                        addGroupedGroupMessages((ArrayList<ChatMessageDTO>) mediaMessageList.clone(), (ArrayList<String>) mediaPacketIdList.clone(), chatItemsList, messageContext);
                                    }

                                    mediaMessageList = new ArrayList<>();
                                    mediaPacketIdList = new ArrayList<>();

                                    mediaMessageList.add(chatMessageDTO);
                                    mediaPacketIdList.add(chatMessageDTO.getPacketId());
                                } else {
                                    mediaMessageList.add(chatMessageDTO);
                                    mediaPacketIdList.add(chatMessageDTO.getPacketId());
                                }
                            } else {
                                mediaMessageList.add(chatMessageDTO);
                                mediaPacketIdList.add(chatMessageDTO.getPacketId());
                            }
                        } else {

                            // A non-media row flushes the buffered run first, so the items stay in
                            // time order.
                            if (!mediaMessageList.isEmpty()) {
                                addGroupedGroupMessages((ArrayList<ChatMessageDTO>) mediaMessageList.clone(), (ArrayList<String>) mediaPacketIdList.clone(), chatItemsList, messageContext);
                            }

                            mediaMessageList = new ArrayList<>();
                            mediaPacketIdList = new ArrayList<>();

                            ChatItem chatItem = MessageConverter.toGroupItem(chatMessageDTO, messageContext);

                            if (chatItem != null) {
                                chatItemsList.add(chatItem);
                            }
                        }

                    }
                }
                while (cursor.moveToNext());

                // The final run is flushed only when the cursor had rows.
                if (!mediaMessageList.isEmpty()) {
                    addGroupedGroupMessages(mediaMessageList, mediaPacketIdList, chatItemsList, messageContext);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        return chatItemsList;
    }

    // four or more media messages in a row become one item
    private void addGroupedGroupMessages(ArrayList<ChatMessageDTO> mediaMessageList, ArrayList<String> mediaPacketIdList, Vector<ChatItem> chatItemList, MessageContext messageContext) {
        // With four or more, the first DTO carries the whole run, itself included, as one item; a
        // shorter run becomes one item per message. Null conversions add nothing.
        if (mediaMessageList.size() >= 4) {
            ChatMessageDTO groupedMessage = mediaMessageList.get(0);
            groupedMessage.setMessageList(mediaMessageList);
            groupedMessage.setPacketIdList(mediaPacketIdList);
            ChatItem chatItem = MessageConverter.toGroupItem(groupedMessage, messageContext);

            if (chatItem != null) {
                chatItemList.add(chatItem);
            }
        } else {
            for (ChatMessageDTO chatMessageDTO : mediaMessageList) {
                ChatItem chatItem = MessageConverter.toGroupItem(chatMessageDTO, messageContext);

                if (chatItem != null) {
                    chatItemList.add(chatItem);
                }
            }
        }
    }

    public Vector<ChatMediaItem> getMediaItems(long ownerId, boolean isGroup, long uId) {
        Vector<ChatMediaItem> chatMediaItemList = new Vector<ChatMediaItem>();
        SQLiteDatabase db = getDatabase();

        // Friend query: types 10, 7 and 9 with ownerId on either side, owner uId, file status 2 or
        // 7 and chat_timeout 0. Group query: the same types and file statuses for tag ownerId,
        // with no owner or timeout filter. Both are newest first, and uId is used only in the
        // friend query.
        String selectQuery = !isGroup ? "SELECT "
                + "message,"
                + "time , "
                + "chat_timeout , "
                + "mt,"
                + "packet_id,"
                + "remote_url,"
                + "user_name FROM friend_history WHERE " + "log_owner_id = " + uId + " AND " + "(mt = 10 OR mt = 7 OR mt = 9) AND "
                + "(friend_name = '" + ownerId + "' OR "
                + "user_name = '" + ownerId + "') AND "
                + "(file_down_status = 2 OR "
                + "file_down_status = 7) AND "
                + "chat_timeout = 0 "
                + "ORDER BY time DESC " : "SELECT "
                + "message,"
                + "message_date , "
                + "mt,"
                + "packet_id,"
                + "remote_url,"
                + "user_name FROM group_history WHERE "
                + "(mt = 10 OR mt = 7 OR mt = 9) AND "
                + "tag_id = " + ownerId
                + "  AND (file_down_status = 2 OR "
                + "file_down_status = 7)"
                + " ORDER BY message_date DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMediaItem item = new ChatMediaItem();

                    // Group rows set the friend id to the tag id and read message_date; friend
                    // rows read time and leave the friend id unset.
                    if (isGroup) {
                        item.setFriendId(ownerId);
                        item.setTime(cursor.getLong(cursor.getColumnIndex("message_date")));
                    } else {
                        item.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    }
                    item.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    item.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    // The stored text is passed through ChatListHelper.decodeText before it is
                    // kept on the item.
                    item.setMessage(ChatListHelper.decodeText(cursor.getString(cursor.getColumnIndex("message"))));


                    // Only type 9 marks an item as outgoing; types 7 and 10 are marked incoming
                    // whoever sent them.
                    if (cursor.getInt(cursor.getColumnIndex("mt")) == 9) {

                        item.setOutgoing(true);

                    } else {

                        item.setOutgoing(false);

                    }

                    // The date label uses "dd MMM yyyy", a different pattern from the "yyyy MMM
                    // dd" key used when merging calls.
                    String dateText = DateUtils.formatDate(item.getTime(), "dd MMM yyyy");

                    item.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    item.setDateText(dateText);
                    item.setFriend(!isGroup);

                    // Every selected row becomes an item. A read error ends the scan through the
                    // catch, keeping the items built so far.
                    chatMediaItemList.add(item);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        return chatMediaItemList;
    }

    /**
     * Removes every message of the tag, and every chat_log_history row whose friend_name is the
     * tag id, for all owners. A tag with no rows changes nothing, and errors are dropped.
     */
    public void deleteGroupMessagesForTag(long tagId) {

        SQLiteDatabase database = null;

        try {
            database = getDatabase();
            database.delete("group_history", "tag_id=?", new String[]{String.valueOf(tagId)});
            database.delete("chat_log_history", "friend_name=" + tagId, null);

        } catch (Exception e) {
        } finally {
            closeDatabase(database);
        }
    }

    public void deleteMessageByPacketId(String packetId, long tagId) {
        SQLiteDatabase database = null;

        try {
            database = getDatabase();
            // Removes the group message and any chat-log row that points at it. Only when a
            // chat-log row was removed is the log rebuilt, from the newest message left for the
            // tag.
            database.delete("group_history", "packet_id=?", new String[]{packetId});
            int noOfRows = database.delete("chat_log_history", "packet_id=?", new String[]{packetId});

            if (noOfRows > 0) {
                // getLastGroupMessage opens and closes its own handle while database is still
                // held.
                ChatMessageDTO chatMessageDTO = getLastGroupMessage(tagId);

                // When the newest message has no packet id, event 1030 is posted with only the
                // owner set. Otherwise saveChatLog rewrites the tag's summary row from that
                // message, which also posts 1030.
                if (chatMessageDTO.getPacketId() == null) {
                    chatMessageDTO = new ChatMessageDTO();
                    chatMessageDTO.setOwnerId(UserHelper.getInstance(App.getContext()).getUtId());

                    MessageUtils.sendMessageEvent(1030, chatMessageDTO);
                } else {
                    saveChatLog(chatMessageDTO, 21);
                }
            }

        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }
    }

    /**
     * Uses the caller's handle and leaves closing it to the caller; only the cursor is closed
     * here.
     */
    public boolean isChatBgExists(int id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT  * FROM chat_bg WHERE id=" + id, null);
        boolean exists = false;
        if (cursor.getCount() != 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /**
     * Upserts by id: isChatBgExists runs on the same handle, then the row is inserted or updated;
     * errors are dropped.
     */
    public void saveChatBackground(ChatBackground chatBackground) {
        SQLiteDatabase db = getDatabase();

        ContentValues values = new ContentValues();

        values.put("id", chatBackground.getId());
        values.put("chat_bg_url", chatBackground.getUrl());

        try {
            String selection = "id = ?";
            if (!isChatBgExists(chatBackground.getId(), db)) {
                db.insert("chat_bg", null, values);
            } else {
                db.update("chat_bg", values, selection, new String[]{String.valueOf(chatBackground.getId())});
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Reads every stored background. One whose URL is a suffix of mainBgId goes to index 0, others
     * are appended, and a background whose URL ends a URL already listed is not added again.
     * Example: with mainBgId ending in "b.png", the row with URL "b.png" comes first. A null
     * mainBgId throws at endsWith, and the catch returns the list built so far.
     */
    public ArrayList<ChatBackground> getChatBackgrounds(long uId, String mainBgId) {
        ArrayList<ChatBackground> chatBackgrounds = new ArrayList<>();

        String selectQuery = "SELECT  id,chat_bg_url FROM chat_bg";
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = getDatabase();
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatBackground chatBackground = new ChatBackground();
                    chatBackground.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    chatBackground.setUrl(cursor.getString(cursor.getColumnIndex("chat_bg_url")));

                    String bgIdUrl = chatBackground.getUrl();

                    if (mainBgId.endsWith(bgIdUrl)) {
                        if (containsBackground(chatBackgrounds, bgIdUrl)) {
                            chatBackgrounds.remove(chatBackground);
                        } else {
                            chatBackgrounds.add(0, chatBackground);
                        }
                    } else if (!containsBackground(chatBackgrounds, bgIdUrl)) {
                        chatBackgrounds.add(chatBackground);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            closeDatabase(database);
        }

        return chatBackgrounds;
    }

    /**
     * True when some listed background's URL ends with url, so matching is by suffix, not
     * equality.
     */
    private boolean containsBackground(ArrayList<ChatBackground> backgrounds, String url) {
        for (ChatBackground chatBackground : backgrounds) {
            if (chatBackground.getUrl().endsWith(url)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Stores or updates a friend message for owner uId. Messages with a non-positive user or
     * friend id, or a null or empty packet id, are ignored. After the write it refreshes the chat
     * log screen, rewrites the peer's summary row when isChatLogPending allows, and updates the
     * chat list. from appears only in the log line.
     */
    public void saveFriendMessage(int from, ChatMessageDTO chatMessageDTO, long uId) {
        if (chatMessageDTO.getUserId() <= 0 || chatMessageDTO.getFriendId() <= 0 || chatMessageDTO.getPacketId() == null || chatMessageDTO.getPacketId().length() <= 0) {
            return;
        }

        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put("packet_type", chatMessageDTO.getPacketType());
        values.put("log_owner_id", uId);
        values.put("friend_name", chatMessageDTO.getFriendId());
        values.put("user_name", chatMessageDTO.getUserId());
        values.put("message", chatMessageDTO.getMessage());
        values.put("file_name", chatMessageDTO.getFileName());
        values.put("file_extension", chatMessageDTO.getFileExtension());
        values.put("local_url", chatMessageDTO.getFileLocalUrl());
        values.put("packet_id", chatMessageDTO.getPacketId());
        values.put("chat_status", chatMessageDTO.getMessageStatus());
        values.put("file_down_status", chatMessageDTO.getFileDownStatus());
        values.put("remote_url", chatMessageDTO.getRemoteUrl());
        values.put("chat_timeout", chatMessageDTO.getTimeout());
        values.put("firstlongpressed", chatMessageDTO.getFirstLongPressed());
        values.put("mt", chatMessageDTO.getMessageType());
        values.put("time", chatMessageDTO.getMessageDate());
        values.put("chat_file_share_status", chatMessageDTO.getNumberOfPacket());
        values.put("caption", chatMessageDTO.getCaption());
        // The boolean is stored as 1 or 0. The readers treat 1 as visible, or in two retry methods
        // any positive value.
        values.put("secret_status", chatMessageDTO.isSecretVisible());

        try {
            // hasFriendHistory uses its own handle. A failed check reads as absent and leads to an
            // insert.
            if (!hasFriendHistory(chatMessageDTO.getPacketId())) {
                db.insert("friend_history", null, values);
            } else {
                String selection = "packet_id = ?";
                db.update("friend_history", values, selection, new String[]{chatMessageDTO.getPacketId()});
            }

            refreshChatLogUi(chatMessageDTO);
            // MessageUtils.getPeerId supplies the conversation id whose summary row is compared by
            // time.
            boolean chatLogPending = isChatLogPending(MessageUtils.getPeerId(chatMessageDTO), chatMessageDTO.getMessageDate(), uId);
            if (chatLogPending) {
                saveChatLogWithOwner(chatMessageDTO, 20, uId);
            }

            sendFriendMessageStatus(chatMessageDTO, uId);

            Logger.log(tag, " addFriendHistory " + chatMessageDTO.getFileExtension() + " from " + from);

        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }

    }

    /**
     * The chat-list key is the other party: the friend id when uId sent the message, the sender id
     * otherwise. Example: uId 100, sender 100 and friend 200 give 200, while sender 300 gives 300.
     */
    public void sendFriendMessageStatus(ChatMessageDTO chatMessageDTO, long uId) {
        long friendId = chatMessageDTO.getUserId() == uId ? chatMessageDTO.getFriendId() : chatMessageDTO.getUserId();
        ChatListHelper.updateChatList(friendId, chatMessageDTO.getPacketId(), uId);
    }

    /**
     * Status 0 or message type 7 is never deletable. Otherwise the answer is whether the packet is
     * still in friend_history.
     */
    public boolean isFriendMessageDeletable(String packetId, int messageStatus, int messageType) {
        if (messageStatus == 0
                || messageType == 7) {
            return false;
        }

        return hasFriendHistory(packetId);
    }

    // true when there is no newer chat log entry for this friend or the entry is a conversation
    private boolean isChatLogPending(long friendId, long time, long uId) {
        // Only the first matching summary row is examined. Example: a stored time of 1000 and a
        // message time of 900 give false unless the row is a conversation, while a message time of
        // 1000 or more gives true. No row, a failed read or a null is_conversation, which throws
        // at equals, all give true.
        SQLiteDatabase database = getDatabase();
        String selection = "select time,is_conversation from chat_log_history where friend_name = '" + friendId + "'" + "and log_owner_id = " + uId;
        Cursor cursor = null;
        try {

            cursor = database.rawQuery(selection, null);

            if (cursor != null && cursor.moveToFirst()) {
                long logTime = cursor.getLong(0);

                String isConversation = cursor.getString(1);
                if (isConversation.equals("1")) {
                    return true;
                }

                if (logTime <= time) {
                    return true;
                }
            } else {
                return true;
            }

        } catch (Exception e) {
            return true;

        } finally {
            // The early returns inside the try still pass through this finally, so the cursor and
            // handle are closed on every path.
            if (cursor != null) cursor.close();
            closeDatabase(database);
        }

        return false;

    }

    /**
     * ContentValues stores the flag as 1 or 0, matching the '1' text the favorite queries look
     * for.
     */
    public void setFriendFavorite(String packetId, boolean isFavorite) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put("is_favorite", isFavorite);

        try {
            db.update("friend_history", values, "packet_id = ?", new String[]{String.valueOf(packetId)});
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Deletes the whole conversation with friendId for owner uId, first the messages in either
     * direction, then the summary row. An error in the first delete skips the second.
     */
    public void deleteFriendChatLog(long friendId, long uId) {

        SQLiteDatabase database = null;

        try {
            database = getDatabase();

            database.delete("friend_history", "log_owner_id = ? AND (friend_name= ? OR user_name = ? )", new String[]{String.valueOf(uId), String.valueOf(friendId), String.valueOf(friendId)});

            database.delete("chat_log_history", "friend_name =? AND log_owner_id =? ", new String[]{String.valueOf(friendId), String.valueOf(uId)});

        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

    }

    /**
     * Writes the group chat log for the message's tag id, owned by the current user, with the
     * given chat type (21 from the callers here). The row is looked up by friend_name, which holds
     * the tag id, and the owner. A new row is synced only after a successful insert.
     */
    private void saveChatLog(ChatMessageDTO chatMessageDTO, int chatType) {
        SQLiteDatabase database = getDatabase();

        ContentValues values = new ContentValues();

        values.put("log_owner_id", UserHelper.getInstance(App.getContext()).getUtId());
        values.put("friend_name", chatMessageDTO.getTagId());
        values.put("recent_sender_name", chatMessageDTO.getUserId());
        values.put("chattype", chatType);
        values.put("time", chatMessageDTO.getMessageDate());
        values.put("packet_id", chatMessageDTO.getPacketId());
        values.put("mt", chatMessageDTO.getMessageType());
        // Group summary rows are stored as non-conversation, so queryChatLogs shows the
        // message-type label for them.
        values.put("is_conversation", false);

        try {
            // The tag id is concatenated as a quoted literal, while the owner is passed as an
            // argument. Any matching row means update; none means insert.
            Cursor cursor = query("chat_log_history", new String[]{"friend_name"}, "friend_name = '" + chatMessageDTO.getTagId() + "' AND log_owner_id = ?", new String[]{String.valueOf(UserHelper.getInstance(App.getContext()).getUtId())}, null, null, database);

            if (cursor.getCount() > 0) {
                String whereClause = "friend_name = ? AND log_owner_id = ?";
                database.update("chat_log_history", values, whereClause, new String[]{String.valueOf(chatMessageDTO.getTagId()), String.valueOf(UserHelper.getInstance(App.getContext()).getUtId())});

            } else {
                long row = database.insert("chat_log_history", null, values);

                // insert returns -1 on failure, so a sync is scheduled only for a row that was
                // really added.
                if (row >= 0) {
                    scheduleSync(UserHelper.getInstance(App.getContext()).getUtId());
                }
            }
            cursor.close();

            // Changes the caller's DTO: its owner id is set to the current account before event
            // 1030 is posted, so listeners receive that owner.
            chatMessageDTO.setOwnerId(UserHelper.getInstance(App.getContext()).getUtId());

            MessageUtils.sendMessageEvent(1030, chatMessageDTO);
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

    }

    /**
     * Friend summary writer used by saveFriendMessage and deleteCallLog. It upserts the row for
     * the derived friend id and ownerId, schedules a sync only after a new insert, sets ownerId on
     * the DTO and posts event 1029. No message text is stored, and is_conversation is false.
     */
    private void saveChatLogWithOwner(ChatMessageDTO chatMessageDTO, int chatType, long ownerId) {
        ContentValues values = new ContentValues();
        // For the current account's own message the friend id is used, otherwise the sender id. A
        // result of 0 stores nothing and sends no event.
        long friendId = MessageUtils.isOwnId(chatMessageDTO.getUserId()) ? chatMessageDTO.getFriendId() : chatMessageDTO.getUserId();

        if (friendId == 0) {
            return;
        }

        values.put("friend_name", friendId);
        values.put("recent_sender_name", chatMessageDTO.getUserId());
        values.put("log_owner_id", ownerId);
        values.put("chattype", chatType);
        values.put("time", chatMessageDTO.getMessageDate());
        values.put("packet_id", chatMessageDTO.getPacketId());
        values.put("mt", chatMessageDTO.getMessageType());
        values.put("is_conversation", false);

        String where = "friend_name" + " = ? AND " + "log_owner_id" + " = ?";

        SQLiteDatabase db = null;

        try {
            db = getDatabase();
            Cursor cursor = query("chat_log_history", new String[]{"friend_name"}, "friend_name = '" + friendId + "' AND log_owner_id = " + ownerId, db);

            if (cursor.getCount() > 0) {
                db.update("chat_log_history", values, where, new String[]{String.valueOf(friendId), String.valueOf(ownerId)});


            } else {
                long row = db.insert("chat_log_history", null, values);

                if (row >= 0) {
                    scheduleSync(ownerId);
                }
            }
            cursor.close();

            chatMessageDTO.setOwnerId(ownerId);

            MessageUtils.sendMessageEvent(1029, chatMessageDTO);
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }

    }

    /**
     * Like saveChatLogWithOwner, but the chattype is always 20 and the message text and
     * conversation flag are stored too; the upsert, sync on insert, owner assignment and event
     * 1029 follow the same steps. Example: an own message to friend 200 with ownerId 100 writes or
     * updates the row with friend_name 200 and owner 100.
     */
    public void saveChatLogEntry(ChatMessageDTO chatMessageDTO, long ownerId, boolean confirmation) {
        ContentValues values = new ContentValues();

        long friendId = MessageUtils.isOwnId(chatMessageDTO.getUserId()) ? chatMessageDTO.getFriendId() : chatMessageDTO.getUserId();

        if (friendId == 0) {
            return;
        }
        values.put("friend_name", friendId);
        values.put("log_owner_id", ownerId);
        values.put("recent_sender_name", chatMessageDTO.getUserId());
        values.put("chattype", 20);
        values.put("time", chatMessageDTO.getMessageDate());
        values.put("packet_id", chatMessageDTO.getPacketId());
        values.put("mt", chatMessageDTO.getMessageType());
        values.put("message", chatMessageDTO.getMessage());
        // confirmation true stores is_conversation false, and false stores true. A conversation
        // row keeps its own message text, which queryChatLogs shows directly for chat type 20.
        if (confirmation) {
            values.put("is_conversation", false);
        } else {
            values.put("is_conversation", true);
        }

        String where = "friend_name" + " = ? AND " + "log_owner_id" + " = ?";
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            Cursor cursor = query("chat_log_history", new String[]{"friend_name"}, "friend_name = '" + friendId + "'" + " AND " + "log_owner_id" + " = " + ownerId, db);
            if (cursor.getCount() > 0) {
                db.update("chat_log_history", values, where, new String[]{String.valueOf(friendId), String.valueOf(ownerId)});
            } else {
                long row = db.insert("chat_log_history", null, values);

                if (row >= 0) {
                    scheduleSync(ownerId);
                }

            }
            cursor.close();

            chatMessageDTO.setOwnerId(ownerId);

            MessageUtils.sendMessageEvent(1029, chatMessageDTO);
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }

    }

    /**
     * Writes the current account's summary row for the DTO's tag id with chattype 21, the message
     * text and a conversation flag, where conv true stores false and false stores true. It upserts
     * by tag id and owner, schedules a sync on a new insert, sets the owner and posts event 1030.
     */
    public void saveCallChatLog(ChatMessageDTO chatMessageDTO, boolean conv) {
        SQLiteDatabase database = getDatabase();

        ContentValues values = new ContentValues();

        values.put("log_owner_id", UserHelper.getInstance(App.getContext()).getUtId());
        values.put("friend_name", chatMessageDTO.getTagId());
        values.put("recent_sender_name", chatMessageDTO.getUserId());
        values.put("chattype", 21);
        values.put("time", chatMessageDTO.getMessageDate());
        values.put("packet_id", chatMessageDTO.getPacketId());
        values.put("mt", chatMessageDTO.getMessageType());
        values.put("message", chatMessageDTO.getMessage());
        if (conv) {
            values.put("is_conversation", false);
        } else {
            values.put("is_conversation", true);
        }


        try {
            Cursor cursor = query("chat_log_history", new String[]{"friend_name"}, "friend_name = '" + chatMessageDTO.getTagId() + "' AND log_owner_id = ?", new String[]{String.valueOf(UserHelper.getInstance(App.getContext()).getUtId())}, null, null, database);

            if (cursor.getCount() > 0) {
                String where = "friend_name" + " = ? AND " + "log_owner_id" + " = ?";

                database.update("chat_log_history", values, where, new String[]{String.valueOf(chatMessageDTO.getTagId()), String.valueOf(UserHelper.getInstance(App.getContext()).getUtId())});

            } else {
                long row = database.insert("chat_log_history", null, values);
                if (row >= 0) {
                    scheduleSync(UserHelper.getInstance(App.getContext()).getUtId());
                }

            }
            cursor.close();
            chatMessageDTO.setOwnerId(UserHelper.getInstance(App.getContext()).getUtId());

            MessageUtils.sendMessageEvent(1030, chatMessageDTO);
        } catch (Exception e) {

        } finally {
            closeDatabase(database);
        }

    }

    /**
     * Summary rows of one owner, newest first, at most limit of them; a limit of 0 gives an empty
     * list.
     */
    public ArrayList<ChatLogEntry> getRecentChatLogsForOwner(int limit, long ownerId) {
        String sql = "select * from chat_log_history where log_owner_id = " + ownerId + " order by time desc LIMIT " + limit + ";";
        return queryChatLogs(sql);
    }

    // rows of the current account's id and rows with a missing friend or sender are skipped
    public ArrayList<ChatLogEntry> queryChatLogs(String sql) {
        // Reads friend_name, recent_sender_name, time, mt, chattype and packet_id, and also
        // is_conversation and message where present, so callers select every column of
        // chat_log_history.
        ArrayList<ChatLogEntry> chatLogEntries = new ArrayList<>();

        SQLiteDatabase database = getDatabase();

        Cursor cursor = database.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatLogEntry chatLogEntry = new ChatLogEntry();
                    String friendName = cursor.getString(cursor.getColumnIndex("friend_name"));
                    String senderName = cursor.getString(cursor.getColumnIndex("recent_sender_name"));

                    if ((friendName != null) && (senderName != null)) {
                        // A non-numeric friend_name throws, and the catch ends the scan, keeping
                        // the entries built so far.
                        long friendId = Long.parseLong(friendName);

                        if (!MessageUtils.isOwnId(friendId)) {
                            long senderId = Long.parseLong(senderName);
                            long time = cursor.getLong(cursor.getColumnIndex("time"));
                            // View type 10 for an own message, 11 otherwise. getMessagePreview
                            // uses 11 to pick the received wording.
                            int viewType = MessageUtils.isOwnId(senderId) ? 10 : 11;
                            int messageType = cursor.getInt(cursor.getColumnIndex("mt"));
                            int chatType = cursor.getInt(cursor.getColumnIndex("chattype"));

                            // False when the column is missing or null; true only when it reads
                            // "1", the form a stored true takes.
                            boolean isConversation = cursor.getColumnIndex("is_conversation") != -1 ? cursor.getString(cursor.getColumnIndex("is_conversation")) != null ? cursor.getString(cursor.getColumnIndex("is_conversation")).equals("1") : false : false;

                            if (isConversation) {
                                chatLogEntry.setConversation(true);

                                // Conversation rows of chattype 20 show their stored message;
                                // other conversation rows show the label for their message type.
                                if (chatType == 20) {
                                    chatLogEntry.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                                } else {
                                    chatLogEntry.setMessage(MessageTypeUtils.getMessageLabel(messageType));
                                }

                            } else {
                                chatLogEntry.setConversation(false);

                                if (chatType == 20) { // Friend Chat
                                    String packetId = cursor.getString(cursor.getColumnIndex("packet_id"));
                                    // getMessagePreview looks the packet up in friend_history on
                                    // its own handle while this cursor is still open. When the
                                    // packet is gone, it returns the stored chat-log text
                                    // unchanged.
                                    String value = getMessagePreview(packetId, viewType, cursor.getString(cursor.getColumnIndex("message")));
                                    // A null or empty preview is replaced by the deleted-message
                                    // string.
                                    chatLogEntry.setMessage(TextUtils.isEmpty(value) ? App.getContext().getResources().getString(R.string.chat_deleted_both_receiver) : value);

                                } else if (chatType == 21) { // Group Chat
                                    // Group rows show only the label for their message type. A
                                    // chattype other than 20 or 21 leaves the message unset.
                                    chatLogEntry.setMessage(MessageTypeUtils.getMessageLabel(messageType));
                                }
                            }

                            String packetId = cursor.getString(cursor.getColumnIndex("packet_id"));
                            chatLogEntry.setFriendId(friendId);
                            chatLogEntry.setSenderId(senderId);
                            chatLogEntry.setTime(time);
                            chatLogEntry.setViewType(viewType);
                            chatLogEntry.setMessageType(messageType);
                            chatLogEntry.setChatType(chatType);
                            chatLogEntry.setPacketId(packetId);

                            chatLogEntries.add(chatLogEntry);
                        }
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) cursor.close();
            closeDatabase(database);
        }

        return chatLogEntries;
    }

    /**
     * Returns the given message when no row exists or reading fails. A row at file status -8 gives
     * the deleted string and stops the loop; a positive chat_timeout gives the received or sent
     * secret wording, with viewType 11 meaning received; otherwise
     * MessageTypeUtils.getMessageLabel builds the text from message, type and view type. With
     * several rows the last one read decides, unless a -8 row stops the loop first.
     */
    public String getMessagePreview(String packetId, int viewType, String message) {
        String selectQuery = "SELECT message,chat_timeout,mt , file_down_status FROM friend_history WHERE packet_id=?";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId)});

            if (cursor.moveToFirst()) {
                do {
                    int fileDownStatus = cursor.getInt(cursor.getColumnIndex("file_down_status"));

                    if (fileDownStatus == -8) {
                        message = App.getContext().getResources().getString(R.string.chat_deleted_both_receiver);

                        break;
                    }

                    int timeout = cursor.getInt(cursor.getColumnIndex("chat_timeout"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("mt"));

                    if (timeout > 0) {
                        if (viewType == 11) {
                            message = App.getContext().getResources().getString(R.string.received_secret_message);
                        } else {
                            message = App.getContext().getResources().getString(R.string.sent_secret_message);
                        }
                    } else {
                        message = MessageTypeUtils.getMessageLabel(cursor.getString(cursor.getColumnIndex("message")), messageType, viewType);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            closeDatabase(db);
        }

        return message;
    }

    /**
     * Deletes the friend message and any summary row with this packet id. When a summary row was
     * removed, it rebuilds that row from the newest message left with friendId for ownerId, or
     * posts event 1029 with only the owner when that message has no packet id. Returns the number
     * of summary rows deleted, 0 when none pointed at the packet, or -1 when an exception came
     * before that count.
     */
    public int deleteCallLog(String packetId, long friendId, long ownerId) {
        SQLiteDatabase db = null;
        int noOfRows = -1;

        try {
            db = getDatabase();

            db.delete("friend_history", "packet_id=?", new String[]{packetId});
            noOfRows = db.delete("chat_log_history", "packet_id=?", new String[]{packetId});

            if (noOfRows > 0) {
                ChatMessageDTO lastMessage = getLastFriendMessage(friendId, ownerId);

                if (lastMessage.getPacketId() == null) {
                    lastMessage = new ChatMessageDTO();
                    lastMessage.setOwnerId(ownerId);
                    MessageUtils.sendMessageEvent(1029, lastMessage);
                } else {
                    saveChatLogWithOwner(lastMessage, 20, ownerId);
                }
            }
        } catch (Exception e) {
            Logger.log("DELETE_CALL_LOG", e);
        } finally {
            closeDatabase(db);
        }

        return noOfRows;
    }

    /**
     * Removes every call message (mt 16) with the entry's friend on either side, for all owners.
     * It then dispatches event 1301, posts 1029 with the entry's packet id and the current owner,
     * and reloads the call logs. It returns 0 in every case, and errors are logged.
     */
    public int deleteCallLogOfUser(CallLogEntry logEntry) {

        Logger.log(tag, "deleteCallLogOfAUser >>>>> " + logEntry);

        SQLiteDatabase db = null;
        ChatMessageDTO messageDTO;

        try {
            messageDTO = new ChatMessageDTO();
            messageDTO.setPacketId(logEntry.getPacketId());
            messageDTO.setOwnerId(UserHelper.getInstance(App.getContext()).getUtId());

            db = getDatabase();

            int logDeleted = db.delete("friend_history", "(friend_name=? OR user_name=?) AND mt=?",
                    new String[]{Long.toString(logEntry.getFriendId()), Long.toString(logEntry.getFriendId()), Integer.toString(16)});

            ActivityListeners.getInstance().dispatchEvent(1301, null);
            MessageUtils.sendMessageEvent(1029, messageDTO);

            Logger.log(tag, "deleteCallLogOfAUser logDeleted count: " + logDeleted + "  PacketID: " + messageDTO.getPacketId());

            getCallLogs();

        } catch (Exception e) {
            Logger.logError(tag, "deleteCallLogOfAUser " + e.toString());
        } finally {
            closeDatabase(db);
        }

        return 0;
    }

    /**
     * Whole table, every column and row; the caller owns both the cursor and the handle.
     */
    public Cursor query(String table, SQLiteDatabase db) {
        return db.query(table, null, null, null, null, null, null);
    }

    /**
     * No order is passed, so rows come back in whatever order SQLite returns them.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, SQLiteDatabase db) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, null);
    }

    /**
     * Selection without arguments, so any value must already be written into the selection text.
     */
    public Cursor query(String table, String[] columns, String selection, SQLiteDatabase db) {
        return db.query(table, columns, selection, null, null, null, null);
    }

    /**
     * Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
     */
    public long insertRow(String table, ContentValues values, SQLiteDatabase db) {
        return db.insert(table, null, values);
    }

    /**
     * Returns the number of rows deleted; none of these helpers closes the handle.
     */
    public int deleteRows(String table, String whereClause, String[] whereArgs, SQLiteDatabase db) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows updated.
     */
    public int updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs, SQLiteDatabase database) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

}
