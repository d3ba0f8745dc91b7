/*
 * Finishes the activity when the dialog button it is set on is clicked, as the unlicensed dialog's
 * negative button does in the test.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.IOIOScript;

//Closes the app.
public class QuitClickListener implements DialogInterface.OnClickListener {

    private IOIOScript script;

    public QuitClickListener(IOIOScript script) {
        this.script = script;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.script.finish();
    }
}
