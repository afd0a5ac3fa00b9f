/*
 * Shows an About screen that runs the whole app update flow through one button whose meaning
 * depends on a state number. The OTA manager reports results through two listeners registered at
 * creation. Each listener moves to the main thread and calls changeUIByState, which records the
 * state in currentUIStatus and rewrites the version or progress text and the button label. A
 * button press reads currentUIStatus to decide whether to check, download, pause, resume, retry or
 * install, so the label and the action stay matched. A check runs on every resume, and the
 * listeners are removed on destroy.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.about

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MengyouUpdateInfo
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MobileOtaManager
import com.evrebex.maxhub.mobile.assistant.modules.home.about.privacyobserve.ObserverManager
import com.evrebex.maxhub.mobile.assistant.modules.home.privacy.ServiceTermsAndPrivacyActivity
import com.evrebex.maxhub.mobile.assistant.utils.AppInfoUtil
import com.evrebex.maxhub.mobile.assistant.utils.Preference
import com.evrebex.maxhub.mobile.assistant.utils.checkNetworkAvailable
import com.evrebex.maxhub.mobile.assistant.utils.isNetworkAvailable
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.common.utils.WindowUtils

class AboutActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * State codes shared by changeUIByState, which displays them, and the update button's click
     * handler, which acts on them. A new code must be handled in both when blocks, or it falls to
     * their error-logging else branches.
     */
    companion object {
        const val TAG = "AboutActivity"
        // 检查版本
        const val uiStateCheckVersion = 1
        // 已是最新版本
        const val uiStateNoNewVersion = 2
        // 有新版本
        const val uiStateHasNewVersion = 3
        // 正在下载新版本
        const val uiStateDownloading = 4
        // 已下载完成，现在安装
        const val uiStateCouldInstall = 5
        // 获取新版本中...
        const val uiStateGettingNewVersion = 6
        // 继续下载
        const val uiStateContinueDownloadVersion = 7
        // 下载失败，需要重试
        const val uiStateDownloadError = 8
    }

    /**
     * Values sent as the SERVICE_INT extra to ServiceTermsAndPrivacyActivity: 0 for the terms of
     * service and 1 for privacy.
     */
    val SERVICE_TERMS_INT = 0
    val SERVICE_INT = "serviceInt"
    val SERVICE_PRIVACY = 1
    private var mUpgradeInfo: MengyouUpdateInfo? = null
    /**
     * Last state passed to changeUIByState. The update button's onClick branches on it, so it is
     * written only through changeUIByState.
     */
    private var currentUIStatus = uiStateCheckVersion
    private var isStopDownload = false
    private var onUserExperiencePlanClickListener: OnUserExperiencePlanClickListener? = null
    /**
     * Observer hub fetched once. sendNewMsg pushes to it when the user experience plan entry is
     * tapped.
     */
    private val manager = ObserverManager.getInstance()
    // OTA 回调，切换到主线程更新界面
    private var mOtaDownloadListener: MobileOtaManager.OtaDownloadListener = object : MobileOtaManager.OtaDownloadListener {
        // Finishing a download moves straight to the install state, which turns the next button
        // press into installApk.
        override fun onDownloadFinish() {
            runOnUiThread {
                RLog.i(TAG, "Download finish")
                changeUIByState(uiStateCouldInstall)
            }
        }

        // Negative sizes are dropped before posting. The value is shown as megabytes with one
        // decimal, so 3.456 becomes "3.5".
        override fun onDownloadProgress(downloadFileSize: Float) {
            if (downloadFileSize < 0) return
            runOnUiThread {
                changeUIByState(uiStateDownloading, downloadFileSize)
            }
        }

        // Switching to uiStateDownloadError makes the next button press call startDownload again.
        override fun onDownloadError() {
            runOnUiThread {
                RLog.i(TAG, "Download error")
                changeUIByState(uiStateDownloadError)
            }
        }
    }
    /**
     * The found info is stored before the main-thread hop because the uiStateHasNewVersion and
     * uiStateDownloading branches of changeUIByState read mUpgradeInfo.
     */
    private var mOtaCheckListener: MobileOtaManager.OtaCheckListener = object : MobileOtaManager.OtaCheckListener {
        override fun onNewVersionFound(info: MengyouUpdateInfo?) {
            mUpgradeInfo = info
            runOnUiThread { changeUIByState(uiStateHasNewVersion) }
        }

        override fun onUpgradeNoVersion() {
            runOnUiThread {
                RLog.d(TAG, "onUpgradeNoVersion ")
                changeUIByState(uiStateNoNewVersion)
            }
        }

        // This result goes directly to the install state without passing through a download.
        override fun onNewVersionComplete() {
            runOnUiThread {
                RLog.d(TAG, "onNewVersionComplete ")
                changeUIByState(uiStateCouldInstall)
            }
        }
    }


    /**
     * Notifies ObserverManager subscribers with a fixed message. It is called from the user
     * experience plan click just before the screen closes.
     */
    fun sendNewMsg() {
        manager.notify("user experience plan button click")
    }


    /**
     * Order matters here: the layout must be set before initView looks up views, and initView sets
     * the check-version state before any registered listener can deliver a result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkNetworkAvailable()
        if (!isNetworkAvailable()) {
            finish()
        }
        setContentView(R.layout.app_about_dialog)
        initView()
        initUpgrade()
    }

    /**
     * Registers with the shared OTA manager singleton. onDestroy removes these listeners.
     */
    private fun initUpgrade() {
        MobileOtaManager.getInstance().addOtaDownloadListener(mOtaDownloadListener)
        MobileOtaManager.getInstance().addOtaCheckListener(mOtaCheckListener)
    }

    /**
     * Opens the terms or privacy screen with the given code in the SERVICE_INT extra, and passes
     * 0, 0 so no transition animation plays.
     */
    private fun gotoPrivacyWebActivity(serviceInt: Int) {
        val intent = Intent(this, ServiceTermsAndPrivacyActivity::class.java)
        intent.putExtra(SERVICE_INT, serviceInt)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }


    /**
     * Wires the close button to back navigation and the open-source text to an external view
     * intent, and routes the other four views to onClick. It ends in uiStateCheckVersion, which
     * shows the current version and a check button.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            onBackPressed()
        }
        val tvOpenSource = findViewById<TextView>(R.id.tvOpenSource)
        // Assigning flags replaces every existing paint flag with underline alone, which is why
        // anti-aliasing is turned back on in the next line.
        tvOpenSource.paint.flags = Paint.UNDERLINE_TEXT_FLAG // 添加下划线
        tvOpenSource.paint.isAntiAlias = true     //设置抗锯齿，平滑字体
        tvOpenSource.setOnClickListener {
            val uri = Uri.parse("https://www.vendor.example/blog/product/")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<Button>(R.id.btnCheckUpdate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvServicePrivacy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsOfService).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUserExpPlan).setOnClickListener(this)

        // uiStateCheckVersion: the current version plus a "check update" button.
        changeUIByState(uiStateCheckVersion)
    }

    /**
     * Hides navigation each time the screen returns and starts a fresh update check. Its result
     * comes back through mOtaCheckListener.
     */
    override fun onResume() {
        super.onResume()
        WindowUtils.setNavigationVisible(window, false)
        MobileOtaManager.getInstance().checkUpdate()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvServicePrivacy -> {
                gotoPrivacyWebActivity(SERVICE_PRIVACY)
            }
            R.id.tvTermsOfService -> {
                gotoPrivacyWebActivity(SERVICE_TERMS_INT)
            }
            // The same button performs the action that matches currentUIStatus. For example, in
            // state 4 (downloading) a press shows the paused state and stops the download, and a
            // later press in state 7 resumes it.
            R.id.btnCheckUpdate -> {
                RLog.d("currentUIStatus:$currentUIStatus")
                when (currentUIStatus) {
                    uiStateCheckVersion -> {
                        RLog.i(TAG, "check version")
                        // The state is set to "getting" before the check so the label changes at
                        // once. The check's callback later replaces this state.
                        changeUIByState(uiStateGettingNewVersion)
                        MobileOtaManager.getInstance().checkUpdate()
                    }
                    // Starting a download does not change the state here. The first non-negative
                    // progress callback moves it to uiStateDownloading.
                    uiStateHasNewVersion -> {
                        RLog.d(TAG, "start download")
                        FridayAnalyzeProxy.onEvent("APP_UPDATE_START")
                        MobileOtaManager.getInstance().startDownload()
                    }
                    uiStateDownloading -> {
                        RLog.d(TAG, "stop download")
                        FridayAnalyzeProxy.onEvent("APP_UPDATE_PAUSE")
                        // The paused state is shown before stopDownload is called, so the next
                        // press on this button takes the continue-download branch.
                        changeUIByState(uiStateContinueDownloadVersion)
                        MobileOtaManager.getInstance().stopDownload()
                    }
                    uiStateCouldInstall -> {
                        RLog.i(TAG, "start install")
                        FridayAnalyzeProxy.onEvent("APP_UPDATE_FINISH")
                        MobileOtaManager.getInstance().installApk(this)
                    }
                    uiStateContinueDownloadVersion -> {
                        RLog.d(TAG, "continue download")
                        MobileOtaManager.getInstance().startDownload()
                    }
                    uiStateDownloadError -> {
                        RLog.i(TAG, "download again")
                        MobileOtaManager.getInstance().startDownload()
                    }
                    else -> {
                        RLog.e("currentUIStatus:$currentUIStatus not find")
                    }
                }
            }
            // Writes the persisted flag through the Preference delegate, notifies observers and
            // then closes this screen.
            R.id.tvUserExpPlan -> {
                // 标记需要显示用户体验计划弹窗
                var shouldShowExperiencePlanDialog by Preference<Boolean>("shouldShowExperiencePlanDialog", true)
                shouldShowExperiencePlanDialog = true
                sendNewMsg()
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Stores status first, then updates the text view and button for that state. downloadFileSize,
     * which defaults to 0, is read only by the downloading branch.
     */
    @SuppressLint("SetTextI18n")
    fun changeUIByState(status: Int, downloadFileSize: Float = 0f) {
        currentUIStatus = status
        when (status) {
            // 显示当前版本，可检查更新
            uiStateCheckVersion -> {
                findViewById<TextView>(R.id.tvVersionOrDownLoadProgress).apply {
                    text = getString(R.string.app_about_current_version) + AppInfoUtil.getAppVersion(this@AboutActivity)
                }
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    text = getString(R.string.app_update_check)
                }
            }
            // 当前已经是最新版本
            uiStateNoNewVersion -> {
                // When already up to date the button is hidden. The new-version and install states
                // make it visible again.
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvVersionOrDownLoadProgress).apply {
                    text = getString(R.string.app_is_newest_version) + AppInfoUtil.getAppVersion(this@AboutActivity)
                }
            }
            // 有新版本可以下载
            uiStateHasNewVersion -> {
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tvVersionOrDownLoadProgress).apply {
                    text = getString(R.string.app_new_version_desc) + mUpgradeInfo!!.versionName
                }
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    text = getString(R.string.app_start_download)
                }
            }
            // 正在下载新版本
            uiStateDownloading -> {
                // fileSize is divided by 1024 twice to show megabytes. For example, 5242880 shows
                // as "5.0", and a size of zero or less stays "0.0".
                var totalStr = "0.0"
                if (mUpgradeInfo!!.fileSize > 0) {
                    if ((mUpgradeInfo!!.fileSize / 1024.0) / 1024.0 != 0.0) {
                        totalStr = String.format("%.1f", (mUpgradeInfo!!.fileSize / 1024.0) / 1024.0)
                    }
                }

                var curStr = "0.0"
                // Progress of zero or less shows "0.0". With 12.34 downloaded of a 50.0 total, the
                // text reads "12.3MB / 50.0MB".
                if (downloadFileSize > 0.0) {
                    curStr = String.format("%.1f", downloadFileSize)
                }
                findViewById<TextView>(R.id.tvVersionOrDownLoadProgress).apply {
                    text = "${curStr}MB / ${totalStr}MB"
                }
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    text = getString(R.string.app_downloading)
                }

            }
            // 下载完成，可以安装
            uiStateCouldInstall -> {
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tvVersionOrDownLoadProgress).apply {
                    text = getString(R.string.app_download_completed)
                }
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    text = getString(R.string.app_start_install)
                }
            }
            // 已触发检查更新，正在获取版本信息中...
            uiStateGettingNewVersion -> {
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    text = getString(R.string.app_getting_new_version)
                }
            }
            // ota下载暂停
            uiStateContinueDownloadVersion -> {
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    text = getString(R.string.app_downloading_paused)
                }
            }
            // OTA下载失败
            uiStateDownloadError -> {
                // After a failure the text shows the error while the button reuses the paused
                // label, and a press in this state restarts the download.
                findViewById<TextView>(R.id.tvVersionOrDownLoadProgress).apply {
                    text = getString(R.string.app_download_failed)
                }
                findViewById<Button>(R.id.btnCheckUpdate).apply {
                    text = getString(R.string.app_downloading_paused)
                }
            }
            else -> {
                RLog.e("changeUIByState : status:$status is not existed")
            }
        }
    }

    /**
     * Drops the listeners added in initUpgrade before the superclass teardown runs.
     */
    override fun onDestroy() {
        MobileOtaManager.getInstance().removeOtaListener()
        super.onDestroy()
    }

    /**
     * Every close, including the user experience plan path and the network check in onCreate,
     * plays a fade animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Keeps the given listener in onUserExperiencePlanClickListener, replacing any earlier one.
     */
    fun setOnUserExperiencePlanClickListener(listener: OnUserExperiencePlanClickListener) {
        onUserExperiencePlanClickListener = listener
    }


    /**
     * Callback type with a single click hook. An implementation can be passed to
     * setOnUserExperiencePlanClickListener.
     */
    interface OnUserExperiencePlanClickListener {
        fun onUserExperiencePlanClick()
    }
}
