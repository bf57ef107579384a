/*
 * Binds BaseRequest to ServerTypeResult, typing success callbacks to it; each constructor passes
 * its arguments straight to super, and only the four-argument form chooses the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.ServerTypeResult;

public class ServerTypeRequest extends BaseRequest<ServerTypeResult> {

    public ServerTypeRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public ServerTypeRequest(String url, Response.Listener<ServerTypeResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public ServerTypeRequest(int method, String url, Response.Listener<ServerTypeResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Returns the class token for T, which the base class cannot recover from its erased type
     * parameter.
     */
    @Override
    protected Class<ServerTypeResult> getTClass() {
        return ServerTypeResult.class;
    }
}
