package comicserver;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The one stand-in comic server of this JVM. The test runner keeps package comicserver out of Robolectric's
 * sandbox, so the runner and every test see this same instance.
 */
public final class TestServer {
    private static ComicServer server;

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
}
