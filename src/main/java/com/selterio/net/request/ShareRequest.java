/*
 * Binds BaseRequest to SharePara, so success callbacks receive a SharePara; every constructor
 * forwards unchanged, and only the four-argument one names the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.SharePara;

public class ShareRequest extends BaseRequest<SharePara> {

    public ShareRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public ShareRequest(String url, Response.Listener<SharePara> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public ShareRequest(int method, String url, Response.Listener<SharePara> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Returns the class token for T, which generic erasure removes at run time.
     */
    @Override
    protected Class<SharePara> getTClass() {
        return SharePara.class;
    }
}
