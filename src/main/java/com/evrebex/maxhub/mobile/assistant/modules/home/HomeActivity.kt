/*
 * Hosts the three home pages (share, control, app) in a ViewPager2 with swiping turned off, so the
 * tab views are the only way to change page, and each switchTo method updates tab selection,
 * current page and status bar colour together. On creation it builds the pages, registers as an
 * ObserverManager observer, starts the first-launch chain of experience-plan dialog, permission
 * dialog and location permission check, and registers two broadcast receivers that refresh the
 * share page. It also starts an OTA check whose callbacks open AboutActivity. onDestroy dismisses
 * the plan dialog, unregisters both receivers and the observer, and calls removeOtaListener.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.HomePagerAdapter
import com.evrebex.maxhub.mobile.assistant.base.HomePagerInfo
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MengyouUpdateInfo
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MobileOtaManager
import com.evrebex.maxhub.mobile.assistant.modules.app.common.permission.FirstInitPermissionDialog
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonAlertDialog
import com.evrebex.maxhub.mobile.assistant.modules.home.about.AboutActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.about.privacyobserve.ObserverManager
import com.evrebex.maxhub.mobile.assistant.modules.home.about.privacyobserve.UserExperiencePlanObserver
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.HomeAppFragment
import com.evrebex.maxhub.mobile.assistant.modules.home.control.HomeControlFragment
import com.evrebex.maxhub.mobile.assistant.modules.home.share.CastCheckManager
import com.evrebex.maxhub.mobile.assistant.modules.home.share.HomeShareFragment
import com.evrebex.maxhub.mobile.assistant.utils.Preference
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.common.utils.WindowUtils
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus

import java.util.concurrent.CopyOnWriteArrayList

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class HomeActivity : FragmentActivity(), UserExperiencePlanObserver {

    private val manager: ObserverManager = ObserverManager.getInstance()

    companion object {
        val TAG: String = HomeActivity.javaClass.simpleName
        const val PERMISSION_REQUEST_CODE = 100
        // ViewPager2 positions of the pages; onResume compares currentItem against pagerShare to
        // decide whether to jump back.
        const val pagerShare = 0
        const val pagerControl = 1
        const val pagerApp = 2
        // Custom broadcast action handled by ShareReceiver, which brings the share page to the
        // front and refreshes it.
        const val action: String = "com.assistant.action.share.exit"
        // Requested again directly, under PERMISSION_REQUEST_CODE, when the dispatcher reports the
        // location permission as denied.
        val PERMISSION_GETLOCATION = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Both receivers are assigned in onCreate and unregistered in onDestroy, so onDestroy relies
     * on onCreate having reached the register calls.
     */
    private lateinit var shareReceiver: BroadcastReceiver
    private lateinit var homeShareFragment: HomeShareFragment
    private lateinit var broadcastReceiver: BroadcastReceiver

    private var castCheckManager: CastCheckManager? = null
    private var experiencePlanDialog: CommonAlertDialog? = null
    private var permissionDialog: FirstInitPermissionDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity_ayout)
        setStatusBarColor(Color.parseColor("#A4C5FF"))
        // initView must run before registerNetStatus and registerShareEvent, because both
        // receivers call homeShareFragment.updateUi(), and reading the lateinit before assignment
        // would throw.
        initView()
        manager.addObserver(this)
        // Starts the first-launch chain; if the plan was already accepted it goes straight to the
        // permission dialog and location check.
        showExperiencePlanDialog()
        registerNetStatus()
        registerShareEvent()
        initUpgradeListener()
        RLog.d("onCreate")
    }

    override fun onResume() {
        super.onResume()
        val status = ScreenShare.getInstance().status
        // The user is sent back to the share tab only while no screen share is running; for
        // example IDLE with currentItem 2 calls switchToShare, while an active share leaves the
        // chosen tab alone.
        if (status == ScreenShareStatus.IDLE) {
            val currentItem = findViewById<ViewPager2>(R.id.viewpager).currentItem
            if (currentItem != pagerShare) {
                switchToShare()
            }
        }
        WindowUtils.setNavigationVisible(window, false)

        // Once the plan has been accepted (flag false), this call marks the permission dialog flag
        // as shown; its return value is not used.
        var shouldShowExperiencePlanDialog by Preference("shouldShowExperiencePlanDialog", true)
        if (!shouldShowExperiencePlanDialog) {
            hasShowPermissionDialog()
        }
    }

    private fun initUpgradeListener() {
        // Both found and complete callbacks open AboutActivity; the no-version case does nothing.
        val mAutoCheckCompleteListener: MobileOtaManager.OtaCheckListener =
            object : MobileOtaManager.OtaCheckListener {
                override fun onNewVersionFound(info: MengyouUpdateInfo) {
                    RLog.i(
                        TAG,
                        "Found new version: newFeature:" + info.updateDesc.toString() + "versionName:" + info.versionName
                    )
                    gotoAboutActivity()
                    overridePendingTransition(0, 0)
                }

                override fun onUpgradeNoVersion() {}

                override fun onNewVersionComplete() {
                    RLog.i(TAG, "New Version is complete")
                    gotoAboutActivity()
                }
            }
        // The listener is added before checkUpdate so callbacks from this check can reach it.
        MobileOtaManager.getInstance().addOtaCheckListener(mAutoCheckCompleteListener)
        MobileOtaManager.getInstance().checkUpdate()
    }

    private fun gotoAboutActivity() {
        startActivity(Intent(this, AboutActivity::class.java))
        // Passing 0 for both animations suppresses the activity transition.
        overridePendingTransition(0, 0)
    }

    /**
     * setIntent is not called, so getIntent still returns the intent that first launched the
     * activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RLog.d("onNewIntent")
    }


    private fun registerShareEvent() {
        shareReceiver = ShareReceiver()
        val actionFilter = IntentFilter().apply {
            addAction(action)
        }
        registerReceiver(shareReceiver, actionFilter)
    }

    /**
     * Inner so that it can reach switchToShare and homeShareFragment of this activity.
     */
    private inner class ShareReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "ShareReceiver ")
            switchToShare()
            homeShareFragment.updateUi()
        }
    }

    private fun setStatusBarColor(statusBarColor: Int) {
        // Window.statusBarColor exists from API 21; below that neither the colour nor the
        // navigation visibility is changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtils.setNavigationVisible(window, false)
            window.statusBarColor = statusBarColor
        }
    }

    private fun initView() {
        // The order of adding sets the adapter positions. switchToShare, switchToControl and
        // switchToApp set currentItem to pagerShare, pagerControl and pagerApp, so these entries
        // must stay in that order.
        val modules = CopyOnWriteArrayList<HomePagerInfo>()
        homeShareFragment = HomeShareFragment()
        modules.add(HomePagerInfo(pagerShare, homeShareFragment))
        modules.add(HomePagerInfo(pagerControl, HomeControlFragment()))
        modules.add(HomePagerInfo(pagerApp, HomeAppFragment()))

        val pagerAdapter = HomePagerAdapter(this, modules)
        val viewPage = findViewById<ViewPager2>(R.id.viewpager)
        // With swiping off, a page change only comes from the switchTo methods, keeping tab
        // highlight and status bar colour in step with the page.
        viewPage.isUserInputEnabled = false
        viewPage.adapter = pagerAdapter
        initListener()
    }

    private fun registerNetStatus() {
        val filter = IntentFilter().apply {
            // A custom "connected" action plus the two Wi-Fi system actions; any of them only
            // refreshes the share page UI.
            addAction("connected")
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        broadcastReceiver = broadcastReceiver()
        registerReceiver(broadcastReceiver, filter)
    }

    private fun broadcastReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                homeShareFragment.updateUi()
            }
        }
    }

    private fun initListener() {
        // Each tab runs its switch through setClickWithCheckConnect, with this activity passed in.
        findViewById<HomeTabView>(R.id.tvHomeShare).setClickWithCheckConnect(this) {
            switchToShare()
        }
        findViewById<HomeTabView>(R.id.tvHomeControl).setClickWithCheckConnect(this) {
            switchToControl()
        }
        findViewById<HomeTabView>(R.id.tvHomeApp).setClickWithCheckConnect(this) {
            switchToApp()
        }
    }

    /**
     * Every switchTo method selects exactly one tab; control and app use the same status bar
     * colour, while share uses the colour set in onCreate.
     */
    private fun switchToApp() {
        findViewById<HomeTabView>(R.id.tvHomeApp).setSelect(true)
        findViewById<HomeTabView>(R.id.tvHomeControl).setSelect(false)
        findViewById<HomeTabView>(R.id.tvHomeShare).setSelect(false)
        findViewById<ViewPager2>(R.id.viewpager).currentItem = pagerApp
        setStatusBarColor(Color.parseColor("#303F9F"))
        WindowUtils.setNavigationVisible(window, false)
    }

    private fun switchToControl() {
        findViewById<HomeTabView>(R.id.tvHomeControl).setSelect(true)
        findViewById<HomeTabView>(R.id.tvHomeShare).setSelect(false)
        findViewById<HomeTabView>(R.id.tvHomeApp).setSelect(false)
        findViewById<ViewPager2>(R.id.viewpager).currentItem = pagerControl
        setStatusBarColor(Color.parseColor("#303F9F"))
        WindowUtils.setNavigationVisible(window, false)
    }

    private fun switchToShare() {
        findViewById<HomeTabView>(R.id.tvHomeShare).setSelect(true)
        findViewById<HomeTabView>(R.id.tvHomeControl).setSelect(false)
        findViewById<HomeTabView>(R.id.tvHomeApp).setSelect(false)
        findViewById<ViewPager2>(R.id.viewpager).currentItem = pagerShare

        setStatusBarColor(Color.parseColor("#A4C5FF"))
        WindowUtils.setNavigationVisible(window, false)
    }

    /**
     * Each call replaces castCheckManager with a new instance for the given cast type and returns
     * what showDialogWhenCasting reports.
     */
    fun checkMirroring(requestCastType: Int): Boolean {
        castCheckManager = CastCheckManager(this, requestCastType)
        return castCheckManager!!.showDialogWhenCasting()
    }

    // Returns false on the first call and records the flag; afterwards returns the stored value.
    private fun hasShowPermissionDialog(): Boolean {
        var hasShowPermissionDialog by Preference("hasShowPermissionDialog", false)
        return if (!hasShowPermissionDialog) {
            hasShowPermissionDialog = true
            false
        } else {
            hasShowPermissionDialog
        }
    }

    /**
     * Because hasShowPermissionDialog flips its flag on the first call, the dialog is shown only
     * while the stored flag is still false; later calls see true and skip it. The instance is
     * cached in permissionDialog and reused.
     */
    private fun showOrUpdatePermissionDialog() {
        if (!hasShowPermissionDialog()) {
            if (permissionDialog == null) {
                permissionDialog = FirstInitPermissionDialog(this)
            }
            permissionDialog?.show()
        }
    }

    @NeedsPermission(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Reached through the generated getLocationWithPermissionCheck only once both location
     * permissions are granted; it just logs.
     */
    fun getLocation() {
        RLog.d("getLocation 有位置权限")
    }

    @OnShowRationale(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * The request goes through the PermissionRequest object, so that its result reaches the
     * dispatcher's onRequestPermissionsResult under the dispatcher's own request code.
     */
    fun getLocationDeniedRationale(request: PermissionRequest) {
        RLog.i("getLocationDeniedRationale 没有位置权限: $request")
        // Proceeds at once, so no rationale is shown before the system request.
        request.proceed()
    }

    @OnPermissionDenied(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    fun getLocationDenied() {
        RLog.i("getLocationDenied  没有位置权限")
        // Asks again directly, so the answer arrives in onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE rather than the dispatcher's code.
        ActivityCompat.requestPermissions(this, PERMISSION_GETLOCATION, PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument overload is the PermissionsDispatcher-generated extension that routes a
        // result to getLocation or getLocationDenied.
        this.onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun showExperiencePlanDialog(): Boolean {
        // Defaults to true, so on first launch the plan dialog is shown; after an accept the flag
        // is false and showDialog runs directly. The returned flag is ignored by both callers.
        var shouldShowExperiencePlanDialog by Preference("shouldShowExperiencePlanDialog", true)
        if (shouldShowExperiencePlanDialog) {
            showExpPlanDialog()
        } else {
            showDialog()
        }
        return shouldShowExperiencePlanDialog
    }

    fun showExpPlanDialog() {
        // Any plan dialog still on screen is dismissed before being replaced, so reopening from
        // onUserExperiencePlanClick does not stack two dialogs.
        if (experiencePlanDialog != null) {
            if (experiencePlanDialog!!.isShowing) {
                experiencePlanDialog!!.dismiss()
            }
        }
        experiencePlanDialog = CommonAlertDialog(this)
        experiencePlanDialog?.apply {
            setIcon(0)
            setTitle("\n" + getString(R.string.user_experience_plan))
            setMessage(getString(R.string.user_experience_plan_content))
            setSubMessage(getString(R.string.see_more) + "\n")
            setPositiveText(getString(R.string.common_accept))
            setNegativeText(getString(R.string.common_reject))
            findViewById<TextView>(R.id.tvCancel).setTextColor(Color.GRAY)
            findViewById<TextView>(R.id.tvSubMessage).setTextColor(Color.parseColor("#2B8CFF"))
            // Opens AboutActivity while leaving the plan dialog open.
            setSubMessageClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    gotoAboutActivity()
                }
            })
            // Accept stores false so later launches skip the plan dialog; reject (below) stores
            // true so it shows again. Both then continue with showDialog and close the dialog.
            setPositiveClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    var shouldShowExperiencePlanDialog by Preference("shouldShowExperiencePlanDialog", true)
                    shouldShowExperiencePlanDialog = false
                    showDialog()
                    // this@apply names the dialog; a plain this here would be the OnClickListener.
                    this@apply.dismiss()
                }
            })
            setNegativeClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    var shouldShowExperiencePlanDialog by Preference("shouldShowExperiencePlanDialog", true)
                    shouldShowExperiencePlanDialog = true
                    showDialog()
                    this@apply.dismiss()
                }
            })
        }
        experiencePlanDialog?.show()
    }

    fun showDialog() {
        // Order: first show the permission dialog if its flag is unset, then read the flag again
        // (now true), then run the generated location check.
        showOrUpdatePermissionDialog()
        hasShowPermissionDialog()
        // Generated from the @RuntimePermissions annotations: runs getLocation if granted,
        // otherwise goes through getLocationDeniedRationale or the system request.
        this.getLocationWithPermissionCheck()
    }


    fun hidexperiencePlanDialog() {
        if (experiencePlanDialog != null) {
            if (experiencePlanDialog!!.isShowing) {
                experiencePlanDialog!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here avoids leaving a showing dialog attached to the destroyed activity's
        // window.
        hidexperiencePlanDialog()
        unregisterReceiver(broadcastReceiver)
        unregisterReceiver(shareReceiver)
        manager.removeObserver(this)
        MobileOtaManager.getInstance().removeOtaListener()
    }

    override fun onUserExperiencePlanClick() {
        // ObserverManager callback: reopens the plan dialog, or, once the plan is accepted, reruns
        // showDialog.
        showExperiencePlanDialog()
    }

}
