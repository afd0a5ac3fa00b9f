/*
 * Holds one update reply. Gson fills it from the JSON by field name, so each field must keep the
 * name of its JSON key. MobileOtaManager reads hasUpdate to choose which listener to call, and
 * fileSize to turn download progress into megabytes. It uses downloadUrl, fileName, fileMd5 and
 * versionCode to fetch, verify and record the package.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.ota;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * desc:更新信息
 */
public class MengyouUpdateInfo implements Serializable {
    private boolean delta;                    // 是否差分包
    private String downloadUrl;               // 包地址
    private String fileMd5;                   // 包MD5
    /**
     * An int holds at most 2147483647 bytes, about 2 GiB. MobileOtaManager multiplies it by the
     * progress fraction to get the megabytes received.
     */
    private int fileSize;                     // 包SIZE（bytes
    private String fileName;                  // 包名称
    private String fullFileMd5;               // 全量包MD5
    private boolean hasUpdate;                // 是否存在更新
    /**
     * Gson matches the JSON keys isForceUpdate and isSilentDownload, because those are the field
     * names, even though the setters drop the is prefix.
     */
    private boolean isForceUpdate;            // 是否强制更新
    private boolean isSilentDownload;         // 是否静默更新
    private String name;                      // 包名
    private String policyId;                  // 当前包、版本记录ID
    private String updateDependency;          // 前置按照依赖
    private String updateDesc;                // 新版内容介绍
    /**
     * Kept as text. MobileOtaManager parses it with Integer.parseInt before saving it, so it must
     * be a decimal integer.
     */
    private String versionCode;               // VERSION_CODE
    private String versionName;               // VERSION_NAME


    public void setDelta(boolean delta) {
        this.delta = delta;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public void setFullFileMd5(String fullFileMd5) {
        this.fullFileMd5 = fullFileMd5;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setSilentDownload(boolean silentDownload) {
        isSilentDownload = silentDownload;
    }

    public void setUpdateDependency(String updateDependency) {
        this.updateDependency = updateDependency;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFullFileMd5() {
        return fullFileMd5;
    }

    public String getName() {
        return name;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getUpdateDependency() {
        return updateDependency;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public boolean isDelta() {
        return delta;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isSilentDownload() {
        return isSilentDownload;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Multi-line dump of every field, printed by the fetch code when a reply arrives.
     */
    @Override
    public String toString() {
        return "delta : " + delta + "\n" +
                "downloadUrl : " + downloadUrl + "\n" +
                "fileMd5 : " + fileMd5 + "\n" +
                "fileName : " + fileName + "\n" +
                "fileSize : " + fileSize + "\n" +
                "fullFileMd5 : " + fullFileMd5 + "\n" +
                "hasUpdate : " + hasUpdate + "\n" +
                "isForceUpdate : " + isForceUpdate + "\n" +
                "isSilentDownload : " + isSilentDownload + "\n" +
                "name : " + name + "\n" +
                "policyId : " + policyId + "\n" +
                "updateDependency : " + updateDependency + "\n" +
                "updateDesc : " + updateDesc + "\n" +
                "versionCode : " + versionCode + "\n" +
                "versionName : " + versionName + "\n";

    }

    /**
     * True only when all four fields needed to download and verify a package are non-empty.
     * TextUtils.isEmpty treats null and an empty string the same way, so a reply missing fileMd5
     * returns false.
     */
    public boolean checkIsLegal() {
        return !TextUtils.isEmpty(downloadUrl) &&
                !TextUtils.isEmpty(fileMd5) &&
                !TextUtils.isEmpty(fileName) &&
                !TextUtils.isEmpty(versionCode);
    }

}
