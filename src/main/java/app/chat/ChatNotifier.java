/*
 * Builds and posts the Android notifications for incoming friend and group chat messages. Each
 * show method first appends the message to the chat's lists in ChatCache through keepMessage. post
 * then renders every message kept so far into one notification under the caller's id, so repeated
 * posts with the same id update a single notification. The online flags in MessageConstants are
 * set only after posting.
 */
package app.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.chat.model.ChatCache;
import app.chat.model.ChatMessageDTO;
import app.core.chat.util.MessageConstants;
import app.core.chat.util.MessageTypeUtils;
import app.sound.SoundPlayer;

import java.util.ArrayList;

/**
 * Posts the chat notifications. A chat's notification is posted under the id ChatMessageHandler
 * keeps for the chat in ChatCache.unreadCounts, the id it is later cancelled under. The packet ids
 * and messages the notification shows are kept in ChatCache.packetIdLists / messagesByUser under
 * the chat id (the friend's user id or the group's tag id) until ChatMessageHandler clears them.
 */
public class ChatNotifier {

    /**
     * One channel carries all chat notifications; on Android O and later it is created before each
     * post.
     */
    private static final String CHANNEL_ID = "chat_messages";

    /**
     * A notification raised by an online message sets friendNotifyActive, so the next offline
     * message of the chat replaces it once.
     */
    public static void showFriendNotification(ChatMessageDTO message, Context context, int notifId, String firstName, String preview, long userId, boolean online, long date, long ownerUtId) {
        // Keyed by the friend's user id; the returned list already includes this message.
        ArrayList<ChatMessageDTO> messages = keepMessage(userId, message);
        post(context, notifId, firstName, preview, messages, date);
        if (online) {
            MessageConstants.friendNotifyActive = true;
        }
    }

    /**
     * Same as the friend notification, titled with the group name and kept under the tag id.
     */
    public static void showGroupNotification(Context context, ChatMessageDTO message, int notifId, String tagName, long userId, long tagId, long date, String preview) {
        // Keyed by the tag id, so all senders in a group share one notification's message list.
        ArrayList<ChatMessageDTO> messages = keepMessage(tagId, message);
        post(context, notifId, tagName, preview, messages, date);
        if (message.isOnlineMsz()) {
            MessageConstants.groupNotifyActive = true;
        }
    }

    private static ArrayList<ChatMessageDTO> keepMessage(long chatId, ChatMessageDTO message) {
        // Lists are created on first use and stored back, so the caller and ChatCache hold the
        // same list objects.
        ArrayList<String> packetIds = ChatCache.packetIdLists.get(chatId);
        ArrayList<ChatMessageDTO> messages = ChatCache.messagesByUser.get(chatId);
        if (packetIds == null) {
            packetIds = new ArrayList<>();
            ChatCache.packetIdLists.put(chatId, packetIds);
        }
        if (messages == null) {
            messages = new ArrayList<>();
            ChatCache.messagesByUser.put(chatId, messages);
        }
        // Nothing is deduplicated: a message delivered twice is appended twice, and each call
        // grows both lists by one until they are removed.
        packetIds.add(message.getPacketId());
        messages.add(message);
        return messages;
    }

    /**
     * Title and the newest preview; with several kept messages the count and one line per message.
     * The sound is the chat notification sound (SoundPlayer value 3).
     */
    private static void post(Context context, int notifId, String title, String preview, ArrayList<ChatMessageDTO> messages, long date) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values leaves it unchanged.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat messages", NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(preview)
                .setWhen(date)
                .setAutoCancel(true);

        // A single kept message shows just the preview. With three kept messages, for example, the
        // number 3 is set and the inbox style lists three lines, each built from that message's
        // type, text and status.
        if (messages.size() > 1) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (ChatMessageDTO m : messages) {
                style.addLine(MessageTypeUtils.buildPreview(m.getMessageType(), m.getMessage(), m.getMessageStatus()));
            }
            builder.setNumber(messages.size()).setStyle(style);
        }

        SoundPlayer.setNotificationSound(context, 3, builder);

        // Posting under an id that is already showing replaces that notification.
        notificationManager.notify(notifId, builder.build());
    }
}
