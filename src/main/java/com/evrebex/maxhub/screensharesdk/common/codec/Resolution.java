package com.evrebex.maxhub.screensharesdk.common.codec;

/**
 * A video size in pixels.
 */
public class Resolution {

    private final int mWidth;

    private final int mHeight;

    public Resolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
