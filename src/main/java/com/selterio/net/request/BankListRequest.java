/*
 * Binds BaseRequest to BankListResult so that success callbacks receive that type; the three
 * constructors forward unchanged, with the HTTP method given explicitly only in the four-argument
 * one.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.BankListResult;

public class BankListRequest extends BaseRequest<BankListResult> {

    public BankListRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public BankListRequest(String url, Response.Listener<BankListResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public BankListRequest(int method, String url, Response.Listener<BankListResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Gives the runtime class for T, which the base class cannot learn from its erased type
     * parameter.
     */
    @Override
    protected Class<BankListResult> getTClass() {
        return BankListResult.class;
    }
}
