/*
 * Stand-in for com.yanzhenjie.andserver.util.HttpRequestParser of AndServer 1.x (not served): a
 * request's query parameters (URL-decoded, UTF-8), and the body of a POST as text (the charset the
 * request names, else UTF-8).
 */
package com.yanzhenjie.andserver.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestParser {

    public static Map<String, String> parse(HttpRequest request) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String uri = request.getRequestLine().getUri();
        int start = uri.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = uri.indexOf('#', start);
        String query = end < 0 ? uri.substring(start + 1) : uri.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    public static String getContentForPost(HttpRequest request) throws IOException {
        if (!(request instanceof HttpEntityEnclosingRequest)) {
            return "";
        }
        HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
        if (entity == null) {
            return "";
        }
        return EntityUtils.toString(entity, "UTF-8");
    }
}
