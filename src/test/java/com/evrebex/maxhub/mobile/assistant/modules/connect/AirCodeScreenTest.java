package com.evrebex.maxhub.mobile.assistant.modules.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The code tab of the device list; six characters enable the connect button; a code of no
 * display is refused with the failure text, the display's own code connects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AirCodeScreenTest extends DeviceListCase {
    @Test
    public void connectsByTheDisplaysCodeAndRefusesAnother() {
        host.tap("tvAircodeConnect");
        TextView pin = (TextView) host.find(host.screen(), "pinCodeView");

        // Five characters, one short of a full code.
        pin.setText(display.getAirCode().substring(0, 5));
        assertFalse(host.find(host.screen(), "btnConnectDevice").isSelected());
        pin.setText(AirCodeManager.createPinCode("127.0.0.1", 1));
        host.tap("btnConnectDevice");
        String failed = host.app.getString(R.string.device_connect_fail);
        assertTrue(host.pumpUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
        // The refused code must not leave a session open on the display.
        assertEquals(0, display.getSessions().length);

        pin.setText(display.getAirCode());
        host.tap("btnConnectDevice");
        assertTrue(host.pumpUntil(() -> host.top() instanceof HomeActivity, Duration.ofSeconds(20)));
        assertEquals(host.app.getString(R.string.device_connect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, display.getSessions().length);
    }
}
