package com.evrebex.maxhub.screensharesdk.connection;

import com.evrebex.maxhub.aircode.QrcodeContent;

/**
 * Everything needed to reach one receiver: its LAN address, its hotspot (ssid, password and
 * address on it), the command port and the protocol version.
 */
public class ConnectionInfo {

    private String mIp;

    private String mApIp;

    private int mPort;

    private String mSsid;

    private String mPassword;

    private String mVersion;

    private ConnectType mType;

    public static ConnectionInfo transformQrcodeContent(QrcodeContent content) {
        ConnectionInfo info = new ConnectionInfo();
        info.setVersion(content.getVersion());
        info.setIp(content.getIp());
        info.setApIp(content.getApIp());
        info.setSsid(content.getSsid());
        info.setPassword(content.getPassword());
        info.setPort(content.getPort());
        info.setType(ConnectType.QR_CODE);
        return info;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getApIp() {
        return mApIp;
    }

    public void setApIp(String apIp) {
        mApIp = apIp;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setType(ConnectType type) {
        mType = type;
    }

    /**
     * The password is left out, because this text goes to the log.
     */
    @Override
    public String toString() {
        return "ConnectionInfo{ip=" + mIp + ", apIp=" + mApIp + ", port=" + mPort + ", ssid=" + mSsid
                + ", version=" + mVersion + ", type=" + mType + "}";
    }
}
