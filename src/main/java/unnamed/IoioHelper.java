/*
 * Passes activity results to the page's OnActivityResult, if the page defines it, with the request
 * and result codes. The result Intent's data is not passed on.
 */
package unnamed;

import android.content.Intent;
import android.webkit.WebView;

import com.lanrino.ioioscript.IOIOScript;

//Helper for the IOIO board; the board itself is a device and is not driven here.
public class IoioHelper {

    private IOIOScript script;

    public IoioHelper(IOIOScript script, WebView webView) {
        this.script = script;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, request 5 with result -1 gives OnActivityResult(5,-1). Numbers need no
        // quoting or escaping.
        String cmd = "if(typeof OnActivityResult==\'function\') OnActivityResult(" + requestCode + "," + resultCode + ")";
        this.script.fireEventNow(cmd);
    }

    //No board is held here, so there is nothing to let go of.
    public void release() {
    }
}
