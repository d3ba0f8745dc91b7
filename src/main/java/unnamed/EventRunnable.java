/*
 * When run, hands the stored callback text unchanged to fireEventNow, so that text must already be
 * escaped for the _Run literal.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

//A delayed event: loads the callback into the page when it runs.
public class EventRunnable implements Runnable {

    private IOIOScript script;
    private String callback;

    public EventRunnable(IOIOScript script, int delay, String callback) {
        this.script = script;
        this.callback = callback;
    }

    public void run() {
        this.script.fireEventNow(this.callback);
    }
}
