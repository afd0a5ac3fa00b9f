/*
 * Drives the App tab of a phone that ConnectedCase has already joined to the display. The test
 * waits until the display's app list shows Notes, opens that app, and then uninstalls it from the
 * manage screen. It finally checks that the list drops Notes and keeps the other apps. Each step
 * on the display side is confirmed by expect(), which reads the display's printed lines in order.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket;

import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.ui.AppManagerActivity;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.ConnectedCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The App tab lists the display's apps (:7433/app/list), opens one, and the manage screen
 * uninstalls one; the display stand-in runs in-process and its output is read.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeAppTest extends ConnectedCase {
    @Test
    public void listsOpensAndUninstallsTheDisplaysApps() throws Exception {
        // A supplier re-reads the whole screen dump on every poll; the quotes around Notes keep a
        // longer label that merely contains the word from matching.
        BooleanSupplier notes = () -> host.dump().contains("\"Notes\"");
        host.tap("tvHomeApp");
        // The first visit may raise a permission list before the apps load, so the wait ends on
        // either screen; without this the test would time out behind the dialog.
        assertTrue(host.dump(), host.pumpUntil(() -> notes.getAsBoolean()
                || host.find(host.screen(), "rcPermissions") != null, Duration.ofSeconds(20)));
        if (host.find(host.screen(), "rcPermissions") != null) host.tap("tvCancel"); // the Control tab's microphone request
        assertTrue(host.dump(), host.pumpUntil(notes, Duration.ofSeconds(20)));

        host.tap("ivAppIcon@2");
        expect("open com.example.notes -> 200 opened");

        // The manage screen opens asynchronously, so the test waits for it and for its own copy of
        // the list before tapping uninstall.
        host.tap("ivAppClassify");
        assertTrue(host.pumpUntil(() -> host.top() instanceof AppManagerActivity, Duration.ofSeconds(10)));
        assertTrue(host.dump(), host.pumpUntil(notes, Duration.ofSeconds(20)));
        host.tap("ivAppUninstall@2");
        expect("uninstall com.example.notes -> 200 uninstalled");
        // Notes leaving the list while Video meeting remains shows the list was reloaded with one
        // entry removed, not cleared.
        assertTrue(host.dump(), host.pumpUntil(() -> !notes.getAsBoolean(), Duration.ofSeconds(20)));
        assertTrue(host.dump().contains("\"Video meeting\""));
    }
}
