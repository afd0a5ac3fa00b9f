package com.calbetro.cameralib.camera

/**
 * 前置摄像头、后置摄像头。。。
 */
data class CameraInfo(var id: String, var orientation: CameraOrientation)
