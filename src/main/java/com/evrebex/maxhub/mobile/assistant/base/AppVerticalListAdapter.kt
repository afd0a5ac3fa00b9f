/*
 * Quick adapter for AppInfo rows in app_vertical_list_item that shows title, size and icon, plus
 * an uninstall button whose taps go to the adapter's child click listener.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceMessager
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.AppInfo
import com.evrebex.maxhub.mobile.assistant.utils.loadAppImage

class AppVerticalListAdapter (data: MutableList<AppInfo>) :
    BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.app_vertical_list_item, data) {

    /**
     * Without this registration the library never calls the child click listener for
     * ivAppUninstall.
     */
    init {
        // 关键：绑定卸载按钮的子View
        addChildClickViewIds(R.id.ivAppUninstall)
    }

    override fun convert(helper: BaseViewHolder, appInfo: AppInfo) {
        helper.setText(R.id.tvAppName, appInfo.title)
        // Every row shows the same fixed description text; nothing from AppInfo is used here.
        helper.setText(R.id.tvAppDes, "暂无介绍")
        helper.setText(R.id.tvAppSize, appInfo.size)
        helper.getView<ImageView>(R.id.ivAppIcon).loadAppImage(context, DeviceMessager.baseUrl + appInfo.icon)
    }
}
