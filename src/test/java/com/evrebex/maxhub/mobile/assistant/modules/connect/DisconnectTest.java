/*
 * Connects twice through the air-code tab, then ends the session once from each side. The first
 * time the connect button on the Share tab ends it, and the display's session count drops to zero.
 * The second time the display's "close" command ends it, and the app shows the interception toast.
 * Both times tvConnectedDevice returns to the not-connected tip and the command service taken
 * right after connecting reports it is no longer connected.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity;
import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The Share tab's button ends the session on the display; the display ending it brings the app
 * back to the disconnected state with its toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DisconnectTest {
    private final Display display = new Display("--name", "Room 4");
    private AppHost host;

    @After
    public void tearDown() {
        display.stop();
    }

    @Test
    public void bothEndsEndTheSession() throws Exception {
        display.start();
        host = new AppHost();
        host.launch();
        // Past the experience-plan and permission screens, as FirstRunTest walks through them.
        host.tap("tvConfirm");
        host.tap("tvCancel");
        String notConnected = host.app.getString(R.string.home_connect_tv_tips);

        connect();
        // Taken after connecting, so the check below is made on the same service instance the
        // session used.
        Command.Service command = ClientManager.getInstance().getCommandService();
        // While connected, this button ends the session instead of opening the device list.
        host.tap("btnHomeConnectTv");
        assertTrue(host.pumpUntil(() -> display.getSessions().length == 0, Duration.ofSeconds(10)));
        assertTrue(host.pumpUntil(() -> notConnected.equals(host.text("tvConnectedDevice")), Duration.ofSeconds(2)));
        assertFalse(command.isConnected());

        connect();
        command = ClientManager.getInstance().getCommandService();
        // The display ends the session on its own side.
        display.command("close");
        assertTrue(host.pumpUntil(() -> notConnected.equals(host.text("tvConnectedDevice")), Duration.ofSeconds(10)));
        assertEquals(host.app.getString(R.string.device_connect_intercept), ShadowToast.getTextOfLatestToast());
        assertFalse(command.isConnected());
    }

    /**
     * Waits until the display has one session, HomeActivity is on top and tvConnectedDevice ends
     * with the display's name.
     */
    private void connect() {
        host.tap("btnHomeConnectTv");
        host.tap("tvAircodeConnect");
        ((TextView) host.find(host.screen(), "pinCodeView")).setText(display.getAirCode());
        host.tap("btnConnectDevice");
        assertTrue(host.pumpUntil(() -> display.getSessions().length == 1 && host.top() instanceof HomeActivity
                && host.text("tvConnectedDevice").endsWith("Room 4"), Duration.ofSeconds(20)));
    }
}
