package com.evrebex.maxhub.mobile.protocol.old.projection;

import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Old protocol: sends the encoded H.264 stream over its own TCP connection to the video port that
 * the receiver gave in its mirror reply. Each package goes as a frame: data length (int), time
 * stamp in microseconds (long), then the data. Packages wait in a short queue for the writer
 * thread; when the network falls behind and the queue is full, the queue is dropped and the
 * listener is told to clear the encoder's buffers.
 */
public class OldMirrorDataSender implements MirrorDataSender.Sender {

    private static final String TAG = "OldMirrorDataSender";

    private static final int CONNECT_TIMEOUT = 3000;

    private static final int MAX_QUEUE_SIZE = 60;

    private final BlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>(MAX_QUEUE_SIZE);

    private volatile Socket mSocket;

    private volatile MirrorDataSender.Listener mListener;

    /**
     * Blocks until connected or failed, then calls the listener.
     */
    @Override
    public void connectToServer(String ip, int port, MirrorDataSender.Listener listener) {
        disconnect();
        mListener = listener;
        final Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            RLog.e(TAG, "connect to video port " + port + " failed", e);
            close(socket);
            listener.onConnectError();
            return;
        }
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop(socket);
            }
        }, TAG).start();
        listener.onConnectSuccess();
    }

    /**
     * Copies the package, since the encoder reuses its buffer; dropped while not connected.
     */
    @Override
    public void sendPackage(byte[] data, int dataLength, long timeStamp) {
        if (mSocket == null) {
            return;
        }
        byte[] frame = ByteBuffer.allocate(12 + dataLength).putInt(dataLength).putLong(timeStamp)
                .put(data, 0, dataLength).array();
        if (!mQueue.offer(frame)) {
            RLog.w(TAG, "video queue full, clear buffers");
            mQueue.clear();
            MirrorDataSender.Listener listener = mListener;
            if (listener != null) {
                listener.onClearBuffer();
            }
        }
    }

    @Override
    public void clearBuffers() {
        mQueue.clear();
    }

    @Override
    public void disconnect() {
        Socket socket = mSocket;
        mSocket = null;
        close(socket);
        mQueue.clear();
        // wakes the writer thread, which sees that its socket is no longer current
        mQueue.offer(new byte[0]);
    }

    private void writeLoop(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            while (mSocket == socket) {
                byte[] frame = mQueue.take();
                if (mSocket == socket && frame.length > 0) {
                    out.write(frame);
                }
            }
        } catch (IOException e) {
            if (mSocket == socket) {
                RLog.e(TAG, "video connection lost", e);
                mSocket = null;
                close(socket);
                mListener.onConnectError();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
