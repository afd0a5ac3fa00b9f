package com.evrebex.maxhub.crcp.info;

/**
 * What one end tells about itself.
 */
public class DeviceInfo {

    private final String mDeviceName;

    public DeviceInfo(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
