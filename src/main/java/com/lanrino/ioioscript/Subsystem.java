/*
 * Declares an empty class with no state or behaviour.
 */
package com.lanrino.ioioscript;

public class Subsystem {
}
