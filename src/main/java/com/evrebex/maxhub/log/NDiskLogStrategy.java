/*
 * Writes log text to numbered .log files in a folder, away from the calling thread. log() only
 * packs each message into a Message on the injected Handler, and WriteHandler, running on that
 * Handler's Looper, appends the text to the current file, opening and closing a FileWriter for
 * each message. When the current file reaches maxFileSize, getLogFile prunes the folder and picks
 * the next numbered file for the day. A header block starts each newly chosen file.
 */
package com.evrebex.maxhub.log;

import android.app.ActivityThread;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 写入log日志策略
 */
public class NDiskLogStrategy implements LogStrategy {

    private final Handler handler;

    /**
     * log日志的最大数量
     */
    private static final int LOG_FILE_MAX_AMOUNT = 5;

    /**
     * 日期的格式化方式
     */
    private static final String DETAIL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Uses the default locale and serves only LOG_HEADER, so the header timestamp is computed once
     * at class load and is the same for every file.
     */
    private static final SimpleDateFormat HEADER_DATE_FORMAT = new SimpleDateFormat(DETAIL_DATE_FORMAT);


    /**
     * 后缀名
     */
    private static final String LOG_FILE_NAME_SUFFIX = ".log";

    /**
     * log日志本地化的Log头
     */
    private static final String LOG_HEADER = "\n=============================="
                                             + "Log Info "
                                             + HEADER_DATE_FORMAT.format(new Date())
                                             + "=============================="
                                             + "\n\n";

    public NDiskLogStrategy(Handler handler) {
        this.handler = handler;
    }

    /**
     * 把日志交给Handler所在的线程写入
     *
     * @param priority 日志等级
     * @param tag      标签（未使用）
     * @param message  日志内容
     */
    @Override
    public void log(int priority, String tag, String message) {
        // The priority travels in msg.what and the text in msg.obj, but handleMessage reads only
        // obj, so the level never reaches the file.
        handler.sendMessage(handler.obtainMessage(priority, message));
    }

    /**
     * log操作搬运的Handler
     */
    static class WriteHandler extends Handler {

        /**
         * log日志保存的路径
         */
        private final String folder;

        /**
         * 文件最大大小
         */
        private final int maxFileSize;

        /**
         * 写log日志的时候需要的IO操作
         */
        FileWriter fileWriter;

        private File logFile;
        /**
         * 是否是首次写入
         */
        boolean firstWrite;

        /**
         * Picks the starting file at construction, which may create the folder or delete and
         * rename old files; firstWrite makes the first message after startup begin with the
         * header.
         */
        WriteHandler(Looper looper, String folder, int maxFileSize) {
            super(looper);
            this.folder = folder;
            this.maxFileSize = maxFileSize;
            logFile = getLogFile(folder);
            firstWrite = true;
        }

