package app.chat.model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import com.lantazo.models.ChatItem;

import java.util.ArrayList;

/**
 * Static chat state: the recent chats list, a last-update timestamp and a status text.
 */

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ChatSessionState {

    /**
     * A plain static ArrayList shared across the app, so concurrent access needs outside
     * synchronization.
     */
    public static ArrayList<ChatItem> recentChats = new ArrayList<>();
    public static long lastUpdateTime;
    public static String activeStatus = "Active";
}
