package com.lanrino.ioioscript;

//The object added to the page as _gfx.
public class IOIOScript$JsObject {

    public IOIOScript$JsObject(IOIOScript script) {
    }
}
