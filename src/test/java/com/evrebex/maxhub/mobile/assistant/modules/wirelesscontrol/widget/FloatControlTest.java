package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.modules.home.control.VoiceMessageTest;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * With overlay permission the app shows its floating button; the button opens the control
 * screen, whose keys and touch pad reach the connected display.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FloatControlTest {
    private final PrintStream mStdout = System.out;
    private final Display mDisplay = new Display();
    private final ByteArrayOutputStream mHeard = new ByteArrayOutputStream(); // what the display prints it received

    @After
    public void tearDown() {
        mDisplay.stop();
        System.setOut(mStdout);
    }

    @Test
    public void floatingButtonOpensControl() throws Exception {
        AppHost host = openControl();
        host.tap("ivBottomHome");
        host.tap("tvModeTouch");
        host.press(host.find(host.screen(), "touchPathView"));
        host.pumpUntil(() -> mHeard.toString().contains("touch up"), Duration.ofSeconds(10));
        System.setOut(mStdout);
        assertTrue(mHeard.toString(), mHeard.toString().matches("(?s).*key HOME.*key touch mode.*touch down.*touch up.*"));
    }

    @Test
    public void cancelledGestureRecordsNothing() throws Exception {
        VoiceMessageTest.cancelEndsTheRecording(openControl());
    }

    /** The scale of the mouse mode marks the ticks under the finger from the press on, and keeps them while it moves within a tick. */
    @Test
    public void scaleMarksTheTicksTouched() throws Exception {
        AppHost host = openControl();
        host.tap("tvModeMouse");
        View scale = host.find(host.screen(), "bottomTouchScaleView");
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0)); // tick 3
        assertEquals(1, marked(scale));
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 125, 10, 0)); // tick 8: ticks 3 to 12
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 127, 10, 0));
        assertEquals(10, marked(scale));
    }

    /** The ticks that the scale draws marked (with the thick stroke). */
    private static int marked(View scale) {
        int[] thick = {0};
        scale.draw(new Canvas(Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                if (paint.getStrokeWidth() == 4) thick[0]++;
            }
        });
        return thick[0];
    }

    /** The app connected to the display, and its control screen opened from the floating button. */
    private AppHost openControl() throws Exception {
        System.setOut(new PrintStream(mHeard, true));
        mDisplay.start();
        ShadowSettings.setCanDrawOverlays(true);
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.launch();
        assertTrue(host.connectByAirCode(mDisplay.getAirCode()));
        assertTrue(host.pumpUntil(() -> host.overlay() != null, Duration.ofSeconds(5)));
        host.press(host.overlay());
        assertTrue(host.top() instanceof WirelessControlActivity);
        assertNull(host.overlay());
        return host;
    }
}
