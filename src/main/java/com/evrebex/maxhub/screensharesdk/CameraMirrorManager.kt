/*
 * Mirrors the device camera to a remote screen: camera frames are encoded and each encoded packet
 * is passed to the client's mirror data sender. initCamera must run before openCamera or
 * startCameraMirror, because every camera action goes through the encoder it creates and is
 * skipped while that encoder is null. The MirrorManager base class drives the session. When it
 * reports success, the shared ScreenShare status becomes CAMERA_MIRRORING and encoding starts.
 * Stopping, a server-side exit and destroy all stop the encoder, and destroy also closes the
 * camera.
 */
package com.evrebex.maxhub.screensharesdk

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.TextureView
import com.evrebex.maxhub.mobile.protocol.ClientManager
import com.calbetro.cameralib.CameraEncoder
import com.calbetro.cameralib.camera.camera2.Camera2Impl
import com.calbetro.cameralib.codec.IEncodeListener
import com.calbetro.cameralib.codec.hard.HardEncoder

class CameraMirrorManager : MirrorManager() {

    private var mCameraEncoder: CameraEncoder? = null

    override fun isMirroring() : Boolean
        = isCameraMirroring

    /**
     * Read from the shared ScreenShare status instead of kept locally, so it is true only while
     * that status is CAMERA_MIRRORING, which onMirrorSuccess sets.
     */
    val isCameraMirroring : Boolean
        get() {
            return ScreenShare.getInstance().status == ScreenShareStatus.CAMERA_MIRRORING
        }

    /**
     * The camera and encoder are shut down before the base class tears down the mirror session.
     */
    fun destroyCameraMirror() {
        closeCamera()
        super.destroyMirror()
    }

    override fun onResolutionChange(width: Int, height: Int) {
        Log.d(TAG, "onResolutionChange " + width + "  " + height)
    }

    override fun onBufferCountFeedback(bufferCount: Int) {
        Log.d(TAG, "onBufferCountFeedback")
    }

    /**
     * The encoder is started only here, not in initCamera or openCamera, so packets are produced
     * only after the mirror connection succeeds.
     */
    override fun onMirrorSuccess() {
        ScreenShare.getInstance().status = ScreenShareStatus.CAMERA_MIRRORING
        super.onMirrorSuccess()
        mCameraEncoder?.startEncoder()
        Log.d(TAG, "onMirrorSuccess ")
    }

    fun startCameraMirror() {
        init()
        super.startMirror()
    }

    override fun stopMirror() {
        super.stopMirror()
        Log.d(TAG, "stopMirror ")
        mCameraEncoder?.stopEncoder()
    }

    /**
     * From API 25 (N_MR1) on, this builds a Camera2 capture path that feeds a hardware encoder set
     * to 1280x720. Older versions let CameraEncoder create its default encoder. Both paths stamp
     * each packet with System.nanoTime()/1000, the current monotonic time in microseconds; for
     * example, 5,000,000,000 ns becomes 5,000,000.
     */
    fun initCamera(cameraMirrorActivity: Activity, textureView: TextureView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val hardEncoder = HardEncoder(object : IEncodeListener {
                override fun onEncodeData(data: ByteArray, size: Int, timeStamp: Int) {
                    ClientManager.getInstance().mirrorDataSender.sendPackage(data, size,
                            System.nanoTime() / 1000)
                }
            })
            hardEncoder.initEncoder(DEFAULT_CAMERA_RECORD_WIDTH,
                    DEFAULT_CAMERA_RECORD_HEIGHT)

            val camera2Impl = Camera2Impl(cameraMirrorActivity, textureView)
            camera2Impl.setDefaultResolution(DEFAULT_CAMERA_RECORD_WIDTH,
                    DEFAULT_CAMERA_RECORD_HEIGHT)
            camera2Impl.initEncoder(hardEncoder)
            // The camera output has to use a color format the hardware encoder accepts, so the
            // format is read from the encoder after initEncoder has configured it.
            camera2Impl.initColorFormat(hardEncoder.encoderSupportColorFormat)
            mCameraEncoder = CameraEncoder(cameraMirrorActivity, textureView)
            mCameraEncoder?.initCameraEncoder(camera2Impl, hardEncoder)

        } else {

            mCameraEncoder = CameraEncoder(cameraMirrorActivity, textureView)
            mCameraEncoder?.createDefaultCameraEncoder(object : IEncodeListener {
                override fun onEncodeData(data: ByteArray, size: Int, timeStamp: Int) {
                    ClientManager.getInstance().mirrorDataSender.sendPackage(data, size,
                            System.nanoTime() / 1000)
                }
            })

        }
    }

    fun openCamera() {
        Log.d(TAG, "openCamera ")
        mCameraEncoder?.openCamera()
    }

    fun switchCamera() {
        mCameraEncoder?.switchCamera()
        Log.d(TAG, "switchCamera ")
    }

    fun closeCamera() {
        mCameraEncoder?.stopEncoder()
        mCameraEncoder?.closeCamera()
        Log.d(TAG, "closeCamera ")
    }

    override fun onMirrorExitByServer() {
        super.onMirrorExitByServer()
        mCameraEncoder?.stopEncoder()
        Log.d(TAG, "onMirrorExitByServer ")
    }


    companion object {

        private val TAG = CameraMirrorManager::class.java.simpleName

        /**
         * Only the API 25+ branch of initCamera uses these sizes; the older branch does not pass
         * them.
         */
        private const val DEFAULT_CAMERA_RECORD_WIDTH = 1280
        private const val DEFAULT_CAMERA_RECORD_HEIGHT = 720
    }


}
