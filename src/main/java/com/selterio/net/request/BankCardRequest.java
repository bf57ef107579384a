/*
 * Binds BaseRequest to BankCardResult so the success listener is typed to it; every constructor
 * passes its arguments straight through, and only the four-argument form sets the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.BankCardResult;

public class BankCardRequest extends BaseRequest<BankCardResult> {

    public BankCardRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public BankCardRequest(String url, Response.Listener<BankCardResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public BankCardRequest(int method, String url, Response.Listener<BankCardResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Hands BaseRequest the Class object for T, which erasure removes from the generic signature.
     */
    @Override
    protected Class<BankCardResult> getTClass() {
        return BankCardResult.class;
    }
}
