/*
 * Holds a SoundPool so that releasing the registry frees its loaded sounds.
 */
package unnamed;

import android.media.SoundPool;

//A script's sound pool.
public class DisposableResource {

    private SoundPool soundPool;

    public DisposableResource(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    public void release() {
        this.soundPool.release();
    }
}
