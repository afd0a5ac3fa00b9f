package com.evrebex.maxhub.screensharesdk.remotecontrol.bean;

/**
 * Which remote control buttons the receiver supports. Read with Gson from the body of the
 * features event: {"home":true,"mark":true,"back":true,"process":true,"volume":true}.
 */
public class RemoteControlFeature {

    private boolean home;

    private boolean mark;

    private boolean back;

    private boolean process;

    private boolean volume;

    public boolean isSupportFeatureHome() {
        return home;
    }

    public boolean isSupportFeatureMark() {
        return mark;
    }

    public boolean isSupportFeatureBack() {
        return back;
    }

    public boolean isSupportFeatureProcess() {
        return process;
    }

    public boolean isSupportFeatureVolume() {
        return volume;
    }
}
