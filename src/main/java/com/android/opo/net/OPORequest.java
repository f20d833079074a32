/*
 * Adapts a RequestHandler to a Volley request: the handler supplies the method, the URL (after
 * RequestHandler.getServerURL), the headers and the JSON body. A successful reply is parsed by the
 * handler's unpack on Volley's worker thread, and the same handler object is then handed to the
 * Listener as the result. A non-2xx reply that carries a response goes through handleError and
 * also reaches the Listener, so callers read failReason instead of waiting on the ErrorListener.
 * Only failures without any response, and parse failures, go to the ErrorListener.
 */
package com.android.opo.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

//把RequestHandler发出去的Volley请求：2xx交unpack解析，其他HTTP错误填failReason，都交给Listener
public class OPORequest<T extends RequestHandler> extends Request<T> {
	private static final String CHARSET = "utf-8";
	private RequestHandler rh;
	private Response.Listener<RequestHandler> listener;

	public OPORequest(RequestHandler rh, Response.Listener<RequestHandler> listener,
			Response.ErrorListener errorListener) {
		super(rh.getHttpMothod(), RequestHandler.getServerURL(rh.getFinalURL()), errorListener);
		this.rh = rh;
		this.listener = listener;
		// Every request goes to the network; Volley's response cache is neither read nor filled.
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return rh.mapHeader;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=" + CHARSET;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		String body = rh.pack();
		// Returning null makes Volley send no body at all.
		if (body == null || body.length() == 0) {
			return null;
		}
		try {
			return body.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return body.getBytes();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// A JSONException becomes a ParseError, which carries no networkResponse, so
			// deliverError passes it to the ErrorListener.
			rh.unpack(getBodyString(response));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
		// The cast is unchecked: the result is the handler instance itself, already filled by
		// unpack.
		return Response.success((T) rh, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// 服务器有应答（非2xx）：错误原因交给Listener；连不上、超时等交ErrorListener
		if (error.networkResponse != null) {
			rh.handleError(error.networkResponse.statusCode, getBodyString(error.networkResponse));
			listener.onResponse(rh);
		} else {
			super.deliverError(error);
		}
	}

	/**
	 * Decodes with the charset from the Content-Type header, falling back to utf-8. With no data
	 * it gives "", which handleError cannot parse, so the default failReason stays.
	 */
	private static String getBodyString(NetworkResponse response) {
		if (response.data == null) {
			return "";
		}
		try {
			return new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
		} catch (UnsupportedEncodingException e) {
			return new String(response.data);
		}
	}
}
