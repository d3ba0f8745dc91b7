/*
 * Holds a MediaPlayer so that releasing the registry ends it and frees its resources.
 */
package unnamed;

import android.media.MediaPlayer;

//A script's media player.
public class ManagedResource {

    private MediaPlayer player;

    public ManagedResource(MediaPlayer player) {
        this.player = player;
    }

    public void release() {
        this.player.release();
    }
}
