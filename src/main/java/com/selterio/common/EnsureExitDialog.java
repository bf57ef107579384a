/*
 * A two-button dialog: both buttons close it, and only the positive one then runs the listener set
 * through setOnOkClickListener, if one was set.
 */
package com.selterio.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mineren.jhw.R;

/** Asks before the app is left: OK calls the listener, cancel only closes the dialog. */
public class EnsureExitDialog extends Dialog implements View.OnClickListener {

    private OnOkClickListener mOnOkClickListener;

    public EnsureExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ensure_exit);
        findViewById(R.id.positive).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
    }

    public void setOnOkClickListener(OnOkClickListener l) {
        mOnOkClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is closed whatever the listener then does.
        dismiss();
        if (v.getId() == R.id.positive && mOnOkClickListener != null) {
            mOnOkClickListener.onOkClick();
        }
    }

    public interface OnOkClickListener {
        void onOkClick();
    }
}
