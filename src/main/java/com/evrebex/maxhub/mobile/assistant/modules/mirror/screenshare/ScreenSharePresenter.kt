package com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare

import com.hazz.kotlinmvp.base.BasePresenter
import javax.inject.Inject

/**
 * ScreenShare功能
 */
class ScreenSharePresenter @Inject constructor(): BasePresenter<ScreenShareConstract.View>(), ScreenShareConstract.Presenter {
}