        @Override
        public void handleMessage(Message msg) {

            String content = (String) msg.obj;

            try {
                // Checked before each write, so a file is only switched once it has already
                // reached maxFileSize bytes, and a single message may push it past the limit.
                if (logFile != null && logFile.length() >= maxFileSize) {
                    logFile = getLogFile(folder);
                    firstWrite = true;
                }
                // Append mode keeps earlier content when getLogFile resumes an existing file; no
                // writer stays open between messages.
                fileWriter = new FileWriter(logFile, true);

                if (firstWrite) {
                    writeLog(fileWriter, LOG_HEADER);
                    firstWrite = false;
                }

                writeLog(fileWriter, content);

                fileWriter.flush();
                fileWriter.close();

            } catch (IOException e) {
                // A failed write drops that message; the writer is closed so the file handle is
                // not left open.
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }

        /**
         * 写log日志到本地
         *
         * @param fileWriter 写入用的FileWriter
         * @param content    日志内容
         * @throws IOException 写入失败
         */
        private void writeLog(FileWriter fileWriter, String content) throws IOException {
            fileWriter.append(content);
        }

        /**
         * 得到一个log日志的{@link File}
         *
         * @param folderName log日志保存的路径
         * @return 要写入的log日志文件
         */
        private File getLogFile(String folderName) {

            File folder = new File(folderName);

            /**
             * 不存在目录且创建失败
             */
            if (!folder.exists() && !folder.mkdirs()) {
                return new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            // 先把现在的文件列表都列出来
            File[] logFiles = getLogFiles(folder);
            // Prunes only when more than five matching files exist, and deletes just the first in
            // name order on each call; with six files, the first is removed and the rest of that
            // day's files shift down one index.
            if (logFiles != null && logFiles.length > LOG_FILE_MAX_AMOUNT) {
                /** 如果log日志的文件超过 {@link #LOG_FILE_MAX_AMOUNT}，删除第一个文件 **/
                String oldest = logFiles[0].getName();
                logFiles[0].delete();
                for (int i = 1; i < logFiles.length; i++) {
                    // 把其余文件的序号降低
                    File file = logFiles[i];
                    String fileName = file.getName();

                    // Strips the suffix and then the last character to get the day-and-app prefix:
                    // for D_N_3.log the base name is D_N_3 and the prefix is D_N_, and at i = 3
                    // the file becomes D_N_2.log.
                    String baseName = fileName.substring(0,
                            fileName.length() - LOG_FILE_NAME_SUFFIX.length());
                    String prefix = baseName.substring(0, baseName.length() - 1);
                    // Only the oldest day's files move down; later days, sorted after it, keep
                    // their numbers.
                    if (!oldest.startsWith(prefix)) {
                        break;
                    }

                    String newName = prefix + (i - 1) + LOG_FILE_NAME_SUFFIX;
                    File parent = file.getParentFile();
                    if (parent != null) {
                        file.renameTo(new File(parent.getAbsoluteFile().toString()
                                               + File.separator
                                               + newName));
                    }
                }
            }

            // 找带时间戳的原名
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date currentTime = new Date();
            // Names take the form day_app_index.log, with the day from yyyy-MM-dd and the app name
            // from getApplicationName, starting at index 0.
            String fileTimeName = String.format("%s_%s_%s" + LOG_FILE_NAME_SUFFIX, sdf.format(currentTime), getApplicationName(), 0);
            File file = new File(folder, fileTimeName);

            int index = 0;
            File lastFile = null;
            // Walks the indices up to the first free name: if D_N_0.log and D_N_1.log exist, the
            // loop ends with file D_N_2.log and lastFile D_N_1.log.
            while (file.exists()) {
                index++;
                fileTimeName = String.format("%s_%s_%s" + LOG_FILE_NAME_SUFFIX, sdf.format(currentTime), getApplicationName(), index);
                lastFile = file;
                file = new File(folder, fileTimeName);
            }
            // Resumes the highest existing index unless it is already full; when no file exists
            // for today, index 0 is returned.
            if (lastFile != null) {
                if (lastFile.length() >= maxFileSize) {
                    //上一个空间已用完，创建新的文件
                    return file;
                } else {
                    //获取旧文件,续写内容
                    return lastFile;
                }
            }
            return file;
        }
    }

    /**
     * 获取本地Log日志list
     *
     * @param folder log日志所在目录
     * @return 目录中的log日志文件，目录不存在时为null
     */
    private static File[] getLogFiles(File folder) {
        if (!folder.exists()) {
            return null;
        }

        File[] logFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                // Accepts any name containing .log anywhere, not only at the end.
                if (name.contains(LOG_FILE_NAME_SUFFIX)) {
                    return true;
                }
                return false;
            }
        });
        // Sorted by name so that rotation renames _1 to _0, then _2 to _1, and so on.
        if (logFiles != null) {
            Arrays.sort(logFiles);
        }

        return logFiles;
    }

    /**
     * Takes the last dot-separated part of the current package name, so a.b.demo gives demo; a
     * null or empty package name gives Unknown.
     */
    private static String getApplicationName() {
        String appName = "Unknown";
        String packageName = ActivityThread.currentPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            String[] splits = packageName.split("\\.");
            if (splits == null || splits.length == 0) {
                appName = "Unknown";
            } else {
                appName = splits[splits.length - 1];
            }
        }

        return appName;

    }

}
