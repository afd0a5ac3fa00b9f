/*
 * Quick adapter that lists DeviceConnectRecord entries by device name and shows the connection
 * status. An idle device shows nothing, a connecting one shows a progress bar, and a connected one
 * shows the status icon.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.connect.DeviceConnectRecord

class DeviceListAdapter (data: MutableList<DeviceConnectRecord>?) :
    BaseQuickAdapter<DeviceConnectRecord, BaseViewHolder>(R.layout.devices_list_item, data) {
    @SuppressLint("ResourceType")
    override fun convert(helper: BaseViewHolder, deviceRecord: DeviceConnectRecord) {
        helper.setText(R.id.tvDeviceName, deviceRecord.deviceRecord.name)
        // 状态：0 普通，1 连接中，2 已连接
        if (deviceRecord.status == DeviceConnectRecord.idle) {
            helper.getView<ImageView>(R.id.ivDeviceStatus).visibility = View.GONE
            helper.getView<ProgressBar>(R.id.pbDeviceStatus).visibility = View.GONE
        } else if (deviceRecord.status == DeviceConnectRecord.connecting) {
            helper.getView<ImageView>(R.id.ivDeviceStatus).visibility = View.GONE
            helper.getView<ProgressBar>(R.id.pbDeviceStatus).visibility = View.VISIBLE
        } else if (deviceRecord.status == DeviceConnectRecord.connected) {
            helper.getView<ImageView>(R.id.ivDeviceStatus).visibility = View.VISIBLE
            helper.getView<ProgressBar>(R.id.pbDeviceStatus).visibility = View.GONE
            // The icon resource is set only in the connected case; in the other two handled cases
            // the ImageView is hidden, so its old image is never seen.
            helper.getView<ImageView>(R.id.ivDeviceStatus)
                .setImageResource(R.mipmap.home_radio_icon)
        }
    }
}
