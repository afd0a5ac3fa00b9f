// Display stand-in (not part of the app): the display's media player behind MediaPlayReceiver. It
// fetches the video or audio a phone serves over HTTP, answers success or failure, then plays it
// as a clock: start, pause, seek and volume as the phone commands, its play time reported every
// second, and an exit of its own at the end or on the display user's "exit-media". The length is
// read from the file (MP4 through jcodec, WAV/AIFF/AU through javax.sound), else --media-seconds.
package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.media.receiver.MediaPlayRequestHandler;
import com.evrebex.maxhub.crcp.media.receiver.MediaReceiverHandler;
import com.evrebex.maxhub.crcp.media.receiver.OnMediaPlayListener;

import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import static com.evrebex.maxhub.display.Display.log;

/**
 * Plays nothing. A play request drops the session's current playback, adds a Commands listener
 * once per session, and downloads the URL on a new thread into a temporary file. That file is
 * deleted as soon as its length is measured. Only then is a Playback stored and success sent, so
 * commands that arrive earlier are logged as "no media playing". A Playback is only a wall-clock
 * position: one shared daemon ticker advances it every second, sends the play time, and sends an
 * exit once it reaches the length. Volume is a number from 0 to 100 that each command moves by a
 * signed step, so 50 then +30 then +40 ends at 100; it is only logged. A seek outside 0..1 is
 * answered with out of range and the length.
 */
class MediaPlayer implements MediaPlayRequestHandler {

    private static final int TICK_MS = 1000;

