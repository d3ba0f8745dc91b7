/*
 * Captures a name and an event so broadcastMessage can be called later by whatever runs this.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

//Hands a named message to the other side.
public class MessageRunnable implements Runnable {

    private IOIOScript script;
    private String name;
    private String event;

    public MessageRunnable(IOIOScript script, String name, String event) {
        this.script = script;
        this.name = name;
        this.event = event;
    }

    public void run() {
        this.script.broadcastMessage(this.name, this.event);
    }
}
