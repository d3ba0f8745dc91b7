/*
 * Hosts a WebView that runs a user script and connects it to native Android features such as
 * intents, sensors, speech, joysticks and hardware helpers. onCreate measures the screen,
 * configures the WebView and its `_gfx` JavaScript bridge, and builds a page that loads the helper
 * scripts and the main script, or loads an HTML app directly. It then passes the launching intent
 * to onNewIntent. Native code reaches the script through fireEvent, which loads a javascript: URL
 * wrapping the callback in `_Run`, either at once or later through uiHandler. Objects created for
 * the script are stored in the static objectMap under "#n" ids, and releaseAllObjects frees them
 * together. The layout helpers turn fractions into pixels using layoutWidth and layoutHeight, so
 * updateScreenMetrics must run before any of them.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCommandReceiver;
import unnamed.BuyClickListener;
import unnamed.ChromeClient;
import unnamed.CleanupResource;
import unnamed.ClosableResource;
import unnamed.CrashHandler;
import unnamed.DisposableResource;
import unnamed.EventRunnable;
import unnamed.IdeCommandReceiver;
import unnamed.IoioHelper;
import unnamed.Joystick;
import unnamed.ManagedResource;
import unnamed.MessageRunnable;
import unnamed.MultiTouch;
import unnamed.ObjectEntry;
import unnamed.OrientationWatcher;
import unnamed.QuitClickListener;
import unnamed.RunnableService;
import unnamed.ScriptCallRunnable;
import unnamed.ScriptExtension;
import unnamed.ScriptViewClient;
import unnamed.SensorHelper;
import unnamed.ServerResource;
import unnamed.StoppableResource;
import unnamed.UiController;
import unnamed.Utils;

/**
 * Also acts as the text-to-speech init listener, where onInit speaks pendingSpeech, and as the
 * IEvent sink that receives OnDebug, OnError and OnEvent calls and turns them into debug lines or
 * script calls.
 */
public class IOIOScript extends Activity implements TextToSpeech.OnInitListener, IEvent {

    public static String logTag = "Nxt"; //Used as logcat tag
    /**
     * Set in onCreate by parsing versionName as a float: a non-numeric name such as "1.2.3" gives
     * -1, and a failed package lookup leaves it at 0.
     */
    public static float appVersion = 0; //Version name of the package, stored to detect updates
    public static float sizeFactor = 1.22F;
    /**
     * Passed as the first argument of OnCreate(...) in the generated page body; forced false in
     * IDE mode by the check in onCreate.
     */
    public static boolean versionChanged = false; //Set when the stored version is older than the installed one

    /**
     * Holds densityDpi from updateScreenMetrics and picks the factor used by scaleForDensity and
     * unscaleForDensity; it stays 0 until the first measurement, which selects the default factor
     * 1.0.
     */
    public static int screenDensity = 0;
    /**
     * True when the diagonal computed from pixel size and xdpi/ydpi is over 6.5 inches; it then
     * replaces the density factor with 1.5.
     */
    public static boolean isTablet = false;
    /**
     * Set from a substring match on Build.MODEL in updateScreenMetrics. When true it is checked
     * after isTablet, so its factor of 1.2 wins in both scaling methods, and it also fixes
     * topOffset at 33 and fontSize at 13.
     */
    private static boolean isNexus7 = false;
    public static volatile int eventCount = 0;
    public static volatile int eventSerial = 0;
    public static boolean isAssetApp = false;
    private static boolean isHtmlApp = false;
    /**
     * Assigned at the start of onCreate, so it is null before the first activity is created.
     */
    public static IOIOScript instance; //Instance of this object
    public static String appName;
    /**
     * Directory of the main script, ending in a slash, with "/assets/" rewritten to
     * "/android_asset/"; used as the base for drawable loading and for the URL of an HTML app.
     */
    public static String mainDir;


    /**
     * Exposed to page JavaScript under the name `_gfx` in onCreate.
     */
    public JsObject jsInterface;
    public ScriptExtension scriptExtension;
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
    public TextToSpeech tts;
    public ViewGroup currentLayout;
    public Intent lastIntent;
    public int screenWidth;
    public int screenHeight;
    /**
     * layoutWidth equals screenWidth and layoutHeight is screenHeight minus topOffset; every
     * fractional helper multiplies by these, so a fraction of 0.5 on a 720-pixel-wide layout gives
     * 360 pixels.
     */
    public int layoutWidth;
    public int layoutHeight;
    /**
     * Pixels kept free at the top of the screen, chosen from density bands in updateScreenMetrics.
     */
    public int topOffset = 0;
    public int extraOffset;
    public int extraSize;
    public int fontSize;
    public boolean debugEnabled = false;
    public boolean remoteEnabled = false;
    public boolean isIdeMode = false;
    public String startupFlags = null;
    public String appIntentData = null;
    public boolean unusedFlag = false;
    /**
     * Defaults to 2 and becomes 1 when startupFlags contains one particular device flag, checked
     * in onCreate.
     */
    public int deviceType = 2;
    public String prefsFile = "Script";
    /**
     * When true, fireEvent logs each callback it posts or fires.
     */
    public volatile boolean debugMode = false;

    /**
     * Gates script calls that arrive from outside. While it is false, an alarm intent returns
     * early from onNewIntent, OnData is not sent, and a configuration change only sets
     * configChangePending.
     */
    public volatile boolean eventsReady = false;
    /**
     * OnEventFast appends to this list without firing anything; other code reads it through
     * getEventQueue.
     */
    private final LinkedList eventQueue = new LinkedList();
    private Method reflectMethod = null;
    private boolean alarmPending = false;

    public FrameLayout mainLayout;
    /**
     * Created with no looper argument, so posted runnables run on the thread that built the
     * activity; both delayed events and posted script calls use it.
     */
    public Handler uiHandler = new Handler();

    public ProgressDialog progressDialog;
    public ProgressDialog searchDialog;

    public Context appContext;
    public UiController uiController;

    /**
     * onKeyDown opens the menu only when this list is non-empty.
     */
    public ArrayList menuItems = new ArrayList();
    public ArrayList pendingItems = new ArrayList();
    public Toast toast;
    public long lastEventTime = 0;
    private boolean firstResume = true; //Prevents OnResume event being sent at startup.
    /**
     * fireEvent builds onEventPrefix + callback + runSuffix, so a callback must already be escaped
     * to sit inside a double-quoted JavaScript string.
     */
    public String onEventPrefix = "javascript:_Run(\"";//Calls js func , eg : javascript:_Run("MyFunc("Hello")");
    public String runPrefix = "_Run(\"";
    /**
     * Only evalScript uses this prefix, and it escapes the script with Utils.escapeForRun before
     * wrapping it in `_SafeRun`.
     */
    private String safeRunPrefix = "javascript:_SafeRun(\"";
    public String runSuffix = "\")";
    public boolean backAllowed = true; //Used by OnBack handler
    public String sourceText;
    public String sourceDir;
    public String pendingTextO;
    public String pendingTextN;
    public String pendingTextP;
    public String pendingTextQ;
    public String pendingSpeech = ""; //Text spoken once the TTS engine is ready
    public String tempText;
    /**
     * Set true as soon as extractIntentJson has run, so every intent that gets past the alarm
     * early return counts as data and leads to OnData once events are ready.
     */
    public Boolean hasIntentData = false;
    private ArrayList sharedTexts = new ArrayList();

    /**
     * Cleared for each new intent; a SEND_MULTIPLE intent replaces the list with its own STREAM
     * list.
     */
    private ArrayList sharedUris = new ArrayList();
    /**
     * JSON text describing the last intent, built by extractIntentJson and replaced by
     * appIntentData when that is non-empty.
     */
    public String intentJson = "";
    private HashMap namedViews = new HashMap();
    /**
     * Keyed by the InputEvent device id and filled lazily by getJoystick, so each device gets a
     * single Joystick object.
     */
    private SparseArray inputDevices = new SparseArray(); //Input devices for joysticks etc
    /**
     * While false, which is the default, dispatchKeyEvent returns true for joystick keys the
     * Joystick reports as handled, so they are swallowed; while true, those keys also go on to
     * super.
     */
    private boolean consumeJoystickKeys = false;
    /**
     * Set by the first joystick ACTION_MOVE and never cleared in this class; until then
     * dispatchKeyEvent skips joystick handling entirely.
     */
    private boolean joystickActive = false; //Has a joystick been detected
    /**
     * Values 1 to 4 map to rotations in getRotationDegrees; any other value gives 0 degrees.
     */
    public int orientationMode = 0;
    /**
     * Records a configuration change that arrived before eventsReady; other code reads it through
     * isConfigChangePending.
     */
    private boolean configChangePending = false;
    public String scriptPath;
    public String mainScriptPath;

