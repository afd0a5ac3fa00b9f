/*
 * Shows the apps installed on the connected display and lets the user uninstall them. The activity
 * builds its own HomeAppPresenter, attaches itself as the view, loads the list once on start, and
 * detaches the presenter again in onDestroy. It reacts to the presenter's coded results in
 * onNotifyViewStatus. A list fills the adapter, 1 removes the app picked for uninstall, and -1
 * shows a failure toast.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.AppVerticalListAdapter
import com.evrebex.maxhub.mobile.assistant.base.BaseActivity
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.AppInfo
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.HomeAppContract
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.HomeAppPresenter
import com.evrebex.maxhub.mobile.assistant.modules.wiget.onclick
import com.evrebex.maxhub.mobile.ui.ToastUtil
import kotlinx.android.synthetic.main.activity_app_manager_layout.*

class AppManagerActivity : BaseActivity(), HomeAppContract.View {

    private lateinit var homePresenter: HomeAppPresenter
    private lateinit var appAdapter: AppVerticalListAdapter
    private lateinit var appDelete : AppInfo // 保存删除的引用
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_manager_layout)
        // Created with its constructor rather than injected, so HomeModule's binding is not used
        // here.
        homePresenter = HomeAppPresenter()
        homePresenter.attachView(this)
        initView()
    }

    private fun initView() {
        pageTitleView.setTitleVisible(View.VISIBLE)
        pageTitleView.setTitleText(getString(R.string.app_manage_title))
        pageTitleView.setRightVisiable(View.GONE)
        pageTitleView.onclick(this)
        initRecycleView()
        requestList()
    }

    private fun initRecycleView() {
        rvAppManager.layoutManager = LinearLayoutManager(this)
        rvAppManager.itemAnimator = DefaultItemAnimator()
        rvAppManager.setHasFixedSize(true)
        // This later assignment overrides the DefaultItemAnimator set above, so the list runs with
        // no item animator.
        rvAppManager.itemAnimator = null

        val appInfos: ArrayList<AppInfo> = arrayListOf()
        appAdapter = AppVerticalListAdapter(appInfos)
        appAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when(view.id){
                    R.id.ivAppUninstall -> {
                        // unInstallApp only starts the request, and its result is posted to the
                        // main thread, which is busy running this handler. So appDelete is set
                        // before onNotifyViewStatus(1) can read it.
                        val appInfo = appAdapter.data[position]
                        homePresenter.unInstallApp(appInfo.packName)
                        appDelete = appInfo
                    }
                }
            }
        })
        rvAppManager.adapter = appAdapter

    }

    override fun onDestroy() {
        super.onDestroy()
        homePresenter.detachView()
    }

    override fun onNotifyViewStatus(tag: Any) {
        if (tag is Int) {
            // Only -1 and 1 are handled; 2, which openApp sends, has no effect here.
            when (tag) {
                -1 -> {
                    ToastUtil.showInTop(App.instance, getString(R.string.app_manager_uninstall_fail))
                }
                1 -> {
                    ToastUtil.showInTop(App.instance, getString(R.string.app_manager_uninstall_suc))
                    appAdapter.remove(appDelete)
                    appAdapter.notifyDataSetChanged()
                }
            }
        } else {
            // The only non-Int value the presenter sends is the ArrayList from getAppList, so the
            // cast holds. setNewData replaces the adapter's contents with it.
            val appInfos = tag as MutableList<AppInfo>
            Log.d("appInfos ", "$appInfos  ${appInfos.size}")
            appAdapter.setNewData(appInfos)
        }

    }


    fun requestList() {
        homePresenter.getAppList(0)

    }

}
