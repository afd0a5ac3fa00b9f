/*
 * Opens the camera of the chosen facing and shows its preview on the TextureView while an
 * ImageReader receives the same YUV frames. onOpenCamera creates a HandlerThread, the reader and
 * the open request; stateCallback.onOpened then calls startPreview, whose session callback starts
 * the repeating request and a first focus trigger. Each frame goes from toNv21 and copyPlane to a
 * turned frame for the encoder in onFrame. captureSession and requestBuilder are set only once a
 * session is configured, so startAutoFocus does nothing before that. onCloseCamera clears that
 * state, and onOpenCamera runs it first, so opening twice leaves a single camera and thread.
 */
package com.calbetro.cameralib.camera.camera2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView

import com.calbetro.cameralib.camera.BaseCameraImpl
import com.calbetro.cameralib.camera.CameraInfo
import com.calbetro.cameralib.camera.CameraOrientation
import com.calbetro.yuvlib.YuvUtil

/**
 * Camera2 source: the preview goes to the TextureView and every YUV frame of an ImageReader is
 * turned to portrait, mirrored for the front camera and passed to the encoder, as CameraImpl does
 * with camera1 frames. Camera callbacks and frames run on a thread of their own.
 */
@SuppressLint("MissingPermission")
class Camera2Impl(activity: Activity, textureView: TextureView) :
    BaseCameraImpl(activity, textureView) {
    private val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * The facing findCameraId looks for by default; only switchCamera changes it, and only to a
     * facing that exists.
     */
    private var orientation = CameraOrientation.BACK
    private var autoFocus = false
    /**
     * Set in onOpenCamera and cleared in onCloseCamera, so switchCamera treats a non-null thread
     * as "a camera is open".
     */
    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    private var imageReader: ImageReader? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var requestBuilder: CaptureRequest.Builder? = null

    /**
     * The YUV output size of the current camera nearest the default resolution; the default when
     * the camera lists none.
     */
    override fun getPreviewSize(): Size {
        val fallback = Size(defaultCameraWidth, defaultCameraHeight)
        // The fallback is also the answer when no camera of the current facing exists.
        val id = findCameraId() ?: return fallback
        val sizes = cameraManager.getCameraCharacteristics(id)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(ImageFormat.YUV_420_888)
        // Nearest means the smallest sum of width and height differences, with the first size in
        // the list winning a tie. For a default of 1280 x 720, 1920x1080 scores 1000, 1280x960
        // scores 240 and 960x720 scores 320, so 1280x960 is chosen.
        return sizes?.minByOrNull {
            Math.abs(it.width - defaultCameraWidth) + Math.abs(it.height - defaultCameraHeight)
        } ?: fallback
    }

    override fun onSurfaceAvailable(width: Int, height: Int) {
    }

    /**
     * 打开相机
     */
    override fun onOpenCamera() {
        // A camera still open (the surface came back while resumed) is closed first.
        onCloseCamera()
        val id = findCameraId()
        if (id == null) {
            Log.e(TAG, "no camera facing $orientation")
            return
        }
        // The comparison with true turns a missing mode list into false, so focus triggers are
        // then skipped.
        autoFocus = cameraManager.getCameraCharacteristics(id)
            .get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
            ?.contains(CameraMetadata.CONTROL_AF_MODE_AUTO) == true
        val size = getPreviewSize()
        val thread = HandlerThread("Camera2Impl").apply { start() }
        val handler = Handler(thread.looper)
        cameraThread = thread
        cameraHandler = handler
        // The reader holds 2 images, and its listener runs on the camera thread, the same thread
        // that gets the device callbacks.
        imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 2)
            .apply { setOnImageAvailableListener({ onFrame(it) }, handler) }
        // This matches the preview buffer to the stream size; without a surface texture,
        // startPreview targets the reader alone.
        textureView.surfaceTexture?.setDefaultBufferSize(size.width, size.height)
        try {
            // On failure the thread and reader stay in place until the next onCloseCamera.
            cameraManager.openCamera(id, stateCallback, handler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "openCamera $id", e)
        }
    }

    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            Log.d(TAG, "camera ${camera.id} opened")
            // Storing the device here lets onCloseCamera close it later.
            cameraDevice = camera
            startPreview(camera)
        }

        override fun onDisconnected(camera: CameraDevice) {
            Log.d(TAG, "camera ${camera.id} disconnected")
            camera.close()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            Log.e(TAG, "camera ${camera.id} error $error")
            camera.close()
        }
    }

    private fun startPreview(camera: CameraDevice) {
        // A null reader means the camera was closed while it was opening, so no session is made.
        val reader = imageReader ?: return
        val surfaces = ArrayList<Surface>()
        // The preview Surface is only added when the texture still exists.
        textureView.surfaceTexture?.let { surfaces.add(Surface(it)) }
        surfaces.add(reader.surface)
        try {
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            surfaces.forEach { builder.addTarget(it) }
            if (autoFocus) {
                // Focus moves only when asked: once at start and then when the device moves.
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO)
            }
            // The builder is kept so that startAutoFocus can send its trigger with the same
            // targets and focus mode.
            requestBuilder = builder
            camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    try {
                        session.setRepeatingRequest(builder.build(), null, cameraHandler)
                    } catch (e: CameraAccessException) {
                        Log.e(TAG, "setRepeatingRequest", e)
                    }
                    // This runs after captureSession is set, because startAutoFocus returns at
                    // once while the session is null.
                    startAutoFocus()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Log.e(TAG, "capture session configure failed")
                }
            }, cameraHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "startPreview", e)
        }
    }

    /**
     * nv21 旋转、镜像后按编码器的颜色格式送入编码器
     */
    private fun onFrame(reader: ImageReader) {
        // acquireLatestImage skips older queued images and may return null when none is ready.
        val image = reader.acquireLatestImage() ?: return
        val width = image.width
        val height = image.height
        // NV21 holds a full Y plane plus a quarter-size V,U pair plane: 1280x720 gives 921600 +
        // 460800 = 1382400 bytes.
        val nv21 = ByteArray(width * height * 3 / 2)
        try {
            toNv21(image, nv21)
        } finally {
            // The image is closed even if the copy throws, so one of the reader's 2 slots is
            // always freed.
            image.close()
        }
        // With no encoder set, frames are dropped after the copy.
        encoder?.apply {
            val front = isFrontCamera()
            // As in CameraImpl: portrait is 90 degrees for the back camera and 270, mirrored, for
            // the front one, so the encoder's size is the preview size turned.
            val encoderData = ByteArray(nv21.size)
            YuvUtil.nv21DataToEncoderData(nv21, width, height, encoderData, if (front) 270 else 90,
                front, colorFormat)
            addFrame(encoderData, encoderData.size)
        }
    }

    /**
     * Copies the YUV_420_888 planes, whatever their strides, into NV21 (Y, then V,U pairs).
     */
    private fun toNv21(image: Image, nv21: ByteArray) {
        val width = image.width
        val height = image.height
        val planes = image.planes
        // For a 4x2 image, Y fills bytes 0..7, V (planes[2]) goes to 8 and 10, and U (planes[1])
        // goes to 9 and 11, which gives NV21's V,U order.
        copyPlane(planes[0], width, height, nv21, 0, 1)
        copyPlane(planes[2], width / 2, height / 2, nv21, width * height, 2)
        copyPlane(planes[1], width / 2, height / 2, nv21, width * height + 1, 2)
    }

    private fun copyPlane(plane: Image.Plane, width: Int, height: Int, out: ByteArray, offset: Int, step: Int) {
        val buffer = plane.buffer
        var i = offset
        for (y in 0 until height) {
            for (x in 0 until width) {
                // An absolute get leaves the buffer position alone, and rowStride skips any
                // padding at the end of each row.
                out[i] = buffer.get(y * plane.rowStride + x * plane.pixelStride)
                i += step
            }
        }
    }

    /**
     * 关闭相机
     */
    override fun onCloseCamera() {
        // The session is closed before its device, and requestBuilder is cleared too, so
        // startAutoFocus stops right away.
        captureSession?.close()
        captureSession = null
        requestBuilder = null
        cameraDevice?.close()
        cameraDevice = null
        // The reader is closed on the camera thread, after any frame in hand there.
        val reader = imageReader
        imageReader = null
        // Posting the close queues it behind any frame work already waiting, and quitSafely still
        // runs those due messages before the looper stops.
        cameraHandler?.post { reader?.close() }
        cameraThread?.quitSafely()
        cameraThread = null
        cameraHandler = null
        Log.d(TAG, "closeCamera")
    }

    /**
     * 切换相机: the other facing, reopened when a camera is open; with one facing only, nothing
     * changes.
     */
    override fun switchCamera() {
        val other = if (isFrontCamera()) CameraOrientation.BACK else CameraOrientation.FRONT
        if (findCameraId(other) == null) {
            return
        }
        orientation = other
        // onOpenCamera closes the old camera itself; with no camera open, only the facing changes
        // for the next open.
        if (cameraThread != null) {
            onOpenCamera()
        }
        Log.d(TAG, "switchCamera")
    }

    /**
     * 对焦
     */
    override fun startAutoFocus() {
        val session = captureSession ?: return
        val builder = requestBuilder ?: return
        if (!autoFocus) {
            return
        }
        try {
            // START goes out in a single capture. The builder is then set back to IDLE, so a later
            // build from it carries no trigger.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
            session.capture(builder.build(), null, cameraHandler)
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "startAutoFocus", e)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "startAutoFocus", e)
        }
    }

    override fun isFrontCamera(): Boolean {
        return orientation == CameraOrientation.FRONT
    }

    override fun getAvaliableCameras(): List<CameraInfo>? {
        // A camera whose facing is not given falls into the else branch and counts as BACK.
        return cameraManager.cameraIdList.map {
            val facing = cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING)
            CameraInfo(it, when (facing) {
                CameraMetadata.LENS_FACING_FRONT -> CameraOrientation.FRONT
                CameraMetadata.LENS_FACING_EXTERNAL -> CameraOrientation.EXTERNAL
                else -> CameraOrientation.BACK
            })
        }
    }

    /**
     * Returns the first id, in cameraIdList order, of the wanted facing, or null when there is
     * none.
     */
    private fun findCameraId(wanted: CameraOrientation = orientation): String? {
        return getAvaliableCameras()?.firstOrNull { it.orientation == wanted }?.id
    }
}
