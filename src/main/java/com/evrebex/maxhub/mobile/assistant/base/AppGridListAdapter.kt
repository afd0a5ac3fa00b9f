/*
 * Quick adapter that shows each AppInfo in an app_list_item cell, with its title as the name and
 * its icon loaded from a URL built on DeviceMessager.baseUrl.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceMessager
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.AppInfo
import com.evrebex.maxhub.mobile.assistant.utils.loadAppImage

class AppGridListAdapter (data: MutableList<AppInfo>) :
    BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.app_list_item, data) {
    override fun convert(helper: BaseViewHolder, appInfo: AppInfo) {
        helper.setText(R.id.tvAppName, appInfo.title)
        // The URL is plain string concatenation of baseUrl and icon, so any separator between them
        // must already be in one of the two strings.
        helper.getView<ImageView>(R.id.ivAppIcon).loadAppImage(context, DeviceMessager.baseUrl + appInfo.icon)//加载app软件图标
    }
}
