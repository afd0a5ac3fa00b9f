/*
 * Bridges the sending side of mirroring in the new protocol to a Mirror.Listener. Outgoing start,
 * stop and aspect-ratio commands go to a VideoSenderController taken from CrcpManager. Two inner
 * callback objects turn events into listener calls: DataController events (resolution, buffer
 * count) and VideoSenderListener events (play, error, teardown, TCP info). init must set the
 * listener before any event is forwarded. sendStartMirrorCommand must run before stop or
 * aspect-ratio calls have any effect.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror;

import com.evrebex.maxhub.crcp.video.sender.VideoSenderController;
import com.evrebex.maxhub.crcp.video.sender.VideoSenderListener;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.DataController;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class NewMirrorService implements Mirror.Service {

    private static final String TAG = "NewMirrorService";

    private VideoSenderController mVideoSenderController;

    /**
     * Volatile because init writes it and the sender and data-controller callbacks read it,
     * possibly on other threads; every read is null-checked, so events that arrive before init are
     * dropped.
     */
    private volatile Mirror.Listener mListener;

    public NewMirrorService() {
        // Field initializers run before this constructor body, so the callback object registered
        // here is never null.
        DataSource.getInstance().setDataControllerListener(mOnDataControlerListener);
    }

    private DataController.OnDataControlerListener mOnDataControlerListener = new DataController.OnDataControlerListener() {
        @Override
        public void onStart() {
            RLog.d(TAG, "DataController onStart");
        }

        @Override
        public void onResolutionChange(int w, int h) {
            RLog.i(TAG, "NewMirrorService onResolutionChange" + w + "/" + h);
            if (mListener != null) {
                mListener.onResolutionChange(w, h);
            }
        }

        @Override
        public void onBufferCountFeedback(int bufferCount) {
            if (mListener != null) {
                mListener.onBufferCountFeedback(bufferCount);
            }
        }
    };

    @Override
    public void init(Mirror.Listener listener) {
        RLog.d(TAG, "init listener" + listener);
        this.mListener = listener;
    }

    @Override
    public void sendStartMirrorCommand() {
        // The controller is looked up for the session id current at this call, so a later session
        // needs another start command.
        mVideoSenderController = CrcpManager.getInstance().getMirrorSender().getController(CrcpManager
                .getInstance().getSessionId());
        // The listener is set before play, so the onPlay or onError outcome of this start can
        // reach mListener.
        CrcpManager.getInstance().getMirrorSender().setListener(mVideoSenderListener);
        RLog.i(TAG, "video sender controller tear down");
        mVideoSenderController.play(0);

    }

    @Override
    public void sendStopMirrorCommand() {
        RLog.i(TAG, "video sender controller ");
        // The controller is null until sendStartMirrorCommand has run, and until then stop does
        // nothing; keepAspectRatio below follows the same rule.
        if (null != mVideoSenderController) {
            mVideoSenderController.teardown();
        }
    }

    @Override
    public void sendOrientationChangeCommand(int screenWidth, int screenHeight) {
    }

    @Override
    public void keepAspectRatio(boolean aspectRatio) {
        RLog.i(TAG, "video sender keepAspectRatio ");
        if (null != mVideoSenderController) {
            mVideoSenderController.keepAspectRatio(aspectRatio);
        }
    }

    private VideoSenderListener mVideoSenderListener = new VideoSenderListener() {
        @Override
        public void onError(String sessionId, int error) {
            RLog.i(TAG, "mirror fail" + error);
            if (mListener != null) {
                mListener.onMirrorFail();
            }
        }

        @Override
        public void onPlay(String sessionId) {
            RLog.i(TAG, "mirror play");
            if (mListener != null) {
                mListener.onMirrorSuccess();
            }
        }

        @Override
        public void onResume(String sessionId) {
            RLog.i(TAG, "mirror resume");
        }

        @Override
        public void onPause(String sessionId) {
            RLog.i(TAG, "mirror pause");
        }

        @Override
        public void onTeardown(String sessionId) {
            RLog.i(TAG, "mirror tear down");
            if (mListener != null) {
                mListener.onMirrorExitByServer();
            }
        }

        // Only rtt is passed on; congestion, protocol type and wrong type are dropped.
        @Override
        public void onTcpInfoNotify(String sessionId, int rtt, int conjestion, int protocolType, int wrongType) {
            if (mListener != null) {
                mListener.onNotifyTcpInfo(rtt);
            }
        }

    };
}
