/*
 * Binds BaseRequest to ServerAreaResult so that the success listener receives that type; all three
 * constructors forward unchanged, and only the four-argument one passes an explicit HTTP method
 * constant.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.ServerAreaResult;

public class ServerAreaRequest extends BaseRequest<ServerAreaResult> {

    public ServerAreaRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public ServerAreaRequest(String url, Response.Listener<ServerAreaResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public ServerAreaRequest(int method, String url, Response.Listener<ServerAreaResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Gives BaseRequest the Class object for T, since the generic type argument is erased at run
     * time.
     */
    @Override
    protected Class<ServerAreaResult> getTClass() {
        return ServerAreaResult.class;
    }
}
