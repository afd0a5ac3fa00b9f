/*
 * Base AppCompatActivity that warns when the network is down, hides the navigation bar and reports
 * resume and pause to FridayAnalyzeAgent. onCreate checks the network once and may open a
 * CommonAlertDialog. showNetworkUnavailableDialog and hideNetworkUnavailableDialog share the
 * single networkUnavailableDialog reference, so at most one dialog from these methods is on screen
 * at a time.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonAlertDialog
import com.evrebex.maxhub.mobile.assistant.utils.checkNetworkAvailable
import com.evrebex.maxhub.mobile.common.utils.WindowUtils
import com.seewo.fridayreport.FridayAnalyzeAgent

open class BaseActivity : AppCompatActivity() {

    /**
     * Null until the first warning is shown; replaced with a new dialog on each later show.
     */
    private var networkUnavailableDialog: CommonAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 如果网络不可用,提示要求用户检查网络
        if (!checkNetworkAvailable()) {
            showNetworkUnavailableDialog() // 显示对话框
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just in onCreate, so returning to the activity hides the bar
        // again.
        WindowUtils.setNavigationVisible(window, false)//隐藏导航栏
        FridayAnalyzeAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the onResume call so that each visible period is reported with both a start
        // and an end.
        FridayAnalyzeAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * 显示网络不可用的对话框
     */
    fun showNetworkUnavailableDialog() {
        // 如果对话框存在但未关闭，先手动关闭
        networkUnavailableDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        networkUnavailableDialog = CommonAlertDialog(this)
            .apply {
                setIcon(R.mipmap.device_connect_error) // 设置图标
                setTitle(getString(R.string.common_permission_network_unavailable)) // 设置标题
                setPositiveText(getString(R.string.common_confirm)) // 设置确认按钮文字
                setPositiveClickListener { // 设置确认按钮点击事件
                    // Dismiss before leaving so the dialog is gone when the user comes back from
                    // Wi-Fi settings.
                    this.dismiss() // 关闭对话框
                    // 跳转到网络设置界面
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))

                }
            }
        networkUnavailableDialog?.show() // 显示对话框
    }

    fun hideNetworkUnavailableDialog() {
        // Does nothing if no dialog was ever made or it is already closed; the reference is kept
        // for the next show.
        networkUnavailableDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

}