    /**
     * Static, so it outlives any single activity instance; the ids come from objectCounter, which
     * only ever increases, so an id is never handed out twice.
     */
    private static HashMap objectMap = new HashMap(); //Object registry - maps ids to wrapped controls, sockets etc.
    /**
     * Post-incremented in registerObject, so the first id is "#0", the next "#1", and so on.
     */
    private static int objectCounter = 0;
    /**
     * Names of script functions that onActivityResult calls for request codes 99, 1 and 55, with
     * stringResultCallback used for 99.
     */
    public String stringResultCallback;
    public String deviceCallback;
    public String pickerCallback;
    public String backCallback;
    public String purchaseCallback;
    /**
     * Read from the extras of an incoming intent together with alarmId; onNewIntent calls it as
     * alarmCallback(alarmId) after 500 ms.
     */
    public String alarmCallback;
    public int alarmId;
    private String appBaseName;
    private WebView webView;
    private ChromeClient chromeClient;
    private IoioHelper ioioHelper;
    private Subsystem subsystem;
    private SensorHelper sensorHelper;
    private OrientationEventListener orientationListener;
    private static final byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * ideReceiver listens on appName + "_IdeCmd" outside IDE mode and appReceiver listens on
     * appName + "_AppCmd" in IDE mode, while sendBroadcastMessage sends on the other channel, so
     * each side hears the other.
     */
    private final BroadcastReceiver ideReceiver = new IdeCommandReceiver(this);
    private final BroadcastReceiver appReceiver = new AppCommandReceiver(this);

static {
        // Loads the library that implements StartupJNI; it must be loaded before that native
        // method is called.
        System.loadLibrary("spr-utils");

        // Looks up the multi-touch accessors by reflection. If one is missing, the exception ends
        // the block and any later fields keep their previous values.
        try {
            MultiTouch.getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
            MultiTouch.getXMethod = MotionEvent.class.getMethod("getX", Integer.TYPE);
            MultiTouch.getYMethod = MotionEvent.class.getMethod("getY", Integer.TYPE);
        } catch (NoSuchMethodException ignored) {
            ;
        }

    }

    /**
     * Implemented in the native library loaded by the static block.
     */
    public native int StartupJNI(Object object1, Object object2, Object object3, String text);

    /**
     * Multiplies a size by a factor picked from screenDensity: 0.79 for low, 0.86 for medium or
     * high, and 1.0 for extra-high or anything else. isTablet replaces it with 1.5 and the model
     * flag with 1.2, which is checked last and so wins. Example: 10 on a medium-density phone
     * gives 8.6.
     */
    public static float scaleForDensity(float sizeIn) {
        float scale = 1.0F;
        switch(screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                scale = 0.79F;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                scale = 0.86F;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                scale = 0.86F;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                scale = 1.0F;
        }
        if(isTablet) {
            scale = 1.5F;
        }
        if(isNexus7) {
            scale = 1.2F;
        }
        return sizeIn * scale;
    }

    /**
     * Turns orientationMode 1, 2, 3 and 4 into 0, 180, 270 and 90 degrees, and any other mode into
     * 0.
     */
    public final int getRotationDegrees() {
        int r = 0;
        switch(orientationMode) {
            case 1:
                r = 0;
                break;
            case 2:
                r = 180;
                break;
            case 3:
                r = 270;
                break;
            case 4:
                r = 90;
        }

        return r;
    }

    public final void postNamedEvent(String event, String name) {
        // MessageRunnable receives the name before the event, the reverse of this method's
        // parameter order.
        uiHandler.post(new MessageRunnable(this, name, event));
    }

    /**
     * The post itself is immediate; the delay is only handed to ScriptCallRunnable together with
     * the toJson flag.
     */
    public final void postScriptCall(String func, int delay, String msg, boolean toJson) {
        uiHandler.post(new ScriptCallRunnable(this, func, toJson, delay, msg));
    }

    /**
     * Returns null for null input without using up an id. Otherwise it stores an ObjectEntry with
     * no parent under "#" plus the counter, then tries to give the object its id through
     * IBase.SetId. An object that does not implement IBase makes the cast throw, which is caught
     * and logged, so registration still succeeds.
     */
    public final String registerObject(Object object) {
        String ret = null;
        if(object == null) {
            ret = null;
        } else {
            ret = "#" + Integer.toString(objectCounter++);
            objectMap.put(ret, new ObjectEntry(this, object, null));
            Log.d(logTag, "Object Count = " + Integer.toString(objectMap.size()));

            try {
                ((IBase)object).SetId(ret);
            } catch (Exception ex) {
                Log.d(logTag, "IBase not implemented: " + object.getClass().getName());
            }
        }

        return ret;
    }

    public final void broadcastMessage(String title, String msg) {
        sendBroadcastMessage(title, msg, true);
    }

    /**
     * The action is appName plus a suffix chosen by isIdeMode, so the message reaches the receiver
     * of the other side, as set up in onCreate. The title and message travel as the "Type" and
     * "Msg" extras.
     */
    public final void sendBroadcastMessage(String title, String msg, boolean log) {
        if(log) {
            Log.d(logTag, "Broadcasting message:"+title+" "+msg);
        }

        Intent intent = new Intent(appName + (isIdeMode?"_IdeCmd":"_AppCmd"));
        intent.putExtra("Type", title);
        intent.putExtra("Msg", msg);
        sendBroadcast(intent);
    }

    /**
     * The script argument is not used; returns def when arg is null or is not a float, because
     * Float.parseFloat throws in both cases.
     */
    public static float parseFloatArg(IOIOScript script, String arg, float def) {
        return parseFloatOr(arg, def);
    }

    private static float parseFloatOr(String in, float def) {
        try {
            def = Float.parseFloat(in);
        } catch (Exception ex) {
            ;
        }

        return def;
    }

    /**
     * Returns 0 for null or text that cannot be parsed, and rounds fractional text.
     */
    public static int parseIntArg(IOIOScript script, String arg) {
        return parseInt(arg);
    }

    public static float parseFloatArgOrMinusOne(IOIOScript script, String arg) {
        return parseFloatOrMinusOne(arg);
    }

    public static boolean parseBoolArg(IOIOScript script, String arg) {
        return parseBool(arg);
    }

    public static int parseIntArgOr(IOIOScript script, String arg, int def) {
        return parseIntOrDefault(arg, def);
    }

    /**
     * Because the value comes from Boolean.parseBoolean, the result is true only when arg equals
     * "true" ignoring case.
     */
    public static boolean parseBoolArgOr(IOIOScript script, String arg, boolean def) {
        return parseBoolOr(arg, false);
    }

    public static long parseLongArg(IOIOScript script, String arg) {
        return parseLong(arg);
    }

    /**
     * Parses as a double and rounds, so "2.5" gives 3 and "-2.5" gives -2 because Math.round
     * rounds half up. The long result is cast to int, so a value such as 3e9 wraps to a negative
     * number.
     */
    private static int parseInt(String in) {
        int ret = 0;

        try {
            ret = (int)Math.round(Double.parseDouble(in));
        } catch (Exception ex) {
            ;
        }

        return ret;
    }

    /**
     * Rounds the parsed double half up; Math.round clamps values beyond the long range to
     * Long.MIN_VALUE or Long.MAX_VALUE. Returns 0 when parsing fails.
     */
    private static long parseLong(String in) {
        long ret = 0L;

        try {
            ret = Math.round(Double.parseDouble(in));
        } catch (Exception ex) {
            ;
        }

        return ret;
    }

    /**
     * Same rounding as parseInt, but returns def instead of 0 when the text cannot be parsed or is
     * null.
     */
    private static int parseIntOrDefault(String in, int def) {
        try {
            def = (int)Math.round(Double.parseDouble(in));
        } catch (Exception ex) {
            ;
        }

        return def;
    }

    /**
     * Returns -1 on failure; onCreate uses it for versionName, so only purely numeric version
     * names give a meaningful value.
     */
    private static float parseFloatOrMinusOne(String in) {
        float ret = -1.0F;

        try {
            ret = Float.parseFloat(in);
        } catch (Exception ex) {
            ;
        }

        return ret;
    }

