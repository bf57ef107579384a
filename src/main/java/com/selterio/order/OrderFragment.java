/*
 * Shows two paged order lists in one fragment, pending bookings and finished orders, switched by a
 * radio group. The view is inflated once and cached in rootView, so lists, adapters and loaded
 * data survive view recreation. onShow sends users without a session id to login and otherwise
 * loads the first bookings page. Login and detail results, onResume, pull-to-refresh, load-more
 * and tab switches all route to getOrder or getHistory according to the boolean type. Both loaders
 * request ten orders per page through a shared Volley queue, then re-enable the tabs, stop the
 * list animations and update the adapters and empty-state views.
 */
package com.selterio.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selterio.adapter.OrderAdapter;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.fragment.HomeFragment;
import com.selterio.jhw.LoginActivity;
import com.selterio.jhw.MainActivity;
import com.selterio.net.NetHelpers;
import com.selterio.net.OrderRequestHelper;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.OrderInfo;
import com.selterio.pojo.OrderResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;
import com.mineren.jhw.view.XListView;

import java.util.ArrayList;

public class OrderFragment extends HomeFragment implements View.OnClickListener, XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the login screen; onActivityResult reloads on RESULT_OK and otherwise
     * switches MainActivity to item 0.
     */
    public static final int LOGIN_CODE = 1;
    /**
     * Request code for the order detail screen; a RESULT_OK reply reloads the current tab.
     */
    public static final int Order_CODE = 2;
    View rootView;
    OrderResult orderResult;
    RequestQueue requestQueue;
    boolean flag = true;
    /**
     * True selects the bookings tab (TYPE_ORDER_BOOK), false the finished tab; init, onClick,
     * onRefresh and onLoadMore read it to pick the loader.
     */
    boolean type = true;
    /**
     * Cleared by the first response of either loader; while it is true, every onShow loads the
     * first bookings page again.
     */
    private boolean isFirstTime = true;

    /**
     * The adapters wrap these exact list instances and the loaders mutate them in place, so they
     * must not be reassigned after findViews.
     */
    ArrayList<OrderInfo> mOrderList;
    ArrayList<OrderInfo> mHistList;
    OrderAdapter mOrderAdapter;
    private OrderAdapter mHistoryAdapter;
    private XListView mListOrder;
    private XListView mListHistory;
    private RadioGroup mRadioGroup;
    private View mViewOrder;
    private View mViewHistory;
    private View mViewOrderNull;
    private View mViewHistoryNull;
    private RadioButton mRadioReady;
    private RadioButton mRadioHistory;
    /**
     * Set once a page of that tab loads successfully; afterwards loads skip the loading message
     * and switching back to the tab does not refetch.
     */
    private boolean mOrderStatus = false;
    private boolean mHistoryStatus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and creates the lists only on the first call; the lists must exist before
        // findViews because the adapters are built around them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.orderfragment, container, false);
            mOrderList = new ArrayList<OrderInfo>();
            mHistList = new ArrayList<OrderInfo>();

            findViews();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Because onCreateView returns the same cached rootView, it is detached from its old
        // parent here so it can be attached to a new container.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    private void init() {
        // A queue may already be set from onShow; the shared one is taken here only when none is.
        if (requestQueue == null)
            requestQueue = RequestQueueSingleton.getInstance(JHWApplication.getInstance()).getRequestQueue();

        // Reloads the first page of whichever tab is currently selected.
        if (type) {
            getOrder(true);
        } else {
            getHistory(true);
        }
    }

    /**
     * Page index is 0 on refresh, otherwise the item count divided by 10; with 20 loaded rows,
     * load-more asks for page 2.
     */
    private void getHistory(final boolean isRefresh) {
        String type = ApiConstants.TYPE_ORDER_FINISH;

        // The message appears only until the first successful load; later loads rely on the list's
        // own refresh and load-more indicators.
        if (!mHistoryStatus)
            getPDM().setMessageAndShow("正在加载订单列表");

        OrderRequestHelper.getOrderList(isRefresh || mHistList == null ? 0 : mHistList.size() / 10, 10, type, requestQueue, new Response.Listener<OrderResult>() {
            @Override
            public void onResponse(OrderResult response) {
                // Runs on every reply, good status or not: re-enables the tab that
                // onCheckedChanged may have disabled and ends the list animations.
                isFirstTime = false;
                mRadioReady.setClickable(true);
                mRadioHistory.setClickable(true);
                getPDM().dismiss();
                mListHistory.stopLoadMore();
                mListHistory.stopRefresh();

                // Clearing waits for the reply, so old rows stay visible meanwhile; it also
                // happens when status is false, leaving an empty list.
                if (isRefresh) {
                    mHistList.clear();
                }

                if (response.status && response.orders != null) {
                    mHistList.addAll(response.orders);
                    mHistoryStatus = true;
                    // Load-more stays enabled while fewer rows than totalCount are held, e.g. 10
                    // of 25 enables it and 25 of 25 disables it.
                    if (mHistList.size() < response.totalCount) {
                        mListHistory.setPullLoadEnable(true);
                    } else {
                        mListHistory.setPullLoadEnable(false);
                    }
                    mHistoryAdapter.notifyDataSetChanged();
                    if (mHistList.size() == 0) {
                        mViewHistoryNull.setVisibility(View.VISIBLE);
                    } else {
                        mViewHistoryNull.setVisibility(View.GONE);
                    }
                } else {
                    // Still notifies the adapter because a refresh may have just cleared the list.
                    mHistoryAdapter.notifyDataSetChanged();
                    CommonUtil.showToast(response.msg);
                }
            }
        }, new ErrorToastListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs the base listener's error handling first; the list is left unchanged on a
                // network error.
                super.onErrorResponse(error);
                getPDM().dismiss();
                mRadioReady.setClickable(true);
                mRadioHistory.setClickable(true);
                mListHistory.stopLoadMore();
                mListHistory.stopRefresh();
            }
        });
    }

    /**
     * Same flow as getHistory for TYPE_ORDER_BOOK, using mOrderList, mListOrder and
     * mViewOrderNull.
     */
    private void getOrder(final boolean isRefresh) {
        String type = ApiConstants.TYPE_ORDER_BOOK;
        if (!mOrderStatus)
            getPDM().setMessageAndShow("正在加载订单列表");

        OrderRequestHelper.getOrderList(isRefresh || mOrderList == null ? 0 : mOrderList.size() / 10, 10, type, requestQueue, new Response.Listener<OrderResult>() {
            @Override
            public void onResponse(OrderResult response) {
                isFirstTime = false;
                mRadioReady.setClickable(true);
                mRadioHistory.setClickable(true);
                getPDM().dismiss();
                mListOrder.stopLoadMore();
                mListOrder.stopRefresh();

                if (isRefresh) {
                    mOrderList.clear();
                }

                if (response.status && response.orders != null) {
                    mOrderList.addAll(response.orders);
                    mOrderStatus = true;
                    mOrderAdapter.notifyDataSetChanged();
                    if (mOrderList.size() < response.totalCount) {
                        mListOrder.setPullLoadEnable(true);
                    } else {
                        mListOrder.setPullLoadEnable(false);
                    }
                    if (mOrderList.size() == 0) {
                        mViewOrderNull.setVisibility(View.VISIBLE);
                    } else {
                        mViewOrderNull.setVisibility(View.GONE);
                    }
                } else {
                    mOrderAdapter.notifyDataSetChanged();
                    CommonUtil.showToast(response.msg);
                }
            }
        }, new ErrorToastListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                getPDM().dismiss();
                mRadioReady.setClickable(true);
                mRadioHistory.setClickable(true);
                mListOrder.stopLoadMore();
                mListOrder.stopRefresh();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed login reloads the current tab; a cancelled one switches MainActivity to item
        // 0, and any exception from the cast or call is swallowed.
        if (requestCode == LOGIN_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                init();
            } else {
                try {
                    ((MainActivity) getActivity()).setItem(0);
                } catch (Exception e) {
                }
            }
        } else if (requestCode == Order_CODE && resultCode == Activity.RESULT_OK) {
            init();
        }
    }

    /**
     * Both lists share this fragment as refresh, load-more and item-click listener, so each
     * handler dispatches on type rather than on the source list.
     */
    private void findViews() {
        mViewOrder = rootView.findViewById(R.id.view_listOrder);
        mViewHistory = rootView.findViewById(R.id.view_listHistory);
        mListOrder = (XListView) rootView.findViewById(R.id.list_order);
        mListHistory = (XListView) rootView.findViewById(R.id.list_history);
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.layout_order);
        mViewOrderNull = rootView.findViewById(R.id.view_orderNull);
        mViewHistoryNull = rootView.findViewById(R.id.view_historyNull);
        mRadioReady = (RadioButton) rootView.findViewById(R.id.btn_ready);
        mRadioHistory = (RadioButton) rootView.findViewById(R.id.btn_history);
        mOrderAdapter = new OrderAdapter(getActivity(), mOrderList);
        mHistoryAdapter = new OrderAdapter(getActivity(), mHistList);

        mListOrder.setAdapter(mOrderAdapter);
        mListHistory.setAdapter(mHistoryAdapter);
        mListOrder.setXListViewListener(this);
        mListHistory.setXListViewListener(this);
        mListOrder.setOnItemClickListener(this);
        mListHistory.setOnItemClickListener(this);

        mRadioGroup.setOnCheckedChangeListener(this);
        // The order button switches MainActivity to item 0 through onClick.
        rootView.findViewById(R.id.btn_order).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen can raise this application-wide flag; clearing it right after the reload
        // is queued makes the reload happen once per change.
        if (JHWApplication.getInstance().orderListChanged) {
            init();
            JHWApplication.getInstance().orderListChanged = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Loads the next page (isRefresh false) of the current tab.
            case R.id.tv_msg:
                if (type) {
                    getOrder(false);
                } else {
                    getHistory(false);
                }
                break;
            case R.id.btn_order:
                MainActivity activity = (MainActivity) getActivity();
                activity.setItem(0);
                break;
        }
    }

    @Override
    public void onShow() {

        // With an empty session id the login screen opens and its result is handled in
        // onActivityResult; otherwise the shared queue is taken here because init may not have run
        // yet.
        if (StringUtil.isEmptyString(NetHelpers.getSessionId())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, LOGIN_CODE);
        } else {
            // Always loads the bookings tab regardless of type, and only until some response has
            // cleared isFirstTime.
            if (isFirstTime) {
                requestQueue = RequestQueueSingleton.getInstance(JHWApplication.getInstance()).getRequestQueue();
                getOrder(true);
            }
        }

    }

    /**
     * 页面名称
     */
    @Override
    public String getName() {
        return "OrderFragment";
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 0 of the visible tab, replacing its rows when the reply
        // arrives.
        if (type) {
            getOrder(true);
        } else {
            getHistory(true);
        }
    }

    @Override
    public void onLoadMore() {
        // Appends the next page of the visible tab; enabled only while the held rows are fewer
        // than totalCount.
        if (type) {
            getOrder(false);
        } else {
            getHistory(false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching to a tab that has never loaded disables the other tab button until the reply
        // or error callback re-enables it, and fetches page 0.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.btn_ready:
                type = true;
                mRadioGroup.setBackgroundResource(R.drawable.tab_bg);
                mViewOrder.setVisibility(View.VISIBLE);
                mViewHistory.setVisibility(View.GONE);

                if (!mOrderStatus) {
                    mRadioHistory.setClickable(false);
                    getOrder(true);
                }

                break;
            case R.id.btn_history:
                type = false;
                mRadioGroup.setBackgroundResource(R.drawable.tab_bg_h);
                mViewOrder.setVisibility(View.GONE);
                mViewHistory.setVisibility(View.VISIBLE);

                if (!mHistoryStatus) {
                    mRadioReady.setClickable(false);
                    getHistory(true);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the clicked list's adapter so one handler serves both lists;
        // the detail screen is started with Order_CODE so a RESULT_OK reply reloads the tab.
        OrderInfo orderInfo = (OrderInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        intent.putExtra("order", orderInfo);
        startActivityForResult(intent, Order_CODE);
    }

}
