package comicserver;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The one stand-in comic server of this JVM. The test runner keeps package comicserver out of Robolectric's
 * sandbox, so the runner and every test see this same instance.
 */
public final class TestServer {
    private static ComicServer server;
    private static int stoppedPort;

    private TestServer() {
    }

    public static synchronized ComicServer get() {
        if (server == null) {
            try {
                server = ComicServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // read once, when the app's U17NetCfg class loads
            System.setProperty("melsavio.api.base", server.apiBase());
        }
        return server;
    }

    /** Stops the server: nothing answers on its port until {@link #restart()}. */
    public static synchronized void stop() {
        stoppedPort = java.net.URI.create(get().baseUrl()).getPort();
        server.stop();
    }

    /** Starts a fresh server (seeded state) on the port of the stopped one. */
    public static synchronized void restart() {
        try {
            server = ComicServer.start(stoppedPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
