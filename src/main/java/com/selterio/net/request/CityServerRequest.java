/*
 * Binds BaseRequest to CityServerResult so that success callbacks are typed to it; each
 * constructor forwards its arguments, and only the four-argument one passes an explicit HTTP
 * method constant.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.CityServerResult;

public class CityServerRequest extends BaseRequest<CityServerResult> {

    public CityServerRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public CityServerRequest(String url, Response.Listener<CityServerResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public CityServerRequest(int method, String url, Response.Listener<CityServerResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Gives BaseRequest the runtime class for T, which generic erasure removes from the
     * declaration.
     */
    @Override
    protected Class<CityServerResult> getTClass() {
        return CityServerResult.class;
    }
}
