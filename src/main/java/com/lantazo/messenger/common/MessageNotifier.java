/*
 * show plays tone 2 when the holder's message was sent by the current user (its user id equals
 * UserHelper's utId) and tone 1 otherwise. After setActivity(null) it stays silent until a screen
 * is set again.
 */
package com.lantazo.messenger.common;

import app.sound.SoundPlayer;
import app.user.UserHelper;

import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.ringmessenger.App;

/**
 * Signals a completed message on the open chat screen with the in-chat tone: the sender tone for
 * the user's own message, the receiver tone for another's. Nothing plays without a screen.
 */
public class MessageNotifier {
    private GroupChatActivity activity;

    public void setActivity(GroupChatActivity activity) {
        this.activity = activity;
    }

    public void show(ChatItem.Holder holder) {
        if (activity == null || holder.getMessage() == null) {
            return;
        }
        boolean own = holder.getMessage().getUserId() == UserHelper.getInstance(App.getContext()).getUtId();
        SoundPlayer.playNotificationSound(activity, own ? 2 : 1);
    }
}
