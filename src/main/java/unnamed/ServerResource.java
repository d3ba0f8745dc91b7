/*
 * Wraps a listening socket. isRunning is true until stop closes it; after that, new connections
 * are refused.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;

//A script's listening server socket.
public class ServerResource {

    private ServerSocket serverSocket;

    public ServerResource(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public boolean isRunning() {
        return !this.serverSocket.isClosed();
    }

    public void stop() throws IOException {
        this.serverSocket.close();
    }
}
