package com.evrebex.maxhub.screensharesdk.remotecontrol;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.RemoteControl;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder.AbsVideoHwDecoder;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder.AsyncVideoHwDecoder;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder.VideoFrame;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.remotecontrol.bean.RemoteControlFeature;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Shows the receiver's screen on a Surface and sends touches and buttons back to it. Touch
 * positions go out as fractions of the view size.
 */
public class RemoteControlManager implements RemoteControl.Listener {

    private static final String TAG = "RemoteControlManager";

    private final RemoteControl.Service mService;

    private final Gson mGson = new Gson();

    private volatile OnRemoteControlListener mListener;

    private volatile AbsVideoHwDecoder mDecoder;

    private Surface mSurface;

    public RemoteControlManager() {
        mService = ClientManager.getInstance().getRemoteTouchService();
        mService.init(this);
    }

    public void setOnRemoteControlListener(OnRemoteControlListener listener) {
        mListener = listener;
    }

    /**
     * Starts or stops forwarding touches on the receiver.
     */
    public void openTouch(boolean open) {
        if (open) {
            mService.startTouch();
        } else {
            mService.stopTouch();
        }
    }

    /**
     * Asks the receiver to stream its screen, decoded onto the Surface of initSurface.
     */
    public synchronized void start() {
        if (mDecoder == null && mSurface != null) {
            startDecoder();
        }
        mService.onStart();
    }

    /**
     * Ends the stream and frees the decoder; the Surface is kept for the next start().
     */
    public synchronized void stop() {
        mService.onStop();
        releaseDecoder();
    }

    /**
     * Decodes the receiver's stream onto this Surface from now on.
     */
    public synchronized void initSurface(Surface surface) {
        mSurface = surface;
        releaseDecoder();
        startDecoder();
    }

    private void startDecoder() {
        AbsVideoHwDecoder decoder = new AsyncVideoHwDecoder();
        decoder.initWithSurface(mSurface);
        decoder.start(null);
        mDecoder = decoder;
    }

    private void releaseDecoder() {
        AbsVideoHwDecoder decoder = mDecoder;
        mDecoder = null;
        if (decoder != null) {
            decoder.release();
        }
    }

    /**
     * Sends each pointer of the event as a fraction (0 to 1) of the view's width and height.
     */
    public void onTouchEvent(View view, MotionEvent event) {
        float width = view.getWidth();
        float height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                sendPointDown(fraction(event.getX(index), width), fraction(event.getY(index), height),
                        event.getPointerId(index));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    sendPointMove(fraction(event.getX(i), width), fraction(event.getY(i), height),
                            event.getPointerId(i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                sendPointUp(fraction(event.getX(index), width), fraction(event.getY(index), height),
                        event.getPointerId(index));
                break;
            default:
                break;
        }
    }

    private static float fraction(float position, float size) {
        return Math.max(0f, Math.min(1f, position / size));
    }

    public void sendPointDown(float x, float y, int index) {
        mService.sendPointDown(x, y, index);
    }

    public void sendPointMove(float x, float y, int index) {
        mService.sendPointMove(x, y, index);
    }

    public void sendPointUp(float x, float y, int index) {
        mService.sendPointUp(x, y, index);
    }

    public void requestRemoteControl() {
        mService.requestRemoteControl();
    }

    public void requestForceRemoteControl() {
        mService.requestForceRemoteControl();
    }

    public void requestExitRemoteControl() {
        mService.sendRemoteControlExit();
    }

    public void requestRemoteDoBack() {
        mService.sendBackEvent();
    }

    public void requestRemoteDoHome() {
        mService.sendHomeEvent();
    }

    public void requestRemoteDoTask() {
        mService.sendProgressEvent();
    }

    public void requestRemoteDoAnnotation() {
        mService.sendMarkEvent();
    }

    public void requestRemoteDoSidebar() {
        mService.sendSidebarEvent();
    }

    // ==================== RemoteControl.Listener ====================

    @Override
    public void onRemoteControlResult(int result) {
        OnRemoteControlListener listener = mListener;
        if (listener != null) {
            listener.onRemoteControlResult(result);
        }
    }

    @Override
    public void onRemoteControlSuccess() {
        OnRemoteControlListener listener = mListener;
        if (listener != null) {
            listener.onRemoteControlSuccess();
        }
    }

    @Override
    public void onRemoteControlOccupied(String deviceName) {
        OnRemoteControlListener listener = mListener;
        if (listener != null) {
            listener.onRemoteControlOccupied(deviceName);
        }
    }

    @Override
    public void onRemoteControlFail() {
        OnRemoteControlListener listener = mListener;
        if (listener != null) {
            listener.onRemoteControlFail();
        }
    }

    @Override
    public void onRemoteControlReplace(String deviceName) {
        OnRemoteControlListener listener = mListener;
        if (listener != null) {
            listener.onRemoteControlReplace(deviceName);
        }
    }

    /**
     * An unreadable body reaches the listener as null.
     */
    @Override
    public void onRemoteControlFeatures(String features) {
        RemoteControlFeature feature = null;
        try {
            feature = mGson.fromJson(features, RemoteControlFeature.class);
        } catch (RuntimeException e) {
            RLog.e(TAG, "bad features: " + features);
        }
        OnRemoteControlListener listener = mListener;
        if (listener != null) {
            listener.onRemoteControlFeatures(feature);
        }
    }

    /**
     * The body is {"volume":N}; an unreadable one is only logged.
     */
    @Override
    public void onVolumeResult(String volume) {
        int value;
        try {
            value = mGson.fromJson(volume, JsonObject.class).get("volume").getAsInt();
        } catch (RuntimeException e) {
            RLog.e(TAG, "bad volume: " + volume);
            return;
        }
        OnRemoteControlListener listener = mListener;
        if (listener != null) {
            listener.onVolumeResult(value);
        }
    }

    @Override
    public void onReceiveData(VideoFrame frame) {
        AbsVideoHwDecoder decoder = mDecoder;
        if (decoder != null) {
            decoder.addVideoFrame(frame);
        }
    }
}
