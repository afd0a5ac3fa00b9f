/*
 * Provides the common base for the media picking screens. onCreate sets the layout, attaches this
 * screen to the presenter, and runs initView. initView passes the media type from the intent to
 * the presenter, lets the subclass wire its listeners and list, and loads data at once if storage
 * permissions are held; otherwise it requests them through PermissionsDispatcher. The presenter's
 * result lands in onLoadDataResult, which refills mediaInfos. Subclasses share mediaInfos and
 * selectedMediaInfos, where each picked item's selectSortIndex is its 1-based place in the
 * selection.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.app.common.permission.StoragePermissionDialog
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.canSelect
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.getMaxSelectCount
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.sortSelect
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.di.DaggerPhotoComponent
import com.evrebex.maxhub.mobile.assistant.modules.wiget.PageTitleView
import com.evrebex.maxhub.mobile.assistant.modules.wiget.onclick
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
abstract class MediaListActivity : BaseDaggerActivity<MediaContract.View, MediaContract.Presenter>(),
    MediaContract.View {

    /**
     * The subclass must assign this in initRecycleView before any load result arrives.
     */
    protected lateinit var mediaAdapter: BaseQuickAdapter<MediaInfo,BaseViewHolder>

    private var permissionDialog: StoragePermissionDialog? = null

    protected var mediaInfos= mutableListOf<MediaInfo>()

    protected var selectedMediaInfos = mutableListOf<MediaInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_list_layout)
        presenter.attachView(this)
        initView()
        RLog.d("onCreate")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RLog.d("onNewIntent ")
    }

    override fun initInjector() {
        DaggerPhotoComponent.builder().build().inject(this)
    }

    private fun initView() {
        // When the intent has no media type extra, the screen falls back to photos.
        val mediaType = intent.getIntExtra(MediaType.keyMediaType, MediaType.PHOTO.value)
        presenter.initMedia(mediaType)
        findViewById<PageTitleView>(R.id.pageTitleView).onclick(this)
        setListener()
        // The list and adapter are set up before any load starts, because onLoadDataResult
        // refreshes mediaAdapter.
        initRecycleView()
        showPreAndShareView()
        if (PermissionUtils.hasSelfPermissions(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            presenter.loadDatas()
        } else {
            this.checkForLoadPhotosWithPermissionCheck()
        }
    }

    /**
     * A tap on an item that canSelect rejects shows a toast with the maximum count from
     * getMaxSelectCount and leaves the selection unchanged. Otherwise sortSelect updates
     * selectedMediaInfos and the views are refreshed.
     */
    protected fun onChooseClick(mediaInfo: MediaInfo, position: Int) {
        if (!canSelect(mediaInfo, selectedMediaInfos)) {
            val msg = String.format(getString(R.string.media_max_select_count), mediaInfo.getMaxSelectCount())
            val toast = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        sortSelect(mediaInfo, selectedMediaInfos)
        showPreAndShareView()
        mediaAdapter.notifyDataSetChanged()
    }

    protected abstract fun initRecycleView()

    protected abstract fun setListener()

    /**
     * Removes an item by its 1-based index and renumbers the items after it. With three picks,
     * removing index 2 drops list position 1, and the former third item becomes index 2.
     */
    private fun resetChosePosition(selectedMediaInfos: MutableList<MediaInfo>, mediaInfo: MediaInfo) {
        val sortIndex = mediaInfo.selectSortIndex
        mediaInfo.setDefaultSelectIndex()
        selectedMediaInfos.removeAt(sortIndex- 1)
        for (i in sortIndex -1 until selectedMediaInfos.size) {
            selectedMediaInfos[i].selectSortIndex = i + 1
        }
    }

    @SuppressLint("SetTextI18n")
    protected fun showPreAndShareView() {
        val showView = selectedMediaInfos.size > 0
        findViewById<TextView>(R.id.tvPreviewPhoto).isSelected = showView
        findViewById<Button>(R.id.btnStartShare).isSelected = showView
        if (selectedMediaInfos.size > 0) {
            findViewById<Button>(R.id.btnStartShare).text = getString(R.string.media_list_cast) + "(" + selectedMediaInfos.size + ")"
        } else {
            findViewById<Button>(R.id.btnStartShare).text = getString(R.string.media_list_cast)
        }
    }

    override fun onResume() {
        super.onResume()
        // A notification is shown each time the screen resumes and is dismissed only when the
        // screen is destroyed.
        NotificationHelper.getInstance().showNormalNotification(MediaListActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationHelper.getInstance().dismissNotification()
    }

    override fun onLoadDataResult(photoList: List<MediaInfo>) {
        // The update is posted to the UI thread, so it works whichever thread the presenter calls
        // from.
        runOnUiThread {
            // An empty result shows the failure toast and swaps the list for the empty image.
            if (photoList.isEmpty()) {
                val msg = R.string.photo_load_photo_failed
                val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                toast.show()
                findViewById<ImageView>(R.id.ivEmptyMeida).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rcMediaList).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.rcMediaList).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivEmptyMeida).visibility = View.GONE
                mediaInfos.clear()
                for (photo in photoList) {
                    // Every loaded item starts with its default select index before it enters
                    // mediaInfos.
                    photo.setDefaultSelectIndex()
                    mediaInfos.add(photo)
                }
                mediaAdapter.notifyDataSetChanged()
            }
        }
    }

    @NeedsPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    fun checkForLoadPhotos() {
        RLog.d("checkForLoadPhotos")
        // If the settings dialog from the never-ask path is showing, it is closed once permission
        // arrives.
        if (permissionDialog != null) {
            permissionDialog!!.dismiss()
        }
        presenter.loadDatas()
    }

    @OnNeverAskAgain(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * When the user has chosen never to be asked again, the storage permission dialog is shown
     * instead.
     */
    fun onNeverAsk() {
        showPermissionDialog()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument overload routes the result to the method marked with @NeedsPermission,
        // @OnPermissionDenied or @OnNeverAskAgain.
        this.onRequestPermissionsResult(
            requestCode, grantResults
        )
    }

    private fun showPermissionDialog() {
        // One dialog is created lazily and reused on later calls.
        if (permissionDialog == null) {
            permissionDialog = StoragePermissionDialog(this)
        }
        permissionDialog!!.show()
    }

    @OnPermissionDenied(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * On a plain denial nothing is loaded and no message is shown.
     */
    fun getReadWriteStorageDenied() {
    }
}
