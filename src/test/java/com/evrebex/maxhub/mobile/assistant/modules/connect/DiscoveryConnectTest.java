package com.evrebex.maxhub.mobile.assistant.modules.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The Share tab's connect button opens the device list, which finds the display over mDNS on
 * the loopback; a tap on it reads its code from :7434/api/query and connects with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiscoveryConnectTest extends DeviceListCase {
    @Test
    public void findsTheDisplayAndConnectsToIt() {

        assertTrue(host.pumpUntil(() -> "Room 7".equals(host.text("tvDeviceName")), Duration.ofSeconds(20)));
        host.tap("tvDeviceName");

        assertTrue(host.pumpUntil(() -> display.getSessions().length == 1 && host.top() instanceof HomeActivity,
                Duration.ofSeconds(20)));
        assertTrue(host.pumpUntil(() -> (host.app.getString(R.string.home_connected_tv) + ": Room 7")
                .equals(host.text("tvConnectedDevice")), Duration.ofSeconds(2)));
        assertEquals("127.0.0.1", DeviceMessager.Companion.getRemoteIp());
    }

    /** With Wi-Fi off, connect waits 2 s for it to come on; the user who leaves meanwhile is not brought back. */
    @Test
    public void connectWithWifiOffThenLeaving() {
        host.top().onBackPressed();
        host.pump(Duration.ofMillis(300));
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        host.tap("btnHomeConnectTv");
        wifi.setWifiEnabled(true);
        host.top().onBackPressed();
        host.pump(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(host.top());
    }
}
