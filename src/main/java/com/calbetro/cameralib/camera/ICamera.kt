/*
 * Declares what a camera backend offers callers: a default resolution, open, close and switch
 * control, focusing, and queries for preview size, facing and available cameras.
 */
package com.calbetro.cameralib.camera

import android.hardware.camera2.CameraAccessException
import android.util.Size

interface ICamera {
    /**
     * 设置默认的宽高
     */
    fun setDefaultResolution(width: Int, height: Int)
    fun getPreviewSize(): Size
    fun openCamera()
    fun closeCamera()
    fun switchCamera()
    fun startAutoFocus()
    fun isFrontCamera(): Boolean
    @Throws(CameraAccessException::class)
    fun getAvaliableCameras(): List<CameraInfo>?
}
