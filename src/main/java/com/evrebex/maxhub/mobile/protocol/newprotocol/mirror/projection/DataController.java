/*
 * Gates encoded mirror packets onto a DataSender and relays control signals from the receiver side
 * to one OnDataControlerListener. start opens the gate and notifies onStart, and teardown closes
 * it. setMaxOutputSize is forwarded as onResolutionChange and feedbackRecevierBufferCount as
 * onBufferCountFeedback.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.maxhub.crcp.video.sender.DataSender;
import com.evrebex.maxhub.crcp.video.sender.IDataController;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataController implements IDataController {

    private DataSender mSender;

    private static final String TAG = "DataController";

    /**
     * An AtomicBoolean, so a flip made by start or teardown on one thread is seen by sendPackage
     * on another.
     */
    private AtomicBoolean mIsStart = new AtomicBoolean(false);

    private OnDataControlerListener mOnDataControlerListener;

    @Override
    public void setSender(DataSender sender) {
        this.mSender = sender;
    }

    /**
     * Packets are dropped silently while the gate is closed; when it is open, bytes 0 to len are
     * passed with the presentation time unchanged.
     */
    public void sendPackage(byte[] buf, int len, long presentation) {
        if (mIsStart.get()) {
            mSender.sendData(buf, 0, len, presentation);
        }
    }

    @Override
    public void beginConfguration() {

    }

    @Override
    public void commitConfiguration() {

    }

    @Override
    public void start() {
        RLog.i(TAG, "onStart mOnDataControlerListener" + mOnDataControlerListener);
        mIsStart.set(true);
        if (mOnDataControlerListener != null) {
            mOnDataControlerListener.onStart();
        }
    }

    @Override
    public void teardown() {
        // Only closes the gate; the sender and listener stay set, so a later start resumes sending
        // through them.
        mIsStart.set(false);
    }

    @Override
    public void feedbackRecevierBufferCount(int count) {
        if (mOnDataControlerListener != null) {
            mOnDataControlerListener.onBufferCountFeedback(count);
        }
    }

    @Override
    public void requestKeyFrame() {

    }

    @Override
    public void setBitrate(int bitRate) {

    }

    @Override
    public void setFramerate(int frameRate) {

    }

    @Override
    public void setMaxOutputSize(int maxWidth, int maxHeight) {
        // The maximum output size reaches the listener as a resolution change, e.g. 1920/1080
        // arrives as onResolutionChange(1920, 1080).
        RLog.i(TAG, "setMaxOutputSize:" + maxWidth + "/" + maxHeight);
        if (mOnDataControlerListener != null) {
            mOnDataControlerListener.onResolutionChange(maxWidth, maxHeight);
        }
    }

    public void setOnDataControlerListener(OnDataControlerListener onDataControlerListener) {
        this.mOnDataControlerListener = onDataControlerListener;
    }

    public interface OnDataControlerListener {
        public void onStart();
        public void onResolutionChange(int w, int h);
        public void onBufferCountFeedback(int count);
    }

}
