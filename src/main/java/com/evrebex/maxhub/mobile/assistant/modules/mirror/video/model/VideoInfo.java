/*
 * Holds the metadata for one video file: id, title, MIME type, resolution, play time and a
 * system-support flag. These sit alongside the name, URI, size, date, duration, group and
 * group-last fields inherited from BaseFileInfo. Instances are assembled through the nested
 * Builder, which writes straight into both inherited and own fields; afterwards only the play time
 * can change, through setPlayTime. getFileType tags every instance as MediaContent.VIDEO so shared
 * file-handling code can tell it apart from other media.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.video.model;

import android.net.Uri;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.MediaContent;
import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo;

public class VideoInfo extends BaseFileInfo {

    private int mPlayTime;

    private int mId;

    private String mTitle;

    private String mResolution;

    private String mMimeType;

    /**
     * Set only through Builder.setIsSystemSupport; defaults to false when the builder never sets
     * it.
     */
    private boolean mIsSytemSupport;

    public boolean isSytemSupport() {
        return mIsSytemSupport;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getPlayTime() {
        return mPlayTime;
    }

    public String getResolution() {
        return mResolution;
    }

    /**
     * The only mutator outside the Builder, so play time can be filled in after the object is
     * built.
     */
    public void setPlayTime(int aPlayTime) {
        this.mPlayTime = aPlayTime;
    }

    /**
     * Every setter writes into one VideoInfo created in the constructor and returns the builder
     * for chaining. build hands back that same object, so setter calls made after build still
     * change the returned instance.
     */
    public static class Builder {

        private VideoInfo mVideoInfo;

        public Builder() {
            mVideoInfo = new VideoInfo();
        }

        public Builder setName( String name) {
            mVideoInfo.mName = name;
            return this;
        }

        /**
         * Stores the URI as a string; a null argument throws NullPointerException when toString is
         * called on it.
         */
        public Builder setUri(Uri uri) {
            mVideoInfo.mUri = uri.toString();
            return this;
        }

        public Builder setSize(long size) {
            mVideoInfo.mSize = size;
            return this;
        }

        public Builder setDate(long date) {
            mVideoInfo.mDate = date;
            return this;
        }

        public Builder setIsGroupLast(boolean isGroupLast) {
            mVideoInfo.mIsGroupLast = isGroupLast;
            return this;
        }

        public Builder setId(int id) {
            mVideoInfo.mId = id;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mVideoInfo.mMimeType = mimeType;
            return this;
        }

        public Builder setDuration(long duration) {
            mVideoInfo.mDuration = duration;
            return this;
        }

        public Builder setTitle(String title) {
            mVideoInfo.mTitle = title;
            return this;
        }

        public Builder setIsSystemSupport(boolean isSystemSupport) {
            mVideoInfo.mIsSytemSupport = isSystemSupport;
            return this;
        }

        public Builder setGrounpId(long groupId) {
            mVideoInfo.mGroupId = groupId;
            return this;
        }

        public Builder setResolution(String resolution) {
            mVideoInfo.mResolution = resolution;
            return this;
        }

        public VideoInfo build() {
            return mVideoInfo;
        }
    }

    @Override
    public String toString() {
        // Produces one "key:value" pair per line for logging, using the raw field values, so unset
        // strings print as "null".
        return "id:" + mId + "\n" +
                "name:" + mTitle + "\n" +
                "paath:" + mUri + "\n" +
                "duration:" + mDuration + "\n" +
                "size:" + mSize + "\n" +
                "date:" + mDate + "\n" +
                "groupId:" + mGroupId + "\n" +
                "title:" + mTitle + "\n" +
                "mimetype:" + mMimeType + "\n" +
                "playtime:" + mPlayTime + "\n" +
                "resolution:" + mResolution;

    }
    @Override
    public int getFileType() {
        // Fixed type tag that lets callers treat this file info as video without an instanceof
        // check.
        return MediaContent.VIDEO;
    }
}
