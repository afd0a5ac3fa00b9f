/*
 * Callbacks PhotoBrowseSender makes from the display's messages; none carry a session id, so
 * answers from every session look alike.
 */
package com.evrebex.maxhub.crcp.photo.sender;

/**
 * The display's answers to {@link PhotoBrowseSender}.
 */
public interface PhotoBrowserSenderListener {
    void onPhotoSuccess();

    void onPhotoFail();

    void onOutOfRange(int direction);

    void onScale(double centerX, double centerY, double scale);

    void onExitPhotoByServer();

    void onLoadProgress(int progress);
}
