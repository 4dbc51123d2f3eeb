/*
 * Shared chat constants and flags: a share mark for stored rows, two notification flags and the
 * event codes of the group chat screen.
 */
package app.core.chat.util;

public class MessageConstants {
    /**
     * Marks a stored message whose share state is still to be reported: chat_file_share_status on
     * friend rows, firstlongpressed on group rows.
     */
    public static final int SHARE_MARK = 1;
    /**
     * Set while a notification raised by an online message shows; the first offline message of
     * that chat cancels it and clears the flag (ChatMessageHandler).
     */
    public static boolean groupNotifyActive;
    /**
     * The friend counterpart of groupNotifyActive, set by ChatNotifier.showFriendNotification for
     * online messages.
     */
    public static boolean friendNotifyActive;
    /**
     * Events of an open group chat screen (GroupChatActivity), dispatched through ActivityListeners
     * with a ChatMessageDTO; one per GroupChatUpdater method.
     */
    public static final int GROUP_PROGRESS = 7101;
    /**
     * The event codes run from 7101 to 7117 without gaps, so a new code must not reuse any of
     * them.
     */
    public static final int GROUP_PROGRESS_UI = 7102;
    public static final int GROUP_DISPLAY = 7103;
    public static final int GROUP_PENDING_BATCH = 7104;
    public static final int GROUP_DOWNLOAD_STATUS = 7105;
    public static final int GROUP_SENT = 7106;
    public static final int GROUP_INCOMING = 7107;
    public static final int GROUP_DOWNLOADED = 7108;
    public static final int GROUP_SEEN = 7109;
    public static final int GROUP_NEW = 7110;
    public static final int GROUP_DELIVERED = 7111;
    public static final int GROUP_COMPLETED = 7112;
    public static final int GROUP_SHOW = 7113;
    public static final int GROUP_SYNC_BATCH = 7114;
    public static final int GROUP_REPLACE = 7115;
    public static final int GROUP_RECEIVED = 7116;
    public static final int GROUP_FAILED = 7117;
}
