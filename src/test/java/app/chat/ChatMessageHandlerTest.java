/*
 * Robolectric tests for ChatMessageHandler.onMessage. Each incoming message is stored in the chat
 * database, and whether a notification is posted or updated depends on the block list, the mood
 * setting, online versus offline delivery, the open group screen and the keyguard. setUp rebuilds
 * the singletons, clears the static caches and flags, signs in user ME and registers Alice's
 * profile so her first name becomes the notification title. Notifications are read back through
 * Robolectric's shadow notification manager, using the id kept for a chat in
 * ChatCache.unreadCounts.
 */
package app.chat;

import testsupport.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.chat.ChatMessageHandler.ChatTarget;
import app.chat.database.ChatSmsDatabase;
import app.chat.model.ChatCache;
import app.chat.model.ChatMessageDTO;
import app.core.chat.util.MessageConstants;
import app.core.database.DatabaseManager;
import app.user.PreferenceStore;
import app.user.UserHelper;

import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.models.Profile;
import com.lantazo.ringmessenger.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageHandlerTest {

    /**
     * ME is the signed-in user's table id, written to pref_utId. ALICE is a sender with a
     * registered profile; ids 88 and 99 have none.
     */
    private static final long ME = 10, ALICE = 77;

    /**
     * A shadow of the app's NotificationManager, so the tests can read back what the handler
     * posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Singletons outlive Robolectric's app: rebuild them over this test's app.
        Singletons.reset(DatabaseManager.class, PreferenceStore.class, UserHelper.class);
        // These static caches and flags survive from one test to the next. Clearing them keeps
        // ids, counts and the open group from leaking between tests.
        ChatCache.unreadCounts.clear();
        ChatCache.packetIdLists.clear();
        ChatCache.messagesByUser.clear();
        MessageConstants.friendNotifyActive = false;
        MessageConstants.groupNotifyActive = false;
        GroupChatActivity.activeGroupId = 0;

        // pref_uId "me" is the user id the group test passes as onMessage's fourth argument to
        // mark its own screen. setString returns the store, which allows the chained setLong.
        PreferenceStore.getInstance(App.getAppContext()).setString("pref_uId", "me").setLong("pref_utId", ME);
        Profile alice = new Profile();
        alice.setUserTableId(ALICE);
        alice.setFirstName("Alice");
        UserHelper.getInstance(App.getAppContext()).getUsersById().put(ALICE, alice);
        notifications = shadowOf((NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Builds a message from `from` to ME with type 2 and a fixed date. A tagId above 0 makes it a
     * group message named "Team", which the group test expects as the notification title.
     */
    private static ChatMessageDTO message(long from, long tagId, String packetId, String text, boolean online) {
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setUserId(from);
        dto.setFriendId(ME);
        dto.setTagId(tagId);
        dto.setTagName(tagId > 0 ? "Team" : null);
        dto.setPacketId(packetId);
        dto.setMessage(text);
        dto.setMessageType(2);
        dto.setMessageDate(1000);
        dto.setOnlineMsz(online);
        return dto;
    }

    /**
     * String.valueOf turns a missing extra into the text "null", so a wrong key fails the equality
     * check instead of throwing.
     */
    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void friendMessagesAreStoredAndNotifiedOncePerChat() {
        ChatMessageHandler handler = new ChatMessageHandler();
        ChatSmsDatabase db = ChatSmsDatabase.getInstance();

        handler.onMessage(message(ALICE, 0, "p1", "hello", true), ChatTarget.FRIEND, "other", 103, ME);
        assertEquals("hello", db.getFriendMessageText("p1"));
        assertEquals(103, db.getFriendChatStatus("p1"));
        // The value stored for Alice in unreadCounts serves as the id of her notification.
        int id = ChatCache.unreadCounts.get(ALICE);
        Notification n = notifications.getNotification(id);
        assertEquals("Alice", text(n, Notification.EXTRA_TITLE));
        assertEquals("hello", text(n, Notification.EXTRA_TEXT));

        handler.onMessage(message(ALICE, 0, "p2", "again", true), ChatTarget.FRIEND, "other", 103, ME);
        // A second message from the same chat updates that notification instead of posting
        // another. number 2 counts both messages.
        assertEquals(1, notifications.size());
        assertEquals(2, notifications.getNotification(id).number);

        // Blocked sender and mood 2: stored, nothing posted.
        PreferenceStore prefs = PreferenceStore.getInstance(App.getAppContext());
        // The block list is read from a key ending in the owner id, here "pref_block_list_ut10";
        // sender 88 is in "5,88".
        prefs.setString("pref_block_list_ut" + ME, "5,88");
        handler.onMessage(message(88, 0, "p3", "spam", true), ChatTarget.FRIEND, "other", 103, ME);
        // Mood 2 is set only around sender 99's message and reset to 1 after it, so the later
        // messages can notify again.
        prefs.setInt("prefMoodInt", 2);
        handler.onMessage(message(99, 0, "p4", "quiet", true), ChatTarget.FRIEND, "other", 103, ME);
        prefs.setInt("prefMoodInt", 1);
        assertEquals("spam", db.getFriendMessageText("p3"));
        assertEquals("quiet", db.getFriendMessageText("p4"));
        // No unread entry for 88, and still only Alice's one notification, so neither the blocked
        // nor the mood-2 message posted anything.
        assertFalse(ChatCache.unreadCounts.containsKey(88L));
        assertEquals(1, notifications.size());

        // The first offline message replaces the online notification, later ones add to it.
        handler.onMessage(message(ALICE, 0, "p5", "late", false), ChatTarget.FRIEND, "other", 103, ME);
        // Offline messages collect per sender in messagesByUser. The first one starts a list of
        // one and replaces the online text shown.
        assertEquals(1, ChatCache.messagesByUser.get(ALICE).size());
        assertEquals("late", text(notifications.getNotification(id), Notification.EXTRA_TEXT));
        handler.onMessage(message(ALICE, 0, "p6", "later", false), ChatTarget.FRIEND, "other", 103, ME);
        assertEquals(2, ChatCache.messagesByUser.get(ALICE).size());
        // Alice's id is unchanged, so the offline messages reuse her notification.
        assertEquals(id, (int) ChatCache.unreadCounts.get(ALICE));
    }

    @Test
    public void groupMessagesAreNotifiedUnlessTheirScreenIsOpen() {
        ChatMessageHandler handler = new ChatMessageHandler();
        ChatSmsDatabase db = ChatSmsDatabase.getInstance();

        // tagId 500 routes this to the group table; its notification id is the one stored under
        // group id 500.
        handler.onMessage(message(ALICE, 500, "g1", "hi all", true), ChatTarget.GROUP, "other", 103, ME);
        assertEquals("hi all", db.getGroupMessageText("g1"));
        assertEquals(103, db.getGroupChatStatus("g1"));
        Notification n = notifications.getNotification(ChatCache.unreadCounts.get(500L));
        assertEquals("Team", text(n, Notification.EXTRA_TITLE));
        assertEquals("hi all", text(n, Notification.EXTRA_TEXT));

        // The open group's messages for this user are stored but not notified, unless locked.
        GroupChatActivity.activeGroupId = 600;
        // activeGroupId 600 with the signed-in user's id "me" stands for the group's own screen
        // being open.
        handler.onMessage(message(ALICE, 600, "g2", "seen", true), ChatTarget.GROUP, "me", 103, ME);
        assertEquals("seen", db.getGroupMessageText("g2"));
        assertNull(notifications.getNotification(ChatCache.unreadCounts.get(600L)));
        // Once the keyguard is locked, an open screen no longer suppresses the notification, so g3
        // is posted.
        shadowOf((KeyguardManager) App.getAppContext().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        handler.onMessage(message(ALICE, 600, "g3", "locked", true), ChatTarget.GROUP, "me", 103, ME);
        assertEquals("locked", text(notifications.getNotification(ChatCache.unreadCounts.get(600L)), Notification.EXTRA_TEXT));
        assertTrue(MessageConstants.groupNotifyActive);
    }
}
