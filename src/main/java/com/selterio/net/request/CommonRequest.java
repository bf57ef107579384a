/*
 * Binds BaseRequest to CommonResult, so the success listener receives that type; the constructors
 * do nothing beyond forwarding, and only the four-argument one picks the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.CommonResult;

public class CommonRequest extends BaseRequest<CommonResult> {

    public CommonRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public CommonRequest(String url, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public CommonRequest(int method, String url, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Supplies the Class object for T, since erasure leaves the type argument unavailable at run
     * time.
     */
    @Override
    protected Class<CommonResult> getTClass() {
        return CommonResult.class;
    }
}
