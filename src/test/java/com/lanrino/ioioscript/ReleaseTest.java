/*
 * Robolectric tests for how the activity tracks script objects and lets them go. Each test builds
 * the activity with setup, registers objects through registerObject, then drives one ending path:
 * removing a view, a back press in IDE mode, destroy, an uncaught exception, or text-to-speech
 * init. Shadows of the sensor service, the media objects and the process let the tests check what
 * was released or killed.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import unnamed.CleanupResource;
import unnamed.ClosableResource;
import unnamed.DisposableResource;
import unnamed.ManagedResource;
import unnamed.ObjectEntry;
import unnamed.RunnableService;
import unnamed.SensorHelper;
import unnamed.ServerResource;
import unnamed.StoppableResource;

//The object registry, releasing, the crash handler and speech.
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

    @Test
    public void registryGivesIdsAndRemovesViewsWithTheirChildren() {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        String[] told = new String[1];
        // The IBase lambda records what SetId receives; registerObject must pass it the same id it
        // returns.
        String id = script.registerObject((IBase)newId -> told[0] = newId);
        assertEquals(id, told[0]);
        LinearLayout layout = new LinearLayout(script);
        String layoutId = script.registerObject(layout);
        // Ids are # plus a counter that grows by one per registration, so if the first is #4, the
        // layout gets #5.
        assertEquals("#" + (Integer.parseInt(id.substring(1)) + 1), layoutId);
        View child = new View(script);
        script.registerObject(child);
        // Makes the layout's entry the parent of the child's entry, so releasing the layout
        // reaches the child.
        IOIOScript.addChildObject(layout, (ObjectEntry)IOIOScript.getObjectMap().get(layoutId), findEntry(child), -1);
        script.mainLayout.addView(layout);
        // With the release flag true, the layout is detached and the entries for it and its child
        // are dropped, while the unrelated IBase entry stays.
        script.removeViewAndRelease(script.mainLayout, layout, true);
        assertNull(layout.getParent());
        assertNull(IOIOScript.getObjectMap().get(layoutId));
        assertNull(findEntry(child));
        assertNotNull(IOIOScript.getObjectMap().get(id));
        // The registry is reached through a static method and is shared between activities, so it
        // is released here to leave later tests empty.
        script.releaseAllObjects();
    }

    /**
     * Scans entries by identity, since the test never learns the child's id.
     */
    static ObjectEntry findEntry(Object object) {
        for(Object entry : IOIOScript.getObjectMap().values()) {
            if(((ObjectEntry)entry).object == object) {
                return (ObjectEntry)entry;
            }
        }
        return null;
    }

    @Test
    public void backInIdeModeReleasesEveryResource() throws Exception {
        SensorManager sensors = (SensorManager)org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is added first so that SensorHelper's getDefaultSensor call finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        boolean[] closed = new boolean[1];
        script.registerObject(new ClosableResource(() -> closed[0] = true));
        // Port 0 lets the system pick a free port; only a refused connect is tried later.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        script.registerObject(new ServerResource(server));
        // Sleeping a minute means only the interrupt from RunnableService.stop can end the thread
        // within the 5-second join.
        Thread thread = new Thread(() -> { try { Thread.sleep(60000); } catch (InterruptedException ex) { } });
        thread.start();
        script.registerObject(new RunnableService(thread));
        MediaPlayer player = new MediaPlayer();
        script.registerObject(new ManagedResource(player));
        MediaRecorder recorder = new MediaRecorder();
        script.registerObject(new StoppableResource(recorder));
        script.registerObject(new DisposableResource(new SoundPool(1, AudioManager.STREAM_MUSIC, 0)));
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        script.registerObject(new CleanupResource(bitmap));
        SensorHelper helper = IOIOScript.setSensorHelper(script, new SensorHelper(script, Sensor.TYPE_LIGHT));
        assertTrue(shadowOf(sensors).hasListener(helper));

        // In IDE mode, a full back press, down then up, must release every registered resource,
        // finish the activity and kill the process.
        script.isIdeMode = true;
        script.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        script.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(closed[0]);
        int port = server.getLocalPort();
        // Once the server socket is closed, nothing listens on its port, so connecting is refused.
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port));
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(bitmap.isRecycled());
        assertFalse(shadowOf(sensors).hasListener(helper));
        assertTrue(IOIOScript.getObjectMap().isEmpty());
        assertTrue(script.isFinishing());
        // The process shadow records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Shared check for the ways the activity can end. It registers one closable, runs end, then
     * expects the closable closed, the registry empty and the process killed.
     */
    static void assertEndReleasesObjects(IOIOScript script, Runnable end) {
        boolean[] closed = new boolean[1];
        script.registerObject(new ClosableResource(() -> closed[0] = true));
        end.run();
        assertTrue(closed[0]);
        assertTrue(IOIOScript.getObjectMap().isEmpty());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void destroyReleasesObjectsAndEndsTheProcess() {
        ActivityController<IOIOScript> controller = Robolectric.buildActivity(IOIOScript.class).setup();
        // Destroying through the controller drives the activity's onDestroy.
        assertEndReleasesObjects(controller.get(), controller::destroy);
    }

    @Test
    public void crashReleasesObjectsAndEndsTheProcess() {
        // Relies on setup having installed the activity's default uncaught exception handler, so
        // calling it directly runs the release-and-kill path.
        assertEndReleasesObjects(Robolectric.buildActivity(IOIOScript.class).setup().get(),
                () -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash")));
    }

    @Test
    public void pendingSpeechIsSpokenWhenTheEngineIsReady() {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        script.tts = new TextToSpeech(script, script);
        script.pendingSpeech = "hello";
        // A failed engine init must not speak the pending text.
        script.onInit(TextToSpeech.ERROR);
        assertNull(shadowOf(script.tts).getLastSpokenText());
        // A successful init speaks the text held in pendingSpeech.
        script.onInit(TextToSpeech.SUCCESS);
        assertEquals("hello", shadowOf(script.tts).getLastSpokenText());
    }
}
