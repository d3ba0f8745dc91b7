/*
 * Turns the Type and Msg extras of each received broadcast into a call of the page's OnBroadcast.
 * The call runs only if the page defines that function, and the pair is logged first.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import com.lanrino.ioioscript.IOIOScript;

//Hands a broadcast message from the other side to this side's script as OnBroadcast(type,msg).
public class AppCommandReceiver extends BroadcastReceiver {

    private IOIOScript script;

    public AppCommandReceiver(IOIOScript script) {
        this.script = script;
    }

    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("Type");
        String msg = intent.getStringExtra("Msg");
        Log.d(IOIOScript.logTag, "Received message:" + type + " " + msg);
        // Each extra is quoted as a JS string. The whole call is then escaped, because
        // fireEventNow places it inside a _Run string literal.
        this.script.fireEventNow(Utils.escapeForRun("if(typeof OnBroadcast==\'function\') OnBroadcast(" + JSONObject.quote(type) + "," + JSONObject.quote(msg) + ")"));
    }
}
