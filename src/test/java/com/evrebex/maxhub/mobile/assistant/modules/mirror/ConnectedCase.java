package com.evrebex.maxhub.mobile.assistant.modules.mirror;

import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;

import org.junit.After;
import org.junit.Before;

/** The app started and connected by air code to the display stand-in, as each mirror job begins. */
public abstract class ConnectedCase {
    protected Display display;
    protected AppHost host;

    @Before
    public void setUp() throws Exception {
        display = new Display();
        display.start();
        host = new AppHost();
        host.launch();
        assertTrue(host.connectByAirCode(display.getAirCode()));
    }

    @After
    public void tearDown() {
        display.stop();
    }
}
