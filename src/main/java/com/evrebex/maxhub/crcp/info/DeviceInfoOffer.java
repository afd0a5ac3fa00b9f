package com.evrebex.maxhub.crcp.info;

import com.evrebex.maxhub.crcp.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both ends run one: it offers this end's info and properties and asks the other end for its.
 */
public class DeviceInfoOffer extends Service {

    public static final String SERVICE_ID = "device_info";

    private volatile DeviceInfo mDeviceInfo;

    private final Map<String, String> mProperties = new ConcurrentHashMap<>();

    @Override
    public String getId() {
        return SERVICE_ID;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public void setProperty(String key, String value) {
        mProperties.put(key, value);
    }

    /**
     * @return the other end's info, or null when it does not answer
     */
    public DeviceInfo getDeviceInfo(String sessionId) {
        Object[] answer = call(sessionId, SERVICE_ID, "info");
        return answer == null || answer.length == 0 ? null : new DeviceInfo((String) answer[0]);
    }

    /**
     * @return the other end's property, or null when it has none or does not answer
     */
    public String getProperty(String sessionId, String key) {
        Object[] answer = call(sessionId, SERVICE_ID, "property", key);
        return answer == null || answer.length == 0 ? null : (String) answer[0];
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        if ("info".equals(op)) {
            DeviceInfo info = mDeviceInfo;
            return new Object[]{info == null ? null : info.getDeviceName()};
        } else if ("property".equals(op)) {
            return new Object[]{mProperties.get((String) args[0])};
        }
        return null;
    }
}
