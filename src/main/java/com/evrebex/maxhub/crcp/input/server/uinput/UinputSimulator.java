/*
 * Sends touch input to Linux through the uinput interface, using a native instance sized to the
 * given width and height. The touch down, move and up calls, open and close are all native.
 */
package com.evrebex.maxhub.crcp.input.server.uinput;

import com.evrebex.maxhub.common.NativeObject;
import com.evrebex.maxhub.crcp.input.server.ISimulator;

/**
 * 负责对Linux系统下uinput接口进行封装的类，将具体的触摸事件用uinput接口发送给系统
 */
public class UinputSimulator extends NativeObject implements ISimulator {

    private String TAG = "UinputSimulator";

    public UinputSimulator(int width, int height) {
        super(width, height);
    }

    @Override
    protected long createNativeInstance(Object... args) {
        // Expects args[0] and args[1] to be the boxed Integer width and height. Other types throw
        // ClassCastException, and fewer than two arguments throw ArrayIndexOutOfBoundsException.
        return createNativeInstance((Integer) args[0], (Integer) args[1]);
    }

    @Override
    protected void releaseNativeInstance() {}

    @Override
    public native void onTouchDown(int x, int y, int pointIndex);

    @Override
    public native void onTouchMove(int x, int y, int pointIndex);

    @Override
    public native void onTouchUp(int x, int y, int pointIndex);

    @Override
    public native void open();

    @Override
    public native void close();

    private native long createNativeInstance(int width, int height);
}
