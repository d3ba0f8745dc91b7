package unnamed;

import android.content.Intent;
import android.webkit.WebView;

import com.lanrino.ioioscript.IOIOScript;

//Helper for the IOIO board; the board itself is a device and is not driven here.
public class IoioHelper {

    private IOIOScript script;
    private WebView webView;

    public IoioHelper(IOIOScript script, WebView webView) {
        this.script = script;
        this.webView = webView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String cmd = "if(typeof OnActivityResult==\'function\') OnActivityResult(" + requestCode + "," + resultCode + ")";
        this.webView.loadUrl(this.script.onEventPrefix + cmd + this.script.runSuffix);
    }

    public void release() {
        this.webView = null;
    }
}
