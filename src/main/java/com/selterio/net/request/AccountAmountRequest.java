/*
 * Binds BaseRequest to AccountAmountResult, so the success listener receives that type; each
 * constructor forwards its arguments unchanged, and only the four-argument one takes an explicit
 * HTTP method constant.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.AccountAmountResult;

public class AccountAmountRequest extends BaseRequest<AccountAmountResult> {

    public AccountAmountRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public AccountAmountRequest(String url, Response.Listener<AccountAmountResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public AccountAmountRequest(int method, String url, Response.Listener<AccountAmountResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Supplies the runtime class for the type argument, which erasure would otherwise hide from
     * BaseRequest.
     */
    @Override
    protected Class<AccountAmountResult> getTClass() {
        return AccountAmountResult.class;
    }
}
