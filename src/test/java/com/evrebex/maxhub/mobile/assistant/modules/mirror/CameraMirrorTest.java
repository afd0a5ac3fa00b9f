package com.evrebex.maxhub.mobile.assistant.modules.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.camera2.CameraDevice;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Share tab → camera mirror (Camera2 on this API level) against the display stand-in: the phone's
 * back camera opens and the display takes the mirror; switch to the front camera; close (the closed screen no longer
 * listens to the mirror).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraMirrorTest extends ConnectedCase {
    @Test
    public void mirrorsTheCamera() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.tap("llHomeCameraMirror");
        assertEquals("CameraMirrorActivity", host.top().getClass().getSimpleName());
        assertTrue(host.pumpUntil(() -> "0".equals(openCamera()), Duration.ofSeconds(5)));
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 1, Duration.ofSeconds(10)));
        assertEquals(ScreenShareStatus.CAMERA_MIRRORING, ScreenShare.getInstance().getStatus());

        host.tap("ivCameraMirrorSwitch");
        assertTrue(host.pumpUntil(() -> "1".equals(openCamera()), Duration.ofSeconds(5)));

        Activity camera = host.top();
        host.tap("ivCameraMirrorClose");
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 0, Duration.ofSeconds(5)));
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
        assertEquals(null, openCamera());
        assertEquals(ScreenShareStatus.CONNECTED, ScreenShare.getInstance().getStatus());
        assertFalse(ScreenMirrorTest.listeners(ScreenShare.getInstance().getCameraMirrorManager()).contains(camera));
    }

    /** The id of the camera the app holds open, or null. */
    private static String openCamera() {
        Object encoder = ReflectionHelpers.getField(ScreenShare.getInstance().getCameraMirrorManager(), "mCameraEncoder");
        CameraDevice device = ReflectionHelpers.getField(ReflectionHelpers.getField(encoder, "baseCameraImpl"), "cameraDevice");
        return device == null ? null : device.getId();
    }
}
