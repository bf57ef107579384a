/*
 * Binds BaseRequest to OpeningCityResult so that the success listener receives that type; all
 * constructors forward their arguments as given, and only the four-argument one passes an explicit
 * HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.OpeningCityResult;

public class OpeningCityRequest extends BaseRequest<OpeningCityResult> {

    public OpeningCityRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public OpeningCityRequest(String url, Response.Listener<OpeningCityResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public OpeningCityRequest(int method, String url, Response.Listener<OpeningCityResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Supplies the Class object matching the type argument, since erasure leaves T unknown to the
     * base class at run time.
     */
    @Override
    protected Class<OpeningCityResult> getTClass() {
        return OpeningCityResult.class;
    }


}
