/*
 * Drives GroupChatActivity under Robolectric, with the app singletons rebuilt before each test.
 * Messages reach the screen in three ways: ChatSmsDatabase saves read when the screen opens,
 * ChatMessageHandler.onMessage, and ActivityListeners events. Every assertion reads the ChatItems
 * behind the chat_list adapter, mostly as a space-joined string of packet ids. The static
 * GroupChatActivity.activeGroupId is shared by all screens, so lifecycle order matters. Tests
 * check which group's messages appear, duplicate suppression, in-place updates of status, progress
 * and remote URL, and behaviour after a screen is stopped or destroyed.
 */
package com.lantazo.messenger.groupchat.activity;

import testsupport.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.chat.ChatMessageHandler;
import app.chat.database.ChatSmsDatabase;
import app.chat.model.ChatMessageDTO;
import app.core.chat.util.MessageConstants;
import app.core.database.DatabaseManager;
import app.events.ActivityListeners;
import app.user.PreferenceStore;
import app.user.UserHelper;

import com.lantazo.messenger.common.ChatItem;
import com.lantazo.ringmessenger.App;
import com.lantazo.ringmessenger.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    /**
     * ME is stored below as the signed-in user's table id, so messages from ME are the user's own;
     * TAG and OTHER_TAG are the two groups.
     */
    private static final long ME = 10, BOB = 20, TAG = 5, OTHER_TAG = 6;

    @Before
    public void setUp() throws Exception {
        // Singletons outlive Robolectric's app: rebuild them over this test's app.
        Singletons.reset(DatabaseManager.class, PreferenceStore.class, UserHelper.class, ActivityListeners.class);
        // activeGroupId is static and could keep a value left by an earlier test's screen, so it
        // is cleared before each test.
        GroupChatActivity.activeGroupId = 0;
        // Signs in as user "me" with table id ME so the screen and handler have an own-user
        // identity to compare against.
        PreferenceStore.getInstance(App.getAppContext()).setString("pref_uId", "me").setLong("pref_utId", ME);
    }

    /**
     * Builds a group message whose text is derived from its packet id, for example "text p1"; the
     * message type is always 2 and the tag name is always "Team".
     */
    private static ChatMessageDTO message(long tagId, String packetId, long from, long date) {
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setTagId(tagId);
        dto.setTagName("Team");
        dto.setPacketId(packetId);
        dto.setUserId(from);
        dto.setMessage("text " + packetId);
        dto.setMessageType(2);
        dto.setMessageDate(date);
        return dto;
    }

    /**
     * setup() takes the screen through create, start and resume, with the group chosen by
     * EXTRA_TAG_ID.
     */
    private static ActivityController<GroupChatActivity> open(long tagId) {
        Intent intent = new Intent(App.getAppContext(), GroupChatActivity.class).putExtra(GroupChatActivity.EXTRA_TAG_ID, tagId);
        return Robolectric.buildActivity(GroupChatActivity.class, intent).setup();
    }

    private static ListAdapter shown(GroupChatActivity activity) {
        return ((ListView) activity.findViewById(R.id.chat_list)).getAdapter();
    }

    /**
     * The cast requires every adapter item to be a ChatItem.
     */
    private static ChatMessageDTO shownMessage(GroupChatActivity activity, int position) {
        return ((ChatItem) shown(activity).getItem(position)).getMessage();
    }

    /**
     * Joins the packet ids in list order with single spaces and trims the trailing one, for
     * example "p1 p2".
     */
    private static String packetIds(GroupChatActivity activity) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < shown(activity).getCount(); i++) {
            ids.append(shownMessage(activity, i).getPacketId()).append(' ');
        }
        return ids.toString().trim();
    }

    private static void dispatch(int action, ChatMessageDTO dto) {
        ActivityListeners.getInstance().dispatchEvent(action, dto);
    }

    @Test
    public void opensWithStoredMessagesAndShowsAnIncomingMessageOnce() {
        ChatSmsDatabase db = ChatSmsDatabase.getInstance();
        // p2 is saved before p1, but the list below is "p1 p2", so stored messages are ordered by
        // date (1000 before 2000), not by insertion; x1 belongs to OTHER_TAG and is left out.
        db.saveGroupMessage(message(TAG, "p2", BOB, 2000));
        db.saveGroupMessage(message(TAG, "p1", ME, 1000));
        db.saveGroupMessage(message(OTHER_TAG, "x1", BOB, 1500));

        ActivityController<GroupChatActivity> controller = open(TAG);
        GroupChatActivity activity = controller.get();
        assertEquals("p1 p2", packetIds(activity));
        assertEquals(TAG, GroupChatActivity.activeGroupId);
        // The loading indicator must be hidden once the stored messages are listed.
        assertEquals(View.GONE, activity.findViewById(R.id.chat_loading).getVisibility());

        ChatMessageHandler handler = new ChatMessageHandler();
        handler.onMessage(message(TAG, "p3", BOB, 3000), ChatMessageHandler.ChatTarget.GROUP, "other", 1, ME);
        // The same packet p3 arrives twice but is listed once; x2 from the other group is ignored.
        handler.onMessage(message(TAG, "p3", BOB, 3000), ChatMessageHandler.ChatTarget.GROUP, "other", 1, ME);
        handler.onMessage(message(OTHER_TAG, "x2", BOB, 3500), ChatMessageHandler.ChatTarget.GROUP, "other", 1, ME);
        assertEquals("p1 p2 p3", packetIds(activity));

        // Closed: the screen clears the active group and hears no more events.
        controller.pause().stop().destroy();
        assertEquals(0, GroupChatActivity.activeGroupId);
        // A save after the screen is destroyed no longer reaches it, so the list stays at three
        // items.
        db.saveGroupMessage(message(TAG, "p4", BOB, 4000));
        assertEquals("p1 p2 p3", packetIds(activity));
    }

    @Test
    public void statusProgressAndSentEventsChangeTheMatchingItem() {
        ChatSmsDatabase db = ChatSmsDatabase.getInstance();
        db.saveGroupMessage(message(TAG, "p1", ME, 1000));
        db.saveGroupMessage(message(TAG, "p2", ME, 2000));
        GroupChatActivity activity = open(TAG).get();

        dispatch(MessageConstants.GROUP_DELIVERED, message(TAG, "p1", ME, 0));
        dispatch(MessageConstants.GROUP_SEEN, message(TAG, "p2", ME, 0));
        // The same events match items by packet id; the numeric statuses are the values each event
        // sets, and a later event replaces the earlier status of that item.
        assertEquals(100, shownMessage(activity, 0).getMessageStatus());
        assertEquals(3, shownMessage(activity, 1).getMessageStatus());
        dispatch(MessageConstants.GROUP_RECEIVED, message(TAG, "p1", ME, 0));
        dispatch(MessageConstants.GROUP_FAILED, message(TAG, "p2", ME, 0));
        assertEquals(1, shownMessage(activity, 0).getMessageStatus());
        assertEquals(2, shownMessage(activity, 1).getMessageStatus());

        ChatMessageDTO progress = message(TAG, "p2", ME, 0);
        progress.setPercentUploadOrDown(40);
        dispatch(MessageConstants.GROUP_PROGRESS, progress);
        // The item is fetched once and reused after the next dispatch, so the 100% event must
        // update this same ChatItem in place rather than replace it.
        ChatItem item = (ChatItem) shown(activity).getItem(1);
        assertEquals(View.VISIBLE, item.getHolder().getVisibility());
        assertEquals(40f, item.getMessage().getPercentUploadOrDown(), 0f);
        progress.setPercentUploadOrDown(100);
        dispatch(MessageConstants.GROUP_PROGRESS, progress);
        // At 100% the progress holder is hidden again.
        assertEquals(View.GONE, item.getHolder().getVisibility());

        ChatMessageDTO sent = message(TAG, "p1", ME, 0);
        sent.setRemoteUrl("http://127.0.0.1/f.jpg");
        assertNull(shownMessage(activity, 0).getRemoteUrl());
        // The sent event copies the remote URL onto the listed p1 without adding a second p1.
        dispatch(MessageConstants.GROUP_SENT, sent);
        assertEquals("http://127.0.0.1/f.jpg", shownMessage(activity, 0).getRemoteUrl());
        assertEquals("p1 p2", packetIds(activity));
    }

    @Test
    public void batchesAddNewMessagesOfTheirGroupOnly() {
        ChatSmsDatabase.getInstance().saveGroupMessage(message(TAG, "p1", BOB, 1000));
        GroupChatActivity activity = open(TAG).get();

        ChatMessageDTO sync = new ChatMessageDTO();
        // p1 is already listed and is not repeated; x1 carries OTHER_TAG and is filtered out, so
        // only p2 is added.
        sync.setMessageList(new ArrayList<>(Arrays.asList(message(TAG, "p1", BOB, 1000), message(TAG, "p2", BOB, 2000), message(OTHER_TAG, "x1", BOB, 2500))));
        dispatch(MessageConstants.GROUP_SYNC_BATCH, sync);
        assertEquals("p1 p2", packetIds(activity));

        ChatMessageDTO pending = new ChatMessageDTO();
        pending.setMessageList(new ArrayList<>(Arrays.asList(message(TAG, "p2", BOB, 2000), message(TAG, "p3", BOB, 3000))));
        // p2 is skipped as a duplicate and p3 is added; the second batch is tagged for the other
        // group and adds nothing.
        dispatch(MessageConstants.GROUP_PENDING_BATCH, pending);
        pending.setTagId(OTHER_TAG);
        pending.setMessageList(new ArrayList<>(Arrays.asList(message(OTHER_TAG, "x2", BOB, 4000))));
        dispatch(MessageConstants.GROUP_PENDING_BATCH, pending);
        assertEquals("p1 p2 p3", packetIds(activity));
    }

    @Test
    public void backFromAnotherGroupsScreenListsWhatArrivedMeanwhileAndAfter() {
        ChatSmsDatabase.getInstance().saveGroupMessage(message(TAG, "p1", BOB, 1000));
        ActivityController<GroupChatActivity> first = open(TAG);
        // The first screen is stopped but not destroyed, as when another screen opens on top of
        // it.
        first.pause().stop();
        ActivityController<GroupChatActivity> second = open(OTHER_TAG);

        ChatMessageHandler handler = new ChatMessageHandler();
        // p2 arrives while the other group's screen is in front.
        handler.onMessage(message(TAG, "p2", BOB, 2000), ChatMessageHandler.ChatTarget.GROUP, "other", 1, ME);
        second.pause();
        // This order follows going back to the first screen: the second pauses, the first restarts
        // and resumes, and only then is the second destroyed. The second screen's teardown
        // therefore happens while the first is active again.
        first.restart().resume();
        second.stop().destroy();
        // p3 arrives after the return; both the message that came meanwhile and this one must be
        // listed.
        handler.onMessage(message(TAG, "p3", BOB, 3000), ChatMessageHandler.ChatTarget.GROUP, "other", 1, ME);
        assertEquals("p1 p2 p3", packetIds(first.get()));
    }

    @Test
    public void statusEventsShowAMessageTheScreenDidNotListAtOnce() {
        // No messages are stored, so the screen opens empty.
        GroupChatActivity activity = open(TAG).get();
        dispatch(MessageConstants.GROUP_SEEN, message(TAG, "p1", ME, 0));
        dispatch(MessageConstants.GROUP_RECEIVED, message(TAG, "p2", ME, 0));
        dispatch(MessageConstants.GROUP_FAILED, message(TAG, "p3", ME, 0));
        // Each status event names a packet the list did not hold, and each of them is added.
        assertEquals("p1 p2 p3", packetIds(activity));
    }
}
