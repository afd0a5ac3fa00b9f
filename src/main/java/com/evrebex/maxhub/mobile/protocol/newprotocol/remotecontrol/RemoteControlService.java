/*
 * Drives remote control of the receiver from this device. It plays back the receiver's screen
 * through MirrorReceiver and hands each received video buffer to the listener as a VideoFrame. It
 * sends touch points through a TouchEncoder and exchanges control requests and replies as Event
 * objects through EventManager. The constructor wires the receiver listener, decoder controller
 * and event listener once. onStart then starts playback for the current session, refreshes the
 * encoder and installs the touch listener, while startTouch and stopTouch turn touch input on and
 * off separately.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol;

import com.evrebex.maxhub.crcp.input.client.ITouchClientListener;
import com.evrebex.maxhub.crcp.input.client.RemoteTouchClient;
import com.evrebex.maxhub.crcp.input.client.TouchEncoder;
import com.evrebex.maxhub.crcp.video.receiver.IDecoderController;
import com.evrebex.maxhub.crcp.video.receiver.MirrorReceiver;
import com.evrebex.maxhub.crcp.video.receiver.RendererDescription;
import com.evrebex.maxhub.crcp.video.receiver.VideoReceiverListener;
import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.RemoteControl;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.Event;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder.ScreenUtil;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder.VideoFrame;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.mirror.DecoderFactory;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;

public class RemoteControlService implements RemoteControl.Service {

    private static final String TAG = "RemoteControlService";

    /**
     * Set by init, which can come after the wiring done in the constructor; every use is
     * null-checked, so replies and frames that arrive before init are dropped.
     */
    private RemoteControl.Listener mListener;

    private RemoteTouchClient mRemoteTouchClient;

    /**
     * Fetched for the session id at construction and fetched again in onStart, so touches go to
     * the session that is current when playback starts; touch methods skip sending while it is
     * null.
     */
    private TouchEncoder mTouchEncoder;

    private MirrorReceiver mMirrorReceiver;

    private DecoderController mDecoderController;

    @Override
    public void init(RemoteControl.Listener listener) {
        this.mListener = listener;
    }

    public RemoteControlService() {
        mRemoteTouchClient = CrcpManager.getInstance().getRemoteTouchClient();
        mMirrorReceiver = CrcpManager.getInstance().getMirrorReceiver();
        mMirrorReceiver.setListener(mVideoReceiverListener);
        mDecoderController = new DecoderController();
        mTouchEncoder = mRemoteTouchClient.getEncoder(CrcpManager.getInstance().getSessionId());
        DecoderFactory.getInstance().setDecoderController(mDecoderController);
        EventManager.getInstance().registerListener(mOnEventListener);
    }

    private VideoReceiverListener mVideoReceiverListener = new VideoReceiverListener() {

        @Override
        public void onPlay(String sessionId) {
            RLog.i(TAG, "rec onPlay: " + sessionId);
            // When playback starts, a key frame is requested from the current session so that
            // decoding has a full frame to begin from.
            mMirrorReceiver.getController().requestKeyFrameFrom(CrcpManager.getInstance().getSessionId());
        }

        @Override
        public void onPause(String sessionId) {
            RLog.i(TAG, "rec onPause: " + sessionId);
        }

        @Override
        public void onError(String sessionId, int error) {
            RLog.i(TAG, "rec onError: " + sessionId + "/" + error);
        }

        @Override
        public void onTeardown(String sessionId) {
            RLog.i(TAG, "rec onTeardown: " + sessionId);
        }

    };

    @Override
    public void onStart() {
        String sessionId = CrcpManager.getInstance().getSessionId();
        RLog.i(TAG, "mirror play from " + sessionId);
        // Playback is requested from offset 0 for the session id current at this call; onStop
        // reads the session id again when it tears down.
        mMirrorReceiver.getController().playFrom(sessionId, 0);
        mTouchEncoder = mRemoteTouchClient.getEncoder(sessionId);
        // A new touch listener is installed on each onStart; start success maps to result 0, stop
        // to 1, and a failed start or an error to -1.
        mRemoteTouchClient.setListener(new ITouchClientListener() {
            @Override
            public void onStart(String sessionId, boolean isSucceed) {
                RLog.i(TAG, "remote touch has started : isSucceed" + isSucceed);
                // Result codes: 0 started, 1 stopped, -1 error; a start that failed is an error.
                onRemoteControlResult(isSucceed ? 0 : -1);
            }

            @Override
            public void onStop(String sessionId) {
                RLog.i(TAG, "remote touch has stoped");
                onRemoteControlResult(1);
            }

            @Override
            public void onError(String sessionId, int error) {
                RLog.i(TAG, "remote touch error:" + error);
                onRemoteControlResult(-1);
            }
        });
        // For receivers flagged as an old version, onStart also sends the explicit request event
        // with id 100.
        compatNewRemoteControl();
    }

    // Old-version receivers need an explicit remote control request
    private void compatNewRemoteControl() {
        boolean isRemoteControlOld = CrcpManager.getInstance().isOldVersionRemote(CrcpManager.getInstance().getSessionId());
        if (isRemoteControlOld) {
            requestRemoteControl();
        }
    }

    private void onRemoteControlResult(int errorCode) {
        if (mListener != null) {
            mListener.onRemoteControlResult(errorCode);
        }
    }

    @Override
    public void onStop() {
        RLog.i(TAG, "mirror tear down from " + CrcpManager.getInstance().getSessionId());
        // Tears down only the mirror stream; touch input is stopped separately through stopTouch.
        mMirrorReceiver.getController().teardownFrom(CrcpManager.getInstance().getSessionId());
    }

    @Override
    public void startTouch() {
        RLog.i(TAG, "start remote touch" + CrcpManager.getInstance().getSessionId());
        mRemoteTouchClient.start(CrcpManager.getInstance().getSessionId());
    }

    @Override
    public void stopTouch() {
        RLog.i(TAG, "stop remote touch" + CrcpManager.getInstance().getSessionId());
        mRemoteTouchClient.stop(CrcpManager.getInstance().getSessionId());
    }

    @Override
    public void sendPointDown(float x, float y, int index) {
        // Coordinates and pointer index pass unchanged to the multi-touch encoder; with no encoder
        // the point is dropped, and move and up below do the same.
        if (mTouchEncoder != null) {
            mTouchEncoder.absPointDownMT(x, y, index);
        }

    }

    @Override
    public void sendPointMove(float x, float y, int index) {
        if (mTouchEncoder != null) {
            mTouchEncoder.absPointMoveMT(x, y, index);
        }
    }

    @Override
    public void sendPointUp(float x, float y, int index) {
        if (mTouchEncoder != null) {
            mTouchEncoder.absPointUpMT(x, y, index);
        }
    }

    @Override
    public void sendBackEvent() {
        // Each control request builds an Event with fixed numbers and no body, and these requests
        // differ only in the third argument, e.g. 102 here, 103 for home and 101 for exit.
        Event event = new Event(1, 1, 102, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void sendHomeEvent() {
        Event event = new Event(1, 1, 103, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void sendProgressEvent() {
        Event event = new Event(1, 1, 104, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void sendMarkEvent() {
        Event event = new Event(1, 1, 105, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void sendSidebarEvent() {
        Event event = new Event(1, 1, 106, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void sendRemoteControlExit() {
        Event event = new Event(1, 1, 101, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestRemoteControl() {
        Event event = new Event(1, 1, 100, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestForceRemoteControl() {
        Event event = new Event(1, 1, 107, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestRemoteControlFeatures() {
        // Unlike every other request here, the first constructor argument is 2 rather than 1.
        Event event = new Event(2, 1, 120, null);
        RLog.d(TAG, "onRemoteControlFeatures " + event.toString());
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestSetSysVolume(int volume) {
        // The volume is sent as a JSON body string, e.g. volume 30 becomes {"volume":30}; this is
        // the only request here that carries a non-null body.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("volume", volume);
        String volumeStr = jsonObject.toString();
        RLog.i(TAG, "requestSetSysVolume volumeStr " + volumeStr);
        Event event = new Event(1, 1, 108, volumeStr);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestSysVolume() {
        Event event = new Event(1, 1, 109, null);
        EventManager.getInstance().sendEvent(event);
    }

    private EventManager.OnEventListener mOnEventListener = new EventManager.OnEventListener() {
        @Override
        public void onEvent(Event event) {
            // Only events of type 1 are treated as remote-control replies; events of any other
            // type are ignored here.
            if (event.getType() == 1) {
                parseRemoteControlEvent(event);
            }
        }
    };

    private void parseRemoteControlEvent(Event event) {
        RLog.i(TAG, "parseRemoteControlEvent : " + event.toString());
        // Ids not listed fall to default and are ignored; each handled id maps to one listener
        // call, and ids 201, 202, 209 and 210 also pass the event body along.
        switch (event.getId()) {
            case 200:
                if (mListener != null) {
                    mListener.onRemoteControlSuccess();
                }
                break;
            case 201:
                if (mListener != null) {
                    mListener.onRemoteControlOccupied(event.getBody());
                }
                break;
            case 203:
                if (mListener != null) {
                    mListener.onRemoteControlFail();
                }
                break;
            case 202:
                if (mListener != null) {
                    // For id 202 the encoder's touch state is reset before the listener hears of
                    // the replacement, and only when a listener is set.
                    if (null != mTouchEncoder) {
                        mTouchEncoder.reset();
                    }
                    mListener.onRemoteControlReplace(event.getBody());
                }
                break;
            case 210:
                if (mListener != null) {
                    mListener.onRemoteControlFeatures(event.getBody());
                }
                break;
            case 209:
                if (mListener != null) {
                    mListener.onVolumeResult(event.getBody());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Gives the receiver side this device's real screen size and wraps each received buffer for
     * the listener; the TCP-info, aspect-ratio and teardown callbacks only log or do nothing.
     */
    private class DecoderController implements IDecoderController {

        private static final String TAG = "DecoderController";

        @Override
        public void receiveData(ByteBuffer data, long presentation) {
            if (data == null) {
                RLog.i(TAG, "receiveData: null");
                return;
            }
            VideoFrame frame = new VideoFrame();
            // The length is the buffer's limit, not its remaining bytes: a buffer with position 0
            // and limit 4096 gives 4096, and the same buffer object goes into the frame.
            frame.setLength(data.limit());
            frame.setData(data);
            frame.setTimeStamp(presentation);
            if (mListener != null) {
                mListener.onReceiveData(frame);
            }
        }

        @Override
        public void onNotifyTcpInfo(int rtt, int conjestion, int protocolType, int wrongType) {

        }

        @Override
        public RendererDescription getResolution() {
            RendererDescription rendererDescription = new RendererDescription();
            // Width and height are the real screen size that ScreenUtil reports for the context
            // held by ClientManager.
            rendererDescription.width = ScreenUtil.getRealWidth(ClientManager.getInstance().getContext());
            rendererDescription.height = ScreenUtil.getRealHeight(ClientManager.getInstance().getContext());
            return rendererDescription;
        }

        @Override
        public void keepAspectRatio(boolean keepAspectRatio) {
            RLog.i(TAG, "keepAspectRatio: " + keepAspectRatio);
        }

        @Override
        public void teardown() {
            RLog.i(TAG, "teardown: ");
        }

    }
}
