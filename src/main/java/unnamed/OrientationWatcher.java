/*
 * Maps each known orientation reading to one of four modes and stores it in the script's public
 * orientationMode.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lanrino.ioioscript.IOIOScript;

//Keeps the activity's orientationMode at the quarter the device lies in.
public class OrientationWatcher extends OrientationEventListener {

    private static final int[] modes = new int[]{1, 4, 2, 3}; //0, 90, 180, 270 degrees
    private IOIOScript script;

    public OrientationWatcher(IOIOScript script, Context context, int rate) {
        super(context, rate);
        this.script = script;
    }

    public void onOrientationChanged(int orientation) {
        if(orientation != ORIENTATION_UNKNOWN) {
            // Adding 45 rounds to the nearest quarter. A reading of 100 gives 145/90 = 1, so
            // modes[1]; a reading of 350 gives 395/90 = 4, which %4 wraps to modes[0].
            this.script.orientationMode = modes[((orientation + 45) / 90) % 4];
        }
    }
}
