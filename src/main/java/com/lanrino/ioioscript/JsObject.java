/*
 * Takes the script when built but keeps nothing of it.
 */
package com.lanrino.ioioscript;

//The object added to the page as _gfx.
public class JsObject {

    public JsObject(IOIOScript script) {
    }
}
