/*
 * Holds three public static reflective method handles shared by all callers; nothing here sets
 * them.
 */
package unnamed;

import java.lang.reflect.Method;

//MotionEvent's multi-touch methods, looked up once at start.
public class MultiTouch {

    public static Method getPointerCountMethod;
    public static Method getXMethod;
    public static Method getYMethod;
}
