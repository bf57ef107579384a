/*
 * Binds BaseRequest to CityAreaResult so the success listener receives that type; all three
 * constructors just forward to super, and only the four-argument form names the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.CityAreaResult;

public class CityAreaRequest extends BaseRequest<CityAreaResult> {

    public CityAreaRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public CityAreaRequest(String url, Response.Listener<CityAreaResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public CityAreaRequest(int method, String url, Response.Listener<CityAreaResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Returns the class token for T, which erasure would otherwise leave unknown to BaseRequest.
     */
    @Override
    protected Class<CityAreaResult> getTClass() {
        return CityAreaResult.class;
    }
}
