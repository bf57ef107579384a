/*
 * Handles a failed Volley request by closing the progress dialog tied to the given context, when
 * one was passed, and then showing a toast.
 */
package com.selterio.common;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Shows the message of a failed request and closes the progress dialog it left open. */
public class ErrorToastListener implements Response.ErrorListener {

    private Context mContext;
    private String mMsg;

    public ErrorToastListener() {
        this(null, null);
    }

    public ErrorToastListener(String msg) {
        this(null, msg);
    }

    public ErrorToastListener(Context ctx) {
        this(ctx, null);
    }

    public ErrorToastListener(Context ctx, String msg) {
        mContext = ctx;
        mMsg = msg;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mContext != null) {
            ProgressDialogManager.getInstance(mContext).dismiss();
        }
        // Without a message of its own, it falls back to a fixed default text.
        CommonUtil.showToast(mMsg == null ? "网络连接失败" : mMsg);
    }
}
