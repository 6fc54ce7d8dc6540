/*
 * Serves test media over HTTP on the loopback interface at a port the system picks. Each helper
 * registers a route for one exact path and returns the full URL to hand to the player. The single
 * "/" context looks the request path up in a concurrent map, so a test thread can add routes while
 * handler threads serve. The closing latch is shared by the open-ended routes: hold blocks on it
 * and slow loops on it, and close counts it down before stopping the server so their threads
 * finish instead of waiting out their timeouts.
 */
package com.gotoiptv.gotoplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Small HTTP server on the loopback address that serves what each test sets up. */
public final class TestServer implements AutoCloseable {
    public interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    private final HttpServer server;
    private final ConcurrentHashMap<String, Route> routes = new ConcurrentHashMap<>();
    private final CountDownLatch closing = new CountDownLatch(1);

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without an executor, every exchange would run on the one dispatcher thread, so a hold or
        // slow route would block all other requests; the cached pool gives each open exchange its
        // own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            Route route = routes.get(exchange.getRequestURI().getPath());
            try {
                if (route == null) {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    route.handle(exchange);
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                // Reached after a route throws too, for example on a write after the player
                // dropped the connection, so the exchange is always released.
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast wraps: with seed 1, index 9 gives 280, stored as 24.
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    /** The whole body with its length, then the end. */
    public String file(String path, byte[] body) {
        return route(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        });
    }

    /** Some bytes, then the connection stays open with nothing more, until the server closes. */
    public String hold(String path, int size) {
        return route(path, exchange -> {
            // Length 0 selects chunked encoding, so the client learns no length and sees no end
            // until the server closes.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes(size, 1));
            out.flush();
            closing.await(60, TimeUnit.SECONDS);
        });
    }

    /** Small chunks, one every 20 ms, without end. */
    public String slow(String path) {
        return route(path, exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            // await returns false after each 20 ms while the server is open, and true once close
            // has counted down, which ends the loop.
            while (!closing.await(20, TimeUnit.MILLISECONDS)) {
                out.write(bytes(1024, 2));
                out.flush();
            }
        });
    }

    public String status(String path, int code) {
        return route(path, exchange -> {
            byte[] body = ("HTTP " + code).getBytes();
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
        });
    }

    public String route(String path, Route route) {
        // A second route for the same path replaces the first.
        routes.put(path, route);
        return url(path);
    }

    @Override
    public void close() {
        // Counted down before stop so that held and slow handlers leave their waits at once.
        closing.countDown();
        server.stop(0);
    }
}
