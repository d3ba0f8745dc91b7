/*
 * Robolectric tests for the data that reaches IOIOScript from outside: shared text and files,
 * viewed content uris, alarm extras, activity results and broadcasts, plus a broadcast that the
 * app sends. They reuse the ScriptPageTest helpers and check script calls through the WebView's
 * last url. A small ContentProvider gives display names to content uris, so that copied files can
 * be named.
 */
package com.lanrino.ioioscript;

import static com.lanrino.ioioscript.ScriptPageTest.idle;
import static com.lanrino.ioioscript.ScriptPageTest.lastUrl;
import static com.lanrino.ioioscript.ScriptPageTest.pageFinished;
import static com.lanrino.ioioscript.ScriptPageTest.runArgs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

//Shared data, alarms, activity results and broadcasts.
@RunWith(RobolectricTestRunner.class)
public class SharedDataTest {

    //Names a file by the ?name= of its uri, or gives no name.
    public static class FileProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            // One row holds the ?name= value, or null when the uri has none; the test shows that a
            // null name falls back to download.spk.
            cursor.addRow(new Object[]{uri.getQueryParameter("name")});
            return cursor;
        }
        public String getType(Uri uri) { return "text/plain"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedTextAndFilesReachTheScript() throws JSONException {
        ActivityController<IOIOScript> controller = Robolectric.buildActivity(IOIOScript.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi \"you\"\\\n")).setup();
        IOIOScript script = controller.get();
        assertEquals("hi \"you\"\\\n", script.getSharedText(0));
        // org.json writes / as \/, and an intent with no data uri gives the string "null", not
        // JSON null.
        assertTrue(script.intentJson.startsWith("{\"action\":\"android.intent.action.SEND\",\"type\":\"text\\/plain\",\"data\":\"null\",\"extras\":{"));
        assertEquals("hi \"you\"\\\n", new JSONObject(script.intentJson).getJSONObject("extras").getString(Intent.EXTRA_TEXT));
        // Nothing is sent before the page has finished loading.
        assertNull(lastUrl(script));
        pageFinished(script);
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://x/a.png")));
        // A single EXTRA_STREAM uri yields its path, here /a.png.
        assertEquals("/a.png", script.getSharedFilePaths());
        // OnData(false) goes out within 500 ms of the new intent.
        idle(500);
        assertTrue(lastUrl(script).contains("OnData(false)"));
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("file:///sdcard/a.txt"));
        uris.add(Uri.parse("file:///sdcard/b.txt"));
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // SEND_MULTIPLE paths are joined by commas, in the order of the list.
        assertEquals("/sdcard/a.txt,/sdcard/b.txt", script.getSharedFilePaths());
    }

    @Test
    public void viewedContentIsCopiedToTheTmpDir() {
        Robolectric.setupContentProvider(FileProvider.class, "files");
        Uri named = Uri.parse("content://files/1?name=notes.txt"), unnamed = Uri.parse("content://files/2");
        // The activity is built without setup so that the streams are registered before the intent
        // is read at creation.
        ActivityController<IOIOScript> controller = Robolectric.buildActivity(IOIOScript.class, new Intent(Intent.ACTION_VIEW, named));
        IOIOScript script = controller.get();
        shadowOf(script.getContentResolver()).registerInputStream(named, new ByteArrayInputStream("data".getBytes()));
        shadowOf(script.getContentResolver()).registerInputStream(unnamed, new ByteArrayInputStream("data".getBytes()));
        controller.setup();
        String tmp = script.getDir("tmp", 0).getAbsolutePath();
        assertEquals(tmp + "/notes.txt", script.getSharedFilePaths());
        // The copy holds the 4 bytes of "data".
        assertEquals(4, new File(tmp, "notes.txt").length());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, unnamed));
        // A uri whose provider gives no name is copied as download.spk.
        assertEquals(tmp + "/download.spk", script.getSharedFilePaths());
    }

    @Test
    public void alarmFiresOnceThePageIsReady() {
        ActivityController<IOIOScript> controller = Robolectric.buildActivity(IOIOScript.class,
                new Intent().putExtra(NewActivity.EXTRA_ALARM_CALLBACK, "Wake").putExtra(NewActivity.EXTRA_ALARM_ID, 7)).setup();
        IOIOScript script = controller.get();
        // Alarm extras arrive at startup, but no call is made until the page is ready, however
        // long the looper runs.
        idle(500);
        assertNull(lastUrl(script));
        pageFinished(script);
        idle(500);
        // The callback gets the alarm id as its only argument.
        assertEquals("javascript:_Run(\"Wake(7)\")", lastUrl(script));
        controller.newIntent(new Intent().putExtra(NewActivity.EXTRA_ALARM_CALLBACK, "Again").putExtra(NewActivity.EXTRA_ALARM_ID, 8));
        // Once the page is ready, an alarm in a new intent is posted, and one looper task sends
        // it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:_Run(\"Again(8)\")", lastUrl(script));
    }

    @Test
    public void activityResultsCallTheirCallbacks() throws JSONException {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        script.deviceCallback = "OnDevice";
        script.purchaseCallback = "OnBought";
        script.stringResultCallback = "OnText";
        // A cancelled result sends nothing.
        script.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        assertNull(lastUrl(script));
        // Request code 1 with a device name and address goes to deviceCallback with both as
        // strings.
        script.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "pad").putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11"));
        assertEquals("javascript:_Run(\"OnDevice(\\\"pad\\\",\\\"00:11\\\")\")", lastUrl(script));
        script.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "my \"pad\"\\").putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11"));
        assertEquals("my \"pad\"\\", runArgs(script, "OnDevice").getString(0));
        // Request code 55 reads productId from the JSON in INAPP_PURCHASE_DATA and passes only
        // that to purchaseCallback.
        script.onActivityResult(55, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"full\"}"));
        assertEquals("javascript:_Run(\"OnBought(\\\"full\\\")\")", lastUrl(script));
        // Request code 99 passes the string_result extra to stringResultCallback.
        script.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("string_result", "typed"));
        assertEquals("javascript:_Run(\"OnText(\\\"typed\\\")\")", lastUrl(script));
        script.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("string_result", "say \"hi\""));
        assertEquals("say \"hi\"", runArgs(script, "OnText").getString(0));
        script.onActivityResult(5, Activity.RESULT_OK, new Intent());
        // Any other request code reaches OnActivityResult with the code and the result; RESULT_OK
        // is -1.
        assertTrue(lastUrl(script).contains("OnActivityResult(5,-1)"));
    }

    @Test
    public void broadcastsCrossBetweenTheSides() throws JSONException {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        // The app sends IOIOScript_AppCmd with the message in a Msg extra.
        script.broadcastMessage("Type", "Msg");
        Intent sent = shadowOf(script.getApplication()).getBroadcastIntents().get(0);
        assertEquals("IOIOScript_AppCmd", sent.getAction());
        assertEquals("Msg", sent.getStringExtra("Msg"));
        // An IOIOScript_IdeCmd broadcast is received, and the call is posted, so idle(0) is needed
        // before OnBroadcast shows.
        script.sendBroadcast(new Intent("IOIOScript_IdeCmd").putExtra("Type", "Type").putExtra("Msg", "Msg"));
        idle(0);
        assertTrue(lastUrl(script).contains("OnBroadcast(\\\"Type\\\",\\\"Msg\\\")"));
        script.sendBroadcast(new Intent("IOIOScript_IdeCmd").putExtra("Type", "Type").putExtra("Msg", "{\"a\":1}"));
        idle(0);
        // The message stays a string, not parsed JSON, even when it looks like JSON.
        assertEquals("{\"a\":1}", runArgs(script, "OnBroadcast").getString(1));
    }
}
