/*
 * Holds only the intent extra keys for a chosen device's address and name.
 */
package com.lanrino.ioioscript;

public class DeviceListActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";
}
