/*
 * Stand-in for com.yanzhenjie.andserver.AndServerRequestHandler of AndServer 1.x (not served): the
 * handler of one registered path. It is httpcore's own handler type, which the server runs.
 */
package com.yanzhenjie.andserver;

import org.apache.http.protocol.HttpRequestHandler;

public interface AndServerRequestHandler extends HttpRequestHandler {
}
