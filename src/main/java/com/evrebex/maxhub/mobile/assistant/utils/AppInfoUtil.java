/*
 * Reads build information about the running app from the package manager and joins it into a text
 * block. The version comes from the installed package info, while the branch and commit id come
 * from application meta-data keys. Missing or empty values are replaced with fallbacks, and
 * getAppInfo joins them all as tab-indented lines separated by CRLF.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInfoUtil {
    public static final String getAppVersion(Context context) {
        // Switching to the application context means the package lookup does not depend on which
        // component passed the context in.
        context = context.getApplicationContext();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails, and versionName otherwise.
        String version = info == null ? "" : info.versionName;
        if (info != null) {
            version.startsWith("U.");
        }
        return version;
    }

    public static final String getCommitId(Context context) {
        String commitId = getMetaDataFromApplication(context, "COMMIT_ID");
        // Converts both an empty value and a null from a failed lookup into "unknow".
        return TextUtils.isEmpty(commitId) ? "unknow" : commitId;
    }

    public static final String getBranchName(Context context) {
        String branch = getMetaDataFromApplication(context, "BRANCH");
        return TextUtils.isEmpty(branch) ? "unknow" : branch;
    }

    private static final String getMetaDataFromApplication(Context context, String name) {
        try {
            // If the key is missing, the two-argument getString returns "unknow". If the package
            // lookup throws, the method returns null below.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name, "unknow");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppInfo(Context context) {
        if (context == null) {
            // A null context yields null rather than a partial block.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("AppInfo:\r\n")
                .append("\tpkg=").append(context.getPackageName()).append("\r\n")
                .append("\tversion=").append(getAppVersion(context)).append("\r\n")
                .append("\tbranch=").append(getBranchName(context)).append("\r\n")
                .append("\tflavor=").append("\r\n")
                .append("\tcommitId=").append(getCommitId(context)).append("\r\n")
                .append("\tpid=").append(android.os.Process.myPid())
                .append("\r\n");
        return sb.toString();
    }
}
