// Part of the replacement servers (stubs/) for tests and the README's run: an HTTP server on
// 127.0.0.1 that hands every request to the replacement's handler.
package com.telnodex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public abstract class LocalHttpServer {

    private HttpServer server;

    /** Starts on 127.0.0.1 at port (0: a free one); returns the port it listens on. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops without holding this object's lock, which handlers may be waiting for. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;
}
