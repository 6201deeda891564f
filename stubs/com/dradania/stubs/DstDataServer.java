// Stand-in for the air data (DST data) server, which cannot be had: a small HTTP server on this
// machine (127.0.0.1) that serves the DST data files of one directory by name under /airdata/.
// Point the app at it with AirDataConfig.setServerUrl(context, server.getUrl()); started with no
// port it listens on 8380, the port of AirDataConfig's default server address.
package com.dradania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves GET /airdata/NAME from a directory: 200 with the file's bytes, 404 when there is no
 * such plain file (names with a path are refused).
 */
public class DstDataServer {
    /** Path the files are served under. */
    public static final String CONTEXT_PATH = "/airdata/";
    /** Port used by main() without a port argument. */
    public static final int DEFAULT_PORT = 8380;

    private final File mDirectory;
    private HttpServer mServer;

    /** A server for the files in aDirectory; nothing listens before start(). */
    public DstDataServer(File aDirectory) {
        mDirectory = aDirectory;
    }

    /** Starts listening on 127.0.0.1 at aPort (0: any free port) and returns the base URL. */
    public synchronized String start(int aPort) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
        mServer.createContext(CONTEXT_PATH, this::handle);
        mServer.start();
        return getUrl();
    }

    /** The base URL, e.g. "http://127.0.0.1:8380/airdata/". */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + CONTEXT_PATH;
    }

    /** Stops listening. */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void handle(HttpExchange aExchange) throws IOException {
        try {
            String name = aExchange.getRequestURI().getPath().substring(CONTEXT_PATH.length());
            File file = new File(mDirectory, name);
            if (!"GET".equals(aExchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
                    || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
                aExchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            aExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            aExchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = aExchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            aExchange.close();
        }
    }

    /** Serves a directory: java com.dradania.stubs.DstDataServer DIR [PORT]. */
    public static void main(String[] aArgs) throws IOException {
        if (aArgs.length < 1) {
            System.err.println("usage: DstDataServer DIR [PORT]");
            System.exit(2);
        }
        DstDataServer server = new DstDataServer(new File(aArgs[0]));
        System.out.println(server.start(aArgs.length > 1 ? Integer.parseInt(aArgs[1]) : DEFAULT_PORT));
    }
}
