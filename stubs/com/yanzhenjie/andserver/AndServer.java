/*
 * Stand-in for com.yanzhenjie.andserver.AndServer of AndServer 1.x (not served): a built HTTP server
 * (see AndServerBuild). launch() starts it, isRunning() tells whether it listens, close() and
 * setLooper(false) stop it. Safe to call from any thread.
 */
package com.yanzhenjie.andserver;

public interface AndServer {
    void launch();

    boolean isRunning();

    void close();

    void setLooper(boolean looper);
}
