/*
 * Relays photo browsing between a PhotoBrowse.Listener and the CRCP photo sender from CrcpManager.
 * Outgoing show, scale and exit commands are logged and forwarded directly. Incoming callbacks
 * pass through mOnPhotoServiceListener to the listener: success, failure, out-of-range, scale and
 * exit by the server. init must run first, because it both stores the listener and registers the
 * callback object on the sender.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.photo;

import com.evrebex.maxhub.crcp.photo.sender.PhotoBrowserSenderListener;
import com.evrebex.maxhub.mobile.protocol.base.PhotoBrowse;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class NewPhotoBrowseService implements PhotoBrowse.Service {
    private static final String TAG = "NewPhotoBrowseService";

    /**
     * Set only in init; every forwarding callback null-checks it, so callbacks that arrive before
     * init are dropped.
     */
    private PhotoBrowse.Listener mListener;

    @Override
    public void init(PhotoBrowse.Listener listener) {
        RLog.d(TAG, "init PhotoBrowseService");
        this.mListener = listener;
        // Sender callbacks reach this service only after this registration, which happens in init,
        // not in a constructor.
        CrcpManager.getInstance().getPhotoBrowseSender().setListener(mOnPhotoServiceListener);
    }

    @Override
    public void sendPhotoShowCommand(String ip, int port, String uri, int animation, double maxZoomIn) {
        RLog.d(TAG, "request photo show,ip:" + ip + ",port:" + port + ",uri:" + uri + ",maxZoomIn:" + maxZoomIn);
        // animation is accepted but neither logged nor passed to the sender.
        CrcpManager.getInstance().getPhotoBrowseSender().sendPhotoShowCommand(ip, port, uri, maxZoomIn);
    }

    @Override
    public void sendPhotoScaleCommand(double centerX, double centerY, double scale) {
        RLog.d(TAG, "sendPhotoScaleCommand centerX:" + centerX + "/centerY:" + centerY + "/scale:" + scale);
        // Centre and scale pass through unchanged, in the same order the onScale callback reports
        // them.
        CrcpManager.getInstance().getPhotoBrowseSender().sendPhotoScaleCommand(centerX, centerY, scale);
    }

    @Override
    public void sendExitPhotoCommand() {
        RLog.d(TAG, "sendExitPhotoShowCommand");
        CrcpManager.getInstance().getPhotoBrowseSender().sendExitPhotoCommand();
    }


    private PhotoBrowserSenderListener mOnPhotoServiceListener = new PhotoBrowserSenderListener() {

        @Override
        public void onPhotoSuccess() {
            RLog.i(TAG, "Photo onPhotoSuccess");
            if (mListener != null) {
                mListener.onPhotoSuccess();
            }
        }

        @Override
        public void onPhotoFail() {
            RLog.i(TAG, "Photo onPhotoFail");
            if (mListener != null) {
                mListener.onPhotoFail();
            }
        }

        @Override
        public void onOutOfRange(int direction) {
            RLog.i(TAG, "Photo onOutOfRange:" + direction);
            if (mListener != null) {
                mListener.onOutOfRange(direction);
            }
        }

        @Override
        public void onScale(double centerX, double centerY, double scale) {
            RLog.i(TAG, "Photo onScale");
            if (mListener != null) {
                mListener.onScale(centerX, centerY, scale);
            }
        }

        @Override
        public void onExitPhotoByServer() {
            RLog.i(TAG, "Photo onExitPhotoByServer");
            if (mListener != null) {
                mListener.onExitPhotoByServer();
            }
        }

        // Progress is only logged; it is not forwarded to the listener.
        @Override
        public void onLoadProgress(int progress) {
            RLog.i(TAG, "Photo onLoadProgress");
        }
    };

}
