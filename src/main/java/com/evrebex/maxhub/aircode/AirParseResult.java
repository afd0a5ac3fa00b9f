/*
 * Holds one IP string and one port, both fixed at construction; toString joins them with a colon,
 * so ip "h" and port 8080 give "h:8080".
 */
package com.evrebex.maxhub.aircode;

/**
 * The receiver address an air code stands for.
 */
public class AirParseResult {

    private final String mIp;

    private final int mPort;

    public AirParseResult(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String toString() {
        return mIp + ":" + mPort;
    }
}
