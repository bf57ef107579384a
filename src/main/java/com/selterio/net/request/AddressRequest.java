/*
 * Binds BaseRequest to AddressResult, so callers get an AddressResult in the success listener; the
 * constructors only forward to super, and only the last one chooses the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.AddressResult;

public class AddressRequest extends BaseRequest<AddressResult> {

    public AddressRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public AddressRequest(String url, Response.Listener<AddressResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public AddressRequest(int method, String url, Response.Listener<AddressResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Returns the class token for T, because generic erasure leaves it unknown at run time.
     */
    @Override
    protected Class<AddressResult> getTClass() {
        return AddressResult.class;
    }
}
