/*
 * Groups the mirror data contract: a Sender connects by address and port, sends timestamped byte
 * packages, and reports back through a Listener.
 */
package com.evrebex.maxhub.mobile.protocol.base;

public class MirrorDataSender {
    public interface Listener {
        void onConnectSuccess();

        void onConnectError();

        void onClearBuffer();
    }

    public interface Sender {
        void connectToServer(String ip, int port, Listener listener);

        void sendPackage(byte[] data, int dataLength, long timeStamp);

        void clearBuffers();

        void disconnect();
    }
}