    private final Display mDisplay;
    private final Map<String, Playback> mPlaybacks = new ConcurrentHashMap<>();
    /**
     * Sessions with a listener on the receiver. It stays for the session: the receiver calls its
     * listeners in a loop that removing one would break.
     */
    private final Set<String> mListening = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService mClock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "display-media");
        thread.setDaemon(true);
        return thread;
    });

    MediaPlayer(Display display) {
        mDisplay = display;
        mClock.scheduleAtFixedRate(() -> mPlaybacks.values().forEach(Playback::tick), TICK_MS, TICK_MS,
                TimeUnit.MILLISECONDS);
    }

    @Override
    public void onRequestMediaPlay(MediaReceiverHandler handler, String url, String title, int duration) {
        String sessionId = handler.getSessionId();
        log("<- %s: play \"%s\" from %s", mDisplay.phone(sessionId), title, url);
        mPlaybacks.remove(sessionId);
        if (mListening.add(sessionId)) {
            mDisplay.server.mediaReceiver.addMediaPlayListener(sessionId, new Commands(sessionId));
        }
        new Thread(() -> load(handler, url, title), "display-media-fetch").start();
    }

    private void load(MediaReceiverHandler handler, String url, String title) {
        String phone = mDisplay.phone(handler.getSessionId());
        File file = null;
        try {
            file = File.createTempFile("display-media", null);
            long bytes;
            try (OutputStream out = new FileOutputStream(file)) {
                bytes = Display.fetch(url, out, percent -> { });
            }
            int length = lengthMs(file);
            mPlaybacks.put(handler.getSessionId(), new Playback(handler, title, length));
            handler.sendMediaPlaySuccess();
            log("-> %s: media ready (%d bytes, %d s)", phone, bytes, length / 1000);
        } catch (IOException e) {
            handler.sendMediaPlayFail();
            log("-> %s: media failed (%s)", phone, e.getMessage());
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    private int lengthMs(File file) {
        try {
            MovieBox movie = MP4Util.parseMovie(file);
            if (movie != null && movie.getTimescale() > 0 && movie.getDuration() > 0) {
                return (int) (movie.getDuration() * 1000 / movie.getTimescale());
            }
        } catch (IOException | RuntimeException e) {
            // not MP4
        }
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            if (format.getFrameLength() > 0) {
                return (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            }
        } catch (Exception e) {
            // no audio format javax.sound reads
        }
        return mDisplay.mediaSeconds * 1000;
    }

    /**
     * The display's user leaves every playing media.
     */
    void exitAll() {
        for (String sessionId : mPlaybacks.keySet()) {
            Playback playback = mPlaybacks.remove(sessionId);
            if (playback != null) {
                playback.handler.sendExitMediaPlay();
                log("-> %s: media exited on the display", mDisplay.phone(sessionId));
            }
        }
    }

    void sessionClosed(String sessionId) {
        mPlaybacks.remove(sessionId);
    }

    void stop() {
        mClock.shutdownNow();
    }

    /**
     * A session's commands, for what it plays now.
     */
    private class Commands implements OnMediaPlayListener {

        private final String mSessionId;

        Commands(String sessionId) {
            mSessionId = sessionId;
        }

        private Playback playback(String command) {
            Playback playback = mPlaybacks.get(mSessionId);
            if (playback == null) {
                log("<- %s: %s (no media playing)", mDisplay.phone(mSessionId), command);
            }
            return playback;
        }

        @Override
        public void onMediaStart() {
            Playback playback = playback("start");
            if (playback != null) {
                playback.start();
            }
        }

        @Override
        public void onMediaPause() {
            Playback playback = playback("pause");
            if (playback != null) {
                playback.pause();
            }
        }

        @Override
        public void onMediaProgressCommand(double progress) {
            Playback playback = playback("seek");
            if (playback != null) {
                playback.seek(progress);
            }
        }

        @Override
        public void onExitMedia() {
            Playback playback = mPlaybacks.remove(mSessionId);
            log("<- %s: exit %s", mDisplay.phone(mSessionId), playback == null ? "(no media playing)"
                    : "\"" + playback.mTitle + "\" at " + playback.position() / 1000 + " s");
            // the player closes and says so, as at its end (the phone counts on this one notice)
            if (playback != null) {
                playback.handler.sendExitMediaPlay();
            }
        }

        @Override
        public void onChangeVolume(int volume) {
            Playback playback = playback("volume");
            if (playback != null) {
                playback.volume(volume);
            }
        }
    }

    private class Playback {

        final MediaReceiverHandler handler;
        private final String mTitle;
        private final int mLength;
        private final String mPhone;
        private int mPosition;
        /**
         * While playing: when the position was 0.
         */
        private long mStartedAt;
        private boolean mPlaying;
        private int mVolume = 50;

        Playback(MediaReceiverHandler handler, String title, int length) {
            this.handler = handler;
            mTitle = title;
            mLength = length;
            mPhone = mDisplay.phone(handler.getSessionId());
        }

        /**
         * @return the position now, in ms
         */
        private int position() {
            return mPlaying ? (int) Math.min(mLength, System.currentTimeMillis() - mStartedAt) : mPosition;
        }

        synchronized void tick() {
            if (!mPlaying) {
                return;
            }
            mPosition = position();
            handler.sendMediaPlayTime(mPosition);
            if (mPosition >= mLength) {
                mPlaying = false;
                handler.sendExitMediaPlay();
                log("-> %s: \"%s\" played to its end, exit", mPhone, mTitle);
                mPlaybacks.remove(handler.getSessionId(), this);
            }
        }

        synchronized void start() {
            mStartedAt = System.currentTimeMillis() - mPosition;
            mPlaying = true;
            handler.sendStartMediaPlay();
            log("<- %s: start \"%s\" at %d s -> playing", mPhone, mTitle, mPosition / 1000);
        }

        synchronized void pause() {
            mPosition = position();
            mPlaying = false;
            handler.sendPauseMediaPlay();
            log("<- %s: pause \"%s\" at %d s -> paused", mPhone, mTitle, mPosition / 1000);
        }

        synchronized void seek(double progress) {
            if (progress < 0 || progress > 1) {
                handler.sendOutOfRange(mLength);
                log("<- %s: seek to %.3f -> out of range", mPhone, progress);
                return;
            }
            mPosition = (int) (progress * mLength);
            mStartedAt = System.currentTimeMillis() - mPosition;
            handler.sendMediaPlayTime(mPosition);
            log("<- %s: seek to %.3f -> %d s", mPhone, progress, mPosition / 1000);
        }

        synchronized void volume(int volume) {
            mVolume = Math.max(0, Math.min(100, mVolume + volume));
            log("<- %s: volume %+d -> %d", mPhone, volume, mVolume);
        }
    }
}
