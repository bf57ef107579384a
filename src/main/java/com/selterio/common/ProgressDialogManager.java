/*
 * Manages one ProgressDialog with a stored title and message. The dialog is built lazily on show,
 * and a shouldShow flag lets it be hidden in onPause and shown again in onResume. getInstance
 * hands out one shared manager and rebinds it to the given Context on every call. A dialog is
 * built with whichever context is current when it is created. dismiss and a user cancel both clear
 * the dialog and the flag.
 */
package com.selterio.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.selterio.data.StringUtil;

public class ProgressDialogManager {
	private static final ProgressDialogManager mManager= new ProgressDialogManager(null);
	public static ProgressDialogManager getInstance(Context context) {
		// A dialog that already exists keeps its old context until it is set to null and rebuilt.
		mManager.setContext(context);
		return mManager;
	}


	private String title;
	private String msg;
	private Context mContext;
	private ProgressDialog mProgressDialog;

	public ProgressDialogManager(Context context) {
		setContext(context);
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle(int resId) {
		title = StringUtil.getText(resId);
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}

	public void setMessage(int resId) {
		msg = StringUtil.getText(resId);
	}

	public void setTitleAndMessage(String title, String msg) {
		setTitle(title);
		setMessage(msg);
	}

	public void setMessageAndShow(String msg) {
		setMessage(msg);
		show();
	}

	public void setMessageAndShow(int resId) {
		setMessage(resId);
		show();
	}

	/**
	 * Like setOnDismissListener, this affects only a dialog that already exists. Called before the
	 * first show, it does nothing and is not remembered.
	 */
	public void setCancelable(boolean cancelable) {
		if (mProgressDialog != null) {
			mProgressDialog.setCancelable(cancelable);
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (mProgressDialog != null) {
			mProgressDialog.setOnDismissListener(listener);
		}
	}

	private boolean shouldShow;

	public void show() {
		if (mProgressDialog == null) {
			generateProgressDialog();
		}
		// The message is refreshed on every show because the dialog is reused. The title is
		// applied only when the dialog is built.
		mProgressDialog.setMessage(msg);
		try {
			mProgressDialog.show();
		} catch (Exception e) {
			// If showing throws, there are up to seven attempts in all: this one, then show(5)
			// down to show(0), each retry posted 10 ms after the last failure. new Handler()
			// requires a Looper on the calling thread.
			show(5);
		}
		// The flag is set even when every attempt fails.
		shouldShow = true;
	}

	// 显示失败时每隔10毫秒重试，最多重试time次
	private void show(final int time) {
		if(time<0) return;
		try {
			if (mProgressDialog == null) {
				generateProgressDialog();
			}
			mProgressDialog.show();
		} catch (Exception e) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					show(time-1);
				}
			}, 10);
		}
	}

	private void generateProgressDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A user cancel clears the flag so onResume will not bring the dialog back, and
				// dropping the reference makes the next show build a new one.
				dialog.dismiss();
				shouldShow = false;
				mProgressDialog = null;
			}
		});
	}

	public void dismiss() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			// The reference is dropped even if dismiss threw.
			mProgressDialog = null;
		}
		shouldShow = false;
	}

	// 在Activity的onResume中调用
	public void onResume() {
		// 如果此前mProgressDialog正在显示
		if (shouldShow) {
			show();
		}
	}

	// 在Activity的onPause中调用
	public void onPause() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// 忽略dismiss时抛出的异常
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			// The flag is raised only when the dialog was actually showing. Otherwise it keeps its
			// previous value.
			shouldShow = true;
		}
		// The dialog is always dropped here, so the next show rebuilds it with the current
		// context.
		mProgressDialog = null;
	}

}
