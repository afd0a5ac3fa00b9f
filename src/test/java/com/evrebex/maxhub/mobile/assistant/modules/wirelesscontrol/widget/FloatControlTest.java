package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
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
 * J18: with overlay permission the app shows its floating button; the button opens the control
 * screen, whose keys and touch pad reach the connected display.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FloatControlTest {
    private final PrintStream mStdout = System.out;
    private final Display mDisplay = new Display();

    @After
    public void tearDown() {
        mDisplay.stop();
        System.setOut(mStdout);
    }

    @Test
    public void floatingButtonOpensControl() throws Exception {
        ByteArrayOutputStream heard = new ByteArrayOutputStream(); // what the display prints it received
        System.setOut(new PrintStream(heard, true));
        mDisplay.start();
        ShadowSettings.setCanDrawOverlays(true);
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.connectByAirCode(mDisplay.getAirCode()));
        assertTrue(host.pumpUntil(() -> host.overlay() != null, Duration.ofSeconds(5)));

        host.press(host.overlay());
        assertTrue(host.top() instanceof WirelessControlActivity);
        assertNull(host.overlay());
        host.tap("ivBottomHome");
        host.tap("tvModeTouch");
        host.press(host.find(host.screen(), "touchPathView"));
        host.pumpUntil(() -> heard.toString().contains("touch up"), Duration.ofSeconds(10));
        System.setOut(mStdout);
        assertTrue(heard.toString(), heard.toString().matches("(?s).*key HOME.*key touch mode.*touch down.*touch up.*"));
    }
}
