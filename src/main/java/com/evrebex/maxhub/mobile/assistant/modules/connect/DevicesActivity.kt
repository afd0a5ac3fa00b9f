/*
 * Shows the device-connection screen, where two tabs swap a Wi-Fi device list fragment and an
 * AirCode fragment in one container. If a screen-share connection already exists, the activity
 * closes at once. Otherwise it colours the status bar, looks up the Wi-Fi service, builds both
 * fragments and opens the Wi-Fi tab. Each resume switches Wi-Fi back on after a delay if it is
 * off.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.common.utils.WindowUtils

class DevicesActivity : FragmentActivity() {

    private lateinit var wifiManager: WifiManager
    private lateinit var deviceWifiFragment: DevicesWifiFragment
    private lateinit var airCodeConnectFragment: AirCodeConnectFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced on every API level except 26 (Android O), where the orientation is
        // left as declared.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This returns before the layout and fields are set up. An activity finished inside
        // onCreate skips onResume, so the uninitialized wifiManager is never read.
        if(ScreenShareSDKManager.isConnected()){
            RLog.i("The current is connected")
            finish()
            return
        }
        setStatusBarColor(Color.parseColor("#A4C5FF"))
        // Must be set before onResume, whose delayed task reads it.
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        setContentView(R.layout.activity_device_connect_layout)
        initView()
        // initView runs first because startWifiFragment uses the fragment built there.
        startWifiFragment()



    }

    private fun setStatusBarColor(statusColor:Int){
        // Below Lollipop the status bar and navigation are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtils.setNavigationVisible(window, false)
            window.statusBarColor= statusColor
        }
    }
    override fun onResume() {
        super.onResume()
        WindowUtils.setNavigationVisible(window, false)
        // Wi-Fi is re-enabled one second after each resume, so turning it off elsewhere is undone
        // when the user returns.
        App.handler.postDelayed(Runnable {
            if (!wifiManager.isWifiEnabled) {
                wifiManager.isWifiEnabled = true
            }
        }, 1000)
    }

    private fun startWifiFragment() {
        setText(findViewById(R.id.tvWifiConnect),true)
        setText(findViewById(R.id.tvAircodeConnect),false)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // replace leaves only this fragment in the container, and the same instance from initView
        // is reused on every tab switch.
        fragmentTransaction.replace(R.id.fragment_container, deviceWifiFragment).commit()
    }

    /**
     * The selected tab gets the px_36 size and the highlight colour, the other tab px_28 and the
     * light colour, so calling it once for each tab marks exactly one tab as selected.
     */
    private fun setText(tv:TextView,select:Boolean){
        if (select) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.px_36))
            tv.setTextColor(resources.getColor(R.color.btn_research_text_color))
        }else{
            tv.setTextColor(resources.getColor(R.color.normal_text_ass_color_light))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.px_28))
        }
    }

    private fun startAirCodeFragment() {
        setText(findViewById(R.id.tvWifiConnect),false)
        setText(findViewById(R.id.tvAircodeConnect),true)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, airCodeConnectFragment).commit()
    }

    private fun initView() {

        deviceWifiFragment = DevicesWifiFragment()
        airCodeConnectFragment = AirCodeConnectFragment()

        // Tapping either the root layout or the ivDeviceDis icon closes the screen.
        findViewById<LinearLayout>(R.id.llDeviceRootView).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvWifiConnect).setOnClickListener {
            //点击WIFI连接响应
            startWifiFragment()
        }

        findViewById<TextView>(R.id.tvAircodeConnect).setOnClickListener {
            //点击AirCode连接响应
            startAirCodeFragment()
        }

        findViewById<ImageView>(R.id.ivDeviceDis).setOnClickListener {
            finish()
        }
    }

}
