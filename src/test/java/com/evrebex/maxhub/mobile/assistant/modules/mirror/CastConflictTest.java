/*
 * Starts a screen mirror and leaves it running from the home screen. The test then taps the camera
 * tile, checks the warning about the running mirror and confirms it. Confirming must stop the
 * mirror on the display, while the phone stays connected.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TextView;

import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The camera tile while the screen is mirrored asks to stop the running mirror first; confirming
 * stops it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CastConflictTest extends ConnectedCase {
    @Test
    public void confirmingStopsTheRunningCast() {
        host.tap("llHomeScreenMirror");
        // The display counts the phone as mirroring only once the stream is set up, hence the
        // wait.
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 1, Duration.ofSeconds(10)));
        // Going back to home leaves the mirror running, which is the state the conflict needs.
        host.top().onBackPressed();
        host.pump(Duration.ofMillis(500));
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);

        host.tap("llHomeCameraMirror");
        // The dialog is read without pumping, because it appears as soon as the tile is tapped.
        String message = ((TextView) host.find(host.screen(), "tvPopContent")).getText().toString();
        assertTrue(message, message.startsWith(host.app.getString(R.string.device_tip_intercept_mirroring)));
        // The camera screen is not opened while the warning is up.
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
        host.tap("tvPopConfirm");
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 0, Duration.ofSeconds(5)));
        // The connection survives the stop; only the mirror ends.
        assertEquals(ScreenShareStatus.CONNECTED, ScreenShare.getInstance().getStatus());
    }
}
