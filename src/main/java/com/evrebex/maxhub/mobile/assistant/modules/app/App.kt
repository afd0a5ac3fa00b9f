/*
 * Sets up process-wide state when the application starts and tears part of it down on terminate.
 * onCreate first publishes the instance and a main-thread Handler in the companion, because
 * AppLifeCycleManager posts its background check through that Handler. It then registers the
 * lifecycle callbacks and AppManager as a listener before any activity is created, and initialises
 * logging, screen sharing, analytics, crash reporting, the video player, the refresh header, Hawk
 * storage and OTA in a fixed order. The Dagger component is built on first access to component,
 * from an AppModule wrapping this instance.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.evrebex.maxhub.launcher551.di.component.AppComponent
import com.evrebex.maxhub.launcher551.di.component.DaggerAppComponent
import com.evrebex.maxhub.launcher551.di.module.AppModule
import com.evrebex.maxhub.mobile.assistant.modules.app.common.bugly.BuglyManager
import com.evrebex.maxhub.mobile.assistant.modules.app.common.ota.MobileOtaManager
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.assistant.modules.wiget.RoundRotateHeader
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget.AppFloatWindow
import com.evrebex.maxhub.mobile.assistant.utils.ConvertUtils
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory
import com.dueeeke.videoplayer.player.VideoViewConfig
import com.dueeeke.videoplayer.player.VideoViewManager
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.seewo.fridayreport.AnalyzeConfig
import com.seewo.fridayreport.util.LogUtil

/**
 * Application类
 */
class App : Application() {
    companion object {
        val TAG = App::class.java.simpleName
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException, as with any lateinit property.
         */
        lateinit var instance: App
            private set
        /**
         * Bound to the main looper, so the delayed background check posted by AppLifeCycleManager
         * runs on the UI thread.
         */
        lateinit var handler: Handler
            private set
    }

    // 注入一个application单例对象
    val component: AppComponent by lazy {
        // Kotlin's default lazy is synchronized, so the component is built once even if first
        // requested from several threads.
        DaggerAppComponent
            .builder()
            .appModule(AppModule(this))
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Both companion fields are set before AppLifeCycleManager.init, because its pause
        // callback reads App.handler.
        instance = this
        handler = Handler(Looper.getMainLooper())

        // Callbacks and the AppManager listener are registered here so that the first activity's
        // creation is already tracked.
        AppLifeCycleManager.init(this)
        AppManager.init()
        AppFloatWindow.getInstance().init()
        RLog.init(this)
        //主页不退出
        AppManager.addWhiteActivity("HomeActivity")

        // 初始化ScreenSharSDK
        ScreenShareSDKManager.init(this)


        // 埋点统计
        AnalyzeConfig.setSessionMillis(60 * 1000L)
        // 关闭统计 SDK 自带的log
        AnalyzeConfig.setLog(false)
        LogUtil.setLog(false)// 关闭native log,可以不关注。
        LogUtil.setJavaLog(false)// 关闭java log,可以不关注。
        // The proxy is initialised before the OPEN_APP event is sent.
        FridayAnalyzeProxy.init(this)
        FridayAnalyzeProxy.onEvent("OPEN_APP")

        BuglyManager.initCrashSDK()


        initPlayer()
        initRecycle()
        initHawk()
        initOTA()
    }

    private fun initHawk() {
        RLog.i(TAG, "init Hawk")
        // Hawk must be built before any get or put, so doing it in onCreate lets later code read
        // and write storage.
        Hawk.init(this).build()
    }

    private fun initOTA() {
        RLog.i(TAG, "init OTA")
        MobileOtaManager.getInstance().init(this)
    }

    private fun initRecycle() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(object : DefaultRefreshHeaderCreator {
            override fun createRefreshHeader(context: Context, layout: RefreshLayout): RoundRotateHeader {
                // Every refresh layout that uses the default header gets a 60dp header height and
                // a new RoundRotateHeader.
                layout.setHeaderHeightPx(ConvertUtils.dp2px(context, 60f))
                return RoundRotateHeader(context)
            }
        })
    }

    private fun initPlayer() {
        //切换播放器
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .build()
        )
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android never calls onTerminate on real devices, so this cleanup runs only in emulated
        // process environments.
        ScreenShare.getInstance().destroy()
        AppLifeCycleManager.destroy()

    }
}
