/*
 * Robolectric tests for what the activity shows and how it reacts to input. They cover the menu
 * key, debug and error lines in IDE mode, the unlicensed and progress dialogs, rotation read from
 * accelerometer values, and joystick state. Events reaching the page are checked through lastUrl,
 * the javascript: URL loaded last, and views through the activity's public fields.
 */
package com.lanrino.ioioscript;

import static com.lanrino.ioioscript.ScriptPageTest.lastUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowSensor;

import unnamed.Joystick;

//Menu, debug view, dialogs, joysticks and orientation.
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Sends a bare key event through the activity's dispatchKeyEvent.
     */
    static void key(IOIOScript script, int action, int code) {
        script.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void menuKeyShowsTheMenuAndAnItemIsChosen() {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        // With menuItems empty, the menu key builds no menu.
        key(script, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        assertNull(script.uiController.menu);
        script.menuItems.add("One");
        script.menuItems.add("Two");
        // Pressing down shows the menu, and the following release must leave it showing.
        key(script, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        key(script, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        ViewGroup menu = script.uiController.menu;
        assertSame(script.mainLayout, menu.getParent());
        assertEquals(2, menu.getChildCount());
        // Showing the menu also tells the page through OnMenu() with no argument.
        assertTrue(lastUrl(script).contains("OnMenu()"));
        assertTrue(menu.getAnimation() instanceof ScaleAnimation);
        menu.getChildAt(1).performClick();
        // The chosen entry's text arrives inside escaped quotes in the _Run literal, and the menu
        // is removed.
        assertEquals("javascript:_Run(\"OnMenu(\\\"Two\\\")\")", lastUrl(script));
        assertNull(script.uiController.menu);
        assertNull(menu.getParent());
        // A second menu press closes the menu that the first one opened.
        key(script, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        key(script, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        assertNull(script.uiController.menu);
    }

    @Test
    public void debugLinesShowInIdeMode() {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        script.isIdeMode = true;
        script.uiController.showDebugView();
        // showDebugView adds the panel last, so it is mainLayout's top child.
        ViewGroup debug = (ViewGroup)script.mainLayout.getChildAt(script.mainLayout.getChildCount() - 1);
        // The form feed splits the text into two debug lines, a and b.
        script.OnDebug("a\fb");
        assertEquals(2, debug.getChildCount());
        assertEquals("b", ((TextView)debug.getChildAt(1)).getText().toString());
        shadowOf(IOIOScript.getWebView(script)).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("oops", "app.js", 3, ConsoleMessage.MessageLevel.ERROR));
        TextView error = (TextView)debug.getChildAt(2);
        assertTrue(error.getText().toString().startsWith("oops"));
        assertEquals(Color.RED, error.getCurrentTextColor());
        // Only the error line is red; plain debug lines keep another colour.
        assertNotEquals(Color.RED, ((TextView)debug.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void unlicensedDialogBuysOrQuits() {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        script.showDialog(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(script.getString(com.lanrino.androidscriptfree.R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Button clicks are posted, so the main looper is idled before the started store intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(script).getNextStartedActivity();
        assertEquals("market://details?id=com.lanrino.androidscript", store.getDataString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(script.isFinishing());
        // Dialog id 33 gives a progress dialog showing the searching message.
        script.showDialog(33);
        assertEquals("searching...", shadowOf((ProgressDialog)ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void orientationReadingsGiveRotations() {
        SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        // Gravity along +y, -x, -y and +x in turn should read as rotations of 0, 90, 180 and 270
        // degrees, which is i*90 for index i.
        float[][] gravity = {{0, 9.8F, 0}, {-9.8F, 0, 0}, {0, -9.8F, 0}, {9.8F, 0, 0}};
        for(int i = 0; i < 4; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity[i]).setTimestamp(1).build());
            assertEquals(i * 90, script.getRotationDegrees());
        }
    }

    @Test
    public void joystickStateIsKeptAndItsKeysConsumed() {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5F);
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_Y, -1F);
        // Builds a one-pointer move with device id 3 and source SOURCE_JOYSTICK; the activity keys
        // its joysticks by that id.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                coords, 0, 0, 1, 1, 3, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(move).setDevice(pad);
        script.dispatchGenericMotionEvent(move);
        // getInputDevices is indexed by device id, so entry 3 is the pad's Joystick.
        Joystick js = (Joystick)IOIOScript.getInputDevices(script).get(3);
        assertEquals(0.5F, js.x, 0);
        assertEquals(-1F, js.hatY, 0);
        // Button A from device 3 with a gamepad source must be reported as consumed and recorded
        // as held.
        KeyEvent button = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 3, 0, 0, InputDevice.SOURCE_GAMEPAD);
        assertTrue(script.dispatchKeyEvent(button));
        assertTrue(js.buttonsDown.contains(KeyEvent.KEYCODE_BUTTON_A));
        // Volume up is not a gamepad button, so it is neither consumed nor recorded.
        assertFalse(script.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, 0, 3, 0)));
        assertFalse(js.buttonsDown.contains(KeyEvent.KEYCODE_VOLUME_UP));
        // After setConsumeJoystickKeys(script, true), the same button press is reported as not
        // consumed.
        IOIOScript.setConsumeJoystickKeys(script, true);
        assertFalse(script.dispatchKeyEvent(button));
    }
}
