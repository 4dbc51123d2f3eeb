/*
 * Robolectric tests for ChatSmsDatabase, each starting from a freshly deleted database file. They
 * cover friend and group message storage and reads, folding of calls, chat log rows per chat and
 * owner, call logs, favorites, deletes, retry state changes, the media gallery and chat
 * backgrounds. setUp rebuilds the singletons and sets ME as the current user; helpers build
 * message DTOs and reduce result lists to comparable ids. Times are offsets from T, a fixed
 * morning in local time: a few hours stays on the same day, while 24 hours moves to the next.
 */
package app.chat.database;

import testsupport.OpenCursors;
import testsupport.Singletons;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chat.model.ChatMessageDTO;
import app.core.chat.util.MessageConstants;
import app.core.database.DatabaseManager;
import app.core.util.DateUtils;
import app.user.PreferenceStore;
import app.user.UserHelper;

import com.lantazo.messenger.chatlog.ChatLogEntry;
import com.lantazo.messenger.chatsetting.ChatBackground;
import com.lantazo.messenger.chatsetting.ChatMediaItem;
import com.lantazo.messenger.common.ChatItem;
import com.lantazo.models.CallLogEntry;
import com.lantazo.ringmessenger.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ChatSmsDatabaseTest {

    /**
     * ME is the owning account, FRIEND and OTHER are peers, and TAG is a group id. All are long,
     * so the ids helper yields Longs that compare equal to them.
     */
    private static final long ME = 5, FRIEND = 9, OTHER = 11, TAG = 77;
    /**
     * TEXT and CALL are the message types these tests save; other numbers such as 7, 9, 10 and 64
     * appear inline.
     */
    private static final int TEXT = 2, CALL = 16;
    private static final long HOUR = 3600000L;
    // 09:00 local time, so a few hours later is still the same day
    private static final long T = new GregorianCalendar(2024, 2, 5, 9, 0).getTimeInMillis();

    private ChatSmsDatabase db;

    @Before
    public void setUp() throws Exception {
        // Singletons outlive Robolectric's app: rebuild them over this test's app and a new database.
        Singletons.reset(DatabaseManager.class, PreferenceStore.class, UserHelper.class);
        // The DatabaseManager singleton is reset before the file is deleted, so the next
        // getInstance opens an empty database and no rows carry over from the last test.
        App.getContext().deleteDatabase(DatabaseManager.DATABASE_NAME);
        PreferenceStore.getInstance(App.getContext()).setLong("pref_utId", ME);
        db = ChatSmsDatabase.getInstance();
    }

    /**
     * Status 1 is the default; file() overrides it where a test needs another status.
     */
    private static ChatMessageDTO msg(String packetId, long from, long to, int type, String text, long time) {
        ChatMessageDTO m = new ChatMessageDTO();
        m.setPacketId(packetId);
        m.setUserId(from);
        m.setFriendId(to);
        m.setMessageType(type);
        m.setMessage(text);
        m.setMessageDate(time);
        m.setMessageStatus(1);
        return m;
    }

    /**
     * Group messages get friend id 0 and the text "text " plus the packet id, so a read-back text
     * names its message.
     */
    private static ChatMessageDTO group(String packetId, long tagId, long from, int type, long time) {
        ChatMessageDTO m = msg(packetId, from, 0, type, "text " + packetId, time);
        m.setTagId(tagId);
        m.setTagName("team");
        return m;
    }

    /**
     * Sets the status, file download status and remote URL on the same DTO and returns it, so the
     * call can wrap msg or group inline.
     */
    private static ChatMessageDTO file(ChatMessageDTO m, int status, int fileStatus, String url) {
        m.setMessageStatus(status);
        m.setFileDownStatus(fileStatus);
        m.setRemoteUrl(url);
        return m;
    }

    /**
     * Saves each message in order with ME as owner, so later saves of a packet id overwrite
     * earlier ones.
     */
    private void friend(ChatMessageDTO... messages) {
        for (ChatMessageDTO m : messages) {
            db.saveFriendMessage(18, m, ME);
        }
    }

    private void group(ChatMessageDTO... messages) {
        for (ChatMessageDTO m : messages) {
            db.saveGroupMessage(m);
        }
    }

    /**
     * Maps each result to its key: packet id for messages, media and calls, friend id for chat
     * logs (a group's log row gives its tag id), and URL for backgrounds. Types the helper does
     * not handle are skipped.
     */
    private static List<Object> ids(List<?> list) {
        List<Object> ids = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof ChatItem) ids.add(((ChatItem) o).getMessageDto().getPacketId());
            if (o instanceof ChatMessageDTO) ids.add(((ChatMessageDTO) o).getPacketId());
            if (o instanceof ChatMediaItem) ids.add(((ChatMediaItem) o).getPacketId());
            if (o instanceof CallLogEntry) ids.add(((CallLogEntry) o).getPacketId());
            if (o instanceof ChatLogEntry) ids.add(((ChatLogEntry) o).getFriendId());
            if (o instanceof ChatBackground) ids.add(((ChatBackground) o).getUrl());
        }
        return ids;
    }

    /**
     * A linear search of ME's chat logs; returns null when the chat has no row.
     */
    private ChatLogEntry logFor(long chatId) {
        for (ChatLogEntry e : db.getChatLogs(ME)) {
            if (e.getFriendId() == chatId) return e;
        }
        return null;
    }

    @Test
    public void friendMessagesAreStoredAndReadBackInTimeOrder() {
        // p1 is saved twice, so the second text "hi!" must replace the first. x1 belongs to
        // another chat and must not appear in FRIEND's list.
        friend(msg("p2", ME, FRIEND, TEXT, "yo", T + 2000), msg("p1", FRIEND, ME, TEXT, "hi", T + 1000),
                msg("x1", OTHER, ME, TEXT, "other chat", T), msg("p1", FRIEND, ME, TEXT, "hi!", T + 1000));
        // Owner 6's row for FRIEND must stay out of ME's reads and counts.
        db.saveFriendMessage(18, msg("o1", FRIEND, 6, TEXT, "to another owner", T), 6);

        // Read back oldest first: p1 at T+1000 before p2 at T+2000, even though p2 was saved
        // first.
        assertEquals(asList("p1", "p2"), ids(db.getFriendMessages(FRIEND, 0, 20, null, ME)));
        // Offset 1 with limit 1 skips p1 and returns only p2.
        assertEquals(asList("p2"), ids(db.getFriendMessages(FRIEND, 1, 1, null, ME)));
        assertEquals(2, db.countFriendMessages(FRIEND, ME));
        ChatMessageDTO p1 = db.getFriendMessage("p1");
        assertEquals("hi!", p1.getMessage());
        assertEquals(FRIEND, p1.getUserId());
        assertEquals(ME, p1.getFriendId());

        db.setFriendChatStatus("p1", 3);
        db.setFriendFileDownStatus("p2", 7);
        assertEquals(3, db.getFriendChatStatus("p1"));
        // An unknown packet id yields 106 rather than an exception.
        assertEquals(106, db.getFriendChatStatus("none"));
        assertEquals(7, db.getFriendMessage("p2").getFileDownStatus());
    }

    @Test
    public void callsOfOneTypeAndDayFoldIntoTheItemBeforeThemOnly() {
        // c1 and c2 are calls of one kind on one day, so they fold into c2 with a count of 2. The
        // photo i1 keeps c3 separate, and c4 lands on the next day.
        friend(msg("c1", FRIEND, ME, CALL, "2", T), msg("c2", FRIEND, ME, CALL, "2", T + HOUR),
                file(msg("i1", FRIEND, ME, 7, "img", T + 2 * HOUR), 1, 2, "u/1"),
                msg("c3", FRIEND, ME, CALL, "2", T + 3 * HOUR), msg("c4", FRIEND, ME, CALL, "2", T + 24 * HOUR));

        Vector<ChatItem> items = db.getFriendMessages(FRIEND, 0, 20, null, ME);
        // the photo between c2 and c3 keeps c3 apart; c4 is on the next day
        assertEquals(asList("c2", "i1", "c3", "c4"), ids(items));
        assertEquals(2, items.get(0).getMessageDto().getCallTypeCount());
        assertEquals(asList("c1", "c2"), items.get(0).getMessageDto().getPacketIdList());
    }

    @Test
    public void groupMessagesAreStoredAndReadBackAndOnesWithoutTagIdAreDropped() {
        // g0 with tag 0 is dropped. The message without a packet id is not counted for TAG either,
        // since the count below is 2. g9 belongs to tag 78.
        group(group("g2", TAG, ME, TEXT, T + 1000), group("g1", TAG, FRIEND, TEXT, T), group("g9", 78, FRIEND, TEXT, T),
                group("g0", 0, FRIEND, TEXT, T), group(null, TAG, FRIEND, TEXT, T));

        assertNull(db.getGroupMessage("g0"));
        assertEquals(2, db.countGroupMessagesForTag(TAG));
        assertEquals(asList("g1", "g2"), ids(db.getGroupMessages(TAG, 0, 20, null)));
        ChatMessageDTO g1 = db.getGroupMessage("g1");
        assertEquals(FRIEND, g1.getUserId());
        assertEquals(TAG, g1.getTagId());
        assertEquals("team", g1.getTagName());
        assertEquals("text g1", g1.getMessage());

        // share-marked messages of the tag leave out the current user's own
        db.setGroupFirstLongPressed("g1", MessageConstants.SHARE_MARK);
        db.setGroupFirstLongPressed("g2", MessageConstants.SHARE_MARK);
        // Both messages are share-marked, but g2 is ME's own, so only g1 is listed.
        assertEquals(asList("g1"), ids(db.getGroupMessagesForTag(TAG)));
    }

    @Test
    public void savedMessagesKeepOneChatLogRowPerChatAndOwner() {
        ChatMessageDTO secret = msg("s1", OTHER, ME, TEXT, "psst", T + 2000);
        secret.setTimeout(5);
        // p0 is older than p2 yet saved after it, to show that a later save of an older message
        // does not replace the log row.
        friend(msg("p1", FRIEND, ME, TEXT, "hi", T), msg("p2", ME, FRIEND, TEXT, "yo", T + 1000),
                msg("p0", FRIEND, ME, TEXT, "older", T - 1000), secret);
        group(group("g1", TAG, FRIEND, 7, T + 3000));
        db.saveFriendMessage(18, msg("o1", FRIEND, 6, TEXT, "to another owner", T + 4000), 6);

        ArrayList<ChatLogEntry> logs = db.getChatLogs(ME);
        // Log rows come newest first: TAG at T+3000, OTHER at T+2000, then FRIEND at T+1000. Owner
        // 6's o1 is not among them.
        assertEquals(asList(TAG, OTHER, FRIEND), ids(logs));
        // g1 is type 7, which the log row shows as chat type 21 with the text "Photo".
        assertEquals(21, logs.get(0).getChatType());
        assertEquals("Photo", logs.get(0).getMessage());
        assertEquals("You received a secret message", logs.get(1).getMessage());
        // the own message p2 is the friend's row; the older p0 did not replace it
        assertEquals("p2", logs.get(2).getPacketId());
        assertEquals("yo", logs.get(2).getMessage());
        // A limit of 1 keeps only the newest row, TAG.
        assertEquals(asList(TAG), ids(db.getRecentChatLogsForOwner(1, ME)));
        assertEquals(asList(FRIEND), ids(db.getChatLogs(6)));

        // Marks ME's incoming messages as 3 in both tables; ME's own p2 keeps status 1.
        db.markChatLogAsRead(ME);
        assertEquals(3, db.getFriendChatStatus("p1"));
        assertEquals(1, db.getFriendChatStatus("p2"));
        assertEquals(3, db.getGroupChatStatus("g1"));

        // Only FRIEND's row goes; TAG and OTHER keep theirs.
        db.deleteChatLog(FRIEND, ME);
        assertEquals(asList(TAG, OTHER), ids(db.getChatLogs(ME)));
    }

    @Test
    public void eachAccountKeepsItsOwnChatLogRowForAGroup() {
        // pref_utId changes between the two saves, so g2 is saved for account 6 and must not move
        // ME's TAG row, which stays on g1.
        group(group("g1", TAG, FRIEND, TEXT, T));
        PreferenceStore.getInstance(App.getContext()).setLong("pref_utId", 6);
        group(group("g2", TAG, FRIEND, TEXT, T + 1000));

        assertEquals("g1", logFor(TAG).getPacketId());
        assertEquals(asList(TAG), ids(db.getChatLogs(6)));
    }

    @Test
    public void savingMessagesLeavesNoCursorOpen() {
        // The cursor count before saving must match the count after, so each save closes every
        // cursor it opens.
        long open = OpenCursors.count();
        friend(msg("p1", FRIEND, ME, TEXT, "hi", T), msg("p2", ME, FRIEND, TEXT, "yo", T + 1000));
        group(group("g1", TAG, FRIEND, TEXT, T), group("g2", TAG, ME, TEXT, T + 1000));
        assertEquals(open, OpenCursors.count());
    }

    @Test
    public void callLogCountsEachFriendsNewestRunOfCalls() {
        // Incoming calls c1 and c2, then a text, then ME's outgoing call c3, plus one call c4 from
        // OTHER.
        friend(msg("c1", FRIEND, ME, CALL, "4", T), msg("c2", FRIEND, ME, CALL, "2", T + 1000),
                msg("t1", ME, FRIEND, TEXT, "call me", T + 1500), msg("c3", ME, FRIEND, CALL, "1", T + 2000),
                msg("c4", OTHER, ME, CALL, "6", T + 3000));

        List<CallLogEntry> calls = db.getCallLogs();
        // One row per friend, newest first: OTHER's c4 at T+3000, then FRIEND's c3.
        assertEquals(asList("c4", "c3"), ids(calls));
        assertEquals(OTHER, calls.get(0).getFriendId());
        assertEquals(2, calls.get(0).getChatType());
        assertEquals(3, calls.get(0).getStatus());
        assertEquals(FRIEND, calls.get(1).getFriendId());
        assertEquals(1, calls.get(1).getStatus());
        assertEquals(2, calls.get(1).getCallCount());
        // The per-friend call log lists all three calls newest first and leaves out the text t1.
        assertEquals(asList("c3", "c2", "c1"), ids(db.getCallLogForFriend(FRIEND)));

        // c3 was the chat's last message: the log row moves to t1
        assertEquals(1, db.deleteCallLog("c3", FRIEND, ME));
        assertEquals("t1", logFor(FRIEND).getPacketId());

        // Removes every call with FRIEND, so only the text t1 is left in the chat.
        db.deleteCallLogOfUser(calls.get(1));
        assertTrue(db.getCallLogForFriend(FRIEND).isEmpty());
        assertEquals(asList("t1"), ids(db.getFriendMessages(FRIEND, 0, 20, null, ME)));
        assertEquals(asList("c4"), ids(db.getCallLogs()));
    }

    @Test
    public void favoritesAreListedPerChat() {
        friend(msg("p1", FRIEND, ME, TEXT, "keep", T), msg("p2", ME, FRIEND, TEXT, "skip", T + 1));
        group(group("g1", TAG, FRIEND, TEXT, T), group("g2", TAG, ME, TEXT, T + 1));
        db.setFriendFavorite("p1", true);
        // g2 is ME's own message; favorites of a group still include it, as the next asserts show.
        db.setFavoriteGroupMessage("g2", true);

        assertEquals(asList("p1"), ids(db.getFavoriteFriendMessages(FRIEND, ME)));
        assertTrue(db.getFriendMessage("p1").isFavorite());
        assertFalse(db.getFriendMessage("p2").isFavorite());
        assertEquals(asList("g2"), ids(db.getFavoriteGroupMessages(TAG, ME)));
        assertTrue(db.getGroupMessage("g2").isFavorite());

        db.setFriendFavorite("p1", false);
        assertTrue(db.getFavoriteFriendMessages(FRIEND, ME).isEmpty());
    }

    @Test
    public void deletesRemoveMessagesAndRebuildOrDropTheChatLog() {
        group(group("g1", TAG, FRIEND, TEXT, T), group("g2", TAG, ME, TEXT, T + 1000));
        friend(msg("p1", FRIEND, ME, TEXT, "a", T), msg("p2", ME, FRIEND, TEXT, "b", T + 1000), msg("x1", OTHER, ME, TEXT, "c", T));

        // As asserted here, g2 is deletable with the arguments 1 and TEXT, but not with 0 in place
        // of 1 or with type 64; after g2 is deleted it no longer is.
        assertTrue(db.isGroupMessageDeletable("g2", 1, TEXT));
        assertFalse(db.isGroupMessageDeletable("g2", 0, TEXT));
        assertFalse(db.isGroupMessageDeletable("g2", 1, 64));
        db.deleteMessageByPacketId("g2", TAG);
        assertFalse(db.isGroupMessageDeletable("g2", 1, TEXT));
        // Deleting the newest group message moves TAG's log row back to g1.
        assertEquals("g1", logFor(TAG).getPacketId());
        db.deleteGroupMessagesForTag(TAG);
        assertEquals(0, db.countGroupMessagesForTag(TAG));
        // Once the tag has no messages left, its log row is gone too.
        assertNull(logFor(TAG));

        assertTrue(db.isFriendMessageDeletable("p1", 1, TEXT));
        assertFalse(db.isFriendMessageDeletable("p1", 1, 7));
        // Removes FRIEND's messages and log row; OTHER's row is untouched.
        db.deleteFriendChatLog(FRIEND, ME);
        assertEquals(0, db.countFriendMessages(FRIEND, ME));
        assertFalse(db.isFriendMessageDeletable("p1", 1, TEXT));
        assertEquals(asList(OTHER), ids(db.getChatLogs(ME)));
    }

    @Test
    public void retriesMoveStuckMessagesToTheirRetryStates() {
        // r1 is ME's pending text (102); r2 and r3 are ME's pending images with file states 5 and
        // 4; r4 is an incoming pending text.
        friend(file(msg("r1", ME, FRIEND, TEXT, "a", T), 102, 1, null), file(msg("r2", ME, FRIEND, 7, "i", T), 102, 5, null),
                file(msg("r3", ME, FRIEND, 7, "i", T), 102, 4, "u/3"), file(msg("r4", FRIEND, ME, TEXT, "b", T), 102, 1, null));
        db.retryPendingFriendMessages();
        // Observed moves: r1 goes from 102 to 100, r2's file state from 5 to 6, r3's (with a URL)
        // from 4 to 20, and the incoming r4 keeps 102.
        assertEquals(100, db.getFriendChatStatus("r1"));
        assertEquals(6, db.getFriendMessage("r2").getFileDownStatus());
        assertEquals(20, db.getFriendMessage("r3").getFileDownStatus());
        assertEquals(102, db.getFriendChatStatus("r4"));

        // d1 is incoming with state 4 and a URL; d2 is incoming with state 3 and no URL; d3 is
        // ME's own with state 12.
        friend(file(msg("d1", FRIEND, ME, 7, "i", T), 1, 4, "u/1"), file(msg("d2", FRIEND, ME, 7, "i", T), 1, 3, null),
                file(msg("d3", ME, FRIEND, 7, "i", T), 2, 12, null));
        db.retryFailedFileDownloads();
        // Observed: d1 goes to 20 and d2 to 15, while ME's own d3 keeps 12.
        assertEquals(20, db.getFriendMessage("d1").getFileDownStatus());
        assertEquals(15, db.getFriendMessage("d2").getFileDownStatus());
        assertEquals(12, db.getFriendMessage("d3").getFileDownStatus());

        group(file(group("h1", TAG, ME, TEXT, T), 102, 1, null), file(group("h2", TAG, ME, 10, T), 102, 0, null),
                file(group("h3", TAG, FRIEND, TEXT, T), 102, 1, null));
        // Group retries: ME's h1 goes from 102 to 100, ME's h2 file state from 0 to 6, and
        // FRIEND's h3 keeps 102.
        db.retryPendingGroupMessages();
        assertEquals(100, db.getGroupChatStatus("h1"));
        assertEquals(6, db.getGroupMessage("h2").getFileDownStatus());
        assertEquals(102, db.getGroupChatStatus("h3"));

        group(file(group("h4", TAG, FRIEND, 10, T), 1, 3, "u/4"), file(group("h5", TAG, ME, 10, T), 1, 4, null));
        // The incoming h4 with a URL moves from 3 to 20; ME's own h5 keeps 4.
        db.retryFailedGroupFileDownloads();
        assertEquals(20, db.getGroupMessage("h4").getFileDownStatus());
        assertEquals(4, db.getGroupMessage("h5").getFileDownStatus());
    }

    @Test
    public void mediaGalleryAndChatBackgrounds() {
        // m4 carries a timeout; it is not in the gallery list below.
        ChatMessageDTO secret = file(msg("m4", FRIEND, ME, 10, "d", T + 3000), 1, 2, "u/4");
        secret.setTimeout(5);
        friend(file(msg("m1", FRIEND, ME, 7, "a", T), 1, 2, "u/1"), file(msg("m2", ME, FRIEND, 9, "v", T + 1000), 1, 7, "u/2"),
                file(msg("m3", FRIEND, ME, 7, "c", T + 2000), 1, 1, null), msg("m5", FRIEND, ME, TEXT, "e", T), secret);
        group(file(group("m6", TAG, FRIEND, 10, T), 1, 2, "u/6"));

        Vector<ChatMediaItem> media = db.getMediaItems(FRIEND, false, ME);
        // Only m2 and m1 come back, newest first. m3 has no URL, m5 is text and m4 is timed.
        assertEquals(asList("m2", "m1"), ids(media));
        assertTrue(media.get(0).isOutgoing());
        assertFalse(media.get(1).isOutgoing());
        // Each media item's date text is formatted with "dd MMM yyyy".
        assertEquals(DateUtils.formatDate(T, "dd MMM yyyy"), media.get(1).getDateText());
        Vector<ChatMediaItem> groupMedia = db.getMediaItems(TAG, true, ME);
        assertEquals(asList("m6"), ids(groupMedia));
        // A group's media items report the tag id as their friend id.
        assertEquals(TAG, groupMedia.get(0).getFriendId());

        db.saveChatBackground(bg(1, "bg/1.png"));
        db.saveChatBackground(bg(2, "bg/2.png"));
        // Id 1 is saved again, so its URL becomes bg/3.png and the list holds two backgrounds, not
        // three.
        db.saveChatBackground(bg(1, "bg/3.png"));
        // the main background comes first
        assertEquals(asList("bg/2.png", "bg/3.png"), ids(db.getChatBackgrounds(ME, "http://host/bg/2.png")));
    }

    /**
     * Builds a background with just an id and a relative URL; saving the same id replaces the
     * earlier one.
     */
    private static ChatBackground bg(int id, String url) {
        ChatBackground background = new ChatBackground();
        background.setId(id);
        background.setUrl(url);
        return background;
    }
}
