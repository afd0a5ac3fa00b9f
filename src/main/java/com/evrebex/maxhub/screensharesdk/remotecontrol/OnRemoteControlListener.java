package com.evrebex.maxhub.screensharesdk.remotecontrol;

import com.evrebex.maxhub.screensharesdk.remotecontrol.bean.RemoteControlFeature;

/**
 * Answers of the receiver to remote control, as RemoteControlManager hands them to the UI.
 */
public interface OnRemoteControlListener {
    /**
     * @param ret 0 touch started, 1 touch stopped, -1 touch error
     */
    void onRemoteControlResult(int ret);

    /**
     * Another phone took over control; deviceName names it.
     */
    void onRemoteControlReplace(String deviceName);

    void onRemoteControlSuccess();

    /**
     * Another phone holds control; deviceName names it.
     */
    void onRemoteControlOccupied(String deviceName);

    void onRemoteControlFail();

    void onRemoteControlFeatures(RemoteControlFeature remoteControlFeature);

    void onVolumeResult(int volume);

    void onRemoteControlDisconnect();
}
