package com.evrebex.maxhub.mobile.protocol.base;

/**
 * Service sends the mirror commands, and Listener reports the receiver's answers.
 */
public class Mirror {

    public interface Listener {
        void onMirrorSuccess();

        /**
         * Old protocol only: the receiver answers with the port of its video data channel.
         */
        void onMirrorSuccess(int videoPort);

        void onMirrorFail();

        void onOutOfRange();

        void onMirrorExitByServer();

        void onNotifyTcpInfo(int error);

        void onResolutionChange(int width, int height);

        void onBufferCountFeedback(int count);
    }

    public interface Service {
        void init(Listener listener);

        void sendStartMirrorCommand();

        void sendStopMirrorCommand();

        void sendOrientationChangeCommand(int screenWidth, int screenHeight);

        void keepAspectRatio(boolean keepAspectRatio);
    }
}
