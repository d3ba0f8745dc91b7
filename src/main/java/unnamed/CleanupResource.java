/*
 * Holds a bitmap so that releasing the registry can recycle it and free its pixels.
 */
package unnamed;

import android.graphics.Bitmap;

//A script's bitmap.
public class CleanupResource {

    private Bitmap bitmap;

    public CleanupResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void release() {
        this.bitmap.recycle();
    }
}
