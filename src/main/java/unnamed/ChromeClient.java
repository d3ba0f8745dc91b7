package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.lanrino.ioioscript.IOIOScript;

//Sends the page's console messages to OnDebug and its errors to OnError.
public class ChromeClient extends WebChromeClient {

    private IOIOScript script;

    public ChromeClient(IOIOScript script) {
        this.script = script;
    }

    public boolean onConsoleMessage(ConsoleMessage msg) {
        String text = msg.message() + " (line " + msg.lineNumber() + ")";
        if(msg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            this.script.OnError(text);
        } else {
            this.script.OnDebug(text);
        }
        // Returning true marks the message as handled, so the WebView does not log it as well.
        return true;
    }
}
