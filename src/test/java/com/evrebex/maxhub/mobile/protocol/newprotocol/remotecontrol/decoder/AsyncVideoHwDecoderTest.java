package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * J13: a frame of the display's picture goes through the phone's H.264 decoder onto the Surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncVideoHwDecoderTest {

    private volatile boolean mFrameOut;

    @Test
    public void frameIsDecoded() throws InterruptedException {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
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
        frame.setLength(8);
        // Frames come from the network thread; the codec answers on the main looper.
        new Thread(() -> decoder.addVideoFrame(frame)).start();
        for (int i = 0; i < 100 && !mFrameOut; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        decoder.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mFrameOut);
    }
}
