// Stand-in for Luban's (top.zibin.luban) InputStreamProvider, which no registry serves: where Luban
// reads one image from.
package top.zibin.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
    InputStream open() throws IOException;

    void close();

    String getPath();
}
