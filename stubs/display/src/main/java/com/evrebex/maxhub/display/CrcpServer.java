package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.Crcp;
import com.evrebex.maxhub.crcp.ICrcpListener;
import com.evrebex.maxhub.crcp.info.DeviceInfoOffer;
import com.evrebex.maxhub.crcp.media.receiver.MediaPlayReceiver;
import com.evrebex.maxhub.crcp.notify.receiver.EventNotifyReceiver;
import com.evrebex.maxhub.crcp.notify.sender.EventNotifySender;
import com.evrebex.maxhub.crcp.photo.receiver.PhotoBrowseReceiver;
import com.evrebex.maxhub.crcp.video.receiver.IDecoderFactory;
import com.evrebex.maxhub.crcp.video.receiver.MirrorReceiver;
import com.evrebex.maxhub.crcp.video.sender.IDataSource;
import com.evrebex.maxhub.crcp.video.sender.MirrorSender;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The display stand-in's crcp listening side (not part of the app): accepts phone sessions on
 * 127.0.0.1 and runs the display's half of every crcp service on the app's own crcp classes. The
 * stand-in program sets the device info, inits the receivers and answers the events.
 */
public class CrcpServer {

    public interface SessionListener {
        void onSessionOpened(String sessionId);

        /**
         * The phone closed the session or it was lost; not called for {@link #closeSession}.
         */
        void onSessionClosed(String sessionId);
    }

    public final Crcp crcp;
    public final DeviceInfoOffer deviceInfo = new DeviceInfoOffer();
    /** The phone's screen or camera arrives here. */
    public final MirrorReceiver mirrorReceiver;
    /** The display's own picture goes to the phone for reverse control. */
    public final MirrorSender mirrorSender;
    public final MediaPlayReceiver mediaReceiver = new MediaPlayReceiver();
    public final PhotoBrowseReceiver photoReceiver = new PhotoBrowseReceiver();
    public final TouchServer touchServer;
    /** Null when the display offers no session audit. */
    public final AuditServer auditServer;
    public final EventNotifySender eventSender = new EventNotifySender();
    public final EventNotifyReceiver eventReceiver = new EventNotifyReceiver();

    private final Set<String> mSessions = ConcurrentHashMap.newKeySet();
    private volatile SessionListener mListener;
    private ServerSocket mServerSocket;

    public CrcpServer(String displayId, IDecoderFactory decoders, IDataSource picture, TouchServer touchServer,
            AuditServer auditServer) {
        crcp = new Crcp(displayId);
        mirrorReceiver = new MirrorReceiver(decoders);
        mirrorSender = new MirrorSender(picture);
        this.touchServer = touchServer;
        this.auditServer = auditServer;
        crcp.setListener(new ICrcpListener() {
            @Override
            public void onDisconnected(String sessionId) {
                mSessions.remove(sessionId);
                touchServer.sessionClosed(sessionId);
                SessionListener listener = mListener;
                if (listener != null) {
                    listener.onSessionClosed(sessionId);
                }
            }

            @Override
            public void onError(String type, int error) {
            }
        });
        crcp.addService(deviceInfo);
        crcp.addService(mirrorReceiver);
        crcp.addService(mirrorSender);
        crcp.addService(mediaReceiver);
        crcp.addService(photoReceiver);
        crcp.addService(touchServer);
        crcp.addService(eventSender);
        crcp.addService(eventReceiver);
        if (auditServer != null) {
            crcp.addService(auditServer);
        }
    }

    public void setSessionListener(SessionListener listener) {
        mListener = listener;
    }

    /**
     * Listens on 127.0.0.1.
     *
     * @param port 0 for any free port
     * @return the port it listens on
     */
    public synchronized int start(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        final ServerSocket serverSocket = mServerSocket;
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> handshake(socket), "crcp-handshake").start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "crcp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    private void handshake(Socket socket) {
        try {
            String sessionId = crcp.accept(socket);
            mSessions.add(sessionId);
            SessionListener listener = mListener;
            if (listener != null) {
                listener.onSessionOpened(sessionId);
            }
        } catch (IOException e) {
            // not a crcp client, or it gave up: the socket is closed
        }
    }

    public String[] getSessions() {
        return mSessions.toArray(new String[0]);
    }

    /**
     * Ends a phone's session from the display; the phone hears of it.
     */
    public void closeSession(String sessionId) {
        mSessions.remove(sessionId);
        touchServer.sessionClosed(sessionId);
        crcp.closeSession(sessionId);
    }

    /**
     * Stops listening and closes every session.
     */
    public synchronized void stop() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
        }
        for (String sessionId : getSessions()) {
            closeSession(sessionId);
        }
    }
}
