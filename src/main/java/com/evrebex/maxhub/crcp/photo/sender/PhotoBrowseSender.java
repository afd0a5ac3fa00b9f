package com.evrebex.maxhub.crcp.photo.sender;

import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.photo.receiver.PhotoBrowseReceiver;

/**
 * The phone's end of photo browsing: asks the display to fetch and show a photo from the phone's
 * HTTP server and keeps its zoom in step. Commands go to every open session.
 */
public class PhotoBrowseSender extends Service {

    private volatile PhotoBrowserSenderListener mListener;

    /**
     * 对应说明 {@link PhotoBrowseReceiver#getServiceId()}
     *
     * @return the sender's service id
     */
    public static String getServiceId() {
        return "photo_transfer.c";
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    public void setListener(PhotoBrowserSenderListener listener) {
        mListener = listener;
    }

    /**
     * @param uri the path the phone's HTTP server answers; a content:// URI of a photo that was not
     *            compressed becomes the path after the port's slash
     */
    public void sendPhotoShowCommand(String ip, int port, String uri, double maxZoomIn) {
        sendAll(PhotoBrowseReceiver.getServiceId(), "show",
                "http://" + ip + ":" + port + (uri.startsWith("/") ? "" : "/") + uri, maxZoomIn);
    }

    public void sendPhotoScaleCommand(double centerX, double centerY, double scale) {
        sendAll(PhotoBrowseReceiver.getServiceId(), "scale", scale, centerX, centerY);
    }

    public void sendExitPhotoCommand() {
        sendAll(PhotoBrowseReceiver.getServiceId(), "exit");
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        PhotoBrowserSenderListener listener = mListener;
        if (listener == null) {
            return null;
        }
        switch (op) {
            case "success":
                listener.onPhotoSuccess();
                break;
            case "fail":
                listener.onPhotoFail();
                break;
            case "range":
                listener.onOutOfRange((Integer) args[0]);
                break;
            case "progress":
                listener.onLoadProgress((Integer) args[0]);
                break;
            case "scale":
                listener.onScale((Double) args[1], (Double) args[2], (Double) args[0]);
                break;
            case "exit":
                listener.onExitPhotoByServer();
                break;
            default:
                break;
        }
        return null;
    }
}
