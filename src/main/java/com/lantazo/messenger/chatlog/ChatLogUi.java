/*
 * Each method dispatches one fixed event code through the ActivityListeners singleton, 1031 for
 * friend chats and 1032 for group chats, with null data.
 */
package com.lantazo.messenger.chatlog;

import app.events.ActivityListeners;

/**
 * Tells an open recent chats screen that its list changed. The screen registers for these events
 * with ActivityListeners and reloads the list from ChatSmsDatabase.getChatLogs; no data is sent.
 */
public class ChatLogUi {
    public static final int FRIEND_CHAT_LOG_CHANGED = 1031;
    public static final int GROUP_CHAT_LOG_CHANGED = 1032;

    public static void refreshFriendChatLog() {
        // Listeners must not read or cast the data argument of these events.
        ActivityListeners.getInstance().dispatchEvent(FRIEND_CHAT_LOG_CHANGED, null);
    }

    public static void refreshGroupChatLog() {
        ActivityListeners.getInstance().dispatchEvent(GROUP_CHAT_LOG_CHANGED, null);
    }
}
