/*
 * Ties a TextureView's surface lifecycle to opening a camera, and the accelerometer to refocusing
 * it, while subclasses do the camera work in onSurfaceAvailable, onOpenCamera and onCloseCamera.
 * When the surface becomes available, the subclass gets the surface size first. openCamera then
 * runs the subclass's open step and starts listening to the accelerometer, and closeCamera undoes
 * both. Encoder, color format and default resolution are only stored here for subclasses to read.
 */
package com.calbetro.cameralib.camera

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import android.view.TextureView

import com.calbetro.cameralib.codec.IEncoder

abstract class BaseCameraImpl(var activity: Activity, var textureView: TextureView) : ICamera,
    SensorEventListener, TextureView.SurfaceTextureListener {
    val TAG = "BaseCameraImpl"
    /**
     * Stays null until initEncoder is called; CameraImpl drops frames while it is null.
     */
    protected var encoder: IEncoder? = null
    protected var colorFormat = 0

    /**
     * These are the fallback capture size that subclasses request when opening;
     * setDefaultResolution replaces them.
     */
    protected var defaultCameraWidth = 1280
    protected var defaultCameraHeight = 720

    init {
        // Registering in the constructor means the view's surface callbacks, not the caller, first
        // start the camera once the surface exists.
        textureView.surfaceTextureListener = this
    }

    fun initColorFormat(finalColorFormat: Int) {
        colorFormat = finalColorFormat
    }

    fun initEncoder(encoder: IEncoder) {
        this.encoder = encoder
    }

    override fun setDefaultResolution(width: Int, height: Int) {
        defaultCameraWidth = width
        defaultCameraHeight = height
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        Log.d(TAG, "onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        Log.d(TAG, "onSurfaceTextureDestroyed")
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        Log.d(TAG, "onSurfaceTextureAvailable $width $height")
        // The subclass learns the surface size before openCamera runs its open step.
        onSurfaceAvailable(width, height)
        openCamera()
    }

    abstract fun onSurfaceAvailable(width: Int, height: Int)

    /**
     * 初始化相机
     */
    override fun openCamera() {
        // If the surface is not ready, nothing opens here; onSurfaceTextureAvailable calls
        // openCamera again once it is.
        if (textureView.isAvailable) {
            Log.d(TAG, "onSurfaceTextureAvailable openCamera")
            onOpenCamera()
            registerSensor()
        } else {
            Log.d(TAG, "onSurfaceTextureAvailable is not finish")
        }
    }

    abstract fun onOpenCamera()

    /**
     * 关闭相机
     */
    override fun closeCamera() {
        onCloseCamera()
        // Stopping accelerometer callbacks means no refocus is requested after the camera is
        // closed.
        unRegisterSensor()
    }

    abstract fun onCloseCamera()

    ///////////////////////////////////////////// sensor的目的是一旦有大幅度的移动，就触发一次对焦
    private var sensorManager: SensorManager? = null
    // The readings, copied: the system hands every reading in the same event object.
    private var lastSensorValues: FloatArray? = null

    private fun registerSensor() {
        Log.d(TAG, "registerSensor")
        sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // SENSOR_DELAY_UI is a slow standard rate, which limits how often onSensorChanged runs.
        sensorManager!!.registerListener(
            this,
            sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI
        )
    }

    private fun unRegisterSensor() {
        Log.d(TAG, "unRegisterSensor")
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) {
            return
        }
        // The first reading only sets the baseline, because a decision needs a previous value.
        if (lastSensorValues == null) {
            lastSensorValues = event.values.clone()
            return
        }
        val deltaX = Math.abs(lastSensorValues!![0] - event.values[0])
        val deltaY = Math.abs(lastSensorValues!![1] - event.values[1])
        val deltaZ = Math.abs(lastSensorValues!![2] - event.values[2])

        // A change above 0.6 on any one axis between consecutive readings triggers focus. For
        // example, X going from 0.1 to 0.8 gives 0.7 and refocuses, while 0.1 to 0.6 does not.
        if (deltaX > 0.6 || deltaY > 0.6 || deltaZ > 0.6) {
            Log.d(TAG, "startAutoFocus")
            startAutoFocus()
        }
        // The baseline follows every reading, so slow drift never adds up to a trigger.
        lastSensorValues = event.values.clone()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Log.d(TAG, "onAccuracyChanged")
    }
}
