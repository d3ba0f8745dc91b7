/*
 * When run, builds func(arg) and fires it, delayed only when a positive delay was given.
 */
package unnamed;

import org.json.JSONObject;

import com.lanrino.ioioscript.IOIOScript;

//Calls a script function with a message, as a JSON value or as a string.
public class ScriptCallRunnable implements Runnable {

    private IOIOScript script;
    private String func;
    private boolean toJson;
    private int delay;
    private String msg;

    public ScriptCallRunnable(IOIOScript script, String func, boolean toJson, int delay, String msg) {
        this.script = script;
        this.func = func;
        this.toJson = toJson;
        this.delay = delay;
        this.msg = msg;
    }

    public void run() {
        // With toJson set, msg goes in raw as JS text. Otherwise it is quoted, so F with hi gives
        // F("hi"), which is then escaped to F(\"hi\") for the _Run literal.
        String arg = this.toJson ? this.msg : JSONObject.quote(this.msg);
        String cmd = this.func + "(" + arg + ")";
        this.script.fireEventDelayed(Utils.escapeForRun(cmd), this.delay > 0);
    }
}
