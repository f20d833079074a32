/*
 * Stand-in for com.yanzhenjie.andserver.AndServerBuild of AndServer 1.x (not served), built on the
 * served httpcore 4.4. The server listens on the given port of every interface, and runs each
 * request on a worker thread through the handler registered for its path: a name given to add() is
 * served at "/" + name, and a name ending in "*" serves every path that starts with it. A handler
 * that sets nothing answers 200 with no body; a path without a handler answers 501.
 */
package com.yanzhenjie.andserver;

import android.util.Log;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AndServerBuild {
    private static final String TAG = AndServerBuild.class.getSimpleName();
    // AndServer 1.x's default socket timeout
    private static final int TIMEOUT = 8 * 1000;
    private static final int GRACE = 1000;

    private int port = 8080;
    private final Map<String, AndServerRequestHandler> handlers = new LinkedHashMap<String, AndServerRequestHandler>();

    public static AndServerBuild create() {
        return new AndServerBuild();
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void add(String name, AndServerRequestHandler handler) {
        handlers.put(name, handler);
    }

    public AndServer build() {
        ServerBootstrap bootstrap = ServerBootstrap.bootstrap()
                .setListenerPort(port)
                .setSocketConfig(SocketConfig.custom().setSoTimeout(TIMEOUT).setSoReuseAddress(true).build());
        for (Map.Entry<String, AndServerRequestHandler> e : handlers.entrySet()) {
            bootstrap.registerHandler("/" + e.getKey(), e.getValue());
        }
        return new DefaultAndServer(bootstrap);
    }

    private static class DefaultAndServer implements AndServer {
        private final ServerBootstrap bootstrap;
        private HttpServer server;

        DefaultAndServer(ServerBootstrap bootstrap) {
            this.bootstrap = bootstrap;
        }

        @Override
        public synchronized void launch() {
            if (server != null) {
                return;
            }
            HttpServer s = bootstrap.create();
            try {
                s.start();
                server = s;
            } catch (IOException e) {
                Log.e(TAG, "launch failed", e);
            }
        }

        @Override
        public synchronized boolean isRunning() {
            return server != null;
        }

        @Override
        public synchronized void close() {
            if (server != null) {
                final HttpServer s = server;
                server = null;
                s.stop();
                // connections a client keeps open are closed once the requests in hand are answered
                new Thread() {
                    @Override
                    public void run() {
                        s.shutdown(GRACE, TimeUnit.MILLISECONDS);
                    }
                }.start();
            }
        }

        @Override
        public void setLooper(boolean looper) {
            if (!looper) {
                close();
            }
        }
    }
}
