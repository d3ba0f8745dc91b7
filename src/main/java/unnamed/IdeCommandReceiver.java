/*
 * Adds nothing to AppCommandReceiver, so IDE broadcasts reach OnBroadcast the same way.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

//Receives the IDE's messages on the app side; it handles them as AppCommandReceiver does.
public class IdeCommandReceiver extends AppCommandReceiver {

    public IdeCommandReceiver(IOIOScript script) {
        super(script);
    }
}
