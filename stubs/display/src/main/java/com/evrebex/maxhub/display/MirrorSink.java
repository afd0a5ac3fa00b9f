// Display stand-in (not part of the app): the display's end of a phone's screen or camera mirror,
// behind MirrorReceiver. It takes H.264 only, at most the display's size, and in place of decoding
// counts the frames and checks each for an Annex-B start code, noting parameter sets (SPS, PPS)
// and key frames (IDR); it prints the first frame, every 100th, every bad one and a summary at the
// end.
package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.video.receiver.IDecoderController;
import com.evrebex.maxhub.crcp.video.receiver.IDecoderFactory;
import com.evrebex.maxhub.crcp.video.receiver.RendererDescription;
import com.evrebex.maxhub.crcp.video.receiver.ResponsMirror;
import com.evrebex.maxhub.crcp.video.receiver.VideoReceiverListener;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import static com.evrebex.maxhub.display.Display.log;

/**
 * Accepts every mirror request and shows nothing. Each request gets its own Frames controller,
 * which adds one to the shared playing count until teardown and adds its start-coded frames to the
 * shared good-frame count. Each frame is copied out and scanned, and getResolution always reports
 * the fixed display size. A frame counts as good only when it begins with a start code. The NAL
 * type is read after every start code in it: for example, 00 00 00 01 65 gives type 5, a key
 * frame. TCP info is ignored.
 */
class MirrorSink implements IDecoderFactory, VideoReceiverListener {

    private final Display mDisplay;
    /**
     * Frames received with a start code, from every phone.
     */
    final AtomicLong goodFrames = new AtomicLong();
    /**
     * Mirrors streaming here now.
     */
    final AtomicInteger playing = new AtomicInteger();

    MirrorSink(Display display) {
        mDisplay = display;
    }

    @Override
    public String getDecoderList() {
        return "{\"codec\": [\"h264\"]}";
    }

    @Override
    public void requestMirrorVideo(String sessionId, String encoderName, boolean keepAspectRatio, int qualityLevel,
            ResponsMirror responsMirror) {
        log("<- %s: mirror %s (quality %d%s) -> accepted at most %dx%d", mDisplay.phone(sessionId), encoderName,
                qualityLevel, keepAspectRatio ? ", aspect kept" : "", Display.WIDTH, Display.HEIGHT);
        responsMirror.notify(new Frames(mDisplay.phone(sessionId), goodFrames, playing));
    }

    @Override
    public void onPlay(String sessionId) {
        log("mirror from %s playing", mDisplay.phone(sessionId));
    }

    @Override
    public void onPause(String sessionId) {
        log("mirror from %s paused", mDisplay.phone(sessionId));
    }

    @Override
    public void onError(String sessionId, int error) {
        log("mirror from %s: error %d", mDisplay.phone(sessionId), error);
    }

    @Override
    public void onTeardown(String sessionId) {
        log("<- %s: mirror stopped", mDisplay.phone(sessionId));
    }

    private static class Frames implements IDecoderController {

        private final String mPhone;
        private final AtomicLong mGoodFrames;
        private final AtomicInteger mPlaying;
        private long mFrames;
        private long mBytes;
        private long mBad;
        private long mKeyFrames;
        private long mParameterSets;

        Frames(String phone, AtomicLong goodFrames, AtomicInteger playing) {
            mPhone = phone;
            mGoodFrames = goodFrames;
            mPlaying = playing;
            playing.incrementAndGet();
        }

        @Override
        public synchronized void receiveData(ByteBuffer data, long presentationTimeUs) {
            byte[] frame = new byte[data.remaining()];
            data.get(frame);
            mFrames++;
            mBytes += frame.length;
            boolean good = startCode(frame, 0) > 0;
            if (!good) {
                mBad++;
            } else {
                mGoodFrames.incrementAndGet();
            }
            StringBuilder units = new StringBuilder();
            for (int i = 0; i + 3 < frame.length; i++) {
                int length = startCode(frame, i);
                if (length > 0) {
                    int type = frame[i + length] & 0x1f;
                    units.append(units.length() == 0 ? "" : ",").append(type);
                    mKeyFrames += type == 5 ? 1 : 0;
                    mParameterSets += type == 7 || type == 8 ? 1 : 0;
                    i += length;
                }
            }
            if (mFrames == 1 || mFrames % 100 == 0 || !good) {
                log("<- %s: mirror frame %d, %d bytes, NAL units [%s]%s (%d bytes in all, %d key frames)", mPhone,
                        mFrames, frame.length, units, good ? "" : " NO START CODE", mBytes, mKeyFrames);
            }
        }

        /**
         * @return the length of the Annex-B start code at i (3 or 4), or 0
         */
        private static int startCode(byte[] b, int i) {
            if (i + 3 < b.length && b[i] == 0 && b[i + 1] == 0) {
                if (b[i + 2] == 1) {
                    return 3;
                }
                if (b[i + 2] == 0 && b[i + 3] == 1) {
                    return 4;
                }
            }
            return 0;
        }

        @Override
        public void onNotifyTcpInfo(int rtt, int congestion, int protocolType, int wrongType) {
        }

        @Override
        public RendererDescription getResolution() {
            RendererDescription description = new RendererDescription();
            description.width = Display.WIDTH;
            description.height = Display.HEIGHT;
            return description;
        }

        @Override
        public void keepAspectRatio(boolean keepAspectRatio) {
            log("<- %s: mirror keeps its aspect ratio: %b", mPhone, keepAspectRatio);
        }

        @Override
        public synchronized void teardown() {
            mPlaying.decrementAndGet();
            log("mirror from %s ended: %d frames, %d bytes, %d without start code, %d key frames, %d SPS/PPS",
                    mPhone, mFrames, mBytes, mBad, mKeyFrames, mParameterSets);
        }
    }
}
