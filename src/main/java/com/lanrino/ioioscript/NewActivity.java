/*
 * Holds only the intent extra keys for an alarm's callback and id.
 */
package com.lanrino.ioioscript;

public class NewActivity {

    public static final String EXTRA_ALARM_CALLBACK = "alarm_callback";
    public static final String EXTRA_ALARM_ID = "alarm_id";
}
