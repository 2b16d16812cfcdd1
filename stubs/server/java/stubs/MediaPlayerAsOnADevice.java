/*
 * The host's part: the host sets every media player to report a call in a wrong state as a device
 * does, and Robolectric's MediaPlayer.create(Context, int) then fails on every clip, as it marks the
 * player initialized before it hands it the clip. Here create hands the clip to a new player and
 * prepares it, as Android does. robolectric.properties registers it.
 */
package stubs;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class MediaPlayerAsOnADevice extends ShadowMediaPlayer {

    @Implementation
    protected static MediaPlayer create(Context context, int resId) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource("android.resource://" + context.getPackageName() + "/" + resId);
            player.prepare();
        } catch (Exception e) {
            return null;
        }
        return player;
    }
}
