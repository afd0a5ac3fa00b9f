/*
 * Holds metadata for one entry in a grouped file list: its type, name, URI, duration, size,
 * modification time, group number and whether it ends its group. The URI is kept as its string
 * form so the object can be serialized, and it is parsed back into a new Uri on each getUri call.
 */
package com.evrebex.maxhub.screensharesdk.common.base;

import android.net.Uri;

import java.io.Serializable;

/**
 * 文件信息.
 *
 */
public class BaseFileInfo implements Serializable {
    private static final long serialVersionUID = -5379275814197363849L;

    protected int mFileType;

    protected String mUri;

    protected String mName;

    /**
     * 以毫秒为单位.
     */
    protected long mDuration;

    /**
     * 以字节为单位.
     */
    protected long mSize;

    /**
     * 文件最后一次修改的时间，以毫秒为单位.
     */
    protected long mDate;

    /**
     * 文件列表中的分组编号.
     */
    protected long mGroupId;

    /**
     * 是否是一组文件中的最后一项.
     */
    protected boolean mIsGroupLast;

    public BaseFileInfo() {
        // default constructor
    }

    /**
     * The Uri is converted with toString at construction, so a null uri throws
     * NullPointerException here.
     */
    public BaseFileInfo(int fileType, Uri uri, String name) {
        mFileType = fileType;
        mName = name;
        mUri = uri.toString();
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Uri getUri() {
        return Uri.parse(mUri);
    }

    public void setUri(Uri uri) {
        mUri = uri.toString();
    }

    public long getDuration() {
        return mDuration;
    }


    /**
     * Truncates the duration to whole seconds while keeping millisecond units, for example 2750 ms
     * gives 2000 ms and 999 ms gives 0.
     */
    public long getSbDuration() {
        return mDuration / 1000 * 1000;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public boolean isGroupLast() {
        return mIsGroupLast;
    }

    public void setGroupLast(boolean isGroupLast) {
        mIsGroupLast = isGroupLast;
    }


}
