/*
 * Bridges media playback between this client and the shared MediaPlaySender held by CrcpManager.
 * Outgoing commands (show, volume, start, pause, seek and exit) are logged and passed straight to
 * that sender. Incoming playback events arrive at an adapter that init installs and are forwarded
 * to the MediaControl.Listener. init must run before any event can reach the listener; the send
 * methods don't depend on it.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.control;

import com.evrebex.maxhub.crcp.media.sender.MediaPlaySenderListener;
import com.evrebex.maxhub.mobile.protocol.base.MediaControl;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * 视频远程控制管理(接收tv发来的指令)
 */
public class NewMediaControlService implements MediaControl.Service {
    private static final String TAG = "NewMediaControlService";
    /**
     * Set by init just before the adapter is installed, so the adapter sees a listener from its
     * first event; the null checks cover init being given null.
     */
    private MediaControl.Listener mListener;


    /**
     * Adapter that turns sender callbacks into MediaControl.Listener calls, one for one.
     */
    private MediaPlaySenderListener mOnMediaPlayListener = new MediaPlaySenderListener() {
        @Override
        public void onMediaSuccess() {
            RLog.d(TAG, "Media onMediaSuccess");
            if (mListener!=null){
                mListener.onMediaSuccess();
            }

        }

        @Override
        public void onMediaFail() {
            RLog.d(TAG, "Media onMediaFail");
            if (mListener!=null){
                mListener.onMediaFail();
            }
        }

        @Override
        public void onOutOfRange(int duration) {
            // The duration is only logged; the listener's onOutOfRange takes no argument, so the
            // value goes no further.
            RLog.e(TAG, "Media onOutOfRange:" + duration);
            if (mListener!=null){
                mListener.onOutOfRange();
            }
        }

        @Override
        public void onMediaPlayTime(int timeInMillis) {
            // Negative times are discarded, so the listener only sees values of zero or more; for
            // example, -1 stops here, while 0 and 1500 are forwarded.
            if (timeInMillis < 0) {
                return;
            }
            if (mListener!=null){
                mListener.onMediaPlayTime(timeInMillis);
            }
        }

        @Override
        public void onMediaPlay() {
            RLog.d(TAG, "Media onMediaPlay:");
            if (mListener!=null){
                mListener.onMediaPlay();
            }
        }

        @Override
        public void onMediaPause() {

            RLog.d(TAG, "Media onMediaPause");
            if (mListener!=null){
                mListener.onMediaPause();
            }

        }

        @Override
        public void onExitMediaByServer() {
            RLog.w(TAG, "Media onExitMediaByServer");
            if (mListener!=null){
                mListener.onExitMediaByServer();
            }
        }
    };


    @Override
    public void init(MediaControl.Listener listener) {
        this.mListener=listener;
        // The listener is assigned first so that no sender callback processed through this adapter
        // finds it unset.
        CrcpManager.getInstance().getMediaPlaySender().setListener(mOnMediaPlayListener);
    }

    @Override
    public void sendMediaShowCommand(String localIp, int port, String uri, String name, int mediaType) {
        RLog.d(TAG,"sendMediaShowCommand ip:"+localIp+"/port:"+port+"/uri:"+uri+"/name:"+name+"/type:"+mediaType);
        CrcpManager.getInstance().getMediaPlaySender().sendMediaShowCommand(localIp,port,uri,name,mediaType);
    }

    @Override
    public void sendChangeVolumeCommand(int volume) {
        RLog.d(TAG,"sendChangeVolumeCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendChangeVolumeCommand(volume);
    }

    @Override
    public void sendMediaStartCommand() {
        RLog.d(TAG,"sendMediaStartCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendMediaStartCommand();
    }

    @Override
    public void sendMediaPauseCommand() {
        RLog.d(TAG,"sendMediaPauseCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendMediaPauseCommand();
    }

    @Override
    public void sendMediaProgressCommand(double progress) {
        RLog.d(TAG,"sendMediaProgressCommand"+progress);
        // progress is passed on unchanged as a double; any range check is left to the sender.
        CrcpManager.getInstance().getMediaPlaySender().sendMediaProgressCommand(progress);
    }

    @Override
    public void sendExitMediaCommand() {
        RLog.d(TAG,"sendExitMediaShowCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendExitMediaCommand();
    }
}
