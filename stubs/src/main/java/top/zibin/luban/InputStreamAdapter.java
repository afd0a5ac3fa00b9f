// Stand-in for Luban's InputStreamAdapter: keeps the last stream opened by openInternal() so that
// close() can close it; each open() starts a fresh one.
package top.zibin.luban;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamAdapter implements InputStreamProvider {
    private InputStream inputStream;

    @Override
    public InputStream open() throws IOException {
        close();
        inputStream = openInternal();
        return inputStream;
    }

    public abstract InputStream openInternal() throws IOException;

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // nothing left to release
            } finally {
                inputStream = null;
            }
        }
    }
}
