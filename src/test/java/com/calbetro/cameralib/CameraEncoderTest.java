package com.calbetro.cameralib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.TextureView;

import com.calbetro.yuvlib.YuvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
@SuppressWarnings("deprecation")
public class CameraEncoderTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<byte[]> encoded = new ArrayList<>();
    private CameraEncoder cameraEncoder;

    @Test
    public void cameraPreviewFrameIsTurnedAndEncoded() {
        Camera camera = openCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 7);
        }
        shadowOf(camera).invokePreviewCallback(frame);

        // No encoder on Robolectric lists a YUV layout, so the frame goes in as I420, portrait.
        byte[] i420 = new byte[frame.length];
        YuvUtil.nv21ToI420RotateAndMirror(frame, size.width, size.height, i420, 90, false);
        assertEquals(1, encoded.size());
        assertArrayEquals(i420, encoded.get(0));
        cameraEncoder.closeCamera();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void movingThePhoneRefocuses() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Camera camera = openCamera();
        camera.cancelAutoFocus();
        // the system hands every reading in the same event object
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        event.values[0] = 2;
        shadowOf(sensors).sendSensorEventToListeners(event);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        cameraEncoder.closeCamera();
    }

    /** The back camera opened on a TextureView, its frames encoded into encoded. */
    private Camera openCamera() {
        // A stand-in H.264 codec whose output is its input, so the test sees what the encoder got.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(2 << 20, 2 << 20,
                (in, out) -> out.put(in)));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        TextureView textureView = new TextureView(activity);
        textureView.setSurfaceTexture(new SurfaceTexture(0));

        cameraEncoder = new CameraEncoder(activity, textureView);
        cameraEncoder.createDefaultCameraEncoder((data, size, timeStamp) -> encoded.add(Arrays.copyOf(data, size)));
        cameraEncoder.openCamera();
        cameraEncoder.startEncoder();
        return ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(cameraEncoder, "baseCameraImpl"), "mCameraUtil"), "mCamera");
    }
}
