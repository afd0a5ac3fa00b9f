/*
 * Adapts MirrorDataSender.Sender to the projection path: packets go to the DataController of the
 * DataSource singleton, which drops them until started, and the connection and buffer methods do
 * nothing.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;

public class NewMirrorDataSender implements MirrorDataSender.Sender {

    private static final String TAG = "NewMirrorDataSender";

    @Override
    public void connectToServer(String ip, int port, MirrorDataSender.Listener listener) {
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void sendPackage(byte[] buf, int len, long presentation) {
        DataSource.getInstance().getDataController().sendPackage(buf, len, presentation);
    }

    @Override
    public void clearBuffers() {

    }
}
