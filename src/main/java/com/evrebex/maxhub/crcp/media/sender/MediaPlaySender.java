package com.evrebex.maxhub.crcp.media.sender;

import com.evrebex.maxhub.crcp.Service;
import com.evrebex.maxhub.crcp.media.receiver.MediaPlayReceiver;

/**
 * The phone's end of media play: asks the display to fetch and play media from the phone's HTTP
 * server and controls it. Commands go to every open session.
 */
public class MediaPlaySender extends Service {

    private volatile MediaPlaySenderListener mListener;

    /**
     * 对应说明 {@link MediaPlayReceiver#getServiceId()}
     *
     * @return the sender's service id
     */
    public static String getServiceId() {
        return "media_transfer.c";
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    public void setListener(MediaPlaySenderListener listener) {
        mListener = listener;
    }

    /**
     * @param uri the path on the phone's HTTP server; the phone passes its content uri
     *            ("content://…/file_name=…"), which becomes the path after a "/"
     * @param type 1 video, 2 audio
     */
    public void sendMediaShowCommand(String ip, int port, String uri, String name, int type) {
        sendAll(MediaPlayReceiver.getServiceId(), "show",
                "http://" + ip + ":" + port + (uri.startsWith("/") ? "" : "/") + uri, name, type);
    }

    public void sendChangeVolumeCommand(int volume) {
        sendAll(MediaPlayReceiver.getServiceId(), "volume", volume);
    }

    public void sendMediaStartCommand() {
        sendAll(MediaPlayReceiver.getServiceId(), "start");
    }

    public void sendMediaPauseCommand() {
        sendAll(MediaPlayReceiver.getServiceId(), "pause");
    }

    /**
     * @param progress 0..1 of the length
     */
    public void sendMediaProgressCommand(double progress) {
        sendAll(MediaPlayReceiver.getServiceId(), "progress", progress);
    }

    public void sendExitMediaCommand() {
        sendAll(MediaPlayReceiver.getServiceId(), "exit");
    }

    @Override
    protected Object[] onMessage(String sessionId, String op, Object[] args) {
        MediaPlaySenderListener listener = mListener;
        if (listener == null) {
            return null;
        }
        switch (op) {
            case "success":
                listener.onMediaSuccess();
                break;
            case "fail":
                listener.onMediaFail();
                break;
            case "range":
                listener.onOutOfRange((Integer) args[0]);
                break;
            case "time":
                listener.onMediaPlayTime((Integer) args[0]);
                break;
            case "play":
                listener.onMediaPlay();
                break;
            case "pause":
                listener.onMediaPause();
                break;
            case "exit":
                listener.onExitMediaByServer();
                break;
            default:
                break;
        }
        return null;
    }
}
