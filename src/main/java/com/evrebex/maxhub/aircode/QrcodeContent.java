package com.evrebex.maxhub.aircode;

/**
 * What a receiver's QR code carries: the protocol version, its LAN address, its hotspot (address
 * on it, ssid, password) and the command port.
 */
public class QrcodeContent {

    private final String mVersion;

    private final String mIp;

    private final String mApIp;

    private final String mSsid;

    private final String mPassword;

    private final int mPort;

    public QrcodeContent(String version, String ip, String apIp, String ssid, String password, int port) {
        mVersion = version;
        mIp = ip;
        mApIp = apIp;
        mSsid = ssid;
        mPassword = password;
        mPort = port;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getIp() {
        return mIp;
    }

    public String getApIp() {
        return mApIp;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * The password is left out, because this text goes to the log.
     */
    @Override
    public String toString() {
        return "QrcodeContent{version=" + mVersion + ", ip=" + mIp + ", apIp=" + mApIp + ", ssid=" + mSsid
                + ", port=" + mPort + "}";
    }
}
