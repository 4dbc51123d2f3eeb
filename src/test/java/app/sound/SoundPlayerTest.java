/*
 * Checks SoundPlayer against Robolectric's audio and media shadows. playNotificationSound creates
 * a MediaPlayer only when the ringer mode is normal, picks a raw resource by stroke, and ends the
 * player once the sound has run. setNotificationSound puts a sound URI for the stroke on a
 * notification builder, or none in vibrate mode.
 */
package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.lantazo.ringmessenger.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void playsChosenSoundOnlyWhenRingerIsNormal() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source reports 100 ms of duration and no preparation delay, so playback can finish
        // within the 200 ms the looper is later advanced.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Collects each new player's shadow in creation order, so the source and state of each
        // call can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SoundPlayer.playNotificationSound(context, 1);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        SoundPlayer.playNotificationSound(context, 2);
        // Neither silent nor vibrate mode creates a player.
        assertTrue(players.isEmpty());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SoundPlayer.playNotificationSound(context, 1);
        SoundPlayer.playNotificationSound(context, 2);
        // Stroke 1 plays receiver_low, 2 plays sender_low and 7 plays chat_notification.
        SoundPlayer.playNotificationSound(context, 7);
        assertEquals(3, players.size());
        assertEquals(R.raw.receiver_low, players.get(0).getSourceResId());
        assertEquals(R.raw.sender_low, players.get(1).getSourceResId());
        assertEquals(R.raw.chat_notification, players.get(2).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
        // each player is released once its sound has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }

    @Test
    public void setsNotificationSoundUnlessSilent() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String raw = "android.resource://" + context.getPackageName() + "/";

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(soundFor(context, 3));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Here stroke 3 maps to chat_notification, 4 to receiver_low and 9 to the system default
        // notification sound, which differs from the playback mapping above.
        assertEquals(Uri.parse(raw + R.raw.chat_notification), soundFor(context, 3));
        assertEquals(Uri.parse(raw + R.raw.receiver_low), soundFor(context, 4));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), soundFor(context, 9));
    }

    private static Uri soundFor(Context context, int stroke) {
        // No channel: on Android 8+ a channel id makes the builder drop its own sound.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        SoundPlayer.setNotificationSound(context, stroke, builder);
        // The sound the builder was given ends up in the built Notification's sound field.
        return builder.build().sound;
    }
}
