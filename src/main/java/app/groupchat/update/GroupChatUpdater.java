/*
 * Applies chat events for one group conversation to the in-memory list of ChatItem rows and to the
 * shared ChatStore singleton, which every method reaches through ChatStore.getInstance(). Most
 * methods find the row whose message has the same packet id as the incoming ChatMessageDTO, change
 * that message's status fields, and pass the row to updateItem, refreshItem, addItem or
 * insertItem. Each of those store calls is followed by commit(), sometimes once per message and
 * sometimes once per batch. A null vector is handled per method: either nothing happens or the
 * activity is told to stop loading or scroll to the latest message. Progress changes are pushed to
 * the adapter on the UI thread.
 */
package app.groupchat.update;

import android.view.View;

import app.core.chat.group.adapter.ChatAdapter;
import app.chat.model.ChatMessageDTO;
import app.user.PreferenceStore;
import app.user.UserHelper;

import com.lantazo.messenger.common.ChatItem;
import com.lantazo.messenger.common.ChatListHelper;
import com.lantazo.messenger.common.MessageConverter;
import com.lantazo.messenger.common.MessageNotifier;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ringmessenger.App;

import java.util.ArrayList;
import java.util.Vector;

public class GroupChatUpdater {
    /**
     * Finds the first row whose packet id equals data's and copies the transfer percentage into
     * it. Rows with a null packet id are skipped. If data's packet id is null, nothing matches,
     * because equals(null) returns false under the equals contract. An empty vector makes the
     * bound size() - 1 equal -1, so the loop does not run.
     */
    public void updateItemProgress(final Vector<ChatItem> vector, final ChatAdapter adapter, final ChatMessageDTO data, final GroupChatActivity activity) {

        if (vector != null) {
            ChatItem item;
            ChatMessageDTO item_data;

            for (int i = 0; i <= vector.size() - 1; i++) {
                item_data = vector.get(i).getMessage();

                if (item_data.getPacketId() != null) {
                    if ((item_data.getPacketId().equals(data.getPacketId()))) {

                        item = vector.get(i);

                        // Below 100 the holder is shown and above or at 100 it is hidden. For
                        // example, 45 leaves it VISIBLE and 100 sets it GONE; either way the
                        // percentage is stored on the message.
                        if (data.getPercentUploadOrDown() < 100) {
                            item.getHolder().setVisibility(View.VISIBLE);
                            item.getMessage().setPercentUploadOrDown(data.getPercentUploadOrDown());
                        } else {
                            item.getHolder().setVisibility(View.GONE);
                            item.getMessage().setPercentUploadOrDown(data.getPercentUploadOrDown());
                        }

                        // The index is copied into a final local so the anonymous Runnable can
                        // capture it.
                        final int position = i;
                        // Without an activity the row model is still changed, but the adapter is
                        // not notified, so the list only redraws on a later refresh.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(position);
                                }

                            });

                        }
                        // Only the first matching row is updated.
                        break;
                    }
                }


            }
        }

    }

    /**
     * Same matching and visibility rule as updateItemProgress, with the same result. Here the
     * captured index is declared inside the activity check.
     */
    public void updateItemProgressUi(final Vector<ChatItem> vector, final ChatAdapter adapter, final ChatMessageDTO data, final GroupChatActivity activity) {
        if (vector != null) {
            ChatItem item;
            ChatMessageDTO item_data;

            for (int i = 0; i <= vector.size() - 1; i++) {
                item_data = vector.get(i).getMessage();


                if (item_data.getPacketId() != null) {
                    if ((item_data.getPacketId().equals(data.getPacketId()))) {
                        item = vector.get(i);

                        if (data.getPercentUploadOrDown() < 100) {
                            item.getHolder().setVisibility(View.VISIBLE);
                            item.getMessage().setPercentUploadOrDown(data.getPercentUploadOrDown());
                        } else {
                            item.getHolder().setVisibility(View.GONE);
                            item.getMessage().setPercentUploadOrDown(data.getPercentUploadOrDown());
                        }

                        if (activity != null) {
                            final int position = i;
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(position);
                                }

                            });
                        }
                        break;
                    }
                }

            }

        }
    }

    /**
     * The vector is used only as a guard: the message reaches the activity only while the list
     * exists. activity must be non-null in that case.
     */
    public void displayMessage(Vector<ChatItem> vector, ChatMessageDTO msg, GroupChatActivity activity) {

        if (vector != null) {
            activity.displayMessage(msg);
        }

    }

    /**
     * Merges a batch of messages carried in msg.getMessageList() into the list. Types 1 and 14 are
     * skipped. Messages not yet in the vector are converted and added. Messages already present
     * are updated only for type 0, type -200 or packet type 64. When vector is null the activity
     * is asked to scroll to the latest message, so activity must be non-null then.
     */
    public void sendPendingMessages(Vector<ChatItem> vector, ChatAdapter adapter, ChatMessageDTO msg, GroupChatActivity activity) {

        if (vector != null) {

            ArrayList<ChatMessageDTO> list = msg.getMessageList();


            if (list != null && list.size() > 0) {

                ChatItem item;

                for (ChatMessageDTO chatMessageDTO : list) {
                    if (chatMessageDTO.getMessageType() == 1 || chatMessageDTO.getMessageType() == 14) {
                        continue;
                    } else {
                        if (!ChatListHelper.contains(vector, chatMessageDTO)) {
                            item = null;
                            // A type-0 message is converted only when its sender differs from the
                            // current user id from UserHelper. Every other type is converted
                            // whoever sent it.
                            if (chatMessageDTO.getMessageType() == 0) {
                                if (chatMessageDTO.getUserId() != UserHelper.getInstance(App.getContext()).getUtId()) {
                                    item = MessageConverter.toChatItem(chatMessageDTO, activity);
                                }
                            } else {
                                item = MessageConverter.toChatItem(chatMessageDTO, activity);
                            }
                            // Converted rows are stored only when an activity is present;
                            // otherwise the conversion result is dropped.
                            if (activity != null && item != null) {
                                // A batch whose scroll value is 2 marks each newly added row with
                                // status 3 instead of the converter's status.
                                if (msg.getScroll() == 2) {
                                    item.setStatus(3);
                                }

                                ChatStore.getInstance().addItem(item);
                                ChatStore.getInstance().commit();
                            }
                        } else {
                            if (chatMessageDTO.getMessageType() == 0 || chatMessageDTO.getMessageType() == -200 || chatMessageDTO.getPacketType() == 64) {
                                item = ChatListHelper.findItem(vector, chatMessageDTO);
                                if (item != null) {
                                    // Packet type 64 swaps in the new message on both the row and
                                    // its holder, sets status 11, and has a MessageNotifier show
                                    // the holder for the given activity.
                                    if (chatMessageDTO.getPacketType() == 64) {
                                        item.setMessage(chatMessageDTO);
                                        item.getHolder().setMessage(chatMessageDTO);
                                        item.setStatus(11);
                                        ChatStore.getInstance().updateItem(item);
                                        ChatStore.getInstance().commit();
                                        MessageNotifier notifier = new MessageNotifier();
                                        notifier.setActivity(activity);
                                        notifier.show(item.getHolder());

                                    } else {
                                        // For the current user's own existing message the row gets
                                        // status 2 and goes through refreshItem. For another
                                        // user's message the file download status becomes -8, the
                                        // row status becomes 6, and it goes through updateItem.
                                        if (chatMessageDTO.getUserId() == UserHelper.getInstance(App.getContext()).getUtId()) {
                                            item.setStatus(2);
                                            ChatStore.getInstance().refreshItem(item);
                                            ChatStore.getInstance().commit();
                                        } else {
                                            item.getMessage().setFileDownStatus(-8);
                                            item.setStatus(6);
                                            ChatStore.getInstance().updateItem(item);
                                            ChatStore.getInstance().commit();
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // The adapter is told once, after the whole batch, and only when the batch was
                // non-empty.
                adapter.notifyDataChanged();

            }
        } else {
            activity.scrollToLatest();

        }
    }

    /**
     * Copies the file download status from body onto the first row with the same packet id, then
     * passes that row's message to activity.setDownloadState with state 1. activity is not
     * null-checked here.
     */
    public void refreshMessage(Vector<ChatItem> vector, ChatMessageDTO body, GroupChatActivity activity) {
        if (vector != null) {
            ChatItem item;
            ChatMessageDTO item_data;
            for (int i = 0; i < vector.size(); i++) {
                item = vector.get(i);
                item_data = item.getMessage();
                if (item_data.getPacketId() != null) {
                    if (item_data.getPacketId().equals(body.getPacketId())) {
                        item_data.setFileDownStatus(body.getFileDownStatus());
                        activity.setDownloadState(item_data, 1);
                        break;
                    }
                }
            }

        }
    }

    /**
     * On a packet-id match the row takes the remote URL from data, its file download status
     * becomes 7, and its status becomes 4.
     */
    public void updateSentStatus(Vector<ChatItem> vector, ChatMessageDTO data, GroupChatActivity activity) {
        ChatItem item;
        ChatMessageDTO item_data;

        if (vector != null) {
            for (int i = 0; i <= vector.size() - 1; i++) {

                item = vector.get(i);
                item_data = item.getMessage();

                if (item_data.getPacketId() != null) {
                    if (item_data.getPacketId().equals(data.getPacketId())) {

                        item_data.setRemoteUrl(data.getRemoteUrl());
                        item_data.setFileDownStatus(7);

                        item.setStatus(4);
                        // The row's fields change even with no activity, but the store is updated
                        // and committed only when an activity is present.
                        if (activity != null) {
                            ChatStore.getInstance().updateItem(item);
                            ChatStore.getInstance().commit();
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * The membership test runs first. A message already in the list is only redisplayed, with an
     * optional download start. A new message is converted and appended.
     */
    public void handleIncomingMessage(Vector<ChatItem> vector, ChatMessageDTO msg, GroupChatActivity activity) {


        if (ChatListHelper.contains(vector, msg)) {
            // Type 8 starts the download state whenever the file download status is 1.
            if (msg.getMessageType() == 8) {
                activity.displayMessage(msg);
                if (msg.getFileDownStatus() == 1)
                    activity.setDownloadState(msg, 0);
            } else if (msg.getMessageType() == 9 || msg.getMessageType() == 10 || msg.getMessageType() == 23 || msg.getMessageType() == 7) {
                activity.displayMessage(msg);
                if (msg.getFileDownStatus() == 1 && PreferenceStore.getInstance(App.getAppContext()).getBoolean("prefautodownload", false)) {
                    activity.setDownloadState(msg, 0);
                }

            }

        } else {
            // Only online messages from someone other than the current user update the tag status
            // of their tag id to 1.
            if (UserHelper.getInstance(App.getContext()).getUtId() != msg.getUserId() && msg.isOnlineMsz()) {
                ChatListHelper.updateTagStatus(msg.getTagId(), 1);
            }
            if (vector != null) {
                // The new message takes the header id and text of the last row so it falls under
                // the same adapter header. For example, if the last row's header id is 7, msg gets
                // 7. With an empty list the header fields are left as they arrived.
                if (vector.size() > 0) {
                    ChatItem lastItem = vector.lastElement();
                    msg.setAdapterHeaderId(lastItem.getMessage().getAdapterHeaderId());
                    msg.setAdapterHeaderText(lastItem.getMessage().getAdapterHeaderText());
                }
                ChatItem item = MessageConverter.toChatItem(msg, activity);
                if (item != null) {

                    item.setStatus(1);
                    ChatStore.getInstance().addItem(item);
                    ChatStore.getInstance().commit();
                }
            } else {
                // With no list to add to, loading is turned off and the store is still committed.
                activity.setLoading(false);

                ChatStore.getInstance().commit();
            }
        }


    }

    /**
     * Marks the message with file download status 6 and status 4, updating the matching row or
     * inserting a new one.
     */
    public void addOrUpdateMessage(Vector<ChatItem> vector, ChatMessageDTO messageDTO, GroupChatActivity activity) {
        if (vector != null) {
            boolean found = false;
            ChatItem item;
            ChatMessageDTO item_data;
            for (int i = 0; i <= vector.size() - 1; i++) {
                item_data = vector.get(i).getMessage();
                if (item_data.getPacketId() != null && item_data.getPacketId().equals(messageDTO.getPacketId())) {

                    found = true;
                    item_data.setFileDownStatus(6);
                    // A matching row also has its packet type rewritten to 63.
                    item_data.setPacketType(63);
                    item = vector.get(i);
                    item.setStatus(4);

                    if (activity != null) {
                        ChatStore.getInstance().updateItem(item);
                        ChatStore.getInstance().commit();
                    }
                    break;
                }
            }

            // When no row matches, the incoming DTO is wrapped directly in a new ChatItem, without
            // MessageConverter, and passed to insertItem. Its file download status is set to 6
            // even when no activity is present and nothing is stored.
            if (!found) {
                messageDTO.setFileDownStatus(6);
                if (activity != null) {
                    item = new ChatItem();
                    item.setMessage(messageDTO);
                    item.setStatus(4);
                    ChatStore.getInstance().insertItem(item);
                    ChatStore.getInstance().commit();

                }

            }

        }
    }

    /**
     * Scans from the last row backwards, so if several rows share the packet id the one nearest
     * the end is changed. The match gets message status 3 and row status 5 and is always stored,
     * since no activity check applies here.
     */
    public void markSeen(Vector<ChatItem> vector, ChatMessageDTO msg) {

        if (vector != null) {
            ChatMessageDTO item_data;
            ChatItem item = null;
            boolean found = false;
            for (int i = vector.size() - 1; i >= 0; i--) {
                item_data = vector.get(i).getMessage();
                if (item_data.getPacketId() != null) {
                    if ((item_data.getPacketId().equals(msg.getPacketId()))) {
                        item_data.setMessageStatus(3);
                        item = vector.get(i);
                        item.setStatus(5);
                        ChatStore.getInstance().updateItem(item);
                        ChatStore.getInstance().commit();
                        found = true;
                        break;
                    }
                }
            }

            // An unmatched message still gets a row, with message status 3, file download status
            // -10 and status 5, passed to insertItem.
            if (!found) {
                msg.setMessageStatus(3);
                item = new ChatItem();
                msg.setFileDownStatus(-10);
                item.setMessage(msg);
                item.setStatus(5);
                ChatStore.getInstance().insertItem(item);
                ChatStore.getInstance().commit();
            }
        }

    }

    /**
     * Converts and appends with status 1 when the list exists; otherwise loading is turned off.
     * commit() runs in both branches, even when conversion returned null.
     */
    public void addNewMessage(ChatMessageDTO messageDTO, GroupChatActivity activity, Vector<ChatItem> vector) {
        if (vector != null) {
            ChatItem item;
            item = MessageConverter.toChatItem(messageDTO, activity);

            if (item != null) {
                item.setStatus(1);
                ChatStore.getInstance().addItem(item);
            }
        } else {
            activity.setLoading(false);
        }
        ChatStore.getInstance().commit();
    }

    /**
     * Scans forward, so the first row with the packet id is chosen. That row gets message status
     * 100, has its progress reset and gets status 4, and is stored. Unmatched messages are
     * ignored.
     */
    public void markDelivered(Vector<ChatItem> vector, ChatMessageDTO msg) {

        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {

                if (vector.get(i).getMessage().getPacketId() != null) {
                    if (vector.get(i).getMessage().getPacketId().equals(msg.getPacketId())) {
                        vector.get(i).getMessage().setMessageStatus(100);
                        vector.get(i).resetProgress();

                        vector.get(i).setStatus(4);
                        ChatStore.getInstance().updateItem(vector.get(i));
                        ChatStore.getInstance().commit();

                        break;
                    }
                }

            }
        }
    }

    /**
     * Scans backwards for the packet id. A match replaces the message on the row and its holder,
     * sets status 11 and shows the holder through a MessageNotifier.
     */
    public void completeMessage(Vector<ChatItem> vector, ChatMessageDTO msg, GroupChatActivity activity) {
        if (vector != null) {

            ChatMessageDTO item_data;
            boolean found = false;

            for (int i = vector.size() - 1; i >= 0; i--) {
                item_data = vector.get(i).getMessage();
                if (item_data.getPacketId() != null) {
                    if ((item_data.getPacketId().equals(msg.getPacketId()))) {

                        found = true;
                        vector.get(i).setMessage(msg);
                        vector.get(i).getHolder().setMessage(msg);
                        vector.get(i).setStatus(11);

                        ChatStore.getInstance().updateItem(vector.get(i));
                        ChatStore.getInstance().commit();

                        MessageNotifier notifier = new MessageNotifier();
                        notifier.setActivity(activity);
                        notifier.show(vector.get(i).getHolder());
                        break;
                    }
                }
            }

            // No match: the message is converted and added with status 1. commit() runs even if
            // conversion returned null.
            if (!found) {
                ChatItem item = MessageConverter.toChatItem(msg, activity);
                if (item != null) {
                    item.setStatus(1);
                    ChatStore.getInstance().addItem(item);
                }
                ChatStore.getInstance().commit();
            }

        } else {
            // A null list makes the activity scroll to the latest message, so activity must be
            // non-null then.
            activity.scrollToLatest();
        }
    }

    /**
     * Adds the message only if the list does not already contain it, and commits only in that
     * case.
     */
    public void showMessage(ChatMessageDTO messageDTO, GroupChatActivity activity, Vector<ChatItem> vector) {
        if (vector != null) {
            if (!ChatListHelper.contains(vector, messageDTO)) {
                ChatItem item = MessageConverter.toChatItem(messageDTO, activity);

                if (item != null) {
                    item.setStatus(1);
                    ChatStore.getInstance().addItem(item);
                }
                ChatStore.getInstance().commit();
            }
        } else {
            activity.setLoading(false);

        }
    }

    /**
     * Applies a batch only for the given conversation: list entries whose tag id differs from
     * tagId are skipped. One commit() covers the whole batch.
     */
    public void syncGroupMessages(ChatMessageDTO msg, GroupChatActivity activity, Vector<ChatItem> vector, long tagId) {
        if (vector != null) {
            ArrayList<ChatMessageDTO> list = msg.getMessageList();
            if (list != null && list.size() > 0) {

                ChatItem item;

                for (ChatMessageDTO chatMessageDTO : list) {

                    if (chatMessageDTO.getTagId() != tagId) {
                        continue;
                    }
                    if (!ChatListHelper.contains(vector, chatMessageDTO)) {
                        item = MessageConverter.toChatItem(chatMessageDTO, activity);
                        if (item != null) {
                            // New rows get status 1 only when their message is not acknowledged.
                            // Acknowledged ones keep whatever status the converter gave them.
                            if (!item.getMessage().isAcknowledged()) {
                                item.setStatus(1);
                            }
                            ChatStore.getInstance().addItem(item);

                        }
                    } else {
                        // Among entries already present, only type -200 messages sent by the
                        // current user are changed: their row gets status 2 and goes through
                        // refreshItem.
                        if (chatMessageDTO.getMessageType() == -200) {
                            item = ChatListHelper.findItem(vector, chatMessageDTO);
                            if (item != null) {
                                if (chatMessageDTO.getUserId() == UserHelper.getInstance(App.getContext()).getUtId()) {
                                    item.setStatus(2);
                                    ChatStore.getInstance().refreshItem(item);
                                }

                            }
                        }
                    }

                }
                ChatStore.getInstance().commit();
            }
        } else {
            activity.setLoading(false);
        }
    }

    /**
     * Replaces the message object of the first row with the same packet id and sets status 4. The
     * store is updated only when an activity is present.
     */
    public void replaceMessageItem(Vector<ChatItem> vector, ChatMessageDTO msg, GroupChatActivity activity) {

        if (vector != null) {
            ChatMessageDTO item_data;

            for (int i = 0; i <= vector.size() - 1; i++) {
                item_data = vector.get(i).getMessage();

                if (item_data.getPacketId() != null) {
                    if ((item_data.getPacketId().equals(msg.getPacketId()))) {
                        vector.get(i).setMessage(msg);
                        vector.get(i).setStatus(4);
                        if (activity != null) {
                            ChatStore.getInstance().updateItem(vector.get(i));
                            ChatStore.getInstance().commit();
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Same backward scan and fallback insert as markSeen, with message status 1 instead of 3.
     */
    public void markReceived(Vector<ChatItem> vector, ChatMessageDTO msg) {

        if (vector != null) {
            ChatMessageDTO item_data;
            ChatItem item = null;
            boolean found = false;
            for (int i = vector.size() - 1; i >= 0; i--) {
                item_data = vector.get(i).getMessage();
                if (item_data.getPacketId() != null) {
                    if ((item_data.getPacketId().equals(msg.getPacketId()))) {
                        item_data.setMessageStatus(1);
                        item = vector.get(i);
                        item.setStatus(5);
                        ChatStore.getInstance().updateItem(item);
                        ChatStore.getInstance().commit();
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                msg.setMessageStatus(1);
                item = new ChatItem();
                item.setMessage(msg);
                // The DTO was already attached to the new row, so setting the file download status
                // here still reaches the stored row through the same object.
                msg.setFileDownStatus(-10);
                item.setStatus(5);
                ChatStore.getInstance().insertItem(item);
                ChatStore.getInstance().commit();
            }
        }

    }

    /**
     * Same backward scan and fallback insert as markSeen, with message status 2. Both the matched
     * and the inserted row get status 5.
     */
    public void markSendFailed(Vector<ChatItem> vector, ChatMessageDTO msg) {
        if (vector != null) {
            ChatMessageDTO item_data;
            ChatItem item = null;
            boolean found = false;
            for (int i = vector.size() - 1; i >= 0; i--) {
                item_data = vector.get(i).getMessage();
                if (item_data.getPacketId() != null) {
                    if ((item_data.getPacketId().equals(msg.getPacketId()))) {
                        item_data.setMessageStatus(2);
                        item = vector.get(i);
                        item.setStatus(5);
                        ChatStore.getInstance().updateItem(item);
                        ChatStore.getInstance().commit();
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                msg.setMessageStatus(2);
                item = new ChatItem();
                item.setMessage(msg);
                msg.setFileDownStatus(-10);
                item.setStatus(5);
                ChatStore.getInstance().insertItem(item);
                ChatStore.getInstance().commit();
            }
        }


    }

}
