package com.evrebex.maxhub.mobile.protocol.base;

/**
 * Watches the session as a whole: the receiver dropping it, and the receiver's answers to a
 * remote control request.
 */
public class MenuMonitor {

    public interface Listener {
        void onDisconnectServer();

        void onRemoteControlSuccess();

        void onRemoteControlOccupied(String deviceName);
    }

    public interface Service {
        /**
         * ClientManager.disconnect() passes null here to detach the listener.
         */
        void init(Listener listener);

        void requestRemoteControl();

        void requestForceRemoteControl();

        void requestRemoteControlVolumeSet(int percentage);

        void requestRemoteControlVolumeGet();

        boolean isServerSupportMirror();

        boolean isServerSupportPhoto();

        boolean isServerSupportMedia();

        boolean isServerSupportRemoteController();
    }
}
