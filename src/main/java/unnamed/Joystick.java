/*
 * Keeps one device's state: six axis values copied from each motion event, and the set of gamepad
 * buttons now held. The key handlers return whether they took the key, so the caller can pass
 * other keys on.
 */
package unnamed;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashSet;

//The state of one joystick or game pad: its axes and the buttons held down.
public class Joystick {

    public float x, y, z, rz, hatX, hatY;
    public HashSet buttonsDown = new HashSet();

    public Joystick(InputDevice device) {
    }

    public void onMotionEvent(MotionEvent event) {
        this.x = event.getAxisValue(MotionEvent.AXIS_X);
        this.y = event.getAxisValue(MotionEvent.AXIS_Y);
        this.z = event.getAxisValue(MotionEvent.AXIS_Z);
        this.rz = event.getAxisValue(MotionEvent.AXIS_RZ);
        this.hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        this.hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
    }

    public boolean onKeyDown(KeyEvent event) {
        // Keys that are not gamepad buttons, such as volume, return false and leave the set
        // unchanged.
        if(!KeyEvent.isGamepadButton(event.getKeyCode())) {
            return false;
        }
        // A set keeps one entry per key code, so repeated key-down events for a held button add
        // nothing.
        this.buttonsDown.add(event.getKeyCode());
        return true;
    }

    public boolean onKeyUp(KeyEvent event) {
        if(!KeyEvent.isGamepadButton(event.getKeyCode())) {
            return false;
        }
        this.buttonsDown.remove(event.getKeyCode());
        return true;
    }
}
