/*
 * Home-screen helpers for clicks and media navigation. Guarded click listeners send the user to
 * DevicesActivity, or to a Wi-Fi prompt, when no screen-share connection exists, and call the real
 * listener only when connected. A badge helper shows a media item's selection order. The enter*
 * helpers log analytics events and open PhotoBrowserActivity or MediaPlayerActivity with a current
 * item and the selected list, ordered by selectSortIndex.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.widget.TextView
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.connect.DevicesActivity
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.CommonDialog
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPlayerActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoBrowserActivity
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import me.codeboy.android.aligntextview.AlignTextView
import org.jetbrains.anko.startActivity

/**
 * 设置点击检查连接
 */
fun View.setClickWithCheckConnectWhenSelected(activity: Activity, onClickListener: View.OnClickListener){
    // Clicks on an unselected view are ignored outright. A selected view with no connection opens
    // the device list instead of the wrapped listener.
    setOnClickListener { v->
        if (v == null){
            return@setOnClickListener
        }
        if (!v.isSelected){
            return@setOnClickListener
        }
        if (!ScreenShareSDKManager.isConnected()){
            activity.startActivity<DevicesActivity>()
            return@setOnClickListener
        }
        onClickListener.onClick(v)
    }
}

fun View.setClickWithCheckConnect(activity: Activity, onClickListener: View.OnClickListener) {
    setOnClickListener {
        // The Wi-Fi check runs before the connection check, so on Android 10 and above with Wi-Fi
        // off, the user sees the prompt rather than the device list.
        val wifiManager = App.instance.applicationContext.getSystemService(Context.WIFI_SERVICE)
                as WifiManager

        //安卓10以上要求打开WIFI连接才能跳转到设备页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && wifiManager.isWifiEnabled == false) {
            activity.showOpenWifiTipDialog()
            return@setOnClickListener
        }
        if (!ScreenShareSDKManager.isConnected()) {
            activity.startActivity<DevicesActivity>()
            return@setOnClickListener
        }
        onClickListener.onClick(it)
    }
}

/**
 * The dialog is informational, with a left-aligned message, and its positive click only dismisses
 * it.
 */
private fun Activity.showOpenWifiTipDialog() {
    val dialog = CommonDialog(this).apply {
        setMessage(getString(R.string.home_please_open_wifi))
        setNegativeText(getString(R.string.user_kown_tips))
        setPositiveClickListener {
            dismiss()
        }
        setTextAlign(AlignTextView.Align.ALIGN_LEFT)
    }
    dialog.show()
}



/**
 * 显示高亮或未选中视图，用于本地媒体
 */
fun TextView.showSelectView(currentMediaInfo: MediaInfo) {
    visibility = View.VISIBLE
    // An unselected item keeps the badge visible but blank. For example, a selected item with
    // selectSortIndex 3 shows "3" in the selected state.
    if (currentMediaInfo.isSelected == false) {
        text = ""
        isSelected = false
        return
    }
    isSelected = true
    text = "${currentMediaInfo.selectSortIndex}"

}

/**
 * 进入图片演示界面，可能是一张或者多张
 */
fun View.enterPhotoCastActivity(activity: Activity, selectedMediaInfos: MutableList<MediaInfo>) {
    if (selectedMediaInfos.isEmpty()) {
        return
    }

    // 选中的图片多张的情况是根据设置的顺序进行展示，默认是按照照片顺序展示
    if (selectedMediaInfos.size > 1) {
        // The caller's list is sorted in place. For example, selectSortIndex values [2, 1, 3]
        // become [1, 2, 3], and the item with 1 becomes the current photo.
        selectedMediaInfos.sortWith(Comparator { o1, o2 ->
            compareValues(o1.selectSortIndex, o2.selectSortIndex)
        })
    }

    enterPhotoCastActivity(activity, selectedMediaInfos[0], selectedMediaInfos)
}

/**
 * When this is called directly, the list is passed on in the order given, without sorting.
 */
fun View.enterPhotoCastActivity(activity: Activity, currentMediaInfo: MediaInfo, selectedMediaInfos: MutableList<MediaInfo>) {
    if (selectedMediaInfos.isNotEmpty()) {
        // 自定义事件-选择多张图片进入查看大图页
        if (selectedMediaInfos.size > 1){
            // APP_PHOTO_MULTI_SELECT is logged only for more than one photo, while PICTRUE_SHARE
            // is logged on every non-empty call.
            FridayAnalyzeProxy.onEvent("APP_PHOTO_MULTI_SELECT")
        }
        FridayAnalyzeProxy.onEvent("PICTRUE_SHARE")
        activity.startActivity<PhotoBrowserActivity>(
                "kSellectMedias" to selectedMediaInfos,
                "kCurrentMedia" to currentMediaInfo)

    }
}

/**
 * 进入音频演示界面，可能是一个或者多个
 */
fun View.enterAudioCastActivity(activity: Activity, selectedMediaInfos: MutableList<MediaInfo>) {
    if (selectedMediaInfos.isEmpty()) {
        return
    }

    // Unlike the photo path, the current item is taken before any sorting. With indexes [2, 1],
    // the item with 2 becomes current, while the list itself is sorted later in
    // enterMediaCastActivity.
    enterAudioCastActivity(activity,selectedMediaInfos[0], selectedMediaInfos)
}

/**
 * The audio event is logged even for an empty list, because the emptiness check happens only in
 * enterMediaCastActivity.
 */
fun View.enterAudioCastActivity(activity: Activity,currentMediaInfo: MediaInfo ,selectedMediaInfos: MutableList<MediaInfo>) {
    //自定义事件-选择音频
    FridayAnalyzeProxy.onEvent("APP_AUDIO_SELECT")
    //音频和视频等同处理
    enterMediaCastActivity(activity, currentMediaInfo ,selectedMediaInfos)
}

fun View.enterVedioCastActivity(activity: Activity, selectedMediaInfos: MutableList<MediaInfo>) {
    if (selectedMediaInfos.isEmpty()) {
        return
    }
    // As with audio, the first element in the given order becomes the current item, not the one
    // with the lowest selectSortIndex.
    enterVedioCastActivity(activity, selectedMediaInfos[0], selectedMediaInfos)
}

/**
 * 进入视频演示界面，可能是一个或者多个
 */
fun View.enterVedioCastActivity(activity: Activity,currentMediaInfo: MediaInfo, selectedMediaInfos: MutableList<MediaInfo>) {
    // The video event is logged before enterMediaCastActivity checks for an empty list.
    FridayAnalyzeProxy.onEvent("APP_VIDEO_SELECT")
    enterMediaCastActivity(activity, currentMediaInfo,selectedMediaInfos)
}


/**
 * Audio and video both end here, and the media-type extra is always MediaType.VIDEO.value.
 */
fun View.enterMediaCastActivity(activity: Activity,currentMediaInfo: MediaInfo,selectedMediaInfos: MutableList<MediaInfo>) {
    if (selectedMediaInfos.isNotEmpty()) {
        // 选中的媒体多选的情况是根据设置的顺序进行展示，默认是按照媒体顺序展示
        if (selectedMediaInfos.size > 1) {
            // Sorting happens after currentMediaInfo was chosen, so it reorders the list but does
            // not change which item is current.
            selectedMediaInfos.sortWith(Comparator { o1, o2 ->
                compareValues(o1.selectSortIndex, o2.selectSortIndex)
            })
        }
        activity.startActivity<MediaPlayerActivity>(
                "kCurrentMedia" to currentMediaInfo,
                "kSellectMedias" to selectedMediaInfos,
                MediaType.keyMediaType to MediaType.VIDEO.value)
    }
}
