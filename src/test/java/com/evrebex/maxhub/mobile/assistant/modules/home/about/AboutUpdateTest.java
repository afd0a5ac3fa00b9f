package com.evrebex.maxhub.mobile.assistant.modules.home.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity;
import com.evrebex.maxhub.mobile.assistant.modules.home.privacy.ServiceTermsAndPrivacyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * J15: against the update stand-in (display on 7436) the update found at start opens About; back
 * home, the first-run dialogs closed, About opened from the Share tab shows the new version; the
 * package downloads (paused and resumed), passes the MD5 check and goes to the installer through the FileProvider; the
 * terms page opens; the experience-plan entry brings the plan dialog back on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutUpdateTest {
    private Display display;

    @After
    public void tearDown() {
        display.stop();
        System.clearProperty("update.base.url");
    }

    @Test
    public void checksDownloadsAndInstallsTheUpdate() throws Exception {
        display = new Display();
        display.start();
        System.setProperty("update.base.url", "http://127.0.0.1:7436/");
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.pumpUntil(() -> host.top() instanceof AboutActivity, Duration.ofSeconds(20)));
        host.top().onBackPressed();
        host.pump(Duration.ofMillis(300));
        host.tap("tvConfirm"); // experience plan
        host.tap("tvCancel"); // permission list
        host.tap("ivHomeVersionCheck");
        assertTrue(host.dump(), host.pumpUntil(() -> host.dump().contains("F.1.1.73"), Duration.ofSeconds(20)));

        host.tap("btnCheckUpdate"); // download
        assertTrue(host.dump(), host.pumpUntil(() -> host.dump().contains("MB / 4.0MB"), Duration.ofSeconds(30)));
        // pause; a progress notice sent just before the stop shows the download running again, and the
        // user taps once more
        for (int tries = 0; tries < 5 && !text(host, "btnCheckUpdate").equals("Retry download"); tries++) {
            host.tap("btnCheckUpdate");
            host.pump(Duration.ofSeconds(1));
        }
        String paused = text(host, "tvVersionOrDownLoadProgress");
        host.pump(Duration.ofSeconds(1));
        assertEquals(paused, text(host, "tvVersionOrDownLoadProgress"));
        assertEquals("Retry download", text(host, "btnCheckUpdate"));
        host.tap("btnCheckUpdate"); // resume
        assertTrue(host.dump(), host.pumpUntil(() -> host.dump().contains("Download complete"), Duration.ofSeconds(60)));
        host.tap("btnCheckUpdate"); // install
        Intent install = host.systemIntents.get(host.systemIntents.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.evrebex.maxhub.mobile.assistant.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        host.tap("tvTermsOfService");
        assertTrue(host.top() instanceof ServiceTermsAndPrivacyActivity);
        host.top().onBackPressed();
        host.pump(Duration.ofMillis(300));
        host.tap("tvUserExpPlan");
        assertTrue(host.top() instanceof HomeActivity);
        assertNotNull(host.find(host.screen(), "tvSubMessage"));
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.find(host.screen(), id)).getText().toString();
    }
}
