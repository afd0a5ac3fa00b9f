package com.evrebex.maxhub.mobile.assistant.modules.home.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MengyouUpdateInfo;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MobileOtaManager;
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.download.DefaultDownloadImpl;
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity;
import com.evrebex.maxhub.mobile.assistant.modules.home.privacy.ServiceTermsAndPrivacyActivity;
import com.evrebex.maxhub.mobile.assistant.utils.FileUtils;
import com.evrebex.maxhub.mobile.assistant.utils.MD5Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Against the update stand-in (display on 7436) the update found at start opens About; back
 * home, the first-run dialogs closed, About opened from the Share tab shows the new version; the
 * package downloads (a damaged one reported and deleted, then paused and resumed), passes the MD5 check and goes to the
 * installer through the FileProvider (a downloader given no folder uses the same cache); the terms page opens; the
 * experience-plan entry brings the plan dialog back on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutUpdateTest {
    private Display display;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        if (display != null) display.stop();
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

        // a package that arrives damaged (its MD5 is not the one offered) is reported and goes
        MengyouUpdateInfo update = MobileOtaManager.getInstance().getmMengyouUpdateInfo();
        String md5 = update.getFileMd5();
        update.setFileMd5("0123456789abcdef0123456789abcdef");
        host.tap("btnCheckUpdate"); // download
        assertTrue(host.dump(), host.pumpUntil(() -> host.dump().contains("Download failed"), Duration.ofSeconds(30)));
        File apk = new File(host.app.getExternalCacheDir(), update.getFileName());
        assertFalse(apk.exists());
        update.setFileMd5(md5);

        host.tap("btnCheckUpdate"); // download again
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

        // a downloader given no folder downloads into the app's cache
        DefaultDownloadImpl downloader = new DefaultDownloadImpl();
        downloader.setDownloadUrl(update.getDownloadUrl());
        downloader.startDownload();
        File fetched = new File(host.app.getExternalCacheDir(), "update.apk");
        assertTrue(host.pumpUntil(() -> md5.equalsIgnoreCase(MD5Utils.getFileMD5String(fetched)), Duration.ofSeconds(30)));

        host.tap("tvTermsOfService");
        assertTrue(host.top() instanceof ServiceTermsAndPrivacyActivity);
        host.top().onBackPressed();
        host.pump(Duration.ofMillis(300));
        host.tap("tvUserExpPlan");
        assertTrue(host.top() instanceof HomeActivity);
        assertNotNull(host.find(host.screen(), "tvSubMessage"));
    }

    /** An update archive that lists a folder and, without its folders, a file deep down. */
    @Test
    public void unzipsAnUpdateIntoItsFolder() throws Exception {
        File zip = folder.newFile("update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/"));
            out.putNextEntry(new ZipEntry("lib/arm/libapp.so"));
            out.write(7);
        }
        String target = folder.getRoot() + "/update"; // no separator at the end
        assertTrue(FileUtils.unzipUpdFile(zip.getPath(), target));
        assertTrue(new File(target, "res").isDirectory());
        assertEquals(1, new File(target, "lib/arm/libapp.so").length());
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.find(host.screen(), id)).getText().toString();
    }
}