    /**
     * Boolean.parseBoolean does not throw and maps null to false, so the result is true only for
     * "true" in any letter case.
     */
    private static boolean parseBool(String in) {
        boolean ret = false;

        try {
            ret = Boolean.parseBoolean(in);
        } catch (Exception ex) {
            ;
        }

        return ret;
    }

    /**
     * parseBoolean always returns a value, so def is always overwritten and only "true" in any
     * letter case gives true.
     */
    private static boolean parseBoolOr(String in, boolean def) {
        try {
            def = Boolean.parseBoolean(in);
        } catch (Exception ex) {
            ;
        }

        return def;
    }

    /**
     * val must not be null, because compareToIgnoreCase is called on it; the match ignores case,
     * so "NULL" and "Undefined" also select def.
     */
    public static String valueOrDefault(IOIOScript script, String val, String def) { //Pass whatever value we got from HTML and default if undefined or null
        String str = null;
        if(val.compareToIgnoreCase("undefined") == 0) {
            str = def;
        } else if(val.compareToIgnoreCase("null") == 0) {
            str = def;
        } else {
            str = val;
        }

        return str;
    }

    /**
     * Turns the JavaScript words undefined and null, in any letter case, into Java null and
     * returns everything else unchanged; val must not be null.
     */
    public static String nullIfUndefined(IOIOScript script, String val) {
        String str = null;
        if(val.compareToIgnoreCase("undefined") == 0) {
            str = null;
        } else if(val.compareToIgnoreCase("null")==0) {
            str = null;
        } else {
            str = val;
        }

        return str;
    }

    /**
     * Behaves exactly like nullIfUndefined, with the same non-null requirement on val.
     */
    public static String nullIfUndefinedStrict(IOIOScript script, String val) {
        String str = null;
        if(val.compareToIgnoreCase("undefined")==0) {
            str = null;
        } else if(val.compareToIgnoreCase("null")==0) {
            str = null;
        } else {
            str = val;
        }
        return str;
    }

    /**
     * Inverse of scaleForDensity with the same choice of factor, so unscaling a scaled value gives
     * the original back up to float rounding; for example, 8.6 on a medium-density phone gives 10.
     */
    public static float unscaleForDensity(float sizeOut) {
        float scale = 1.0F;
        switch(screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                scale = 0.79F;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                scale = 0.86F;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                scale = 0.86F;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                scale = 1.0F;
        }
        if(isTablet) {
            scale = 1.5F;
        }
        if(isNexus7) {
            scale = 1.2F;
        }
        return sizeOut / scale;
    }

    /**
     * Appends the child at the end whatever index is passed.
     */
    public static void addChildView(ViewGroup parent, View child, int index) {
        parent.addView(child);
    }

    /**
     * A negative index appends; any other index inserts at that position. Recording obParent lets
     * removeViewAndRelease consider this entry when its ancestor is removed.
     */
    public static void addChildObject(ViewGroup parent, ObjectEntry obParent, ObjectEntry obChild, int index) {
        if(index >= 0) {
            parent.addView((View)obChild.object, index);
        } else {
            parent.addView((View)obChild.object);
        }

        obChild.parent = obParent;
    }

    static void invalidateView(IOIOScript script, View view) {
        view.invalidate();
    }

