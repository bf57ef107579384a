/*
 * Base for the app's Volley requests. Subclasses name the reply class through getTClass, callers
 * attach form fields with setParams, and Volley posts them by default. The raw reply is decoded in
 * parseNetworkResponse and, if it parses, handed to the listener in deliverResponse; a parse
 * failure goes to the error listener instead.
 */
package com.selterio.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selterio.common.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/** A form post whose JSON answer is read into getTClass(). */
public abstract class BaseRequest<T> extends Request<T> {

    private Response.Listener<T> mListener;
    private Map<String, String> mParams;

    public BaseRequest(String url, Response.ErrorListener errorListener) {
        // There is no success listener here, so deliverResponse drops a parsed reply.
        this(url, null, errorListener);
    }

    public BaseRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    protected abstract Class<T> getTClass();

    public void setParams(HashMap<String, String> params) {
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null means the request is sent with no form fields.
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(CommonUtil.getGson().fromJson(body, getTClass()),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Bad JSON or a decoding error becomes a ParseError, which Volley passes to the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
