/*
 * Binds BaseRequest to SessionIdResult so the success listener receives that type; the
 * constructors do nothing but forward, and only the one taking an int sets the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.SessionIdResult;

public class SessionIdRequest extends BaseRequest<SessionIdResult> {

    public SessionIdRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public SessionIdRequest(String url, Response.Listener<SessionIdResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public SessionIdRequest(int method, String url, Response.Listener<SessionIdResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Supplies the runtime class for T, because erasure leaves the type argument unknown to
     * BaseRequest.
     */
    @Override
    protected Class<SessionIdResult> getTClass() {
        return SessionIdResult.class;
    }
}
