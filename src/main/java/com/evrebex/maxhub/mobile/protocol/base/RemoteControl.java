package com.evrebex.maxhub.mobile.protocol.base;

import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder.VideoFrame;

/**
 * Service shows the receiver's screen here and sends touches and keys back; Listener reports the
 * receiver's answers and its video frames.
 */
public class RemoteControl {

    public interface Listener {
        /**
         * @param result 0 touch started, 1 touch stopped, -1 touch error
         */
        void onRemoteControlResult(int result);

        void onRemoteControlSuccess();

        void onRemoteControlOccupied(String deviceName);

        void onRemoteControlFail();

        void onRemoteControlReplace(String deviceName);

        void onRemoteControlFeatures(String features);

        void onVolumeResult(String volume);

        void onReceiveData(VideoFrame frame);
    }

    public interface Service {
        void init(Listener listener);

        void onStart();

        void onStop();

        void startTouch();

        void stopTouch();

        /**
         * x and y are fractions (0 to 1) of the width and height of the shown picture.
         */
        void sendPointDown(float x, float y, int index);

        void sendPointMove(float x, float y, int index);

        void sendPointUp(float x, float y, int index);

        void sendBackEvent();

        void sendHomeEvent();

        void sendProgressEvent();

        void sendMarkEvent();

        void sendSidebarEvent();

        void sendRemoteControlExit();

        void requestRemoteControl();

        void requestForceRemoteControl();

        void requestRemoteControlFeatures();

        void requestSetSysVolume(int volume);

        void requestSysVolume();
    }
}