    /**
     * Walks up getParent recursively and returns false on reaching null or a parent that is not a
     * View, such as the view root. A view is never counted as its own descendant.
     */
    private boolean isDescendantOf(View child, View parent) {
        boolean ret = false;
        ViewParent v = child.getParent();
        if(v != null) {
            if(!(v instanceof View)) {
                ret = false;
            } else {
                if(v == parent) {
                    ret = true;
                } else {
                    ret = isDescendantOf((View)v, parent);
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * With removeObject set, it drops from objectMap the entry for child and every entry with a
     * recorded parent whose view lies under child, removing through the iterator so the loop stays
     * valid. Entries are only unmapped; nothing is released. The view is detached last.
     */
    public final void removeViewAndRelease(ViewGroup parent, View child, boolean removeObject) {
        Iterator i;
        if(removeObject) {
            i = objectMap.values().iterator();
            while(i.hasNext()) {
                ObjectEntry ob = (ObjectEntry)i.next();
                if(ob.object == child) {
                    Log.d(logTag, "Releasing object");
                    i.remove();
                    continue;
                }

                // Any entry with a parent is cast to View, so only view objects may be registered
                // with a parent.
                if(ob.parent != null && this.isDescendantOf((View)ob.object, child)) {
                    Log.d(logTag, "Releasing child object");
                    i.remove();
                }
            }
        }

        parent.removeView(child);
    }

    /**
     * A type containing "px" returns raw pixels. Otherwise it divides by the display density and
     * then unscales, the reverse of setTextSizeScaled. Example: 19.35 px at density 1.5 on a
     * high-density phone gives 12.9, then divided by 0.86 gives 15.
     */
    public final float getTextSizeScaled(TextView tv, String type) {
        float ret;
        if(type.indexOf("px") >= 0) {
            ret = tv.getTextSize();
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ret = tv.getTextSize() / displayMetrics.density;
            ret = unscaleForDensity(ret);
        }

        return ret;
    }

    public final void setTextSizeScaled(TextView tv, float size, String type) {
        if(type.indexOf("px") >= 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } else {
            // The one-argument setTextSize takes scaled pixels, so the platform applies its own
            // density on top of scaleForDensity.
            tv.setTextSize(scaleForDensity(size));
        }

    }

    public final void setPickerCallback(String callPickerCallback) {
        this.pickerCallback = callPickerCallback;
    }

    public static HashMap getNamedViews(IOIOScript script) {
        return script.namedViews;
    }

    /**
     * x and y are fractions of layoutWidth and layoutHeight, and a value of -1 or lower leaves
     * that side unchanged; for example, x of 0.5 with layoutWidth 720 sets width to 360. The view
     * must already have layout params.
     */
    public final void setSizeScaled(View view, float x, float y) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(x > -1.0F) {
            params.width = (int)(this.layoutWidth * x);
        }

        if(y > -1.0F) {
            params.height = (int)(this.layoutHeight * y);
        }

        view.setLayoutParams(params);
    }

    /**
     * Always replaces the params with AbsoluteLayout params. A negative w or h keeps the current
     * width and height and only moves the view, and every product is truncated toward zero.
     */
    public final void setAbsolutePosition(View view, float x, float y, float w, float h) {
        if(w < 0.0F || h < 0.0F) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(params.width, params.height, (int)(this.layoutWidth * x), (int)(this.layoutHeight * y)));
        } else {
            view.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(this.layoutWidth * w), (int)(this.layoutHeight * h), (int)(this.layoutWidth * x), (int)(this.layoutHeight * y)));
        }

    }

    /**
     * Left and right padding scale with layoutWidth and top and bottom with layoutHeight; for
     * example, 0.1 on a 720-wide layout gives 72 px.
     */
    public final void setPaddingScaled(View view, float l, float t, float r, float b) {
        view.setPadding((int)(this.layoutWidth * l), (int)(this.layoutHeight * t), (int)(this.layoutWidth * r), (int)(this.layoutHeight * b));
    }

    public final void setMarginsScaled(View view, float l, float t, float r, float b) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Uses exact class equality, so subclasses of LinearLayout.LayoutParams do not match and
        // the call then has no effect.
        if(params.getClass() == LinearLayout.LayoutParams.class) {
            ((LinearLayout.LayoutParams)params).setMargins((int)(this.layoutWidth * l), (int)(this.layoutHeight * t), (int)(this.layoutWidth * r), (int)(this.layoutHeight * b));
            view.setLayoutParams(params);
        }
    }

    /**
     * param1 is inserted as it is and param2 inside an array literal; for example, func "f", "1"
     * and "2,3" give `_Call('f',1,[2,3])`, which fireEvent then wraps in `_Run` and runs at once.
     */
    public final void callScriptFunction(String func, String param1, String param2) {
        String cmd = "_Call(\'" + func + "\'," + param1 + ",[" + param2 + "])";
        fireEvent(cmd, 0);
    }

    /**
     * Clears the shared prefs, releases the locks and helpers, and then unmaps every object after
     * stopping or releasing the resource types it recognises.
     */
    public final void releaseAllObjects() {
        try {
            Log.d(logTag, "Releasing all objects");
            Utils.setPrefString(this.appContext, "_SharedFiles", null, "spremote");
            Utils.setPrefString(this.appContext, "_SharedText", null, "spremote");
            if(this.wakeLock != null) {
                this.wakeLock.release();
            }

            if(this.wifiLock != null) {
                this.wifiLock.release();
            }

            if(this.sensorHelper != null) {
                this.sensorHelper.release();
            }

            if(this.ioioHelper != null) {
                this.ioioHelper.release();
            }

            // Each type is matched by exact class, so an object of a subclass is unmapped without
            // being released. An exception anywhere ends the loop, and the remaining entries stay
            // in the map.
            Iterator keys = objectMap.keySet().iterator();
            while(keys.hasNext()) {
                String id = (String)keys.next();
                Object obj = ((ObjectEntry)objectMap.get(id)).object;
                if(obj.getClass() == ManagedResource.class) {
                    ((ManagedResource)obj).release();
                }

                if(obj.getClass() == ClosableResource.class) {
                    ((ClosableResource)obj).close();
                }

                if(obj.getClass() == RunnableService.class) {
                    RunnableService service = (RunnableService)obj;
                    if(service.isRunning()) {
                        service.stop();
                    }
                }

                if(obj.getClass() == ServerResource.class) {
                    ServerResource server = (ServerResource)obj;
                    if(server.isRunning()) {
                        server.stop();
                    }
                }

                if(obj.getClass() == DisposableResource.class) {
                    ((DisposableResource)obj).release();
                }

                if(obj.getClass() == StoppableResource.class) {
                    ((StoppableResource)obj).release();
                }

                if(obj.getClass() == CleanupResource.class) {
                    ((CleanupResource)obj).release();
                }

                keys.remove();
            }
        } catch (Exception ex) {
            Log.e(logTag, "Failed to release objects!", ex);
        }

    }

    /**
     * In IDE mode outside an asset app it returns the stored preference and ignores i; otherwise
     * it returns the i-th shared text, or "" when i is past the end.
     */
    public final String getSharedText(int i) {
        String ret = "";
        if(this.isIdeMode && !this.isAssetApp) {
            ret = Utils.getPrefString(this.appContext, "_SharedText", "", "spremote");
        } else if(this.sharedTexts != null && i < this.sharedTexts.size()) {
            ret = (String)this.sharedTexts.get(i);
        }

        return ret;
    }

    /**
     * Joins the path of each shared URI with commas, so two files give "/a/x.txt,/b/y.png";
     * returns "" when there are none.
     */
    public final String getSharedFilePaths() {
        String ret = "";
        if(this.isIdeMode && !this.isAssetApp) {
            ret = Utils.getPrefString(this.appContext, "_SharedFiles", "", "spremote");
        } else {
            Iterator uris = this.sharedUris.iterator();

            while(uris.hasNext()) {
                Uri u = (Uri)uris.next();
                String str = ret;
                if(str != null && str.length() > 0) {
                    str = str + ",";
                }

                ret = str + u.getPath();
            }
        }

        return ret;
    }

    public final void fireEventNow(String callback) {
        this.fireEvent(callback, 0);
    }

    public final void fireEventDelayed(String callback, boolean delay) {
        // true means a 500 ms delay through uiHandler, and false means the callback runs
        // immediately on the calling thread.
        this.fireEvent(callback, delay ?500:0);
    }

    /**
     * Delay 0 loads the javascript: URL right away on the calling thread, which must be the
     * WebView's thread. A positive delay posts an EventRunnable after that many milliseconds, and
     * a negative one posts it at once. Exceptions are logged and not passed on.
     */
    private void fireEvent(String callback, int delay) {
        try {
            if(delay != 0) {
                if(debugMode) {
                    Log.d(logTag, "Posting event " + callback);
                }

                EventRunnable event = new EventRunnable(this, delay, callback);
                if(delay < 0) {
                    uiHandler.removeCallbacks(event);
                    uiHandler.post(event);
                } else {
                    uiHandler.postDelayed(event, delay);
                }
            } else {
                if(debugMode) {
                    Log.d(logTag, "Firing event " + callback);
                }
                webView.loadUrl(onEventPrefix + callback + runSuffix);
            }
        } catch (Exception ex) {
            Log.e(logTag, "FireEvent failed!", ex);
        }

    }

    public final void evalScript(String script) {
        // Escaped first because the script is placed inside the double-quoted argument of
        // `_SafeRun`.
        String js = Utils.escapeForRun(script);
        webView.loadUrl(safeRunPrefix + js + runSuffix);
    }

    /**
     * Reads the window flag by reflection so the class still runs on API levels that lack it, and
     * returns -1 when the field cannot be read.
     */
    private static final int getHardwareAccelFlag() {
        int flag = -1;
        try {
            Field field = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
            flag = field.getInt(null);
        } catch (Exception ex) {
            Log.v(logTag, "HW Accell: Old device", ex);
        }
        return flag;
    }

    /**
     * Recomputes the screen size, density, top offset, font size and tablet flag; onCreate calls
     * it before laying out and onConfigurationChanged calls it after rotation.
     */
    private void updateScreenMetrics() {
        this.screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        this.screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        Log.d(logTag, "Screen Width = " + this.screenWidth + "  Screen Height = " + this.screenHeight);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        Log.d(logTag, "Screen Density = " + screenDensity);
        // The model check comes before the density bands, so it overrides them.
        isNexus7 = Build.MODEL.indexOf("Nexus 7")>=0;
        int newFontSize;
        if(this.isNexus7) {
            this.topOffset = 33;
            newFontSize = 13;
        } else if(screenDensity > 400) {
            this.topOffset = 75;
            newFontSize = 14;
        } else if (screenDensity > 300) {
            this.topOffset = 50;
            newFontSize = 14;
        } else if (screenDensity > 200) {
            this.topOffset = 38;
            newFontSize = 13;
        } else if (screenDensity > 140) {
            this.topOffset = 25;
            newFontSize = 12;
        } else if (screenDensity > 100) {
            this.topOffset = 19;
            newFontSize = 11;
        } else {
            this.topOffset = 25;
            newFontSize = 14;
        }
        Log.d(logTag, "Display Top = " + this.topOffset);
        this.layoutWidth = this.screenWidth;
        this.layoutHeight = this.screenHeight - this.topOffset;
        this.fontSize = newFontSize;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = screenWidth;
        int height = screenHeight;
        // Physical size in inches along each axis. Example: 720x1280 at 320 xdpi and ydpi gives
        // 2.25 and 4, a diagonal of about 4.59, so not a tablet.
        double wi = (double)width/(double)displayMetrics.xdpi;
        double hi = (double)height/(double)displayMetrics.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x+y);
        Log.d(logTag, "Screen inches : " + screenInches);
        isTablet = screenInches>6.5;
        Log.d(logTag, "IsTablet = "+isTablet);

    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit window format once the window exists, after onCreate set it to
        // translucent.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Parses the intent into intentJson, sharedTexts and sharedUris, and sends OnData when events
     * are ready. onCreate also calls it for the launching intent.
     */
    protected void onNewIntent(Intent intent) {
        Log.d(logTag,"*** Got intent ***");
        Bundle b = intent.getExtras();
        if(b!=null) {
            alarmCallback = b.getString(NewActivity.EXTRA_ALARM_CALLBACK);
            alarmId = b.getInt(NewActivity.EXTRA_ALARM_ID);
            // An alarm intent fires alarmCallback(alarmId) with a 500 ms delay when events are
            // ready. Otherwise it returns here, leaving the previous shared data untouched.
            if(alarmCallback!=null) {
                Log.d(logTag,"Alarm callback = "+alarmCallback+" id="+alarmId);
                if(eventsReady) {
                    fireEventDelayed(alarmCallback+"("+alarmId+")",true);
                } else {
                    return;
                }
            }
        }
        Uri u;

        // Shared state is reset before parsing, so data from an earlier intent is never mixed with
        // the new one.
        this.sharedUris.clear();
        this.sharedTexts.clear();
        this.intentJson = "";
        hasIntentData = false;

        String action = intent.getAction();
        String type = intent.getType();

        extractIntentJson(intent);
        hasIntentData = true;


        if(intent != null) {
            String text;
            // The first branch handles every action except SEND, of which only VIEW does anything;
            // the second handles SEND. SEND_MULTIPLE is checked on its own afterwards.
            if(action == null || !action.equals("android.intent.action.SEND")) {
                if(action != null && action.equals("android.intent.action.VIEW")) {
                    Log.d(logTag, "Launched by file \'View\' type=" + type);
                    if(type != null && type.startsWith("text/")) {
                        text = intent.getStringExtra("android.intent.extra.TEXT");
                        Log.d(logTag, "Shared text: " + text);
                        if(text != null) {
                            this.sharedTexts.add(text);
                            hasIntentData = true;
                        }
                    }

                    // A content URI has no file path, so its data is copied into the app's private
                    // tmp directory and the path of the copy is shared instead.
                    if(intent.getScheme() != null && intent.getScheme().equals("content")) {
                        String fileName=null;
                        String tempDir=null;
                        try {
                            Cursor c = getContentResolver().query(intent.getData(), null, null, null, null);
                            c.moveToFirst();
                            // A provider without a `_display_name` column leaves fileName null,
                            // which then takes the fallback name.
                            int nameIndex = c.getColumnIndex("_display_name");
                            if(nameIndex>=0) {
                                fileName = c.getString(nameIndex);
                            }
                            c.close();
                            Log.d(IOIOScript.logTag, "Attachment name: " + fileName);
                            if(fileName != null) {
                                // getName strips any directory part so the copy stays in tmp.
                                // Names that end up empty, "." or ".." fall back to a fixed name.
                                fileName = new File(fileName).getName();
                            }
                            if(fileName == null || fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
                                fileName = "download.spk";
                            }
                            Log.d(IOIOScript.logTag, "Downloading temp file...");
                            tempDir = this.appContext.getDir("tmp", MODE_PRIVATE).getAbsolutePath();
                            fileName = tempDir + "/" + fileName; //Save to temporary files
                            // try-with-resources closes the provider stream even when saving
                            // fails; any failure is logged and no URI is added.
                            try(InputStream is = this.getContentResolver().openInputStream(intent.getData())) {
                                Utils.saveStream(is, fileName);
                            }
                            Log.d(logTag, "Shared file uri: " + fileName);
                            this.sharedUris.add(Uri.parse(fileName));
                            hasIntentData = true;
                        } catch (Exception ex) {
                            Log.e(logTag, "Failed to download shared file", ex);
                        }
                    } else {
                        // A VIEW intent without the content scheme only shares its STREAM extra,
                        // if present.
                        u = intent.getParcelableExtra("android.intent.extra.STREAM");
                        Log.d(logTag, "Shared file uri: " + u);
                        if(u != null) {
                            this.sharedUris.add(u);
                            hasIntentData = true;
                        }
                    }
                }
            } else {
                if(type != null) {
                    Log.d(logTag, "Launched by \'Share via\' menu type=" + type);
                    if(type.startsWith("text/")) {
                        text = intent.getStringExtra("android.intent.extra.TEXT");
                        Log.d(logTag, "Shared text: " + text);
                        if(text != null) {
                            this.sharedTexts.add(text);
                            hasIntentData = true;
                        }
                    }

                    u = intent.getParcelableExtra("android.intent.extra.STREAM");
                    Log.d(logTag, "Shared file uri: " + u);
                    if(u != null) {
                        this.sharedUris.add(u);
                        hasIntentData = true;
                    }
                }
            }

            if(action != null && action.equals("android.intent.action.SEND_MULTIPLE")) {
                Log.d(logTag, "Launched by \'Share via\' menu (multiple)");
                // The whole list is taken from the extra; when the extra is missing, sharedUris
                // stays as it was after the reset.
                ArrayList uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if(uris != null) {
                    this.sharedUris = uris;
                }
            }
        }

        Log.d(logTag, "m_appIntent: "+appIntentData);
        // A non-empty appIntentData replaces the JSON built from the intent.
        if(appIntentData!=null && appIntentData.equals("")==false) {
            intentJson = appIntentData;
        }

        // OnData(false) goes out after 500 ms and only if the page defines it.
        if(hasIntentData && eventsReady) {
            String cmd = "if(typeof OnData==\'function\') OnData(false)";
            fireEventDelayed(cmd, true);
        }

    }

    /**
     * Builds the JSON by concatenation, quoting every string with JSONObject.quote, so a null
     * action, type or data becomes the text "null". Extras with null values are skipped and the
     * rest are turned into strings, and the counter i puts commas only between pairs that are
     * written. Example with no extras:
     * {"action":"android.intent.action.VIEW","type":"null","data":"null"}.
     */
    private void extractIntentJson(Intent intent) {
        Log.d(logTag,"--- Extracting Intent ---");
        intentJson = "{";
        Log.d(logTag,"Action: "+intent.getAction());
        intentJson += "\"action\":"+JSONObject.quote(String.valueOf(intent.getAction()));
        Log.d(logTag,"Type: "+intent.getType());
        intentJson += ",\"type\":"+JSONObject.quote(String.valueOf(intent.getType()));
        Log.d(logTag,"Data: "+intent.getDataString());
        intentJson += ",\"data\":"+JSONObject.quote(String.valueOf(intent.getDataString()));
        Bundle b = intent.getExtras();
        if(b!=null) {
            intentJson += ",\"extras\":{";
            int i=0;
            for (String key : b.keySet()) {
                Object value = b.get(key);
                if(value!=null) {
                    String sValue = value.toString();
                    if(i++>0) intentJson += ",";
                    Log.d(logTag, "["+key+" = "+sValue+"]");
                    intentJson += JSONObject.quote(key)+":"+JSONObject.quote(sValue);
                }
            }
            intentJson += "}";
        }
        intentJson += "}";
        Log.d(logTag,intentJson);
        Log.d(logTag,"-------------------------");
    }

    /**
     * Maps INVISIBLE to "Hide", GONE to "Gone" and every other state to "Show", matching the names
     * setVisibilityByName accepts.
     */
    public static String getVisibilityName(View vw) {
        return vw.getVisibility() == View.INVISIBLE?"Hide":(vw.getVisibility() == View.GONE?"Gone":"Show");
    }

    public static void setViewBackgroundColor(View vw, int color) {
        vw.setBackgroundColor(color);
    }

    /**
     * Case-insensitive, and any word other than hide or gone makes the view visible.
     */
    public static void setVisibilityByName(View vw, String vis) {
        if(vis.compareToIgnoreCase("hide") == 0) {
            vw.setVisibility(View.INVISIBLE);
        } else if(vis.compareToIgnoreCase("gone") == 0) {
            vw.setVisibility(View.GONE);
        } else {
            vw.setVisibility(View.VISIBLE);
        }

    }

    public static void setLayoutParamsSimple(View vw, String args) {
        setLayoutParamsByName(vw, args, "");
    }

    /**
     * When type names neither fill nor wrap, options is parsed instead. "fillxy" is tested before
     * "fillx" and "filly" because it contains both; anything else gives wrap content on both sides
     * with the default weight.
     */
    public static void setLayoutParamsByName(View vw, String type, String options) {
        type = type.toLowerCase();
        options = options.toLowerCase();
        if(type.indexOf("fill") == -1 && type.indexOf("wrap") == -1) {
            type = options;
        }

        LinearLayout.LayoutParams params;
        if(type.indexOf("fillxy") >= 0) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0.0F);
        } else if(type.indexOf("fillx") >= 0) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
        } else if(type.indexOf("filly") >= 0) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, 0.0F);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        vw.setLayoutParams(params);
    }

    /**
     * A mode containing "repeat" tiles the loaded bitmap. A name starting with /res is looked up
     * as a resource after its first five characters are dropped, so "/res/drawable/x" becomes
     * "drawable/x" in a fixed package. Any other name is loaded from mainDir.
     */
    public final void setBackgroundImage(View view, String mName, String mode) throws Exception {
        if(mode.toLowerCase().indexOf("repeat") >= 0) {
            BitmapDrawable bitmapDrawable = Utils.loadDrawable(this.appContext, mName, mainDir);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            view.setBackgroundDrawable(bitmapDrawable);
        } else if(mName.toLowerCase().startsWith("/res")) {
            mName = mName.substring(5);
            String respath = this.getPackageName();
            if(respath.indexOf("com.lanrino.androidscriptfree")==-1) {
                respath = "com.lanrino.androidscriptfree";
            }
            // getIdentifier returns 0 for an unknown name, and a resource id of 0 leaves the view
            // with no background.
            view.setBackgroundResource(this.getResources().getIdentifier(respath+":"+mName, null, null));
        } else {
            view.setBackgroundDrawable(Utils.loadDrawable(this.appContext, mName, mainDir));
        }
    }

    public final BitmapDrawable loadBackgroundBitmap(String mName) throws Exception {
        return Utils.loadDrawable(this.appContext, mName, mainDir);
    }

    /**
     * Always draws a radial gradient; the direction only sets the color order. x and y place the
     * center as fractions and r times layoutWidth gives the radius, so 0.5 on 720 is 360 px.
     * Color.parseColor throws on an invalid color string.
     */
    public final void setGradientBackgroundScaled(View view, float x, float y, float r, String color1, String color2, String type) {
        type = type.toLowerCase();
        GradientDrawable.Orientation orient = GradientDrawable.Orientation.TL_BR;
        if(type.indexOf("bottom-top") >= 0) {
            orient = GradientDrawable.Orientation.BOTTOM_TOP;
        } else if(type.indexOf("bl-tr") >= 0) {
            orient = GradientDrawable.Orientation.BL_TR;
        } else if(type.indexOf("br-tl") >= 0) {
            orient = GradientDrawable.Orientation.BR_TL;
        } else if(type.indexOf("left-right") >= 0) {
            orient = GradientDrawable.Orientation.LEFT_RIGHT;
        } else if(type.indexOf("right-left") >= 0) {
            orient = GradientDrawable.Orientation.RIGHT_LEFT;
        } else if(type.indexOf("tl-br") >= 0) {
            orient = GradientDrawable.Orientation.TL_BR;
        } else if(type.indexOf("top-bottom") >= 0) {
            orient = GradientDrawable.Orientation.TOP_BOTTOM;
        } else if(type.indexOf("tr-bl")>=0) {
            orient = GradientDrawable.Orientation.TR_BL;
        }

        GradientDrawable gd = new GradientDrawable(orient, new int[]{Color.parseColor(color1), Color.parseColor(color2)});
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius((int)(this.layoutWidth * r));
        gd.setGradientCenter(x,y);
        gd.setDither(true);
        view.setBackgroundDrawable(gd);
    }

    /**
     * Linear gradient from color1 to color2 in the named direction, top-to-bottom when no known
     * name is found; an invalid color string makes Color.parseColor throw.
     */
    public static void setGradientBackground(View view, String color1, String color2, String type) {
        type = type.toLowerCase();
        GradientDrawable.Orientation orient = GradientDrawable.Orientation.TOP_BOTTOM;
        if(type.indexOf("bottom-top") >= 0) {
            orient = GradientDrawable.Orientation.BOTTOM_TOP;
        } else if(type.indexOf("bl-tr") >= 0) {
            orient = GradientDrawable.Orientation.BL_TR;
        } else if(type.indexOf("br-tl") >= 0) {
            orient = GradientDrawable.Orientation.BR_TL;
        } else if(type.indexOf("left-right") >= 0) {
            orient = GradientDrawable.Orientation.LEFT_RIGHT;
        } else if(type.indexOf("right-left") >= 0) {
            orient = GradientDrawable.Orientation.RIGHT_LEFT;
        } else if(type.indexOf("tl-br") >= 0) {
            orient = GradientDrawable.Orientation.TL_BR;
        } else if(type.indexOf("top-bottom") >= 0) {
            orient = GradientDrawable.Orientation.TOP_BOTTOM;
        } else if(type.indexOf("tr-bl")>=0) {
            orient = GradientDrawable.Orientation.TR_BL;
        }
        GradientDrawable gd = new GradientDrawable(orient, new int[]{Color.parseColor(color1), Color.parseColor(color2)});
        gd.setDither(true);
        view.setBackgroundDrawable(gd);
    }

    public final void setBackCallback(String cb) {
        this.backCallback = cb;
    }

    public static void setTextValue(TextView vw, String value) {
        vw.setText(value);
    }

    public static void setTextColorValue(TextView vw, int color) {
        vw.setTextColor(color);
    }

    public static String getAppBaseName(IOIOScript script) {
        return script.appBaseName;
    }

    public static LinkedList getEventQueue(IOIOScript script) {
        return script.eventQueue;
    }

    public static WebView getWebView(IOIOScript script) {
        return script.webView;
    }

    public static ChromeClient getChromeClient(IOIOScript script) {
        return script.chromeClient;
    }

    public static boolean isAlarmPending(IOIOScript script) {
        return script.alarmPending;
    }

    /**
     * Always sets the pending flag and returns true.
     */
    public static boolean markAlarmPending(IOIOScript script, boolean alarmPending) {
        script.alarmPending = true;
        return true;
    }

    public static Method getReflectMethod(IOIOScript script) {
        return null;
    }

    public static HashMap getObjectMap() {
        return objectMap;
    }

    public static boolean isConfigChangePending(IOIOScript script) {
        return script.configChangePending;
    }

    public static IoioHelper getIoioHelper(IOIOScript script) {
        return script.ioioHelper;
    }

    /**
     * Stores the helper that releaseAllObjects later releases, and returns it so the call can be
     * used as an expression.
     */
    public static SensorHelper setSensorHelper(IOIOScript script, SensorHelper sensorHelper) {
        script.sensorHelper = sensorHelper;
        return sensorHelper;
    }

    public static SensorHelper getSensorHelper(IOIOScript script) {
        return script.sensorHelper;
    }

    /**
     * Lines are split on form feeds, with a limit of -1 so trailing empty lines are kept; they
     * reach the debug view only in IDE mode, and OnError marks them as errors.
     */
    public void OnDebug(String message) {
        Log.d(logTag, message);
        if(this.isIdeMode) {
            String[]lines = message.split("\f",-1);
            this.uiController.addDebugLines(lines, false, false, 0);
        }
    }

    public void OnError(String message) {
        Log.d(logTag, message);
        if(this.isIdeMode) {
            String[]lines = message.split("\f",-1);
            this.uiController.addDebugLines(lines, true, false, 0);
        }
    }

    public void OnEvent(String functionName) {
        this.fireEvent(functionName, 0);
    }

    public void OnEvent(String functionName, boolean bDelay) {
        this.fireEventDelayed(functionName, bDelay);
    }

    public void OnEvent(String function, String param1, String param2) {
        this.callScriptFunction(function, param1, param2);
    }

    /**
     * Only queues the text; nothing here sends it to the script.
     */
    public void OnEventFast(String param) {
        this.eventQueue.add(param);
    }

    /**
     * Creates and caches a Joystick the first time a device id appears. When the event has no
     * device, it returns null without caching, so the lookup is tried again on the next event.
     */
    private Joystick getJoystick(InputEvent event) {
        int deviceId = event.getDeviceId();
        Joystick js = (Joystick)this.inputDevices.get(deviceId);
        if(js == null) {
            InputDevice device = event.getDevice();
            if(device == null) {
                js = null;
            } else {
                js = new Joystick(device);
                this.inputDevices.put(deviceId, js);
                Log.i(logTag, device.toString());
            }
        }
        return js;
    }

    /**
     * Only ACTION_MOVE from joystick-class sources is handled, and joystickActive is set even when
     * no Joystick could be made; every event still goes on to super.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        if((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)!=0) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) { //Joystick
                Joystick js = getJoystick(event);
                if(js!=null) {
                    js.onMotionEvent(event);
                    Log.d(logTag, "Joystick moved");
                }
                joystickActive = true;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Until a joystick has moved, keys go straight to super. After that, each key is first offered
     * to the device's Joystick, and if it reports the key as handled and consumeJoystickKeys is
     * false, the method returns true without calling super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bDispatch;
        if(!this.joystickActive) {
            bDispatch = super.dispatchKeyEvent(event);
        } else {
            Joystick js = getJoystick(event);
            if(js!=null) {
                switch(event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        boolean eat = js.onKeyDown(event);
                        if (eat) {
                            Log.d(logTag, "Joystick Key down");
                            if (!consumeJoystickKeys) return true; // Consume the key
                        }
                        break;
                    case KeyEvent.ACTION_UP:
                        eat = js.onKeyUp(event);
                        if (eat) {
                            Log.d(logTag, "Joystick Key up");
                            if (!consumeJoystickKeys) return true;
                        }
                        break;
                }
            }
            bDispatch = super.dispatchKeyEvent(event);
        }
        return bDispatch;
    }

    public static boolean setConsumeJoystickKeys(IOIOScript script, boolean consume) {
        script.consumeJoystickKeys = consume;
        return consume;
    }

    /**
     * Dispatches on request code: 1 handles a device pick, 55 a purchase and 99 a string result. 0
     * and 42 are ignored, and every other code goes to the IO helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        String extras;
        String info;
        switch(requestCode) {
            case 0:
            case 42:
                break;
            case 1:
                if(resultCode == RESULT_OK) {
                    // With RESULT_OK the code expects data and its extras to be non-null.
                    info = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String name = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                    if(this.deviceCallback != null) {
                        // Both strings are JSON-quoted and then escaped for the `_Run` wrapper, so
                        // the callback receives a name and an address as two string arguments.
                        extras = Utils.escapeForRun("(" + JSONObject.quote(name) + "," + JSONObject.quote(info) + ")");
                        this.fireEvent(this.deviceCallback + extras, 0);
                    }
                }
                break;
            case 55:
                Log.d(logTag, "Finished in-app purchase");
                data.getIntExtra("RESPONSE_CODE", 0);
                String responseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                data.getStringExtra("INAPP_DATA_SIGNATURE");
                // -1 is RESULT_OK; the callback runs only when purchase data is present and its
                // productId can be read.
                if(resultCode == -1 && responseData != null) {
                    try {
                        JSONObject json = new JSONObject(responseData);
                        String productId = json.getString("productId");
                        if (this.purchaseCallback != null) {
                            // productId is placed between escaped quotes without JSON quoting, so
                            // the result is callback("id") inside the `_Run` string.
                            extras = "(\\\"" + productId + "\\\")";
                            this.fireEvent(this.purchaseCallback + extras, 0);
                        }
                    } catch (JSONException ex) {
                        Log.e(logTag, "Failed to parse purchase data", ex);
                    }
                }
                break;
            case 99:
                if(resultCode == RESULT_OK) {
                    info = data.getExtras().getString("string_result");
                    if (this.stringResultCallback != null) {
                        extras = Utils.escapeForRun("(" + JSONObject.quote(info) + ")");
                        this.fireEvent(this.stringResultCallback + extras, 0);
                    }
                }
                break;
            default:
                if(this.ioioHelper != null) {
                    this.ioioHelper.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    /**
     * OnBack is sent first. If backAllowed, an installed standalone run is moved to the background
     * and keeps its process, while an IDE or asset run releases all objects, finishes and kills
     * its own process.
     */
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed()");
        this.fireEvent("if(typeof OnBack==\'function\') OnBack()", 0);
        if(this.backAllowed) {
            if(!this.isIdeMode && !this.isAssetApp) {
                this.moveTaskToBack(true);
            } else {
                this.releaseAllObjects();
                super.onBackPressed();
                Log.d(logTag, "Killing process");
                System.runFinalization();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

    }

    /**
     * Remeasures the screen, closes the menu and updates the camera layout. An HTML app's WebView
     * is resized to the full layout, and OnConfig is sent or recorded as pending, depending on
     * eventsReady.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(logTag, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        this.updateScreenMetrics();
        this.uiController.hideMenu();
        CamView.updateLayout();

        if(isHtmlApp) {
            setSizeScaled(this.webView,1.0F,1.0F);
        }

        if(this.eventsReady) {
            this.fireEvent("if(typeof OnConfig==\'function\') OnConfig()", 0);
        } else {
            this.configChangePending = true;
        }
    }

    /**
     * Configures the window and WebView, works out the main script path, builds the page that
     * loads it, and finally hands the launching intent to onNewIntent.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate()");
        appContext = getApplicationContext();
        instance = this;
        appName = Utils.getAppName(this.appContext);
        Log.d(logTag, "App name = " + appName);

        Log.d(logTag, "Deleting temp dir" + getFilesDir() + "/tmp");
        // Clears temporary files left by an earlier run before any new ones are written.
        Utils.deleteFolder(getFilesDir() + "/tmp", "");

        // A package whose name lacks the base name is a built-in app whose script lives in the
        // assets under the app name.
        if(this.getPackageName().indexOf("com.lanrino.androidscript") == -1) {
            this.scriptPath = "/assets/user/" + appName + ".js";
            this.isAssetApp = true;
        }
        if (!isAssetApp) {
            String path = "/sdcard/" + appName + "/tester";
            Utils.fileExists(path, mainDir);
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Permits disk and network access on the main thread, which later script calls on this
            // thread rely on.
            StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());
        }

        // Read before super.onCreate; "debug", "remote" and a device flag are matched as
        // substrings.
        if(this.startupFlags != null) {
            if(this.startupFlags.indexOf("debug") >= 0) {
                this.debugEnabled = true;
            }

            if(this.startupFlags.indexOf("remote") >= 0) {
                this.remoteEnabled = true;
            }

            if(this.startupFlags.indexOf("SmartWatch1") >= 0) {
                this.deviceType = 1;
            }
        }

        super.onCreate(savedInstanceState);
        // Installed as the default handler for every thread from here on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int flag = getHardwareAccelFlag();
                if(flag >= 0) {
                    this.getWindow().setFlags(flag, flag);
                } else {
                    Log.e(logTag, "DS-Hardware acceleration flag is wrong: " + flag);
                }
            }
        } catch (Exception ex) {
            Log.e(logTag, "Could not activate Hardware acceleration!", ex);
        }

        // Must come before setContentView, or the platform rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.setContentView(com.lanrino.androidscriptfree.R.layout.main);
        // Only non-asset apps register a receiver, and which one depends on isIdeMode as described
        // at the receiver fields.
        if(!isAssetApp) {
            if(isIdeMode) {
                Log.d(logTag, "Registering for broadcasts from IDE: " + appName + "_AppCmd");
                IntentFilter filter = new IntentFilter(appName+"_AppCmd");
                this.registerReceiver(this.appReceiver, filter);
            } else {
                Log.d(logTag, "Registering for broadcasts from Apps: " + appName + "_IdeCmd");
                IntentFilter filter = new IntentFilter(appName+"_IdeCmd");
                this.registerReceiver(this.ideReceiver, filter);
            }
        }
        // Must run before setSizeScaled is used below, since layoutWidth and layoutHeight are
        // still 0 until then.
        this.updateScreenMetrics();

        //Get the main layout
        this.mainLayout = (FrameLayout)this.findViewById(com.lanrino.androidscriptfree.R.id.main);
        this.mainLayout.setBackgroundColor(Color.BLACK);

        //Get the child view;
        this.webView = (WebView)this.findViewById(com.lanrino.androidscriptfree.R.id.webview);
        // Transparent over the black main layout, so native views placed behind the page stay
        // visible.
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginsEnabled(true); //Enable plugins

        webSettings.setDomStorageEnabled(true); //Enable HTML5 storage
        webSettings.setDatabaseEnabled(true);
        this.chromeClient = new ChromeClient(this);
        webView.setWebChromeClient(this.chromeClient);
        webView.setWebViewClient(new ScriptViewClient(this));
        try {
            this.reflectMethod = null;
        } catch (Exception ex) {
            ;
        }

        try {
            if(this.isIdeMode && !this.isAssetApp) {
                Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled", Boolean.TYPE);
                method.invoke(null, true);
            }
        } catch (Exception ex) {
            Log.d(logTag, "Failed to enable remote debug");
        }

        this.uiController = new UiController(this);
        this.jsInterface = new JsObject(this);
        // The name `_gfx` is how the page scripts reach jsInterface.
        this.webView.addJavascriptInterface(this.jsInterface, "_gfx");
        this.ioioHelper = new IoioHelper(this, this.webView);
        try {
            appVersion=parseFloatOrMinusOne(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (Exception ex) {
            Log.e(logTag, "Failed to get package info "+ex);
        }
        Log.d(logTag,"Version = "+appVersion);

        // Example: a stored 1.0 and an installed 1.1 give true. The new value is saved
        // immediately, so the next launch sees false.
        versionChanged = Utils.getPrefFloat(this.appContext, "Version", 0.0F, appName+".Sys") <appVersion && !isIdeMode;
        Utils.setPrefFloat(this.appContext, "Version", appVersion, appName+".Sys");
        Log.d(logTag, "New Version = " + versionChanged);
        String plugDir = this.appContext.getDir("Plugins", MODE_PRIVATE).getAbsolutePath();
        // Copies the bundled plugins into the private "Plugins" directory at every start.
        Utils.copyAssets(this.getAssets(), "plugins", plugDir, true, false, "");

        String tags = "<script language=\'JavaScript\' src=\'file:///android_asset/app.js\'></script>";
        tags = tags + "<script language=\'JavaScript\' src=\'file:///android_asset/nxt.js\'></script>";
        tags = tags + "<script language=\'JavaScript\' src=\'file:///android_asset/tabs.js\'></script>";
        // Defaults to "/assets/" plus the app name; a scriptPath set earlier, such as for asset
        // apps, takes its place.
        String file = "/assets/" + appName + ".js";
        if(scriptPath!=null) {
            file = scriptPath;
        }
        scriptPath = file;
        this.mainScriptPath = file;
        // Example: "/assets/Demo.js" gives the title "Demo.js" and mainDir "/android_asset/", and
        // appBaseName becomes "Demo" outside asset apps.
        String title = file.substring(file.lastIndexOf("/") + 1);
        this.mainDir = file.replace(title, "");
        this.mainDir = this.mainDir.replace("/assets/", "/android_asset/");
        Log.d(logTag, "Main dir = " + this.mainDir);
        if(this.isAssetApp) {
            this.appBaseName = appName;
        } else {
            this.appBaseName = title.substring(0, title.lastIndexOf("."));
        }

        // A matching .html asset switches the app to HTML mode, where the page is loaded directly
        // instead of the generated one.
        if(Utils.assetExists(this.getAssets(), this.appBaseName + ".html", this.mainDir)) {
            Log.d(logTag, "HTML App detected");
            this.isHtmlApp = true;
            file = file.replace(".js", ".html");
            title = title.replace(".js", ".html");
            this.appBaseName = this.appBaseName.replace(".js", ".html");
        }

        Log.d(logTag, "Main file = "+file);
        Log.d(logTag, "Main title = "+title);
        Log.d(logTag, "App title = " + this.appBaseName);
        this.prefsFile = title;
        Log.d(logTag, "Prefs file = "+this.prefsFile);
        String base = ("file://" + file.replace(title, "")).replace("/assets/", "/android_asset/");
        Log.d(logTag, "Main base="+base+" Main title="+title);
        // An absolute path outside the assets must exist. If it does not, a path naming one sample
        // is sent to that bundled sample, and any other path reports an error and falls back to
        // the app's default script outside IDE mode.
        if(file.startsWith("/")) {
            if(!file.startsWith("/assets") && Utils.fileExists(file, "") == false) {
                Log.d(logTag, "Main file does not exist " + file);
                if(file.indexOf("SmartWatch") >= 0) {
                    this.scriptPath = "/assets/samples/SmartWatch";
                    title = "SmartWatch.js";
                } else {
                    this.postNamedEvent("Cannot find " + file, "Error");
                    title = appName + ".js";
                    this.isIdeMode = false;
                }
            }
        } else {
            // A relative path is used as the script src unchanged.
            title = file;
        }

        Log.d(logTag, "Main file = " + title);
        // Asset apps replace spaces in the file name with underscores.
        tags = tags + "<script language=\'JavaScript\' src=\'"+(this.isAssetApp?title.replace(" ","_"):title)+"\'></script>";
        // The page's onLoad runs OnCreate(versionChanged, debugEnabled) through `_Run`, for
        // example OnCreate(true,false).
        String body = "<body onLoad=\"_Run(\'OnCreate(" + (versionChanged?"true":"false") + "," + (this.debugEnabled?"true":"false") + ")\')\"></body>";
        if(this.isHtmlApp) {
            setSizeScaled(this.webView, 1.0F, 1.0F);
            String html = this.isAssetApp?this.appBaseName.replace(" ","_") : this.appBaseName;
            if(this.debugEnabled) {
                this.uiController.showDebugView();
            }

            this.webView.loadUrl("file://" + this.mainDir + html + ".html");
        } else {
            this.webView.loadDataWithBaseURL(base, "<html><head>" + tags + "</head>" + body + "</html>", "text/html", "UTF-8", null);
        }
        //------ Handle startup intent -------
        this.onNewIntent(this.getIntent());
    }

    /**
     * Id 0 builds a dialog that cannot be dismissed and offers only buy or quit; id 33 builds a
     * cancelable, indeterminate search progress dialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 0:
                dialog = (new AlertDialog.Builder(this)).setTitle(com.lanrino.androidscriptfree.R.string.unlicensed_dialog_title).setMessage(com.lanrino.androidscriptfree.R.string.unlicensed_dialog_body).setCancelable(false).setPositiveButton(com.lanrino.androidscriptfree.R.string.buy_button, new BuyClickListener(this)).setNegativeButton(com.lanrino.androidscriptfree.R.string.quit_button, new QuitClickListener(this)).create();
                break;
            case 33:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage("searching...");
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Releases everything and then kills its own process, so no static state such as objectMap
     * survives into the next launch.
     */
    public void onDestroy() {
        Log.d(logTag, "onDestroy()");
        this.releaseAllObjects();
        super.onDestroy();
        Log.d(logTag, "Killing process");
        System.runFinalization();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * After a SUCCESS status it always speaks pendingSpeech with QUEUE_FLUSH, even when the
     * language is unsupported or its data is missing; in those cases the locale is not set, and
     * the missing-data case also opens the installer.
     */
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS) {
            Locale locale = Locale.getDefault();
            switch(this.tts.isLanguageAvailable(locale)) {
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    Log.d(logTag, "TTS LANGUAGE NOT SUPPORTED");
                    break;
                case TextToSpeech.LANG_MISSING_DATA:
                    Log.d(logTag, "MISSING TTS DATA");
                    Log.d(logTag, "Asking user for TTS data.");
                    Intent installIntent = new Intent();
                    installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    this.startActivity(installIntent);
                    break;
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    Log.d(logTag, "SUPPORTED");
                    this.tts.setLanguage(locale);
            }

            Log.d(logTag, "Doing Text-To-Speech...");
            this.tts.speak(this.pendingSpeech, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            Log.d(logTag, "Error initializing Text-To-Speech engine");
        }

    }

    /**
     * The menu key shows the custom menu when none is open and items exist, and hides it
     * otherwise; the key is always consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            if(this.uiController.menu == null && menuItems.size()>0) {
                this.uiController.showMenu();
            } else {
                this.uiController.hideMenu();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            // OnMenu fires on key release, and an open menu is then animated in from the bottom.
            this.fireEvent("if(typeof OnMenu==\'function\') OnMenu()", 0);
            if(this.uiController.menu != null) {
                this.uiController.menu.animate("ScaleFromBottom", null);
            }
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The item title goes between escaped quotes inside the `_Run` string; returning false
        // leaves the platform's normal handling in place.
        this.fireEvent("OnMenu(\\\"" + item.getTitle() + "\\\")", 0);

        return false;
    }

    protected void onPause() {
        Log.d(logTag, "onPause()");
        super.onPause();
        // onResume always runs before onPause, and it creates the listener, so the listener is set
        // here.
        this.orientationListener.disable();
        this.fireEvent("if(typeof OnPause==\'function\') OnPause()", 0);
    }

    /**
     * Returning false keeps the system options menu from being shown, so only the custom menu
     * appears.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    protected void onRestart() {
        Log.d(logTag, "onRestart()");
        super.onRestart();
    }

    protected void onResume() {
        Log.d(logTag, "onResume()");
        super.onResume();

        // The first resume follows onCreate and is skipped, so OnResume fires only on later
        // returns to the foreground.
        if(!this.firstResume) {
            this.fireEvent("if(typeof OnResume==\'function\') OnResume()", 0);
        }

        this.firstResume = false;

        // Created once and then only enabled or disabled, and only enabled when the device can
        // report orientation.
        if(this.orientationListener == null) {
            this.orientationListener = new OrientationWatcher(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if(this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        }
    }

    protected void onStart() {
        Log.d(logTag, "onStart()");
        super.onStart();
    }

    protected void onStop() {
        Log.d(logTag, "onStop()");
        super.onStop();
    }

    public static byte[] getKeyBytes() {
        return keyBytes;
    }

    public static Subsystem setSubsystem(IOIOScript script, Subsystem subsystem) {
        script.subsystem = subsystem;
        return subsystem;
    }

    public static Subsystem getSubsystem(IOIOScript script) {
        return script.subsystem;
    }

    public static SparseArray getInputDevices(IOIOScript script) {
        return script.inputDevices;
    }
}
