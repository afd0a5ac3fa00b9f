/*
 * Holds only interfaces. Service asks the receiver to show a photo given by ip, port and uri, with
 * an animation and a maximum zoom, to scale it about a centre, or to exit. Listener gets success,
 * failure, an out-of-range error code, scale changes and an exit started by the server.
 */
package com.evrebex.maxhub.mobile.protocol.base;

/**
 * Service sends the photo cast commands, and Listener reports the receiver's answers.
 */
public class PhotoBrowse {

    public interface Listener {
        void onPhotoSuccess();

        void onPhotoFail();

        void onOutOfRange(int errorCode);

        void onScale(double centerX, double centerY, double scale);

        void onExitPhotoByServer();
    }

    public interface Service {
        void init(Listener listener);

        void sendPhotoShowCommand(String ip, int port, String uri, int animation, double maxZoomIn);

        void sendPhotoScaleCommand(double centerX, double centerY, double scale);

        void sendExitPhotoCommand();
    }
}
