/*
 * Each time the screen comes to the front, it reloads the group's newest rows into a fresh list
 * and adapter, binds both to the ChatStore singleton and registers for the group event codes.
 * Leaving the front undoes these steps in reverse order. While registered, every event is filtered
 * by tag id and handed to this screen's GroupChatUpdater with the list and, for some events, the
 * adapter or the screen itself. The public helpers redraw single rows or post view work to the UI
 * thread.
 */
package com.lantazo.messenger.groupchat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.chat.database.ChatSmsDatabase;
import app.chat.model.ChatMessageDTO;
import app.core.chat.group.adapter.ChatAdapter;
import app.core.chat.util.MessageConstants;
import app.events.ActivityListeners;
import app.groupchat.update.ChatStore;
import app.groupchat.update.GroupChatUpdater;

import com.lantazo.messenger.common.ChatItem;
import com.lantazo.messenger.common.ChatListHelper;
import com.lantazo.messenger.common.MessageContext;
import com.lantazo.ringmessenger.R;

import java.util.Vector;

/**
 * The chat screen of one group, opened with the group's tag id in EXTRA_TAG_ID. It shows the
 * group's latest stored messages and, while in front, applies the group events (MessageConstants
 * GROUP_*) dispatched through ActivityListeners with GroupChatUpdater.
 */
public class GroupChatActivity extends Activity implements MessageContext, ActivityListeners.ActionListener {
    public static final String EXTRA_TAG_ID = "tag_id";
    /** How many of the latest stored messages the screen opens with. */
    private static final int ROWS = 50;
    /**
     * The same array is used to register and unregister, so both always cover the same event
     * codes.
     */
    private static final int[] ACTIONS = {
            MessageConstants.GROUP_PROGRESS, MessageConstants.GROUP_PROGRESS_UI, MessageConstants.GROUP_DISPLAY,
            MessageConstants.GROUP_PENDING_BATCH, MessageConstants.GROUP_DOWNLOAD_STATUS, MessageConstants.GROUP_SENT,
            MessageConstants.GROUP_INCOMING, MessageConstants.GROUP_DOWNLOADED, MessageConstants.GROUP_SEEN,
            MessageConstants.GROUP_NEW, MessageConstants.GROUP_DELIVERED, MessageConstants.GROUP_COMPLETED,
            MessageConstants.GROUP_SHOW, MessageConstants.GROUP_SYNC_BATCH, MessageConstants.GROUP_REPLACE,
            MessageConstants.GROUP_RECEIVED, MessageConstants.GROUP_FAILED};

    /** The tag id of the group whose screen is in front; 0 when none. */
    public static long activeGroupId;

