package com.calbetro.cameralib.camera.camera1;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

import java.io.IOException;
import java.util.List;

/**
 * Camera1 helper: opens the back or front camera with NV21 preview frames at the supported size
 * nearest the one asked for, and feeds one reusable frame buffer to the preview callback.
 */
@SuppressWarnings("deprecation")
public class CameraUtil {

    private static final String TAG = "CameraUtil";

    private Activity mActivity;
    private Camera mCamera;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestWidth;
    private int mRequestHeight;
    private int mCameraWidth;
    private int mCameraHeight;
    private byte[] mBuffer;
    private boolean mAutoFocus;

    public void initActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the camera of the current facing; one opened before is released first.
     */
    public void openCamera(int width, int height) {
        mRequestWidth = width;
        mRequestHeight = height;
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = findCameraId(mCameraFacing, info);
        if (cameraId < 0) {
            Log.e(TAG, "no camera facing " + mCameraFacing);
            return;
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " error", e);
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        mCameraWidth = width;
        mCameraHeight = height;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (distance(size, width, height) < distance(best, width, height)) {
                    best = size;
                }
            }
            mCameraWidth = best.width;
            mCameraHeight = best.height;
        }
        parameters.setPreviewSize(mCameraWidth, mCameraHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        mAutoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        if (mAutoFocus) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(displayOrientation(info));
        mBuffer = new byte[mCameraWidth * mCameraHeight * 3 / 2];
    }

    private static int distance(Camera.Size size, int width, int height) {
        return Math.abs(size.width - width) + Math.abs(size.height - height);
    }

    private static int findCameraId(int facing, Camera.CameraInfo info) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The preview turn that shows the camera's picture upright on the activity's display.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = mActivity == null ? 0
                : 90 * mActivity.getWindowManager().getDefaultDisplay().getRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is shown mirrored, so it turns the other way.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Starts the preview on textureView; each frame arrives in the buffer of getmBuffer(), which
     * the callback hands back with addCallbackBuffer.
     */
    public void handleCameraStartPreview(TextureView textureView, Camera.PreviewCallback previewCallback) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(textureView.getSurfaceTexture());
        } catch (IOException e) {
            Log.e(TAG, "set preview texture error", e);
            return;
        }
        mCamera.addCallbackBuffer(mBuffer);
        mCamera.setPreviewCallbackWithBuffer(previewCallback);
        mCamera.startPreview();
        startAutoFocus();
    }

    public void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Reopens with the other facing at the last size asked for; with one facing only, nothing
     * changes. The caller restarts the preview.
     */
    public void switchCamera() {
        int facing = isCameraFrontOrientation() ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (findCameraId(facing, new Camera.CameraInfo()) < 0) {
            return;
        }
        mCameraFacing = facing;
        openCamera(mRequestWidth, mRequestHeight);
    }

    public void startAutoFocus() {
        if (mCamera == null || !mAutoFocus) {
            return;
        }
        try {
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(null);
        } catch (RuntimeException e) {
            Log.e(TAG, "auto focus error: " + e);
        }
    }

    public boolean isCameraFrontOrientation() {
        return mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getmCameraWidth() {
        return mCameraWidth;
    }

    public int getmCameraHeight() {
        return mCameraHeight;
    }

    public byte[] getmBuffer() {
        return mBuffer;
    }
}
