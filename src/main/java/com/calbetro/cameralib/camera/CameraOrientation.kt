package com.calbetro.cameralib.camera

/**
 * Which way a camera faces, as CameraCharacteristics.LENS_FACING tells it.
 */
enum class CameraOrientation {
    FRONT, BACK, EXTERNAL
}
