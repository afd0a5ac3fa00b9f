package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.gl.EglCore;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.gl.TextureRender;

public class GlVideoRender implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "GlVideoRender";
    /**
     * Nanoseconds per second.
     */
    private static final long TIME_BASE = 1000_000_000;
    private SurfaceTexture mSurfaceTexture;
    private Surface mDecodeSurface;
    private EglCore mEglCore;
    private TextureRender mTextureRender;
    /**
     * Passed to computePresentationTimeNsec, which does not read it.
     */
    private int mRenderCount = 1;
    private int mWidth;
    private int mHeight;
    private OnFrameCallback mCallback;
    private int mFps;
    /**
     * Stays 0 until setFps runs, so until then every start call renders.
     */
    private volatile int mVideoInterval;
    private boolean mFrameAvailable = true;
    private long mRenderTime = 0;
    private long mPts = 0;

    GlVideoRender(int width, int height) {
        RLog.d(TAG, "GlVideoRender  mWidth " + width + "  mHeight " + height);
        mWidth = width;
        mHeight = height;
    }

    public void init(Surface surface) {
        mEglCore = new EglCore(surface, mWidth, mHeight);
        setup();
    }

    public interface OnFrameCallback {
        void onUpdate();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mFrameAvailable = true;
    }

    public void start() {
        mEglCore.makeCurrent(1);
        awaitNewImage();
        long nowMs = System.nanoTime() / 1000 / 1000;
        // Example: at 10 fps the interval is 100 ms, so a frame is drawn only once 100 ms have
        // passed since the last draw.
        if (nowMs - mRenderTime >= mVideoInterval) {
            mTextureRender.drawFrame();
            mEglCore.setPresentationTime(computePresentationTimeNsec(mRenderCount++));
            mEglCore.swapBuffers();
            mRenderTime = nowMs;
            // Drains the encoder once, on the same thread, right after the new frame reaches the
            // encoder surface.
            mCallback.onUpdate();

            try {
                // 渲染后休眠半个帧间隔
                Thread.sleep(mVideoInterval / 2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Not yet time for a frame: the wait drains the encoder's further output (its config
            // and format change besides the frames), so frames do not fall behind; its dequeue
            // waits briefly, then the loop retries.
            mCallback.onUpdate();
        }
    }

    public void release() {
        mSurfaceTexture.release();
        mRenderTime = 0;
        mEglCore.release();
    }

    void setCallBack(OnFrameCallback callBack) {
        mCallback = callBack;
    }

    void setFps(int fps) {
        mFps = fps;
        // fps must be non-zero. Integer division: 30 gives 33 ms, 6 gives 166 ms, 3 gives 333 ms.
        mVideoInterval = 1000 / fps;
        RLog.d(TAG, "setFps  mFps " + mFps + "  mVideoInterval " + mVideoInterval);
    }

    Surface getDecodeSurface() {
        return mDecodeSurface;
    }

    /**
     * Latches the next buffer into the texture if the onFrameAvailable callback
     * has signaled that new data is available.
     */
    private void awaitNewImage() {
        if (mFrameAvailable) {
            mFrameAvailable = false;
            // Latches only when a new frame arrived since the last latch; otherwise the previous
            // texture is drawn again.
            mSurfaceTexture.updateTexImage();
        }
    }

    /**
     * 根据帧率计算时间戳:
     * 1 / 15 帧率表示，1秒钟出现15帧图。通俗的理解2帧之间时间间隔 1/15 秒钟
     * 需要变换时间戳
     */
    private long computePresentationTimeNsec(int frameIndex) {
        // 此处只需要计算2帧之间的时间间隔就行了。
        return mPts += TIME_BASE / mFps;
    }

    /**
     * Creates GL objects and sets up the SurfaceTexture and Surface that receive the virtual display output.
     */
    private void setup() {
        mTextureRender = new TextureRender();
        // Needs the EGL context created in init, because the texture is allocated in it.
        mTextureRender.surfaceCreated();

        RLog.d(TAG, "textureID=" + mTextureRender.getTextureId());

        mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
        // Matches the virtual display size, so producer buffers arrive at encoder resolution.
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        mSurfaceTexture.setOnFrameAvailableListener(this);

        mDecodeSurface = new Surface(mSurfaceTexture);
    }
}
