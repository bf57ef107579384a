/*
 * Binds BaseRequest to CouponResult so success callbacks receive that type; every constructor
 * forwards unchanged, and only the form taking an int chooses the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.CouponResult;

public class CouponRequest extends BaseRequest<CouponResult> {

    public CouponRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public CouponRequest(String url, Response.Listener<CouponResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public CouponRequest(int method, String url, Response.Listener<CouponResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Returns the class token for T, which the erased type parameter cannot provide at run time.
     */
    @Override
    protected Class<CouponResult> getTClass() {
        return CouponResult.class;
    }
}
