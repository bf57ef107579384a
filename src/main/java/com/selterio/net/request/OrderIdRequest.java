/*
 * Binds BaseRequest to OrderIdResult so success callbacks are typed to it; the three constructors
 * only forward to super, and only the four-argument one names the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.OrderIdResult;

public class OrderIdRequest extends BaseRequest<OrderIdResult> {

    public OrderIdRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public OrderIdRequest(String url, Response.Listener<OrderIdResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public OrderIdRequest(int method, String url, Response.Listener<OrderIdResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Gives BaseRequest the runtime class for T, since erasure leaves the type argument
     * unavailable.
     */
    @Override
    protected Class<OrderIdResult> getTClass() {
        return OrderIdResult.class;
    }
}
