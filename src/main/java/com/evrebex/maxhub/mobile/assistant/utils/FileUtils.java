/*
 * Static helpers that read and write text, bytes and streams as files, delete directory trees,
 * compute a file's MD5 digest, unpack a zip archive into a directory, and list or create
 * directories. Most I/O errors are caught and logged rather than thrown, and callers see failure
 * as a false or null result. The path-based overloads open a file stream, hand it to the
 * stream-based overload, then close it. Unzipping checks every entry with isInsideDir before
 * writing it, then builds the output path with getRealFileName.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.text.TextUtils;
import android.util.Log;

import com.evrebex.maxhub.mobile.common.utils.RLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 文件工具类（读写删除）
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Reads the stream as UTF-8 line by line and joins the lines with no separator, so "a\nb"
     * yields "ab". On an IOException the text read so far is returned. Closing the reader in
     * finally also closes the caller's stream.
     */
    public static String loadTxtFile(InputStream in) {
        BufferedReader bufferedReader = null;
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            String line;
            while((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            closeCloseable(bufferedReader);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when the file cannot be opened; once it is opened, the result is whatever the
     * stream overload returns.
     */
    public static String loadTxtFile(String filePath) {
        String fileContent = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filePath);
            fileContent = loadTxtFile(fin);
        } catch (IOException e) {
            Log.w(TAG, "loadTxtFile: ",e);
        }finally {
            closeCloseable(fin);
        }
        return fileContent;
    }

    /**
     * The text reaches os only when the buffered writer is flushed by closing it in finally, and
     * that close also closes the caller's stream, so os cannot be reused afterwards.
     */
    public static boolean saveStrToFile(String saveData, OutputStream os){
        boolean isSuccess = true;
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, Charset.forName("UTF-8")));
            bufferedWriter.write(saveData);
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        }finally {
            closeCloseable(bufferedWriter);
        }
        return isSuccess;
    }

    /**
     * Opening the path creates the file or truncates an existing one, so earlier contents are
     * replaced; returns false if the file cannot be opened or the write fails.
     */
    public static boolean saveStrToFile(String saveData, String filePath){
        boolean isSuccess = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            isSuccess = saveStrToFile(saveData, fos);
        } catch (IOException e) {
            RLog.e(TAG, "saveStrToFile: ",e );
            isSuccess = false;
        }finally {
            closeCloseable(fos);
        }
        return isSuccess;
    }

    /**
     * Null-tolerant close that only logs a failure, so it can sit in finally blocks without
     * replacing the method's own result.
     */
    public static void closeCloseable(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                RLog.w(TAG, "closeColeable: IOException occurred while close resource-->" + closeable.toString());
            }
        }
    }

    /**
     * 将数据流转为文件
     *
     * @param filePath
     * @param inStream
     * @return 是否写入成功 true：成功 false：失败
     */
    public static boolean saveFileFromStream(String filePath, InputStream inStream) {
        if(TextUtils.isEmpty(filePath) || inStream == null) {
            return false;
        }
        BufferedOutputStream fileOutput = null;
        BufferedInputStream downloadInput = null;
        try {
            File file = new File(filePath);
            // An existing file is reused and its contents are overwritten by the FileOutputStream
            // below. A missing file is created first, so a creation failure is logged and returns
            // false before any stream is opened.
            if(!file.exists()) {
                if(!file.createNewFile()) {
                      Log.w(TAG, "Failed to create file-->" + filePath);
                    return false;
                }
            }
            fileOutput = new BufferedOutputStream(new FileOutputStream(file));
            downloadInput = new BufferedInputStream(inStream);
            // Copies 1 KB at a time. Both streams, including the caller's inStream through its
            // BufferedInputStream wrapper, are closed in finally on success and on failure.
            byte[] buffer = new byte[1024];
            int byteRead;
            // 读到0字节时继续读取，直到流结束
            while((byteRead = downloadInput.read(buffer)) >= 0){
                fileOutput.write(buffer, 0, byteRead);
            }
            return true;
        }catch (IOException e) {
            Log.w("saveFileFromStream", "Failed to save stream to " + filePath);
        }finally {
            close(fileOutput);
            close(downloadInput);
        }
        return false;
    }

    /**
     * 保存字节数组到具体位置
     * @param bytes bytes
     * @param path path
     * @return true success; false error
     */
    public static boolean saveToFile(byte[] bytes, String path) {
        // A zero-length array counts as failure, so no file is created or truncated for empty
        // data.
        if(bytes == null || bytes.length == 0 || TextUtils.isEmpty(path)) {
            return false;
        }
        BufferedOutputStream outputStream = null;

        try {
            File file = new File(path);
            if(!file.exists() ) {
                if(!file.createNewFile()) {
                    Log.w(TAG, "Failed to create file-->" + path);
                    return false;
                }
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            outputStream.write(bytes);
            return true;
        }catch (IOException e) {
            Log.w("saveFileFromStream", "Failed to save stream to " + path);
        }finally {
            close(outputStream);
        }
        return false;
    }

    /**
     * Silent variant of closeCloseable that ignores any IOException from close.
     */
    private static void close(Closeable c) {
        try {
            if(c != null) {
                c.close();
            }
        }catch (IOException e) {
            // do nothing
        }
    }
    /**
     * 删除文件夹及其中的所有文件
     *
     * @param dir
     */
    public static boolean deleteDir(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read, so a plain file or
        // a missing path returns false without deleting anything.
        File[] childes = dir.listFiles();
        if(childes == null) {
            return false;
        }
        boolean isSuccess = true;
        // Works depth first: each subdirectory is emptied and removed by recursion. The loop stops
        // at the first child that cannot be removed, leaving the remaining children and dir itself
        // in place.
        for(int i = 0; i < childes.length; i++) {
            if(childes[i].isDirectory()){
                isSuccess = deleteDir(childes[i]);
            } else {
                isSuccess = childes[i].delete();
            }
            if(!isSuccess) {
                break;
            }
        }
        // dir is removed only after all its children are gone, because File.delete fails on a
        // directory that is not empty.
        if(isSuccess) {
            isSuccess = dir.delete();
        }
        return isSuccess;
    }

    /**
     * 获取文件md5值
     *
     * @param file
     * @return
     */
    public static byte[] makeMd5Bytes(File file) {
        // A missing or zero-length file returns null; any exception while hashing also leaves the
        // result null.
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        // Feeds the digest in 100 KB chunks, so a large file is never held in memory at once. The
        // result is the raw 16-byte MD5 digest, not a hex string.
        byte buffer[] = new byte[1024*100];
        FileInputStream in = null;
        MessageDigest digester = null;
        byte[] md5Bytes = null;
        try {
            int len;
            digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digester.update(buffer, 0, len);
            }
            md5Bytes = digester.digest();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            close(in);
        }
        return md5Bytes;
    }

    /**
     * Extracts every entry of zipFile under descDir and returns true only when all entries are
     * written. It stops with false at the first entry whose name resolves outside descDir, or
     * whose directory cannot be created, and entries already extracted stay on disk.
     */
    public static boolean unzipUpdFile(String zipFile, String descDir) {
        boolean flag = false;
        File fileDir = null;
        ZipFile zip = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            zip = new ZipFile(new File(zipFile));
            Enumeration<?> entris = zip.entries();
            int buffer = 1024;
            byte[] temp = new byte[buffer];
            while (entris.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entris.nextElement();
                // For example, an entry named "../x" resolves to the parent of descDir, so
                // extraction stops before anything is written for it. An IOException from path
                // resolution also ends with false.
                if (!isInsideDir(descDir, zipEntry.getName())) {
                    return flag;
                }
                if(zipEntry.isDirectory()) {
                    fileDir = new File(descDir, zipEntry.getName());
                    if(!fileDir.exists()) {
                        if (!fileDir.mkdirs()) {
                            return flag;
                        }
                    }
                } else {
                    // getRealFileName creates descDir itself if it is missing; directory entries
                    // are handled separately above with mkdirs.
                    File file = getRealFileName(descDir, zipEntry.getName());
                    // a zip need not list the folders that hold its files
                    file.getParentFile().mkdirs();
                    bufferedInputStream = new BufferedInputStream(zip.getInputStream(zipEntry));
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                    int count;
                    while((count = bufferedInputStream.read(temp, 0, buffer)) != -1) {
                        bufferedOutputStream.write(temp, 0, count);
                    }
                    // Each entry's streams are closed before the next entry is opened. The finally
                    // block only closes the pair left open when an exception interrupts a copy.
                    bufferedInputStream.close();
                    bufferedOutputStream.close();
                }
            }
            flag = true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(zip);
            close(bufferedInputStream);
            close(bufferedOutputStream);
        }
        return flag;
    }

    /**
     * Resolves both paths canonically, which collapses ".." and symbolic links, then walks up the
     * parents of the entry's path. It returns true only if the base directory is reached. For
     * example, base /data/out with entry "a/../../b" gives /data/b; its parents /data and / never
     * equal /data/out, so the result is false.
     */
    private static boolean isInsideDir(String baseDir, String entryName) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File current = new File(base, entryName).getCanonicalFile();
        while (current != null) {
            if (current.equals(base)) {
                return true;
            }
            current = current.getParentFile();
        }
        return false;
    }

    /**
     * Joins the absolute base path and the name with the platform separator, without normalising
     * the name. Returns null for empty arguments, or when a missing base directory cannot be
     * created.
     */
    public static File getRealFileName(String baseDir, String absFileName){
        if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(absFileName)) {
            return null;
        }
        String ret;
        File fileBaseDir = new File(baseDir);
        if(!fileBaseDir.exists()) {
            if(fileBaseDir.exists() || !fileBaseDir.mkdirs()) {
                return null;
            }
        }
        ret = fileBaseDir.getAbsolutePath() + File.separator + absFileName;
        return new File(ret);

    }

    /**
     * 通过路径获取文件名
     *
     * @param path
     * @return 返回文件名
     */
    public static String getFileName(String path) {
        // With "/" as the separator, "dir/sub/a.txt" gives "a.txt", a trailing separator gives an
        // empty string, and a path with no separator comes back unchanged.
        int index = path.lastIndexOf(File.separator);
        if (index >= 0) {
            return path.substring(index + 1, path.length());
        }
        return path;
    }

    /**
     * 获取目录下所有文件
     *
     * @param path
     * @return
     */
    public static List<String> getFiles(String path) {
        // Returns null when path is missing or is not a directory, and an empty list for an empty
        // directory.
        File root = new File(path);
        List<String> files = null;
        if (root.exists() && root.isDirectory()) {
            files = new LinkedList<>();
            File[] subFiles = root.listFiles();
            if (subFiles == null || subFiles.length == 0) {
                return files;
            }
            //返回目录下的文件对象

            for (File subFile : subFiles) {
                // 判断是否为文件
                if (subFile.isFile()) {
                    files.add(subFile.getName());
                } else {
                    List<String> subFilesInfo = getFiles(subFile.getPath());
                    if (subFilesInfo != null && subFilesInfo.size() > 0) {
                        for (String subFileInfo : subFilesInfo) {
                            files.add(subFile.getName() + File.separator + subFileInfo);
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * 新建文件夹
     *
     * @param path
     * @return
     */
    public static boolean makeDir(String path) {
        // True if the directory already exists or was created along with any missing parents.
        // False for a null or empty path, or when a non-directory already occupies the path.
        if (null == path || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                return true;
            }
            return false;
        } else {
            return file.mkdirs();
        }
    }
}
