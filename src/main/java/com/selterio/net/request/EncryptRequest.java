/*
 * Binds BaseRequest to EncryptResult, typing the success listener to it; the three constructors
 * just forward to super, and only the four-argument one sets the HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.EncryptResult;

public class EncryptRequest extends BaseRequest<EncryptResult> {

    public EncryptRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public EncryptRequest(String url, Response.Listener<EncryptResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public EncryptRequest(int method, String url, Response.Listener<EncryptResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Hands BaseRequest the runtime class for T, which generic erasure would otherwise hide.
     */
    @Override
    protected Class<EncryptResult> getTClass() {
        return EncryptResult.class;
    }
}
