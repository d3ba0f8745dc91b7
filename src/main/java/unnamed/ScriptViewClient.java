/*
 * Runs after each page load. It marks the script ready for events, then sends what waited for
 * that: OnConfig once for a pending config change, and the alarm callback once.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.IOIOScript;

//Marks the page ready for events once it has loaded, and sends what was held back until then.
public class ScriptViewClient extends WebViewClient {

    private IOIOScript script;

    public ScriptViewClient(IOIOScript script) {
        this.script = script;
    }

    public void onPageFinished(WebView view, String url) {
        Log.d(IOIOScript.logTag, "Page finished: " + url);
        boolean wasReady = this.script.eventsReady;
        this.script.eventsReady = true;
        // wasReady limits OnConfig to the first load after events were not yet ready; reloads of a
        // ready page skip it.
        if(!wasReady && IOIOScript.isConfigChangePending(this.script)) {
            this.script.fireEventNow("if(typeof OnConfig==\'function\') OnConfig()");
        }
        if(this.script.alarmCallback != null && !IOIOScript.isAlarmPending(this.script)) {
            // The alarm is marked pending before it is fired, so later page loads do not fire it
            // again. For example, callback OnAlarm with id 7 gives OnAlarm(7).
            IOIOScript.markAlarmPending(this.script, true);
            this.script.fireEventDelayed(this.script.alarmCallback + "(" + this.script.alarmId + ")", true);
        }
    }
}
