/*
 * Shows the apps reported by HomeAppPresenter in a four-column grid and keeps it current: the list
 * is requested on every resume and on pull-to-refresh, and the presenter answers through
 * onNotifyViewStatus with either the new list or an Int status. Tapping a cell sends that app's
 * package name to the presenter to open it, and the classify icon opens AppManagerActivity.
 * appInfos and the adapter's data are swapped together, so tap positions match what is shown.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.AppGridListAdapter
import com.evrebex.maxhub.mobile.assistant.base.BaseFragment
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.ui.AppManagerActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist.PhotoItemDecoration
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.mobile.ui.ToastUtil
import kotlinx.android.synthetic.main.app_fragment_layout.*
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity

class HomeAppFragment : BaseFragment<HomeAppContract.View, HomeAppContract.Presenter>(), HomeAppContract.View {

    private var appInfos = mutableListOf<AppInfo>()
    private lateinit var appAdapter: AppGridListAdapter

    override fun createPresenter(): HomeAppContract.Presenter = HomeAppPresenter()

    override fun getLayoutId(): Int {
        // Binds this fragment to the presenter as a side effect of supplying the layout id.
        presenter.attachView(this)
        return R.layout.app_fragment_layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivAppClassify.setOnClickListener {
            context?.startActivity<AppManagerActivity>()
        }

        initRecycleView()
        initRefreshView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the grid after the user comes back from another
        // screen, such as AppManagerActivity.
        requestAppList()
    }

    private fun initRefreshView() {
        smartRefreshLayout.setOnRefreshListener {
            requestAppList()
        }
    }

    private fun initRecycleView() {
        rvAppList.layoutManager = GridLayoutManager(context, 4)
        rvAppList.itemAnimator = DefaultItemAnimator()
        rvAppList.setHasFixedSize(true)
        rvAppList.itemAnimator = null
        // The px_27 dimension, truncated to whole pixels, is passed as both spacing arguments.
        rvAppList.addItemDecoration(PhotoItemDecoration(resources.getDimension(R.dimen.px_27).toInt(), resources.getDimension(R.dimen.px_27).toInt()))

        appAdapter = AppGridListAdapter(appInfos)
        appAdapter.setOnItemClickListener { adapter, view, i ->
            val info = appInfos[i]
            presenter.openApp(info.packName)
        }
        rvAppList.adapter = appAdapter
    }

    // tag is either an Int status code or the new list of apps
    override fun onNotifyViewStatus(tag: Any) {
        RLog.i("onNotifyViewStatus $tag ")
        // Posted to the UI thread so the toasts and view updates run on the main thread whichever
        // thread the presenter calls from.
        App.instance.runOnUiThread {
            if (tag is Int) {
                // -1 shows the open-failure toast and 2 the success toast; any other Int shows
                // nothing.
                if (tag == -1) {
                    ToastUtil.showInTop(App.instance, getString(R.string.app_manager_open_fail))
                } else if (tag == 2) {
                    ToastUtil.showInTop(App.instance, getString(R.string.app_manager_open_suc))
                }
            } else {
                appInfos = tag  as MutableList<AppInfo>
                appAdapter.setNewData(appInfos)
            }
            // Runs for every tag, so the refresh spinner stops whether a list or a status arrives.
            smartRefreshLayout.finishRefresh()
        }
    }

    private fun requestAppList() {
        // Always asks for type 0; both resume and pull-to-refresh come through here.
        presenter.getAppList(0)
    }
}
