/*
 * Starts the app with no display running and moves RxJava's computation clock by hand. After 30
 * virtual seconds the device list shows btnResearch and the search-fail status. Tapping
 * btnResearch hides the button and shows the searching status again.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.mobile.assistant.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * With no display on the network the search times out after 30 s, the re-search button shows,
 * and tapping it searches again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchTimeoutTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void searchTimesOutAndSearchesAgain() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Installed before launch so the search timer runs on the test clock; tearDown's reset
        // puts the real schedulers back for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AppHost host = new AppHost();
        host.launch();
        host.tap("tvConfirm");
        host.tap("tvCancel");
        host.tap("btnHomeConnectTv");

        // Only virtual time moves; pumpUntil then lets the main looper handle the timeout.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        assertTrue(host.pumpUntil(() -> host.find(host.screen(), "btnResearch") != null, Duration.ofSeconds(2)));
        assertEquals(host.app.getString(R.string.device_search_fail), host.text("tvDeviceStatus"));

        host.tap("btnResearch");
        // A new search takes the button away again at once.
        assertNull(host.find(host.screen(), "btnResearch"));
        assertEquals(host.app.getString(R.string.device_search_ing), host.text("tvDeviceStatus"));
    }
}
