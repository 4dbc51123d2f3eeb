/*
 * Collects list changes from callers into a queue and applies them in one batch to whichever chat
 * list and adapter were last bound. Every public method locks the singleton, so queuing a change
 * and the commit that drains the queue never interleave. Commit also locks the list itself while
 * it edits it. Calls go in the order bind, queue changes, commit. Binding again empties the queue,
 * and a commit with no list bound only discards it.
 */
package app.groupchat.update;

import app.core.chat.group.adapter.ChatAdapter;

import com.lantazo.messenger.common.ChatItem;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds the open group chat's list and adapter. GroupChatUpdater queues its changes here; commit
 * applies them to the list in order and tells the adapter once. Changes queued while no list is
 * bound are dropped on commit.
 */
public class ChatStore {
    private static ChatStore instance;

    private Vector<ChatItem> items;
    private ChatAdapter adapter;
    /**
     * Each entry is a two-slot array: the change kind (one of the codes below) and the ChatItem it
     * applies to.
     */
    private final ArrayList<Object[]> pending = new ArrayList<Object[]>();

    private static final int ADD = 0, INSERT = 1, UPDATE = 2, REFRESH = 3;

    public static synchronized ChatStore getInstance() {
        if (instance == null) {
            instance = new ChatStore();
        }
        return instance;
    }

    /** The screen hands over its list and adapter when it opens, and nulls when it closes. */
    public synchronized void bind(Vector<ChatItem> items, ChatAdapter adapter) {
        this.items = items;
        this.adapter = adapter;
        // Changes queued for the previous list are thrown away, so they can never land in the
        // newly bound one.
        pending.clear();
    }

    /** Appends the item at the end (the newest message). */
    public synchronized void addItem(ChatItem item) {
        pending.add(new Object[]{ADD, item});
    }

    /** Inserts the item at the place of its message date. */
    public synchronized void insertItem(ChatItem item) {
        pending.add(new Object[]{INSERT, item});
    }

    /** The item's message changed: the list entry with its packet id becomes this item. */
    public synchronized void updateItem(ChatItem item) {
        pending.add(new Object[]{UPDATE, item});
    }

    /** The item is redrawn from its message. */
    public synchronized void refreshItem(ChatItem item) {
        pending.add(new Object[]{REFRESH, item});
    }

    public synchronized void commit() {
        if (items == null) {
            pending.clear();
            return;
        }
        // When nothing is queued, the adapter is not notified either.
        if (pending.isEmpty()) {
            return;
        }
        synchronized (items) {
            for (Object[] change : pending) {
                ChatItem item = (ChatItem) change[1];
                switch ((Integer) change[0]) {
                    case ADD:
                        items.add(item);
                        break;
                    case INSERT:
                        // Walks back from the end past every item with a later date, so the new
                        // item lands after any item with an equal date. For dates 10, 20, 30,
                        // inserting 20 stops at index 2 and gives 10, 20, 20, 30.
                        int at = items.size();
                        while (at > 0 && items.get(at - 1).getMessage().getMessageDate() > item.getMessage().getMessageDate()) {
                            at--;
                        }
                        items.add(at, item);
                        break;
                    case UPDATE:
                        int index = indexOf(item);
                        if (index >= 0) {
                            items.set(index, item);
                        }
                        // The holder is redrawn even when no list entry matched, and an unmatched
                        // item is not added to the list.
                        item.getHolder().setMessage(item.getMessage());
                        break;
                    case REFRESH:
                        item.getHolder().setMessage(item.getMessage());
                        break;
                }
            }
        }
        pending.clear();
        adapter.notifyDataChanged();
    }

    private int indexOf(ChatItem item) {
        String packetId = item.getMessage().getPacketId();
        for (int i = 0; i < items.size(); i++) {
            // Matches by identity first, so an item whose message has no packet id can still be
            // found.
            if (items.get(i) == item || packetId != null && packetId.equals(items.get(i).getMessage().getPacketId())) {
                return i;
            }
        }
        return -1;
    }
}
