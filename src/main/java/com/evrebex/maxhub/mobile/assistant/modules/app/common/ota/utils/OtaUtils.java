/*
 * Hands an APK file to the system installer. The file becomes a FileProvider content URI and is
 * opened with a view intent that carries the package-archive MIME type.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class OtaUtils {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 调起系统安装界面安装apk；文件通过FileProvider（authority）授权给安装程序读取
     */
    public static void installPackage(Context context, File apkFile, String authority) {
        Uri uri = FileProvider.getUriForFile(context, authority, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // NEW_TASK lets a context that is not an activity start the installer. The read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
