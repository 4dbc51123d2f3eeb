/*
 * Plays short app sounds, or attaches a sound to a notification builder, choosing a raw resource
 * or the default notification tone from an int sound type. Each method first reads the ringer mode
 * and stays silent in silent or vibrate mode. If the mode can't be read, sound is allowed.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.lantazo.ringmessenger.App;
import com.lantazo.ringmessenger.R;

public class SoundPlayer {

    public static void playNotificationSound(Context context, int soundType) {
        boolean isSilent = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = am.getRingerMode();
            isSilent = ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
        } catch (Exception ignored) {
        }

        MediaPlayer mp = null;
        if (!isSilent) {
            // Type 1 plays receiver_low, type 2 plays sender_low, and any other value plays
            // chat_notification.
            switch (soundType) {
                case 1:
                    mp = MediaPlayer.create(context, R.raw.receiver_low);
                    break;
                case 2:
                    mp = MediaPlayer.create(context, R.raw.sender_low);
                    break;
                default:
                    mp = MediaPlayer.create(context, R.raw.chat_notification);
                    break;
            }
        }

        // MediaPlayer.create returns null when creation fails, so playback is skipped then. A player
        // that played to its end is released.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.release();
            }
            // Releasing on completion frees each player once it finishes, since no reference to it
            // is kept.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    public static void setNotificationSound(Context context, int soundType, NotificationCompat.Builder builder) {
        boolean isSilent = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = am.getRingerMode();
            isSilent = ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
        } catch (Exception ignored) {
        }

        // In silent or vibrate mode the builder is left unchanged, so it keeps any sound set on it
        // earlier.
        if (!isSilent) {
            switch (soundType) {
                case 3:
                    // Raw resources are addressed by an android.resource URI built from the
                    // package name and resource id and play on the notification stream; type 5 and
                    // unknown types both use the default notification tone on the ring stream.
                    builder.setSound(Uri.parse("android.resource://" + App.getAppContext().getPackageName() + "/" + R.raw.chat_notification), AudioManager.STREAM_NOTIFICATION);
                    break;
                case 4:
                    builder.setSound(Uri.parse("android.resource://" + App.getAppContext().getPackageName() + "/" + R.raw.receiver_low), AudioManager.STREAM_NOTIFICATION);
                    break;
                case 5:
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_RING);
                    break;
                default:
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_RING);
                    break;
            }
        }
    }
}