    /**
     * The group whose events this screen applies; it is set once in onCreate.
     */
    private long tagId;
    /**
     * Replaced on every resume. The same Vector is bound to ChatStore and passed to the updater,
     * so all three edit one list.
     */
    private Vector<ChatItem> messages;
    private ChatAdapter adapter;
    private ListView listView;
    private View loadingView;
    /**
     * One updater per screen instance, kept across resumes.
     */
    private final GroupChatUpdater updater = new GroupChatUpdater();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat);
        listView = findViewById(R.id.chat_list);
        loadingView = findViewById(R.id.chat_loading);
        // A missing extra reads as 0.
        tagId = getIntent().getLongExtra(EXTRA_TAG_ID, 0);
    }

    /** The screen in front lists the group's latest stored messages and is the one bound and registered. */
    @Override
    protected void onResume() {
        super.onResume();
        // Set before loading, so the value names this group for the whole time the screen is in
        // front.
        activeGroupId = tagId;
        setLoading(true);
        ChatSmsDatabase database = ChatSmsDatabase.getInstance();
        // Starts at the newest ROWS rows. With 120 stored messages the offset is 70 and rows 70 to
        // 119 load; with 30 stored, max clamps it to 0 and all 30 load.
        int offset = Math.max(0, database.countGroupMessagesForTag(tagId) - ROWS);
        messages = database.getGroupMessages(tagId, offset, ROWS, this);
        adapter = new ChatAdapter(this, messages);
        listView.setAdapter(adapter);
        // Binding replaces any previous list and empties ChatStore's queue, so changes meant for
        // an earlier list are never applied here.
        ChatStore.getInstance().bind(messages, adapter);
        setLoading(false);
        scrollToLatest();

        // Registered last, once the list and adapter exist, so no event is handled against a null
        // list.
        ActivityListeners.getInstance().addListener(ACTIONS, this);
    }

    @Override
    protected void onPause() {
        // Unregistering first means no event reaches onActionData after the list is unbound.
        ActivityListeners.getInstance().removeListener(ACTIONS, this);
        // With nothing bound, a later ChatStore.commit only discards its queue.
        ChatStore.getInstance().bind(null, null);
        super.onPause();
        // Cleared only while it still names this group, so a value already set by another group
        // screen is kept.
        if (activeGroupId == tagId) {
            activeGroupId = 0;
        }
    }

    @Override
    public void onAction(int action, Object data) {
        // Both listener callbacks share one path, so an event behaves the same whichever one is
        // called.
        onActionData(action, data);
    }

    /**
     * Applies one event; an event whose message names another group is left alone.
     */
    @Override
    public void onActionData(int action, Object data) {
        // data must be a non-null ChatMessageDTO; anything else fails here or on the next line.
        ChatMessageDTO msg = (ChatMessageDTO) data;
        // A tag id of 0 counts as naming no group and passes. With tagId 5, a message of tag 7 is
        // skipped, and one of tag 5 or 0 is applied.
        if (msg.getTagId() != 0 && msg.getTagId() != tagId) {
            return;
        }
        // Each registered code has one case; any other code matches no case and does nothing.
        switch (action) {
            case MessageConstants.GROUP_PROGRESS:
                updater.updateItemProgress(messages, adapter, msg, this);
                break;
            case MessageConstants.GROUP_PROGRESS_UI:
                updater.updateItemProgressUi(messages, adapter, msg, this);
                break;
            case MessageConstants.GROUP_DISPLAY:
                updater.displayMessage(messages, msg, this);
                break;
            case MessageConstants.GROUP_PENDING_BATCH:
                updater.sendPendingMessages(messages, adapter, msg, this);
                break;
            case MessageConstants.GROUP_DOWNLOAD_STATUS:
                updater.refreshMessage(messages, msg, this);
                break;
            case MessageConstants.GROUP_SENT:
                updater.updateSentStatus(messages, msg, this);
                break;
            case MessageConstants.GROUP_INCOMING:
                updater.handleIncomingMessage(messages, msg, this);
                break;
            case MessageConstants.GROUP_DOWNLOADED:
                updater.addOrUpdateMessage(messages, msg, this);
                break;
            case MessageConstants.GROUP_SEEN:
                updater.markSeen(messages, msg);
                break;
            case MessageConstants.GROUP_NEW:
                updater.addNewMessage(msg, this, messages);
                break;
            case MessageConstants.GROUP_DELIVERED:
                updater.markDelivered(messages, msg);
                break;
            case MessageConstants.GROUP_COMPLETED:
                updater.completeMessage(messages, msg, this);
                break;
            case MessageConstants.GROUP_SHOW:
                updater.showMessage(msg, this, messages);
                break;
            case MessageConstants.GROUP_SYNC_BATCH:
                updater.syncGroupMessages(msg, this, messages, tagId);
                break;
            case MessageConstants.GROUP_REPLACE:
                updater.replaceMessageItem(messages, msg, this);
                break;
            case MessageConstants.GROUP_RECEIVED:
                updater.markReceived(messages, msg);
                break;
            case MessageConstants.GROUP_FAILED:
                updater.markSendFailed(messages, msg);
                break;
        }
    }

    /** Redraws the shown item of this message. */
    public void displayMessage(ChatMessageDTO msg) {
        // Matched by packet id, then located with Vector.indexOf, which for ChatItem compares by
        // identity.
        ChatItem item = ChatListHelper.findItem(messages, msg);
        if (item != null) {
            item.getHolder().setMessage(msg);
            adapter.notifyItemChanged(messages.indexOf(item));
        }
    }

    /**
     * 0: the message's file download starts, so its progress shows; 1: its download state
     * changed and the item is redrawn.
     */
    public void setDownloadState(ChatMessageDTO msg, int state) {
        ChatItem item = ChatListHelper.findItem(messages, msg);
        if (item != null) {
            // Any state other than 0 only redraws the item; nothing here hides it.
            if (state == 0) {
                item.getHolder().setVisibility(View.VISIBLE);
            }
            adapter.notifyItemChanged(messages.indexOf(item));
        }
    }

    public void setLoading(final boolean loading) {
        // runOnUiThread lets callers on any thread use this; on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void scrollToLatest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Selects the last row, the newest message.
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }
}
