/*
 * Binds BaseRequest to PortraitUrlResult and gives each instance a longer retry policy: every
 * constructor calls initRetryPolicy right after super, so that policy replaces whatever was in
 * place once BaseRequest finishes constructing.
 */
package com.selterio.net.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.selterio.pojo.PortraitUrlResult;

public class PortraitUploadRequest extends BaseRequest<PortraitUrlResult> {


    public PortraitUploadRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
        initRetryPolicy();
    }

    public PortraitUploadRequest(String url, Response.Listener<PortraitUrlResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        initRetryPolicy();
    }

    public PortraitUploadRequest(int method, String url, Response.Listener<PortraitUrlResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        initRetryPolicy();
    }


    /**
     * Allows 45000 ms for the first attempt and up to 3 retries; a backoff multiplier of 1 adds
     * the current timeout to itself on each retry, so attempts get 45, 90, 180 and 360 seconds
     * before the request fails.
     */
    private void initRetryPolicy() {
        setRetryPolicy(new DefaultRetryPolicy(45 * 1000, 3, 1f));
    }

    /**
     * Returns the policy set by initRetryPolicy, so its retry count and timeout carry over from
     * one retry to the next.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        return super.getRetryPolicy();
    }

    /**
     * Supplies the runtime class for T, which erasure hides from the base class.
     */
    @Override
    protected Class<PortraitUrlResult> getTClass() {
        return PortraitUrlResult.class;
    }
}
