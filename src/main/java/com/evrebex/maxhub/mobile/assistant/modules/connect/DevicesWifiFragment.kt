/*
 * Shows the nearby devices found over Wi-Fi and lets the user connect to one by tapping it.
 * onActivityCreated creates a DevicePresenter, attaches this view to it, then initView sets up the
 * animation, buttons, adapter and network callback. onResume checks Wi-Fi and starts a search.
 * Presenter callbacks change deviceRecords on the UI thread and refresh the adapter, which is
 * backed by that same list. updateUi switches the screen between the searching, connection-failed
 * and search-timeout layouts.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.DeviceListAdapter
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.app.common.network.NetworkManager
import com.evrebex.maxhub.mobile.assistant.modules.sdk.ScreenShareSDKManager
import com.evrebex.maxhub.mobile.assistant.utils.NetworkUtil
import com.evrebex.maxhub.mobile.common.utils.RLog
import kotlinx.android.synthetic.main.activity_device_wifi_connect_layout.*
import org.jetbrains.anko.runOnUiThread

class DevicesWifiFragment : Fragment(), DevicesContract.View {
    private var TAG = "DevicesWifiFragment"
    lateinit var presenter: DevicePresenter
    private lateinit var loadAnimation: Animation
    var deviceRecords = mutableListOf<DeviceConnectRecord>()
    lateinit var adapter: BaseQuickAdapter<DeviceConnectRecord, BaseViewHolder>
    /**
     * Registered in initView and unregistered in onDestroy. Each callback posts its work to
     * App.handler, so the list and the adapter are changed there and not on the callback's own
     * thread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            RLog.d("onAvailable: net connect $network")
            // A network becoming available starts a fresh search for devices.
            App.handler.post { presenter.searchNearbyDevice() }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            RLog.d("onLost: disconnect $network")
            // The whole list is emptied whichever network was lost.
            App.handler.post {
                deviceRecords.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated with a null parent, so the container's layout params are not
        // applied to the root view.
        return View.inflate(activity, R.layout.activity_device_wifi_connect_layout, null)
    }

    /**
     * The presenter must be attached before initView, because the network callback registered
     * there calls the presenter. onResume also relies on initView having loaded loadAnimation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = DevicePresenter()
        presenter.attachView(this)
        initView()
    }

    override fun onDestroy() {
        presenter.detachView()
        NetworkManager.unRegisterNetworkChange(networkCallback)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The presenter may be asked to open the network before the search starts. The search goes
        // ahead either way.
        checkConnectState()
        presenter.searchNearbyDevice()
        ivDeviceSearch.startAnimation(loadAnimation)
    }

    override fun onPause() {
        super.onPause()
        loadAnimation.cancel()
    }


    /**
     * Returns true as soon as any record is in connecting status. The item click handler uses this
     * to ignore taps while a connection is in progress.
     */
    private fun isConnecting(): Boolean {
        deviceRecords.forEach {
            if (it.status == DeviceConnectRecord.connecting) {
                return true
            }
        }
        return false
    }

    /**
     * Writes the presenter's status into the record that is passed in, then redraws the whole
     * list. SUCCESS stores the inner device record in DeviceMessager and finishes the host
     * activity. ERROR shows the failure layout and then resets the record to idle, so it can be
     * tapped again.
     */
    override fun onConnectStateChange(connectStatus: ConnectStatus, deviceRecord: DeviceConnectRecord) {

        App.instance.runOnUiThread {
            RLog.d("onConnectStateChange: $connectStatus deviceRecord $deviceRecord")
            when (connectStatus) {
                ConnectStatus.CONNECTING -> {
                    deviceRecord.status = DeviceConnectRecord.connecting
                }
                ConnectStatus.SUCCESS -> {
                    DeviceMessager.connectedDevice = deviceRecord.deviceRecord
                    deviceRecord.status = DeviceConnectRecord.connected
                    activity?.finish()
                }
                ConnectStatus.IDLE -> {
                    deviceRecord.status = DeviceConnectRecord.idle
                }
                ConnectStatus.ERROR -> {
                    updateUi(DeviceConnectRecord.connectFail)
                    deviceRecord.status = DeviceConnectRecord.idle

                }
                else -> {
                }
            }
            adapter.notifyDataSetChanged()

        }
    }

    /**
     * isNewAdd true adds the device unless a record with the same name already exists. false
     * removes every record with that name.
     */
    override fun onSearchNearbyDeviceResult(deviceRecord: DeviceRecord, isNewAdd: Boolean) {

        App.instance.runOnUiThread {
            updateUi(DeviceConnectRecord.idle)
            if (isNewAdd) {

                // Records are de-duplicated by name. Returning from the lambda here also skips
                // notifyDataSetChanged, although updateUi(DeviceConnectRecord.idle) has already run.
                deviceRecords.forEach {
                    if (it.deviceRecord.name == deviceRecord.name) {
                        RLog.d(TAG, "Repeat device:$it" + "   device: $deviceRecord")
                        return@runOnUiThread
                    }
                }
                RLog.d(TAG, "Add device  Have a list:${deviceRecords}" + " new add device: ${deviceRecord.name}")
                deviceRecords.add(
                    DeviceConnectRecord(
                        DeviceConnectRecord.idle,
                        deviceRecord
                    )
                )
            } else {
                RLog.d(TAG, "Lost device:${deviceRecords}" + " disconnect device: ${deviceRecord.name}")
                // Matching is by name, so any duplicates are removed together.
                deviceRecords.removeAll { it.deviceRecord.name == deviceRecord.name }
            }
            adapter.notifyDataSetChanged()
        }

    }


    /**
     *    connectStatus  界面状态
     *    0、1、2：搜索中
     *    3：连接失败
     *    4：搜索超时
     */
    private fun updateUi(connectStatus: Int) {
        when (connectStatus) {
            DeviceConnectRecord.idle, DeviceConnectRecord.connecting, DeviceConnectRecord.connected -> {
                tvDeviceStatus.text = getString(R.string.device_search_ing)
                rvDeviceLists.visibility = View.VISIBLE
                btnResearch.visibility = View.GONE
                btnDeviceNetConfig.visibility = View.GONE
                flDeviceSearch.visibility = View.VISIBLE
                ivDeviceConnectFail.visibility = View.GONE
                loadAnimation.start()
            }
            DeviceConnectRecord.connectFail -> {
                rvDeviceLists.visibility = View.GONE
                btnResearch.visibility = View.GONE
                tvDeviceStatus.text = getString(R.string.device_connect_fail)
                btnDeviceNetConfig.visibility = View.VISIBLE
                ivDeviceConnectFail.visibility = View.VISIBLE
                flDeviceSearch.visibility = View.GONE
            }
            DeviceConnectRecord.searchTimeout -> {
                // childCount counts the RecyclerView's attached item views, not adapter items.
                // Zero here means nothing is on screen, so the retry button is shown and the
                // spinner is stopped.
                if (rvDeviceLists.childCount == 0) {
                    btnResearch.visibility = View.VISIBLE
                    rvDeviceLists.visibility = View.GONE
                    btnDeviceNetConfig.visibility = View.GONE
                    tvDeviceStatus.text = getString(R.string.device_search_fail)
                    if (loadAnimation.hasStarted()) {
                        loadAnimation.cancel()
                    }
                } else {
                    // At least one device is listed, so the list stays visible with the searching
                    // text and no retry button.
                    btnResearch.visibility = View.GONE
                    rvDeviceLists.visibility = View.VISIBLE
                    btnDeviceNetConfig.visibility = View.GONE
                    tvDeviceStatus.text = getString(R.string.device_search_ing)
                }
                ivDeviceConnectFail.visibility = View.GONE
                flDeviceSearch.visibility = View.VISIBLE

            }
            else -> {
            }
        }
    }

    override fun onSearchNearByTimeOut() {
        updateUi(DeviceConnectRecord.searchTimeout)
    }

    override fun onNetworkOpen() {
    }

    private fun checkConnectState() {

        // The presenter is only asked to open the network when Wi-Fi is disabled.
        if (!NetworkUtil.isWifiEnabled(App.instance)) {
            presenter.openNetwork()
        }
    }

    private fun initView() {
        // Loaded first, because updateUi and onResume both use this animation.
        loadAnimation = AnimationUtils.loadAnimation(App.instance, R.anim.device_search_progress_rotate)
        btnResearch.setOnClickListener {
            // Retry goes back to the searching layout and then starts a new search.
            updateUi(DeviceConnectRecord.idle)
            presenter.searchNearbyDevice()
        }
        btnDeviceNetConfig.setOnClickListener {
            // Opens the system Wi-Fi settings screen.
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        rvDeviceLists.layoutManager = LinearLayoutManager(App.instance)
        rvDeviceLists.itemAnimator = DefaultItemAnimator()
        rvDeviceLists.setHasFixedSize(true)
        // The adapter is backed by deviceRecords itself. Changing that list and then calling
        // notifyDataSetChanged is how every callback updates the display.
        adapter = DeviceListAdapter(deviceRecords)

        adapter.setOnItemClickListener { adapter, view, position ->

            if (isConnecting()) {
                Log.d(TAG, "isConnecting ")
                return@setOnItemClickListener
            } else if (ScreenShareSDKManager.isConnected()) {
                Log.d(TAG, "isConnected ")
                return@setOnItemClickListener
            }
            // The position indexes deviceRecords directly, which is valid because the adapter is
            // backed by that list.
            val record = deviceRecords[position]
            presenter.connectDevice(record)
        }
        rvDeviceLists.adapter = adapter
        // Registered last, after the adapter is assigned, because onLost calls
        // notifyDataSetChanged on it.
        NetworkManager.registerNetworkChange(networkCallback)

    }
}
