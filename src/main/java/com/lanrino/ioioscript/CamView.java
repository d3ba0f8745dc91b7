/*
 * Keeps every CamView ever built as a key of a weak map, so a view drops out once nothing else
 * holds it. updateLayout walks those keys and asks only the views on screen to lay themselves out
 * again.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.view.SurfaceView;

import java.util.WeakHashMap;

//The camera preview view; the camera itself is a device and is not driven here.
public class CamView extends SurfaceView {

    private static WeakHashMap views = new WeakHashMap();

    public CamView(Context context) {
        super(context);
        views.put(this, null);
    }

    public static void updateLayout() {
        for(Object view : views.keySet()) {
            if(((CamView)view).isShown()) {
                ((CamView)view).requestLayout();
            }
        }
    }
}
