/*
 * Links an object to its parent's entry, so entries form a tree through which a view's children
 * can be found and released.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

//An entry of the object registry: the object and the entry of the object it was added to.
public class ObjectEntry {

    public Object object;
    public ObjectEntry parent;

    public ObjectEntry(IOIOScript script, Object object, ObjectEntry parent) {
        this.object = object;
        this.parent = parent;
    }
}
