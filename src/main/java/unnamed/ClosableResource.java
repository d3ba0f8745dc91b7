/*
 * Wraps any Closeable so the registry can close it; close passes on any IOException.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

//A script's socket or stream.
public class ClosableResource {

    private Closeable closeable;

    public ClosableResource(Closeable closeable) {
        this.closeable = closeable;
    }

    public void close() throws IOException {
        this.closeable.close();
    }
}
