/*
 * Pairs a camera implementation with an encoder and forwards calls to them.
 * createDefaultCameraEncoder or initCameraEncoder must run first; before that the other methods do
 * nothing, except startEncoder, which throws. closeCamera releases the encoder before closing the
 * camera.
 */
package com.calbetro.cameralib

import android.app.Activity
import android.view.TextureView

import com.calbetro.cameralib.camera.BaseCameraImpl
import com.calbetro.cameralib.camera.camera1.CameraImpl
import com.calbetro.cameralib.codec.IEncodeListener
import com.calbetro.cameralib.codec.IEncoder
import com.calbetro.cameralib.codec.hard.HardEncoder

class CameraEncoder(var activity: Activity, var textureView: TextureView) {

    private var baseCameraImpl: BaseCameraImpl? = null
    private var iEncoder: IEncoder? = null


    fun createDefaultCameraEncoder(encodeListener: IEncodeListener) {
        // The encoder is built and given 1280x720 before the camera, because the camera then
        // receives this encoder and the color format it reports.
        iEncoder = HardEncoder(encodeListener)
        iEncoder?.initEncoder(1280, 720)
        baseCameraImpl = CameraImpl(activity, textureView)
        baseCameraImpl?.setDefaultResolution(1280, 720)
        baseCameraImpl?.initEncoder(iEncoder!!)
        baseCameraImpl?.initColorFormat(iEncoder!!.getEncoderSupportColorFormat())

    }

    /**
     * Stores both as given; no resolution or color format is set here.
     */
    fun initCameraEncoder(cameraImpl: BaseCameraImpl, encoder: IEncoder) {
        this.baseCameraImpl = cameraImpl
        this.iEncoder = encoder
    }

    fun openCamera() {
        baseCameraImpl?.openCamera()
    }


    fun closeCamera() {
        stopEncoder()
        baseCameraImpl?.closeCamera()
    }

    fun switchCamera() {
        baseCameraImpl?.switchCamera()
    }


    fun startEncoder() {

        if (baseCameraImpl == null) {
            throw RuntimeException("camera not init ")
        }

        iEncoder?.let {
            // A 1280x720 preview reaches the encoder as initEncoder(720, 1280).
            val previewSize = baseCameraImpl!!.getPreviewSize()
            // 预览的宽高互换后传给编码器
            it.initEncoder(previewSize.height, previewSize.width)
            it.startEncoder()
        }


    }

    fun stopEncoder() {
        iEncoder?.releaseEncoder()
    }

    fun requestKeyFrame() {
        iEncoder?.requestKeyFrame()
    }
}
