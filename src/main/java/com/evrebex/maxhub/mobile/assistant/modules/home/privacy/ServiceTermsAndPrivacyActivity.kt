/*
 * Shows the service terms or the privacy policy as a bundled HTML asset in a WebView, chosen by
 * the int extra "serviceInt". onCreate sets a white status bar, wires the back button, then loads
 * the page. finish fades out, and onDestroy removes the OTA listener before the activity goes
 * away.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.privacy

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MobileOtaManager

class ServiceTermsAndPrivacyActivity : FragmentActivity() {

    private var SERVICE_TERMS_INT = 0
    private val SERVICE_INT = "serviceInt"
    private val SERVICE_PRIVACY = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_privacy_activity)
        setStatusBar(Color.parseColor("#FFFFFF"))

        initView()
        initData()
    }

    private fun initData() {

        // A missing extra defaults to 0, which equals SERVICE_TERMS_INT, so the terms page loads;
        // values other than 0 and 1 leave the WebView blank.
        val service = intent.getIntExtra(SERVICE_INT, 0)
        when (service) {
            SERVICE_TERMS_INT -> {
                // The asset file name comes from a string resource, so it can vary by resource
                // configuration while the folder stays fixed.
                findViewById<WebView>(R.id.privacyWebView).loadUrl("file:///android_asset/serviceterms/"+getString(R.string.service_terms_content))
            }
            SERVICE_PRIVACY -> {
                findViewById<WebView>(R.id.privacyWebView).loadUrl("file:///android_asset/serviceprivacy/"+getString(R.string.service_privacy_content))
            }
        }

    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        MobileOtaManager.getInstance().removeOtaListener()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade pair replaces the default exit transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    protected fun setStatusBar(@ColorInt statusBarColor: Int) {
        // Below API 23 nothing changes and the theme's status bar stays, since the light-icon flag
        // needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = statusBarColor
            // White has luminance 1.0, at least 0.5, so dark status bar icons are requested to
            // stay readable on it.
            if (isLightColor(statusBarColor)) {
                // This assignment replaces every other system UI visibility flag on the decor
                // view.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = 0
            }
        }
    }

    private fun isLightColor(@ColorInt color: Int): Boolean {
        return ColorUtils.calculateLuminance(color) >= 0.5
    }
}
