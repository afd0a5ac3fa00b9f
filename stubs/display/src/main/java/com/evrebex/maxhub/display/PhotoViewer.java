// Display stand-in (not part of the app): the display's photo viewer behind PhotoBrowseReceiver. It
// fetches the photo a phone serves over HTTP, reporting its load progress, and answers success when
// the bytes are a picture (javax.imageio) or failure; it follows the phone's zoom, holding it at the
// phone's largest zoom (answered with the held zoom), zooms on the display user's "zoom S X Y" (the
// phones follow), and leaves on the phone's exit or the display user's "exit-photo".
package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.photo.receiver.OnPhotoBrowseListener;
import com.evrebex.maxhub.crcp.photo.receiver.PhotoBrowseRequestHandler;
import com.evrebex.maxhub.crcp.photo.receiver.PhotoReceiverHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static com.evrebex.maxhub.display.Display.log;

class PhotoViewer implements PhotoBrowseRequestHandler {

    private final Display mDisplay;
    /**
     * The handler of the photo each session shows, and its largest zoom.
     */
    private final Map<String, PhotoReceiverHandler> mShown = new ConcurrentHashMap<>();
    private final Map<String, Double> mMaxZoom = new ConcurrentHashMap<>();
    /**
     * Sessions with a listener on the receiver; it stays for the session (see MediaPlayer).
     */
    private final Set<String> mListening = ConcurrentHashMap.newKeySet();

    PhotoViewer(Display display) {
        mDisplay = display;
    }

    @Override
    public void onRequestPhotoShow(PhotoReceiverHandler handler, String url, double maxZoom) {
        String sessionId = handler.getSessionId();
        log("<- %s: show photo %s (zoom up to %.1f)", mDisplay.phone(sessionId), url, maxZoom);
        mShown.remove(sessionId);
        if (mListening.add(sessionId)) {
            mDisplay.server.photoReceiver.addPhotoBrowseListener(sessionId, new Commands(sessionId));
        }
        new Thread(() -> load(handler, url, maxZoom), "display-photo-fetch").start();
    }

    private void load(PhotoReceiverHandler handler, String url, double maxZoom) {
        String phone = mDisplay.phone(handler.getSessionId());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Display.fetch(url, bytes, handler::sendLoadProgress);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
            if (image == null) {
                throw new IOException("not a picture (" + bytes.size() + " bytes)");
            }
            mMaxZoom.put(handler.getSessionId(), maxZoom);
            mShown.put(handler.getSessionId(), handler);
            handler.sendPhotoSuccess();
            log("-> %s: photo shown (%dx%d, %d bytes)", phone, image.getWidth(), image.getHeight(), bytes.size());
        } catch (IOException e) {
            handler.sendPhotoFail();
            log("-> %s: photo failed (%s)", phone, e.getMessage());
        }
    }

    /**
     * The display's user leaves every photo shown.
     */
    void exitAll() {
        for (String sessionId : mShown.keySet()) {
            PhotoReceiverHandler handler = mShown.remove(sessionId);
            if (handler != null) {
                handler.sendExitPhoto();
                log("-> %s: photo exited on the display", mDisplay.phone(sessionId));
            }
        }
    }

    /**
     * The display's user zooms every photo shown; the phones follow.
     */
    void zoomAll(double scale, double pivotX, double pivotY) {
        for (Map.Entry<String, PhotoReceiverHandler> shown : mShown.entrySet()) {
            shown.getValue().sendScale(scale, pivotX, pivotY);
            log("-> %s: zoom %.2f at %.3f,%.3f", mDisplay.phone(shown.getKey()), scale, pivotX, pivotY);
        }
    }

    void sessionClosed(String sessionId) {
        mShown.remove(sessionId);
    }

    private class Commands implements OnPhotoBrowseListener {

        private final String mSessionId;

        Commands(String sessionId) {
            mSessionId = sessionId;
        }

        @Override
        public void onStop() {
            mShown.remove(mSessionId);
            log("<- %s: exit photo", mDisplay.phone(mSessionId));
        }

        @Override
        public void onScale(double scale, double pivotX, double pivotY) {
            PhotoReceiverHandler handler = mShown.get(mSessionId);
            String phone = mDisplay.phone(mSessionId);
            if (handler == null) {
                log("<- %s: zoom %.2f at %.3f,%.3f (no photo shown)", phone, scale, pivotX, pivotY);
                return;
            }
            double max = mMaxZoom.getOrDefault(mSessionId, Double.MAX_VALUE);
            log("<- %s: zoom %.2f at %.3f,%.3f", phone, scale, pivotX, pivotY);
            if (scale > max) {
                handler.sendScale(max, pivotX, pivotY);
                log("-> %s: zoom held at %.2f", phone, max);
            }
        }
    }
}
