/*
 * Shows the selected photos in a swipeable pager and casts the shown one through the presenter.
 * The photo list and the starting photo come from the intent. Each page change and each start
 * press asks the presenter to show the current item. A stop press, the title's left button or a
 * server exit calls exitPhotoBrowse, which clears GlobalCastMediaInfo and tells the presenter.
 * Local pinch zooms go to the presenter and are kept in the mLast fields, so a later successful
 * show sends them again.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseDaggerActivity
import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.GlobalCastMediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.di.DaggerPhotoComponent
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.views.PhotoBrowseAdapter
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.views.ZoomImageView
import com.evrebex.maxhub.mobile.assistant.modules.wiget.onRightClick
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper
import kotlinx.android.synthetic.main.photo_activity_browser.*

class PhotoBrowserActivity : BaseDaggerActivity<PhotoBrowserContract.View, PhotoBrowserContract.Presenter>(), PhotoBrowserContract.View,
        ViewPager.OnPageChangeListener {

    private lateinit var photoBrowseAdapter: PhotoBrowseAdapter
    // Shared with the adapter, and saved with the current item into GlobalCastMediaInfo after each
    // page change or successful show.
    private lateinit var selectMediaInfos: MutableList<MediaInfo>
    private lateinit var currentMediaInfo: MediaInfo
    // -1.0 means no local zoom has been recorded for the photo shown; onPhotoBrowseSuccess replays
    // the zoom only when all three differ from it.
    private var mLastScale: Double = -1.0
    private var mLastCenterY: Double = -1.0
    private var mLastCenterX: Double = -1.0
    // Only read by onScaleEnd, to pick its analytics event: true sends APP_PHOTO_SCALE and false
    // sends APP_DOCUMENT_SCALE.
    @Volatile
    private var canScan = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.photo_activity_browser)
        // Must come before initView, which already calls presenter.requestPhotoShow for the
        // starting photo.
        presenter.attachView(this)
        initView()
    }

    override fun initInjector() {
        DaggerPhotoComponent.builder().build().inject(this)
    }

    private fun initView() {
        pageTitleView.setOnleftClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exitPhotoBrowse()
                finish()
            }
        })

        pageTitleView.onRightClick(this)

        selectMediaInfos = intent.getSerializableExtra("kSellectMedias") as MutableList<MediaInfo>
        // The return is needed because finish() does not end onCreate; without it the code below
        // would index an empty list.
        if (selectMediaInfos.isEmpty()){
            finish()
            return
        }
        currentMediaInfo = intent.getSerializableExtra("kCurrentMedia") as MediaInfo

        // If the current item is not found, indexOf gives -1 and the first photo is used. Reading
        // it back from the list makes currentMediaInfo the list's own element.
        var index : Int = selectMediaInfos.indexOf(currentMediaInfo)
        index = if (index < 0) 0 else index
        currentMediaInfo = selectMediaInfos[index]
        RLog.d("当前位置：$index")

        // mZoomImageViewListener is declared further down, but as a property it is set up when the
        // object is built, so it exists before onCreate runs.
        photoBrowseAdapter = PhotoBrowseAdapter(this, selectMediaInfos,mZoomImageViewListener)

        vpPhoto.adapter = photoBrowseAdapter
        vpPhoto.addOnPageChangeListener(this)
        vpPhoto.currentItem = index

        // Casting starts at once with the starting photo, which is why the button is set to its
        // stop state next.
        presenter.requestPhotoShow(photoBrowseAdapter.getItem(vpPhoto.currentItem))

        updateBtnShare(true)
        btnStartShare.setOnClickListener {
            // A selected button means casting is on. Pressing it flips the state, then either
            // shows the current photo again or ends browsing.
            updateBtnShare(!btnStartShare.isSelected)
            if (btnStartShare.isSelected) {
                presenter.requestPhotoShow(photoBrowseAdapter.getItem(vpPhoto.currentItem))
            } else {
                exitPhotoBrowse()
            }
        }
    }

    private fun updateBtnShare(isStart: Boolean) {
        btnStartShare.isSelected = isStart
        if (btnStartShare.isSelected) {
            btnStartShare.setBackgroundResource(R.drawable.btn_share_stop_selector)
            btnStartShare.text = getString(R.string.common_stop_cast)
        } else {
            btnStartShare.setBackgroundResource(R.drawable.btn_share_start_selector)
            btnStartShare.text = getString(R.string.common_start_cast)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Pages are found by using their position as the view id. Resetting both neighbours means
        // a swipe back shows them unzoomed.
        vpPhoto.findViewById<ZoomImageView>(vpPhoto.currentItem - 1)?.resetScale() //上一帧重制
        vpPhoto.findViewById<ZoomImageView>(vpPhoto.currentItem + 1)?.resetScale() //下一帧重制
        // Every page change starts casting the newly shown photo, so the button goes back to its
        // stop state. The new photo shows unzoomed, so the last zoom is not replayed for it.
        updateBtnShare(true)
        mLastScale = -1.0
        presenter.requestPhotoShow(photoBrowseAdapter.getItem(position))
        GlobalCastMediaInfo.saveCastingMediaInfo(photoBrowseAdapter.getItem(vpPhoto.currentItem), selectMediaInfos)
    }

    override fun exitFromServer() {
        runOnUiThread {
            exitPhotoBrowse()
            finish()
        }
    }

    private fun exitPhotoBrowse() {
        // Clears the shared cast info before the presenter is told to end browsing.
        GlobalCastMediaInfo.reset()
        presenter.exitPhotoBrowse()
    }

    override fun changePhotoScale(centerX: Double, centerY: Double, scale: Double) {
        runOnUiThread {
            (vpPhoto.findViewById<View>(vpPhoto.currentItem) as ZoomImageView).scale(centerX, centerY, scale)
        }
    }

    private val mZoomImageViewListener = object : ZoomImageView.ZoomImageViewListener {
        override fun onScale(centerX: Double, centerY: Double, scale: Double) {
            mLastCenterX = centerX
            mLastCenterY = centerY
            mLastScale = scale
            // Each local zoom step is kept and also forwarded, so the cast copy follows the pinch.
            presenter.requestPhotoScaleChange(centerX, centerY, scale)
        }

        override fun onScaleEnd() {
            if (!canScan){
                FridayAnalyzeProxy.onEvent("APP_DOCUMENT_SCALE")
            }else{
                FridayAnalyzeProxy.onEvent("APP_PHOTO_SCALE")
            }
        }

    }


    override fun onPhotoBrowseSuccess() {
        RLog.d("onPhotoBrowseSuccess")
        runOnUiThread {
            FridayAnalyzeProxy.onEvent("APP_PHOTO_START")
            if (mLastCenterX != -1.0 && mLastCenterY != -1.0 && mLastScale != -1.0) {
                // Example: zoom to 2.0, press stop, then press start on the same page. This
                // success sends the same 2.0 zoom and center again.
                presenter.requestPhotoScaleChange(mLastCenterX, mLastCenterY, mLastScale)
            }
            GlobalCastMediaInfo.saveCastingMediaInfo(photoBrowseAdapter.getItem(vpPhoto.currentItem), selectMediaInfos)
        }
    }

    override fun onPhotoBrowseError() {
        runOnUiThread {
            // On a failed transfer the cast info is cleared and the screen closes after a toast.
            GlobalCastMediaInfo.reset()
            RLog.d("onPhotoBrowseError:传照片失败")
            runOnUiThread {
                Toast.makeText(this, getString(R.string.photo_mirror_error), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onPhotoBrowseOfRange() {
        runOnUiThread {
            // Unlike the error case, only the cast info is cleared; the screen stays open.
            GlobalCastMediaInfo.reset()
            RLog.d("onPhotoBrowseOfRange")
        }
    }

    override fun onLoadPhotoResult(photoList: List<MediaInfo>) {

    }


    override fun onMirrorSateChange(isMirroring: Boolean) {
        // Unlike the other callbacks, this one posts to App.handler instead of calling
        // runOnUiThread.
        App.handler.post {
            updateBtnShare(isMirroring)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on each onStart and shows a notification tied to this activity class.
        NotificationHelper.getInstance().showNormalNotification(PhotoBrowserActivity::class.java)
    }

    override fun onBackPressed() {
        // Sends only the stop event; the default back handling then finishes the activity.
        FridayAnalyzeProxy.onEvent("APP_PHOTO_STOP")
        super.onBackPressed()
    }
}
