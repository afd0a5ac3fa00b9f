package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.ui.AppManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * J14: the App tab lists the display's apps (:7433/app/list), opens one, and the manage screen
 * uninstalls one; the display stand-in runs in-process and its output is read.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeAppTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;
    private Display display;

    @Before
    public void setUp() throws Exception {
        console = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
        display = new Display();
        display.start();
    }

    @After
    public void tearDown() {
        display.stop();
        System.setOut(console);
    }

    @Test
    public void listsOpensAndUninstallsTheDisplaysApps() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.tap("tvConfirm"); // experience plan
        host.tap("tvCancel"); // permission list
        host.tap("btnHomeConnectTv");
        host.tap("tvAircodeConnect");
        ((TextView) host.find(host.screen(), "pinCodeView")).setText(display.getAirCode());
        host.tap("btnConnectDevice");
        host.pump(Duration.ofSeconds(3));
        host.tap("tvHomeApp");
        host.pump(Duration.ofSeconds(2));
        if (host.find(host.screen(), "rcPermissions") != null) host.tap("tvCancel"); // the Control tab's microphone request
        assertTrue(host.dump(), host.dump().contains("\"Notes\""));

        host.tap("ivAppIcon@2");
        host.pump(Duration.ofSeconds(1));
        assertTrue(out.toString().contains("open com.example.notes -> 200 opened"));

        host.tap("ivAppClassify");
        host.pump(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof AppManagerActivity);
        host.tap("ivAppUninstall@2");
        host.pump(Duration.ofSeconds(1));
        assertTrue(out.toString().contains("uninstall com.example.notes -> 200 uninstalled"));
        assertFalse(host.dump(), host.dump().contains("\"Notes\""));
        assertTrue(host.dump().contains("\"Video meeting\""));
    }
}
