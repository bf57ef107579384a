/*
 * Binds BaseRequest to AddressLibraryResult rather than a type matching the class name, so the
 * success listener receives an AddressLibraryResult; constructors forward unchanged, and only the
 * last sets the method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.AddressLibraryResult;

public class CityRequest extends BaseRequest<AddressLibraryResult> {

    public CityRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public CityRequest(String url, Response.Listener<AddressLibraryResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public CityRequest(int method, String url, Response.Listener<AddressLibraryResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Must stay in step with the type argument, because this class token is the only runtime
     * record of T.
     */
    @Override
    protected Class<AddressLibraryResult> getTClass() {
        return AddressLibraryResult.class;
    }
}
