/*
 * Wraps Bugly crash reporting and Beta upgrades in one singleton. initAppUpgrade sets Beta's
 * global options and installs one fixed upgrade listener that forwards to whichever listener
 * checkUpdate last stored, so callers can swap listeners without registering again with Beta. If
 * initAppUpgrade has not run, that forwarder is never installed and checkUpdate's listener is not
 * called through this code. Once an upgrade is found, callers register a download listener, start
 * or stop the download, and pass the finished apk to startInstallApk.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.bugly

import android.os.Environment
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.download.DownloadListener
import com.tencent.bugly.beta.upgrade.UpgradeListener
import java.io.File

object BuglyManager {

    /**
     * Holds only the most recent caller's listener, and each checkUpdate replaces the earlier one.
     * It is null until the first checkUpdate, so upgrade callbacks that arrive before then are
     * dropped by the safe call.
     */
    private var appUpgradeListener: UpgradeListener? = null
    fun initAppUpgrade() {
        Beta.strToastCheckingUpgrade = ""                   // 检查更新中的提示文字设为空
        Beta.strToastCheckUpgradeError = ""             // 检查更新失败的提示文字设为空
        Beta.strToastYourAreTheLatestVersion = ""            // 已是最新版本的提示文字设为空
        Beta.autoInit = true                                // 是否自动初始化
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) // 设置apk下载路径
        Beta.enableNotification = false                     // 关闭通知栏下载
        Beta.autoDownloadOnWifi = false                     // 设置是否wifi下自动下载
        Beta.autoCheckUpgrade = true                       // 设置是否自动检查更新
        Beta.canShowApkInfo = false
        Beta.largeIconId = R.mipmap.icon_app                // 设置通知栏大图标ID
        Beta.smallIconId = R.mipmap.icon_app                // 设置通知栏小图标ID
        // 将升级回调转发给当前注册的监听
        Beta.upgradeListener = UpgradeListener { type, info, flag1, flag2 ->
            appUpgradeListener?.onUpgrade(
                type,
                info,
                flag1,
                flag2
            )
        }
    }

    fun initCrashSDK() {
        Bugly.init(App.instance, "YOUR_BUGLY_APP_ID", false)
    }


    /**
     * 检查APP升级
     * */
    fun checkUpdate(upgradeListener: UpgradeListener) {
        // Stored before the check starts so the forwarding listener already sees it when the
        // result comes back.
        appUpgradeListener = upgradeListener
        Beta.checkUpgrade(true, true)
    }

    /** 下载APP监听 */
    fun registerAppDownloadListener(dlListener: DownloadListener) {
        Beta.registerDownloadListener(dlListener)
    }

    /** 取消下载APP监听 */
    fun unRegisterAppDownloadListener() {
        Beta.unregisterDownloadListener()
    }

    /** 下载APP */
    fun downloadApk() {
        Beta.startDownload()
    }

    /** 取消下载 */
    fun stopDownloadApk() {
        // Stops the strategy task as well as cancelling the download.
        Beta.getStrategyTask().stop()
        Beta.cancelDownload()
    }

    fun startInstallApk(apkFile: File) {
        Beta.installApk(apkFile)
    }

}
