/*
 * Robolectric tests that build the IOIOScript activity and read its WebView through the shadow,
 * checking the page it loads and the javascript: urls it sends for script calls, lifecycle steps,
 * keys and rotation. The static helpers read the last url, end page loading by hand, decode the
 * arguments of a _Run call and move the main looper's clock; SharedDataTest uses them too. The
 * tests show that events raised before the page has finished loading are held, so any test that
 * expects an url first calls pageFinished.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

//The script page and its events.
@RunWith(RobolectricTestRunner.class)
public class ScriptPageTest {

    /**
     * The url of the last loadUrl call on the activity's WebView, or null when none has been made
     * yet.
     */
    static String lastUrl(IOIOScript script) {
        return shadowOf(IOIOScript.getWebView(script)).getLastLoadedUrl();
    }

    /**
     * Calls the client's onPageFinished directly, since the shadow WebView does not run the page;
     * this is what lets held events go out.
     */
    static void pageFinished(IOIOScript script) {
        WebView web = IOIOScript.getWebView(script);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
    }

    //The arguments that the page's call of func gets, with both string literals read as JavaScript reads them.
    static JSONArray runArgs(IOIOScript script, String func) throws JSONException {
        String url = lastUrl(script);
        // From the first '(' to just before the closing ')' is the quoted script, which JSON reads
        // as a string: javascript:_Run("g(\"a\\\"b\\n\")") gives g("a\"b\n").
        String code = new JSONArray("[" + url.substring(url.indexOf('(') + 1, url.length() - 1) + "]").getString(0);
        // The text between func( and the script's closing ')' is read as a JSON array, so
        // g("a\"b\n") yields the one string a"b plus a newline.
        return new JSONArray("[" + code.substring(code.indexOf(func + "(") + func.length() + 1, code.length() - 1) + "]");
    }

    /**
     * The main looper is paused, so posted work runs only here; idleFor(0) runs what was posted
     * without delay.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startLoadsTheScriptPage() {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        ShadowWebView web = shadowOf(IOIOScript.getWebView(script));
        // The page goes in through loadDataWithBaseURL, not loadUrl, so lastUrl stays null until
        // an event is sent.
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        System.out.println("Base: " + page.baseUrl + "\nPage: " + page.data);
        System.out.println("_gfx: " + web.getJavascriptInterface("_gfx"));
        assertEquals("file:///android_asset/", page.baseUrl);
        // OnCreate(true,false) is what the first start of the app passes to the page.
        for(String name : new String[]{"app.js", "nxt.js", "tabs.js", "IOIOScript.js", "OnCreate(true,false)"}) {
            assertTrue(name, page.data.contains(name));
        }
        assertNotNull(web.getJavascriptInterface("_gfx"));
    }

    @Test
    public void newVersionIsToldOnlyOnTheFirstStart() {
        // The first setup leaves state behind that turns the first OnCreate flag false for the
        // next activity.
        Robolectric.buildActivity(IOIOScript.class).setup();
        IOIOScript again = Robolectric.buildActivity(IOIOScript.class).setup().get();
        assertTrue(shadowOf(IOIOScript.getWebView(again)).getLastLoadDataWithBaseURL().data.contains("OnCreate(false,false)"));
    }

    @Test
    public void scriptEventsReachThePage() throws JSONException {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        script.OnEvent("F()");
        assertEquals("javascript:_Run(\"F()\")", lastUrl(script));
        script.callScriptFunction("f", "1", "2");
        // The first argument after the name goes in unquoted and the rest go in an array.
        assertEquals("javascript:_Run(\"_Call('f',1,[2])\")", lastUrl(script));
        script.evalScript("g(\"x\")");
        assertEquals("javascript:_SafeRun(\"g(\\\"x\\\")\")", lastUrl(script));
        // Escaped quotes and a newline must come back whole once the url is read as JavaScript
        // would read it.
        script.evalScript("g(\"a\\\"b\\n\")");
        assertEquals("a\"b\n", runArgs(script, "g").getString(0));
        // postScriptCall is posted to the looper, hence idle(0); true passes the value as JSON,
        // false passes it as a quoted string.
        script.postScriptCall("h", 0, "{\"a\":1}", true);
        idle(0);
        assertEquals("javascript:_Run(\"h({\\\"a\\\":1})\")", lastUrl(script));
        script.postScriptCall("h", 0, "text", false);
        idle(0);
        assertEquals("javascript:_Run(\"h(\\\"text\\\")\")", lastUrl(script));
        script.postScriptCall("h", 0, "{\"a\":\"1\\\"2\"}", true);
        idle(0);
        assertEquals("1\"2", runArgs(script, "h").getJSONObject(0).getString("a"));
        script.postScriptCall("h", 0, "say \"hi\\\"", false);
        idle(0);
        assertEquals("say \"hi\\\"", runArgs(script, "h").getString(0));
        // The delay lies between 400 and 500 ms: nothing is sent by 400, and D() is sent by 500.
        script.fireEventDelayed("D()", true);
        idle(400);
        assertNotEquals("javascript:_Run(\"D()\")", lastUrl(script));
        idle(100);
        assertEquals("javascript:_Run(\"D()\")", lastUrl(script));
    }

    @Test
    public void rotationWhileLoadingIsSentOnceThePageIsReady() {
        ActivityController<IOIOScript> controller = Robolectric.buildActivity(IOIOScript.class).setup();
        IOIOScript script = controller.get();
        Configuration config = new Configuration(script.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // Rotation before the page is ready sends nothing yet.
        assertNull(lastUrl(script));
        pageFinished(script);
        assertTrue(script.eventsReady);
        // The held OnConfig goes out once pageFinished sets eventsReady.
        assertTrue(lastUrl(script).contains("OnConfig()"));
    }

    @Test
    public void lifeCycleEventsReachThePage() {
        ActivityController<IOIOScript> controller = Robolectric.buildActivity(IOIOScript.class).setup();
        IOIOScript script = controller.get();
        pageFinished(script);
        controller.pause();
        assertTrue(lastUrl(script).contains("OnPause()"));
        controller.resume();
        assertTrue(lastUrl(script).contains("OnResume()"));
        Configuration config = new Configuration(script.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertTrue(lastUrl(script).contains("OnConfig()"));
        script.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(lastUrl(script).contains("OnMenu()"));
        // Back needs both the down and the up event; it also moves the task to the back.
        script.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        script.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(lastUrl(script).contains("OnBack()"));
        assertTrue(shadowOf(script).isTaskMovedToBack());
    }

    @Test
    public void backgroundImageIsTiledFromAFile() throws Exception {
        IOIOScript script = Robolectric.buildActivity(IOIOScript.class).setup().get();
        File png = new File(script.getFilesDir(), "tile.png");
        FileOutputStream out = new FileOutputStream(png);
        // A 4 by 4 PNG is written so that the bitmap width can be checked after loading.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        View view = new View(script);
        script.setBackgroundImage(view, png.getPath(), "repeat");
        BitmapDrawable background = (BitmapDrawable)view.getBackground();
        assertEquals(4, background.getBitmap().getWidth());
        // The mode "repeat" becomes Shader.TileMode.REPEAT along X.
        assertEquals(Shader.TileMode.REPEAT, background.getTileModeX());
    }
}
