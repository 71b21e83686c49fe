/*
 * Starts an in-process HTTP server on a free loopback port. Its single handler records every
 * request as an Exchange and replies with whatever status and body answer last set; tests change
 * these between calls.
 */
package com.garvotia.android.deliveryhub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: HTTP on 127.0.0.1 that records each request and answers with the set status and body. */
public final class LoopbackServer implements AutoCloseable {
    /**
     * The body is read in the constructor, while the exchange is still open.
     */
    public static final class Exchange {
        public final String method, path, body;
        public final Headers headers;

        Exchange(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Written on the server's thread and read on the test's, hence the concurrent list and the
     * volatile reply fields.
     */
    public final List<Exchange> exchanges = new CopyOnWriteArrayList<>();
    /**
     * Until answer is called, replies are 204 with no body.
     */
    public volatile int status = 204;
    public volatile String body = "";
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            exchanges.add(new Exchange(ex));
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // -1 tells HttpServer there is no body; 0 would announce a chunked one.
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Exchange last() {
        // Throws if no request has arrived yet.
        return exchanges.get(exchanges.size() - 1);
    }

    /**
     * The reply applies to every later request until changed; it returns this so calls can chain.
     */
    public LoopbackServer answer(int status, String body) {
        this.status = status;
        this.body = body;
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
