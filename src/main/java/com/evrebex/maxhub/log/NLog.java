/*
 * Sets up the orhanobut Logger once and wraps its calls. init installs a custom printer and
 * chooses a console format by MODE. In DETAIL it also adds a disk adapter built from
 * NCsvFormatStrategy, and every adapter filters on sLogLevel. An optional log_config file on
 * external storage can change that level before the adapters are added. The static d, e, i, v, w,
 * wtf, json and xml methods forward to Logger, using Logger.t to tag just the next call.
 */
package com.evrebex.maxhub.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 日志类
 */
public class NLog {
    /**
     * The adapters read this in isLoggable on every call, so setLogLevel still takes effect after
     * init; it starts at ERROR, so lower levels are dropped until it changes.
     */
    private static int sLogLevel = Log.ERROR;
    /**
     * Read only during the first init, so a prefix passed after initialization never changes the
     * disk path.
     */
    private static String mLogPathPrefix;

    private static final String DEFAULT_APP_TAG = "MAXHUB";

    /**
     * 日志输出模式
     * SIMPLE 简单输出
     * TRACE 输出调用方法
     * DETAIL 详细输出，并写入本地文件
     */
    public enum MODE {
        SIMPLE,TRACE, DETAIL
    }

    /**
     * Makes init run once; later calls return immediately, so the MODE and adapters from the first
     * call stay in place.
     */
    private static boolean hasInitialized;
    private static NCsvFormatStrategy diskFormatStrategy;

    // 读取log_config文件，修改log输出等级
    private static final String CONFIG_FILE_PATH = Environment.getExternalStorageDirectory()
            + File.separator +"log_config";
    private static final File LOG_CONFIG_FILE = new File(CONFIG_FILE_PATH);

    /**
     * 不允许实例化
     */
    private NLog() {
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void setLogLevel(int logLevel) {
        NLog.sLogLevel = logLevel;
    }

    public static synchronized void init(MODE logLevelMode, String logPathPrefix) {
        mLogPathPrefix = logPathPrefix;
        init(logLevelMode);
    }

    public static synchronized void init(MODE logLevelMode) {
        if(hasInitialized) {
            return;
        }

        // 读取第一个字符，并设置log输出等级
        if(LOG_CONFIG_FILE.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(LOG_CONFIG_FILE);
                // Only the first character counts: Log.VERBOSE to Log.ASSERT (2 to 7) correspond
                // to the characters '2' to '7', so a file starting with 3 sets DEBUG (3). Any
                // other character, or an empty file (read returns -1), leaves the level unchanged.
                int logLevelInAscii = reader.read();
                if(logLevelInAscii >= intToAscii(Log.VERBOSE)
                        && logLevelInAscii <= intToAscii(Log.ASSERT)) {
                    setLogLevel(asciiToInt(logLevelInAscii));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Logger.printer(new NLoggerPrinter());
        FormatStrategy formatStrategy;
        // Clearing first means the only adapters in force are those added below.
        Logger.clearLogAdapters();
        switch (logLevelMode) {
            case SIMPLE:
                formatStrategy = new AndroidLogStrategy();
                break;
            case TRACE:
                formatStrategy = PrettyFormatStrategy.newBuilder()
                        .tag(DEFAULT_APP_TAG)
                        .logStrategy(new LogcatLogStrategy())
                        .methodCount(1)
                        .methodOffset(5)
                        .showThreadInfo(false)
                        .build();
                break;
            case DETAIL:
            default:
                // DETAIL and the default case show thread info and calling method frames; this is
                // the only branch that adds disk output.
                formatStrategy = PrettyFormatStrategy.newBuilder()
                        .tag(DEFAULT_APP_TAG)
                        .logStrategy(new LogcatLogStrategy())
                        .methodCount(1).methodCount(2)
                        .methodOffset(5)
                        .showThreadInfo(true)
                        .build();
                NCsvFormatStrategy.Builder csvBuilder = NCsvFormatStrategy.newBuilder();
                if (!TextUtils.isEmpty(mLogPathPrefix)) {
                    csvBuilder.diskPath(mLogPathPrefix);
                }
                // Kept in a field so setBaseTag can change the disk tag later; it stays null for
                // SIMPLE and TRACE, which makes setBaseTag a no-op.
                diskFormatStrategy = csvBuilder.tag(DEFAULT_APP_TAG).showThreadInfo(true).build();
                Logger.addLogAdapter(new DiskLogAdapter(diskFormatStrategy) {
                    @Override
                    public boolean isLoggable(int priority, @Nullable String tag) {
                        return priority >= sLogLevel;
                    }
                });
                break;
        }
        // Added for every mode, after the disk adapter in DETAIL; both filter on the same
        // sLogLevel.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy){
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return priority >= sLogLevel;
            }
        });
        hasInitialized = true;
    }

    /**
     * 用于DiskFormatStrategy
     * @param baseTag 新的基础标签
     */
    public static void setBaseTag(String baseTag) {
        if (diskFormatStrategy != null) {
            diskFormatStrategy.changeBaseTag(baseTag);
        }
    }

    // 逻辑意义的包装接口
    public static void d(String tag, Object... object) {
        // The first string reaches Logger as its message, with the objects as format arguments; no
        // tag is set here.
        Logger.d(tag, object);
    }
    public static void d(Object object) {
        Logger.d(object);
    }
    public static void d(String tag, Object object) {
        Logger.t(tag).d(object);
    }
    public static void d(String tag, String message, Object... args) {
        Logger.t(tag).d(message, args);
    }
    public static void e(String message, Object... args) {
        // A null throwable means only the formatted message is printed.
        Logger.e(null, message, args);
    }
    public static void e(String tag, String message, Object... args) {
        Logger.t(tag).e(null, message, args);
    }
    public static void e(Throwable throwable, String message, Object... args) {
        Logger.e(throwable, message, args);
    }
    public static void e(String tag, Throwable throwable, String message, Object... args) {
        Logger.t(tag).e(throwable, message, args);
    }
    public static void e(Throwable throwable) {
        // An empty message leaves the throwable as the only content.
        Logger.e(throwable, "");
    }
    public static void e(String tag, Throwable throwable) {
        Logger.t(tag).e(throwable, "");
    }
    public static void i(String tag, Object... object) {
        Logger.i(tag, object);
    }
    public static void i(String tag, String message, Object... args) {
        Logger.t(tag).i(message, args);
    }
    public static void v(String tag, Object... object) {
        Logger.v(tag, object);
    }
    public static void v(String tag, String message, Object... args) {
        Logger.t(tag).v(message, args);
    }
    public static void w(String tag, Object... object) {
        Logger.w(tag, object);
    }
    public static void w(String tag, String message, Object... args) {
        Logger.t(tag).w(message, args);
    }
    public static void wtf(String tag, Object... object) {
        Logger.wtf(tag, object);
    }
    public static void wtf(String tag, String message, Object... args) {
        Logger.t(tag).wtf(message, args);
    }
    public static void json(String json) {
        Logger.json(json);
    }
    public static void json(String tag, String json) {
        Logger.t(tag).json(json);
    }
    public static void xml(String xml) {
        Logger.xml(xml);
    }
    public static void xml(String tag, String xml) {
        Logger.t(tag).xml(xml);
    }

    private static int asciiToInt(int ascii) {
        // Subtracts the code of '0', turning the characters '0' to '9' into 0 to 9; intToAscii
        // below does the reverse.
        return ascii - 48;
    }

    private static int intToAscii(int number) {
        return number + 48;
    }

}
