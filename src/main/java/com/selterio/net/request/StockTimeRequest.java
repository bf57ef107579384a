/*
 * Binds BaseRequest to StockTimeResult so the success listener is typed to it; the three
 * constructors forward their arguments as given, and only the last one passes an HTTP method.
 */
package com.selterio.net.request;

import com.android.volley.Response;
import com.selterio.pojo.StockTimeResult;

public class StockTimeRequest extends BaseRequest<StockTimeResult> {

    public StockTimeRequest(String url, Response.ErrorListener errorListener) {
        super(url, errorListener);
    }

    public StockTimeRequest(String url, Response.Listener<StockTimeResult> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public StockTimeRequest(int method, String url, Response.Listener<StockTimeResult> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Gives BaseRequest the Class object for T, since erasure hides the type argument at run time.
     */
    @Override
    protected Class<StockTimeResult> getTClass() {
        return StockTimeResult.class;
    }
}
