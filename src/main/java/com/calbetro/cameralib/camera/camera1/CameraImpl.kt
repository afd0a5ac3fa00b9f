/*
 * Drives the android.hardware.Camera API through mCameraUtil and feeds each preview frame to the
 * encoder. Opening passes the activity and default resolution to mCameraUtil and starts preview on
 * the TextureView with PreviewCallback. Each frame then goes through encodeFrame, which rotates it
 * by 90 for the back camera or 270 for the front one and passes the front-facing flag as the
 * mirror flag. It then converts the frame to the encoder's layout and hands it over. Afterwards
 * the callback queues a buffer back to the camera.
 */
package com.calbetro.cameralib.camera.camera1

import android.app.Activity
import android.hardware.Camera
import android.util.Log
import android.util.Size
import android.view.TextureView

import com.calbetro.cameralib.camera.BaseCameraImpl
import com.calbetro.cameralib.camera.CameraInfo
import com.calbetro.cameralib.codec.IEncoder
import com.calbetro.cameralib.codec.hard.HardEncoderHelper
import com.calbetro.yuvlib.YuvJavaUtil
import com.calbetro.yuvlib.YuvUtil

class CameraImpl(activity: Activity, textureView: TextureView) :
    BaseCameraImpl(activity, textureView) {
    private var mCameraUtil = CameraUtil()
    private val previewCallback = PreviewCallback()

    override fun getPreviewSize(): Size {
        // The width and height come from mCameraUtil and are the camera frame size before the
        // rotation that encoded frames get.
        return Size(mCameraUtil.getmCameraWidth(), mCameraUtil.getmCameraHeight())
    }

    override fun onSurfaceAvailable(width: Int, height: Int) {

    }

    /**
     * 打开相机
     */
    override fun onOpenCamera() {
        Log.d(TAG, "openCamera")
        mCameraUtil.initActivity(activity)
        // The default size is read only here, so setDefaultResolution affects only the next open.
        mCameraUtil.openCamera(defaultCameraWidth, defaultCameraHeight)
        mCameraUtil.handleCameraStartPreview(textureView, previewCallback)
    }

    /**
     * 关闭相机
     */
    override fun onCloseCamera() {
        mCameraUtil.releaseCamera()
        Log.d(TAG, "closeCamera")
    }

    /**
     * 切换相机
     */
    override fun switchCamera() {
        mCameraUtil.switchCamera()
        // Preview restarts with the same callback after the switch, so frames from the new camera
        // keep reaching the encoder.
        mCameraUtil.handleCameraStartPreview(textureView, previewCallback)
        Log.d(TAG, "switchCamera")
    }

    private fun encodeFrameInOneStep(data: ByteArray, cameraWidth: Int, cameraHeight: Int, degree: Int, colorFormat: Int) {
        encoder?.apply{
            val i420Data = ByteArray(cameraWidth * cameraHeight * 3 / 2)
            YuvUtil.nv21DataToEncoderData(
                data,
                cameraWidth,
                cameraHeight,
                i420Data,
                degree,
                mCameraUtil.isCameraFrontOrientation(),
                colorFormat
            )
            this@CameraImpl.encoder?.addFrame(i420Data, i420Data.size)
        }
    }


    /**
     * nv21 旋转、镜像为 i420
     * 编码器需要 nv12 时再转为 nv12，否则直接发送 i420
     */
    private fun encodeFrame(data: ByteArray, cameraWidth: Int, cameraHeight: Int, degree: Int, colorFormat: Int) {

        // With no encoder set, the frame is dropped before any conversion work.
        encoder?.apply {
            // I420 holds a full-size Y plane and two quarter-size chroma planes, so 1280x720 needs
            // 1280*720*3/2 = 1,382,400 bytes.
            val i420Data = ByteArray(cameraWidth * cameraHeight * 3 / 2)
            YuvUtil.nv21ToI420RotateAndMirror(
                data,
                cameraWidth,
                cameraHeight,
                i420Data,
                degree,
                mCameraUtil.isCameraFrontOrientation()
            )
            // The encoder's color format decides the layout: an NV12 format gets the frame with
            // interleaved chroma, and any other format gets the planar I420 bytes unchanged.
            if (HardEncoderHelper.isNv12ColorFormat(colorFormat)) {
                val nv12 = YuvJavaUtil.yuv420Toyuv420sp(i420Data, cameraHeight, cameraWidth)
                this.addFrame(nv12, nv12.size)
            } else {
                // 其他格式直接使用 i420
                this.addFrame(i420Data, i420Data.size)
            }
        }
    }

    /**
     * 对焦
     */
    override fun startAutoFocus() {
        mCameraUtil.startAutoFocus()
        Log.d(TAG, "startAutoFocus")
    }

    override fun isFrontCamera(): Boolean {
        return mCameraUtil.isCameraFrontOrientation()
    }

    override fun getAvaliableCameras(): List<CameraInfo>? {
        return null
    }

    private inner class PreviewCallback : Camera.PreviewCallback {
        /**
         *  关键的几个参数 宽高、旋转度数、颜色空间
         */
        override fun onPreviewFrame(data: ByteArray, camera: Camera) {
            val cameraWidth: Int = mCameraUtil.getmCameraWidth()
            val cameraHeight: Int = mCameraUtil.getmCameraHeight()
            // Rotation depends only on which camera faces where, not on how the device is
            // currently held.
            val orientation =
                if (mCameraUtil.isCameraFrontOrientation()) 270 else 90


            // The timing covers conversion plus the encoder's addFrame call for this frame.
            val beginTime = System.currentTimeMillis()
            encodeFrame(data, cameraWidth, cameraHeight, orientation, colorFormat)
            Log.d(
                "onPreviewFrame",
                "cameraWidth $cameraWidth cameraHeight $cameraHeight colorFormat $colorFormat"
            )
            Log.d("onPreviewFrame", "convert data cost ${System.currentTimeMillis() - beginTime}")
            // 回收 data 数据
            camera.addCallbackBuffer(mCameraUtil.getmBuffer())
        }
    }

}
