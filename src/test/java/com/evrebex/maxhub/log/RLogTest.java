/*
 * Checks RLog under Robolectric at SDK 35. One test initialises it against the app, sees the line
 * in ShadowLog, then polls the app's "log" folder until the same line has been written to disk.
 * The other two call NDiskLogStrategy.WriteHandler.handleMessage directly on a temp folder with
 * 100 as its limit. They check that ten lines rotate into files numbered _0 to _5 that hold the
 * newest six lines, with files dated earlier removed as well.
 */
package com.evrebex.maxhub.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evrebex.maxhub.mobile.common.utils.RLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Log lines reach logcat and the rotating log files. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RLogTest {

    @Test
    public void lineReachesLogcatAndDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RLog.init(app);
        RLog.i("RLogTest", "hello disk");

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("hello disk")));
        // The log folder sits beside filesDir, not inside it.
        File folder = new File(app.getFilesDir().getParent(), "log");
        String written = "";
        // Up to 50 tries 100 ms apart, so the disk write has about 5 s to appear.
        for (int i = 0; i < 50 && !written.contains("hello disk"); i++) {
            Thread.sleep(100);
            written = readAll(folder);
        }
        // Fields on disk are comma-separated, with the tag prefixed by the package name and a
        // dash.
        assertTrue(written, written.contains(",INFO," + app.getPackageName() + "-RLogTest,"));
        assertTrue(written, written.contains(",hello disk\n"));
    }

    @Test
    public void fullFilesRotateAndKeepTheNewestSix() throws Exception {
        assertTenLinesKeepTheNewestSix(Files.createTempDirectory("logs").toFile());
    }

    @Test
    public void filesOfAnEarlierDayGoFirst() throws Exception {
        File folder = Files.createTempDirectory("logs").toFile();
        // Five files with an earlier date and suffixes _0 to _4, all of which must be gone by the
        // end.
        for (int i = 0; i < 5; i++) {
            Files.write(new File(folder, "2000-01-01_app_" + i + ".log").toPath(), "<old>".getBytes());
        }
        assertTenLinesKeepTheNewestSix(folder);
    }

    private static void assertTenLinesKeepTheNewestSix(File folder) throws Exception {
        NDiskLogStrategy.WriteHandler handler =
                new NDiskLogStrategy.WriteHandler(Looper.getMainLooper(), folder.getPath(), 100);
        for (int i = 1; i <= 10; i++) {
            // The header alone fills most of a file, so each line ends up in a file of its own.
            handler.handleMessage(Message.obtain(null, Log.INFO, "<" + i + "> a log line\n"));
        }
        // Ten one-line files, six kept: sorted names end in _0 to _5 and hold lines <5> to <10>,
        // and line <4> and earlier are gone.
        File[] files = folder.listFiles();
        Arrays.sort(files);
        assertEquals(6, files.length);
        for (int i = 0; i < 6; i++) {
            assertTrue(files[i].getName(), files[i].getName().endsWith("_" + i + ".log"));
            assertTrue(read(files[i]).contains("<" + (i + 5) + ">"));
        }
        assertFalse(readAll(folder).contains("<4>"));
        assertFalse(readAll(folder).contains("<old>"));
    }

    private static String readAll(File folder) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                all.append(read(f));
            }
        }
        return all.toString();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
