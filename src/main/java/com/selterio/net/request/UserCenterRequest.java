/*
 * Binds BaseRequest to UserCenterResult so that success callbacks receive that type; each
 * constructor forwards unchanged, and only the four-argument one takes an explicit HTTP method
 * constant.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.UserCenterResult;

public class UserCenterRequest extends BaseRequest<UserCenterResult> {

    public UserCenterRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public UserCenterRequest(String url, Response.Listener<UserCenterResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public UserCenterRequest(int method, String url, Response.Listener<UserCenterResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Supplies the runtime class for T, which the erased generic parameter cannot provide to
     * BaseRequest.
     */
    @Override
    protected Class<UserCenterResult> getTClass() {
        return UserCenterResult.class;
    }
}
