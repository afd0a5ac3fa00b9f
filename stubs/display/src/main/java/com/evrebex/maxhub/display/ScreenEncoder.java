// Display stand-in (not part of the app): the display's picture for reverse control, behind
// MirrorSender. A plainly generated picture (colour bars, a square moving across them and a bar
// growing with the seconds) is encoded to H.264 Annex-B with jcodec (org.jcodec:jcodec) at
// FRAME_RATE, sized to fit the phone's largest output, and sent to the phone's MirrorReceiver; the
// first frame and each frame asked for are key frames with their SPS and PPS.
package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.video.sender.DataSender;
import com.evrebex.maxhub.crcp.video.sender.IDataController;
import com.evrebex.maxhub.crcp.video.sender.IDataSource;
import com.evrebex.maxhub.crcp.video.sender.VideoSenderListener;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.evrebex.maxhub.display.Display.log;

class ScreenEncoder implements IDataSource, IDataController, VideoSenderListener {

    private static final int FRAME_RATE = 5;
    /**
     * The picture's largest size; both are multiples of 16 (whole macroblocks).
     */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 272;
    /**
     * Colour bars as RGB: white, yellow, cyan, green, magenta, red, blue, black.
     */
    private static final int[] BARS = {0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000};

    private final Display mDisplay;
    private final ScheduledExecutorService mEncoderThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "display-screen");
        thread.setDaemon(true);
        return thread;
    });
    private volatile DataSender mSender;
    private int mMaxWidth = MAX_WIDTH;
    private int mMaxHeight = MAX_HEIGHT;
    private ScheduledFuture<?> mTask;
    private volatile boolean mKeyFrame;

    ScreenEncoder(Display display) {
        mDisplay = display;
    }

    @Override
    public IDataController getDataController() {
        return this;
    }

    @Override
    public void setSender(DataSender sender) {
        mSender = sender;
    }

    @Override
    public void beginConfguration() {
    }

    @Override
    public void commitConfiguration() {
    }

    @Override
    public synchronized void setMaxOutputSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    public void setBitrate(int bitRate) {
    }

    @Override
    public void setFramerate(int frameRate) {
    }

    @Override
    public void feedbackRecevierBufferCount(int count) {
    }

    @Override
    public synchronized void start() {
        if (mTask != null) {
            mTask.cancel(false);
        }
        double scale = Math.min(1, Math.min((double) mMaxWidth / MAX_WIDTH, (double) mMaxHeight / MAX_HEIGHT));
        int width = Math.max(16, (int) (MAX_WIDTH * scale) / 16 * 16);
        int height = Math.max(16, (int) (MAX_HEIGHT * scale) / 16 * 16);
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setMotionSearchRange(0);
        Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
        ByteBuffer out = ByteBuffer.allocate(width * height * 3);
        long startMs = System.currentTimeMillis();
        int[] frame = {0};
        mKeyFrame = true;
        mTask = mEncoderThread.scheduleAtFixedRate(() -> {
            try {
                draw(picture, frame[0]++, (System.currentTimeMillis() - startMs) / 1000);
                out.clear();
                boolean key = mKeyFrame;
                mKeyFrame = false;
                ByteBuffer data = key ? encoder.encodeIDRFrame(picture, out) : encoder.encodeFrame(picture, out).getData();
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                DataSender sender = mSender;
                if (sender != null) {
                    sender.sendData(bytes, 0, bytes.length, System.nanoTime() / 1000);
                }
            } catch (RuntimeException e) {
                log("the display's picture: %s", e);
            }
        }, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
        log("-> the display's picture streams: H.264 %dx%d at %d fps", width, height, FRAME_RATE);
    }

    @Override
    public void requestKeyFrame() {
        mKeyFrame = true;
        log("<- key frame asked for -> next frame is one");
    }

    @Override
    public synchronized void teardown() {
        if (mTask != null) {
            mTask.cancel(false);
            mTask = null;
            log("the display's picture stops");
        }
    }

    /**
     * Colour bars, a white square moving across them and a grey bar along the foot growing with
     * the seconds; samples are jcodec's, 128 below the pixel value.
     */
    private static void draw(Picture picture, int frame, long seconds) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        byte[] y = picture.getPlaneData(0);
        byte[] u = picture.getPlaneData(1);
        byte[] v = picture.getPlaneData(2);
        int square = height / 4;
        int squareX = frame * 4 % (width - square);
        int squareY = (height - square) / 2;
        int clock = (int) (seconds % 60 * width / 60);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgb = BARS[col * BARS.length / width];
                if (row >= height - 8) {
                    rgb = col < clock ? 0x808080 : 0x202020;
                } else if (col >= squareX && col < squareX + square && row >= squareY && row < squareY + square) {
                    rgb = 0xffffff;
                }
                int r = rgb >> 16 & 0xff;
                int g = rgb >> 8 & 0xff;
                int b = rgb & 0xff;
                y[row * width + col] = (byte) ((299 * r + 587 * g + 114 * b) / 1000 - 128);
                if (row % 2 == 0 && col % 2 == 0) {
                    int c = row / 2 * (width / 2) + col / 2;
                    u[c] = (byte) ((-169 * r - 331 * g + 500 * b) / 1000);
                    v[c] = (byte) ((500 * r - 419 * g - 81 * b) / 1000);
                }
            }
        }
    }

    @Override
    public void onPlay(String sessionId) {
        log("picture to %s playing", mDisplay.phone(sessionId));
    }

    @Override
    public void onResume(String sessionId) {
        log("picture to %s resumed", mDisplay.phone(sessionId));
    }

    @Override
    public void onPause(String sessionId) {
        log("picture to %s paused", mDisplay.phone(sessionId));
    }

    @Override
    public void onTeardown(String sessionId) {
        log("<- %s: picture stopped", mDisplay.phone(sessionId));
    }

    @Override
    public void onError(String sessionId, int error) {
        log("picture to %s: error %d", mDisplay.phone(sessionId), error);
    }

    @Override
    public void onTcpInfoNotify(String sessionId, int rtt, int congestion, int protocolType, int wrongType) {
    }
}
