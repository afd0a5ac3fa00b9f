package com.evrebex.maxhub.crcp.photo.receiver;

/**
 * Commands for the photo one session shows.
 */
public interface OnPhotoBrowseListener {
    void onStop();

    void onScale(double scale, double pivotX, double pivotY);
}
