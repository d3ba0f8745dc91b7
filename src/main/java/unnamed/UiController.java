/*
 * Builds overlay views on top of the activity's mainLayout. The bottom menu is rebuilt from
 * menuItems each time showMenu runs, while a single reused, half-transparent debug panel is filled
 * line by line. Clicking a menu entry fires OnMenu with that entry's text and then removes the
 * menu, so the menu field is null whenever no menu is attached. Every method touches views, so all
 * of them belong on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.ioioscript.IOIOScript;

//The in-app menu and the debug view, shown over the page.
public class UiController {

    private IOIOScript script;
    public MenuView menu;
    private LinearLayout debugView;

    public UiController(IOIOScript script) {
        this.script = script;
        this.debugView = new LinearLayout(script);
        this.debugView.setOrientation(LinearLayout.VERTICAL);
        // The ARGB value 0x80000000 is black at half opacity, so the page stays visible under the
        // debug lines.
        this.debugView.setBackgroundColor(0x80000000);
    }

    public void showMenu() {
        // A fresh menu is built on every call, and menu always refers to the newest one.
        this.menu = new MenuView(this.script);
        for(Object item : this.script.menuItems) {
            final String name = (String)item;
            TextView tv = new TextView(this.script);
            tv.setText(name);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(20, 20, 20, 20);
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The entry's name is wrapped in already-escaped quotes, so choosing Two loads
                    // _Run("OnMenu(\"Two\")"). The menu is then hidden.
                    UiController.this.script.fireEventNow("OnMenu(\\\"" + name + "\\\")");
                    UiController.this.hideMenu();
                }
            });
            this.menu.addView(tv);
        }
        // The menu spans the full width, is only as tall as its entries, and sits at the bottom of
        // mainLayout.
        this.script.mainLayout.addView(this.menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void hideMenu() {
        // The null check makes a second hideMenu call do nothing.
        if(this.menu != null) {
            this.script.mainLayout.removeView(this.menu);
            this.menu = null;
        }
    }

    public void showDebugView() {
        // The parent check stops the panel from being added twice, which Android rejects for a
        // view that already has a parent.
        if(this.debugView.getParent() == null) {
            this.script.mainLayout.addView(this.debugView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    //Adds lines to the debug view, errors in red; clear empties it first, and maxLines above 0 keeps only the last ones.
    public void addDebugLines(String[] lines, boolean isError, boolean clear, int maxLines) {
        if(clear) {
            this.debugView.removeAllViews();
        }
        for(String line : lines) {
            TextView tv = new TextView(this.script);
            tv.setText(line);
            tv.setTextColor(isError ? Color.RED : Color.WHITE);
            this.debugView.addView(tv);
        }
        // Trims from the oldest line. With 3 lines shown, adding 2 with maxLines 4 gives 5, so
        // index 0 is removed, leaving 4.
        while(maxLines > 0 && this.debugView.getChildCount() > maxLines) {
            this.debugView.removeViewAt(0);
        }
    }

    //The menu's view.
    public static class MenuView extends LinearLayout {

        public MenuView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setBackgroundColor(Color.DKGRAY);
        }

        //Plays the named animation; a callback is run when it ends.
        public void animate(String type, Runnable callback) {
            if(type.equals("ScaleFromBottom")) {
                // Scales Y from 0 to full with the pivot at bottom centre, so the menu grows
                // upward from its bottom edge.
                ScaleAnimation anim = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 1.0F);
                anim.setDuration(250);
                this.startAnimation(anim);
            }
            if(callback != null) {
                // The callback waits the same 250 ms as the animation, and it is posted even when
                // type names no known animation.
                this.postDelayed(callback, 250);
            }
        }
    }
}
