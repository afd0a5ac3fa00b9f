/*
 * Feeds a ViewPager with one zoomable image page for each MediaInfo in the given list.
 * instantiateItem builds each page when it is needed: it makes a new ZoomImageView, attaches the
 * shared listener, loads the item's URI into it through Glide and adds it to the container.
 * destroyItem removes the page again. isViewFromObject can compare by identity because the page
 * view itself is the key object that instantiateItem returns.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo;

import java.util.List;

public class PhotoBrowseAdapter extends PagerAdapter {

    private Context mContext;
    private List<MediaInfo> mPhotoInfos;
    private ZoomImageView.ZoomImageViewListener mZoomImageViewListener;

    public PhotoBrowseAdapter(Context context, List<MediaInfo> dataList) {
        this(context, dataList, null);
    }

    /**
     * The listener may be null, as it is when the two-argument constructor is used.
     */
    public PhotoBrowseAdapter(Context context, List<MediaInfo> photoInfos,
                              ZoomImageView.ZoomImageViewListener zoomImageViewListener) {
        mContext = context;
        mPhotoInfos = photoInfos;
        mZoomImageViewListener = zoomImageViewListener;
    }

    public MediaInfo getItem(int position) {
        return mPhotoInfos.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ZoomImageView zoomImageView = new ZoomImageView(mContext);
        zoomImageView.setZoomImageViewListener(mZoomImageViewListener);
        // The page's view id is set to its position, so a page can be found in the container by
        // its index.
        zoomImageView.setId(position);
        Glide.with(mContext).load(mPhotoInfos.get(position).getUri()).into(zoomImageView);
        container.addView(zoomImageView);
        return zoomImageView;
    }

    @Override
    public int getCount() {
        return mPhotoInfos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
