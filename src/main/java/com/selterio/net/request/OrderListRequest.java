/*
 * Binds BaseRequest to OrderResult, so the success listener receives that type; constructors
 * forward their arguments unchanged, and only the form taking an int sets the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.OrderResult;

public class OrderListRequest extends BaseRequest<OrderResult> {

    public OrderListRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public OrderListRequest(String url, Response.Listener<OrderResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public OrderListRequest(int method, String url, Response.Listener<OrderResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Supplies the Class object for T, because generic erasure hides it at run time.
     */
    @Override
    protected Class<OrderResult> getTClass() {
        return OrderResult.class;
    }
}
