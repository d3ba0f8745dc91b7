/*
 * Starts a view intent for the store details page when the dialog button it is set on is clicked.
 * In the test, the unlicensed dialog's positive button leads here.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrino.ioioscript.IOIOScript;

//Opens the store page of the full version.
public class BuyClickListener implements DialogInterface.OnClickListener {

    private IOIOScript script;

    public BuyClickListener(IOIOScript script) {
        this.script = script;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.script.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanrino.androidscript")));
    }
}
