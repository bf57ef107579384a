/*
 * Binds BaseRequest to OrderInfo, so the success listener receives an OrderInfo; each constructor
 * forwards unchanged, and only the last one takes the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.OrderInfo;

public class OrderDetailRequest extends BaseRequest<OrderInfo> {

    public OrderDetailRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public OrderDetailRequest(String url, Response.Listener<OrderInfo> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public OrderDetailRequest(int method, String url, Response.Listener<OrderInfo> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Returns the class token for T, which is erased from the generic type at run time.
     */
    @Override
    protected Class<OrderInfo> getTClass() {
        return OrderInfo.class;
    }
}
