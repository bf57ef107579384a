/*
 * Base for swipe-back activities that gives each one shared helpers: a per-activity Volley queue,
 * a cached progress-dialog manager, login and weekend checks, alert dialogs and booking-order
 * submission. Lifecycle callbacks report to JPush and to Umeng analytics, and use the subclass's
 * getStatisTag as the page name when it is non-empty. Finishing is split in two, so the first
 * finish call runs the swipe-back scroll.
 */
package com.selterio.jhw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.common.ProgressDialogManager;
import com.selterio.data.StringUtil;
import com.selterio.net.NetHelpers;
import com.selterio.net.ServerRequestHelper;
import com.selterio.order.YuyuePayActivity;
import com.selterio.person.AddAddressActivity;
import com.selterio.pojo.CommitOrderInfo;
import com.selterio.pojo.OrderIdResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.log4j.Logger;

public abstract class BaseActivity extends SwipeBackActivity{

    /**
     * Starts true and is cleared by the first finish call, so only that call takes the scroll
     * path.
     */
    private boolean isFirstTime = true;
    private RequestQueue mRequestQueue;
    /**
     * Set on every getPDM call and null if getPDM was never called, in which case onResume and
     * onPause skip forwarding.
     */
    private ProgressDialogManager pdm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drops both the support-library and the framework fragment-state keys. Neither fragment
        // manager then restores fragments from the saved bundle, and the activity's own code
        // creates them again.
        super.onSaveInstanceState(outState);

        //关闭activity时不保存fragment的状态
        String FRAGMENTS_TAG = "android:support:fragments";
        // Remove Fragment State
        outState.remove(FRAGMENTS_TAG);

        FRAGMENTS_TAG = "android:fragments";
        // Remove Fragment State
        outState.remove(FRAGMENTS_TAG);
    }

    protected abstract String getStatisTag();

    /**
     * Returns true only for a yyyy/MM/dd kk:mm string whose date falls on a Saturday or Sunday.
     * Empty input returns false, and text that fails to parse is logged and also returns false.
     */
    public boolean getTimeType(String time) {
        boolean type = false;
        if (!StringUtil.isEmptyString(time)) {
            DateFormat dateStringFormat = new SimpleDateFormat(
                    "yyyy/MM/dd kk:mm");
            try {
                Date dateTemp = dateStringFormat.parse(time);
                Calendar ca = Calendar.getInstance();
                ca.setTime(dateTemp);

                // SATURDAY and SUNDAY are fixed Calendar constants, so the check does not depend
                // on the locale's first day of the week.
                if (ca.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                        || ca.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    type = true;
                }
            } catch (Exception e) {
                Logger.getLogger(getClass()).error("getTimeType", e);
            }
        }
        return type;
    }

    /**
     * 提示是否创建联系人地址
     */
    protected void isCreateAddress(final Activity activity) {

        // The 是 answer is wired to the negative button and 否 to the positive one, and only 是 does
        // anything. The Intent takes the passed activity as its context, but
        // startActivityForResult runs on this activity, so the result for request code 2 comes
        // back here.
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
        dialog.setTitle("您还没有创建联系人地址");
        dialog.setMessage("是否创建联系人地址");
        dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(activity,
                        AddAddressActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 2);
            }
        });
        dialog.setPositiveButton("否", null);

        dialog.show();

    }
    /**
     * 获取RequestQueue
     */
    public RequestQueue getRequestQueue() {
        // One queue per activity instance, created on first use. onDestroy cancels and stops it,
        // so requests sent through it end with the activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }


    /**
     * 检查登陆状态
     */
    public boolean checkLoginState(boolean login) {
        boolean loginState = true;
        // Logged in means a non-empty session id in NetHelpers. When it is empty and login is
        // true, LoginActivity is started without asking for a result, and false is still returned
        // at once.
        if (StringUtil.isEmptyString(NetHelpers.getSessionId())) {
            if (login) {
                startActivity(new Intent(this,
                        LoginActivity.class));
            }
            loginState = false;
        }
        return loginState;
    }

    /**
     * 提交预约订单,支付
     */
    public void BaseCommitOrder(CommitOrderInfo orderCommitInfo,
                                final Activity activity) {

        getPDM().setMessageAndShow("正在预约");

        // The app's shared queue, not getRequestQueue(), so onDestroy does not cancel this request.
        RequestQueue requestQueue = RequestQueueSingleton.getInstance(activity).getRequestQueue();
        ServerRequestHelper.commitOrder(orderCommitInfo, requestQueue,
                new Response.Listener<OrderIdResult>() {

                	
                    @Override
                    public void onResponse(OrderIdResult response) {
                        // Dismissed before branching, so both the success path and the
                        // status-false path close the loading dialog.
                        getPDM().dismiss();
                        // On success the order id goes to YuyuePayActivity and this activity
                        // finishes. A false status shows the server message in a dialog instead.
                        if (response.status) {
                            Intent intent = new Intent();
                            intent.setClass(activity,
                                    YuyuePayActivity.class);
                            intent.putExtra("orderId",
                                    response.orderId);

                            startActivity(intent);
                            finish();

                        } else {
                            showDialog(response.msg);
                        }
                    }
                }, new ErrorToastListener(this, "预约失败"));

    }

    public void showDialog(String msg) {
        // If building or showing the dialog throws, the same text is shown as a toast instead.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
            dialog.setMessage(msg);
            dialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }catch (Exception e){
            CommonUtil.showToast(msg);
        }
    }

    public void onBackClick(View v) {
        onBackPressed();
    }
    //获取loading对话框管理
    public ProgressDialogManager getPDM() {
        pdm = ProgressDialogManager.getInstance(this);
        return pdm;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // getStatisTag is called here and again in onPause, so it must return the same name both
        // times for page start and page end to pair up.
        if (!StringUtil.isEmptyString(getStatisTag())) {
            MobclickAgent.onPageStart(getStatisTag());
        }
        if (pdm != null) {
            pdm.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        if (!StringUtil.isEmptyString(getStatisTag())) {
            MobclickAgent.onPageEnd(getStatisTag());
        }
        if (pdm != null) {
            pdm.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mRequestQueue != null) {
                    // The filter accepts every request, so all pending requests are cancelled
                    // before the queue stops, and Volley delivers no response for cancelled
                    // requests.
                    mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mRequestQueue.stop();
        }
    }

    @Override
    public void finish() {
        // The first call runs SwipeBackActivity's scroll-out instead of finishing directly. Every
        // later call, including one made while that scroll runs, goes straight to super.finish.
        if (isFirstTime) {
            isFirstTime = false;
            scrollToFinishActivity();
        } else {
            super.finish();
        }
    }
}
