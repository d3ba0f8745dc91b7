/*
 * Lets an object be told the registry id it was given.
 */
package com.lanrino.ioioscript;

public interface IBase {

    void SetId(String id);
}
