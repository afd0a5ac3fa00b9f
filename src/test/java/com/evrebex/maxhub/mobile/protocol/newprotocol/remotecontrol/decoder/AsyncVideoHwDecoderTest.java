/*
 * Runs AsyncVideoHwDecoder in Robolectric against a shadowed MediaCodec whose "video/avc" decoder
 * copies each input buffer to its output. Both tests go through decodeFrames. It feeds frames from
 * a thread of its own and drains the main looper until onFirstFrameCome sets mFrameOut.
 * CountedCodec counts native_release calls across every codec, so the second test can check how
 * many codecs were released.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A frame of the display's picture goes through the phone's H.264 decoder onto the Surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AsyncVideoHwDecoderTest.CountedCodec.class)
public class AsyncVideoHwDecoderTest {

    /**
     * Volatile because the polling loop in decodeFrames reads it while the decoder's
     * onFirstFrameCome override writes it.
     */
    private volatile boolean mFrameOut;

    /** The host's codec, counting the codecs released. */
    @Implements(MediaCodec.class)
    public static class CountedCodec extends ShadowMediaCodec {
        /**
         * Static so one count spans every codec instance;
         * codecFailingOnAFrameIsReleasedWhenRebuilt resets it to 0 before counting, while
         * frameIsDecoded leaves it as it is.
         */
        static final AtomicInteger sReleased = new AtomicInteger();

        @Implementation
        protected void native_release() {
            sReleased.incrementAndGet();
        }
    }

    @Test
    public void frameIsDecoded() throws InterruptedException {
        // Input and output buffers of 1 << 20 = 1048576 bytes each; the lambda copies the input,
        // so the 8-byte frame comes out unchanged.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        decodeFrames(1);
        assertTrue(mFrameOut);
    }

    @Test
    public void codecFailingOnAFrameIsReleasedWhenRebuilt() throws InterruptedException {
        AtomicBoolean failed = new AtomicBoolean();
        // compareAndSet lets only the first call throw; with two frames fed, the first fails and
        // the second reaches the output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            if (failed.compareAndSet(false, true)) {
                throw new IllegalStateException("codec error");
            }
            out.put(in);
        }));
        CountedCodec.sReleased.set(0);
        decodeFrames(2);
        assertTrue(mFrameOut);
        // the codec the frame failed in, then the one built after it
        assertEquals(2, CountedCodec.sReleased.get());
    }

    /** Feeds the frames from another thread, as the network does, until one comes out; then releases. */
    private void decodeFrames(int frames) throws InterruptedException {
        AsyncVideoHwDecoder decoder = new AsyncVideoHwDecoder() {
            @Override
            protected void onFirstFrameCome() {
                mFrameOut = true;
            }
        };
        decoder.initWithSurface(new Surface(new SurfaceTexture(0)));
        decoder.start(null);
        shadowOf(Looper.getMainLooper()).idle();
        VideoFrame frame = new VideoFrame();
        frame.setData(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1f}));
        // The length matches the 8 bytes wrapped above; the same VideoFrame object is fed every
        // time.
        frame.setLength(8);
        // Frames come from the network thread; the codec answers on the main looper.
        new Thread(() -> {
            for (int i = 0; i < frames; i++) {
                decoder.addVideoFrame(frame);
            }
        }).start();
        // A 10 s limit; the loop ends quietly either way, and the caller's assertTrue(mFrameOut)
        // reports a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!mFrameOut && System.currentTimeMillis() < end) {
            // Each pass drains the looper, then sleeps 20 ms so the feeding thread can go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        decoder.release();
        // Drained after release so that the count the caller asserts includes what release leaves
        // queued on the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
