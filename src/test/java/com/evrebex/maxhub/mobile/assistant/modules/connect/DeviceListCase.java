package com.evrebex.maxhub.mobile.assistant.modules.connect;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;

import org.junit.After;
import org.junit.Before;

/** The display stand-in started and the device list opened from the Share tab, as the connect tests begin. */
public abstract class DeviceListCase {
    protected final Display display = new Display("--name", "Room 7");
    protected AppHost host;

    @Before
    public void openDeviceList() throws Exception {
        display.start();
        host = new AppHost();
        host.launch();
        host.tap("tvConfirm");
        host.tap("tvCancel");
        host.tap("btnHomeConnectTv");
    }

    @After
    public void tearDown() {
        display.stop();
    }
}
