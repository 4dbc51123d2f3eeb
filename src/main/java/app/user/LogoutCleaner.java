/*
 * clean runs its resets in a fixed order. When no notification service is available it skips only
 * the cancel and does the rest: the unread count map is emptied, the message cache refreshed, the
 * last update time zeroed and the shared static data reset.
 */
package app.user;

import android.app.NotificationManager;
import android.content.Context;

import app.chat.model.ChatCache;
import app.chat.model.ChatSessionState;
import app.core.chat.util.MessageUtils;

/**
 * Drops what the previous account left in memory and on screen: its chat notifications and the
 * notification ids and lists cached for them, the recent chats, and the sync times.
 */
public class LogoutCleaner {

  public static void clean(Context context) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm != null) {
      nm.cancelAll();
    }
    ChatCache.unreadCounts.clear();
    MessageUtils.refreshCache();
    ChatSessionState.lastUpdateTime = 0;
    AppUtils.resetStaticData("LogoutCleaner");
  }
}
