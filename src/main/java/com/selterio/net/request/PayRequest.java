/*
 * Binds BaseRequest to PayResult so success callbacks receive that type; each constructor only
 * forwards, and only the four-argument one picks the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.PayResult;

public class PayRequest extends BaseRequest<PayResult> {

    public PayRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public PayRequest(String url, Response.Listener<PayResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public PayRequest(int method, String url, Response.Listener<PayResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Returns the class token for T, which erasure would otherwise hide from BaseRequest.
     */
    @Override
    protected Class<PayResult> getTClass() {
        return PayResult.class;
    }
}
