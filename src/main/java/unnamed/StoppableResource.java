/*
 * Holds a MediaRecorder so that releasing the registry frees it.
 */
package unnamed;

import android.media.MediaRecorder;

//A script's media recorder.
public class StoppableResource {

    private MediaRecorder recorder;

    public StoppableResource(MediaRecorder recorder) {
        this.recorder = recorder;
    }

    public void release() {
        this.recorder.release();
    }
}
