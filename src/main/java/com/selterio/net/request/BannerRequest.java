/*
 * Binds BaseRequest to BannerResult, typing the success listener to it; each constructor forwards
 * its arguments, and only the one taking an int sets the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.BannerResult;

public class BannerRequest extends BaseRequest<BannerResult> {

    public BannerRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public BannerRequest(String url, Response.Listener<BannerResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public BannerRequest(int method, String url, Response.Listener<BannerResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Supplies the Class object for T, since erasure hides the type argument at run time.
     */
    @Override
    protected Class<BannerResult> getTClass() {
        return BannerResult.class;
    }
}
