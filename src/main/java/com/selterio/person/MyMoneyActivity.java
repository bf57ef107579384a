/*
 * Lists the user's coupons and, when opened in selection mode, lets the user pick at most one
 * usable coupon and hand the choice back to the caller. The starting intent supplies the coupon
 * type (required), the selection flag, any already chosen coupons and an optional order number.
 * Without an order number, coupons load ten per page into CouponAdapter, and a list footer
 * requests further pages. With an order number, the coupons usable for that order arrive in a
 * single request. A redeem code typed into the text field is bound to the account, and the list
 * then reloads from the first page.
 */
package com.selterio.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selterio.adapter.VBaseAdapter;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.CouponInfo;
import com.selterio.pojo.CouponResult;
import com.mineren.jhw.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的代金券
 * 
 */
public class MyMoneyActivity extends BaseActivity implements View.OnClickListener {    
    private String couponType;// 优惠券类型
    private boolean selectable;//是否可选择
    /**
     * Current selection. It starts as whatever the caller passed and is created lazily on the
     * first item click, so it can stay null when nothing was passed and nothing was clicked.
     */
    private ArrayList<CouponInfo> checkedCouponList;
    /**
     * When set, paging is off: one request fetches every coupon usable for this order.
     */
    private String orderId;//查询指定订单下可用的代金券
    public final static String EXTRA_SELECTED_LIST = "selectList";
    public final static String EXTRA_TYPE = "couponType";
    public final static String EXTRA_SELECTEDABLE = "selectable";
    public final static String EXTRA_ORDER_NO = "orderNo";
    private ListView myList;
    private TextView btnLoadmore;
    private ViewSwitcher vsLoadmore;
    private EditText etCode;
    private CouponAdapter mAdapter;
    private Button btnConvert, btnOk;
    private LinearLayout llSelectedButtonContainer;
    private TextView tvSelectedMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymoney);
        initParams();
        // The coupon type is mandatory; without it the screen closes before any views are bound or
        // requests are sent.
        if (StringUtil.isEmptyString(couponType)) {
            CommonUtil.showToast("请传入类型EXTRA_TYPE");
            finish();
        } else {
            findViews();
            // Shows the summary only for a selection passed in by the caller; otherwise the label
            // keeps its layout text until the first click.
            if(checkedCouponList != null) {
                resetSelectedMsg();
            }
            mAdapter = new CouponAdapter(this);
            myList.setAdapter(mAdapter);
            obtainCoupon(true);
        }
    }
    
    private void initParams() {
        Intent intent = getIntent();
        couponType = intent.getStringExtra(EXTRA_TYPE);
        selectable = intent.getBooleanExtra(EXTRA_SELECTEDABLE, false);
        checkedCouponList = intent.getParcelableArrayListExtra(EXTRA_SELECTED_LIST);
        orderId = intent.getStringExtra(EXTRA_ORDER_NO);
    }

    private void findViews() {
        myList = (ListView) findViewById(R.id.myList);
        etCode = (EditText) findViewById(R.id.et_code);
        btnConvert = (Button) findViewById(R.id.btn_convert);
        llSelectedButtonContainer = (LinearLayout) findViewById(R.id.ll_select_coupon);
        btnOk = (Button) findViewById(R.id.btn_ok);
        tvSelectedMsg = (TextView) findViewById(R.id.tv_msg);
        // Outside selection mode the whole confirm bar is hidden, so btnOk never gets a listener.
        if(selectable) {
            btnOk.setOnClickListener(this);
        }else
        {
        	llSelectedButtonContainer.setVisibility(View.GONE);
        }
        btnConvert.setOnClickListener(this);
        initLoadmore();
        if(selectable) {
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The selection holds at most one coupon. Clicking the selected coupon clears
                    // it, and clicking another replaces it. Rows that isCouponUseable rejects
                    // ignore clicks. contains and remove rely on CouponInfo's equals.
                    if(checkedCouponList == null) {
                        checkedCouponList = new ArrayList<CouponInfo>();
                    }
                    CouponInfo item = mAdapter.getItem(position);
                    if(isCouponUseable(item)) {
                        // 单选：再次点击取消选择
                        if(checkedCouponList.contains(item)) {
                            checkedCouponList.remove(item);
                        } else {
                            checkedCouponList.clear();
                            checkedCouponList.add(item);
                        }
                        // Redraws every row so the checkboxes match the new selection before the
                        // summary text is updated.
                        mAdapter.notifyDataSetChanged();
                        resetSelectedMsg();
                    }
                }
            });            
        }
        etCode.setImeActionLabel("兑换", EditorInfo.IME_NULL);
        // Any editor action, including the Enter key, redeems the code; returning true consumes
        // the event.
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                convert();
                return true;
            }
        });
    }
    
    /**
     * Sums the amounts of the selected coupons. For example, a single coupon worth 5 gives "已选择 1
     * 张抵 5.0 元", because the total goes through doubleValue. An empty list gives a count of 0 and
     * 0.0.
     */
    private void resetSelectedMsg() {
        String msg = "已选择 %1$d 张抵 %2$s 元";
        BigDecimal amount = new BigDecimal(0);
        for(CouponInfo info : checkedCouponList) {
            amount = amount.add(info.amount);
        }
        tvSelectedMsg.setText(String.format(msg, checkedCouponList.size(), String.valueOf(amount.doubleValue())));
    }
    
    private void initLoadmore() {
		View footerView = getLayoutInflater().inflate(R.layout.footer_loadmore, null);
		btnLoadmore = (TextView) footerView.findViewById(R.id.tv_msg);
		vsLoadmore = (ViewSwitcher) footerView.findViewById(R.id.vs_loadmore);
		// Child 1 of the footer switcher is the tappable "load more" state; child 0 is shown while
		// a request is pending (see setLoadmore).
		vsLoadmore.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    obtainCoupon(false);
			}
		});
		// Adds the switcher as the footer, so btnLoadmore is a text view inside the footer, not a
		// separate button.
		myList.addFooterView(vsLoadmore);
	}

	private void setBtnLoadmoreText(String msg) {
        btnLoadmore.setText(msg);
    }

	private void setLoadmore(boolean isLoadmore)
	{
		if (isLoadmore) {
			vsLoadmore.setDisplayedChild(0);
		} else {
			vsLoadmore.setDisplayedChild(1);
		}
	}
	
	private void setLoadmoreable(boolean isLoadmoreable) {
		vsLoadmore.setVisibility(isLoadmoreable ? View.VISIBLE : View.GONE);
	}
    
    
	/**
	 * Paging uses the adapter's current item count. With 20 coupons loaded, a "load more" call
	 * asks for page 20 / 10 = 2, with a page size of 10. A refresh always asks for page 0 and
	 * replaces the list in ObtainCouponListener.
	 */
	private void obtainCoupon(boolean isRefresh) {
	    if(orderId == null) {
            setLoadmore(true);
            PersonRequestHelper.getCoupons(couponType, isRefresh ? 0 : 
                mAdapter.getCount() / 10, 10, getRequestQueue(),
                    new ObtainCouponListener(isRefresh), 
                    new ErrorToastListener(this, "优惠券获取失败") {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // Puts the footer back in its tappable state so the user can retry
                            // after a failed page.
                            setLoadmore(false);
                        }
            });
        } else {
            // Order mode does not show the pending footer state; ObtainCouponListener hides the
            // footer after the response, because orderId is set.
            setLoadmore(false);
            PersonRequestHelper.getOrderCanUseCoupons(orderId, getRequestQueue(), 
                    new ObtainCouponListener(true), new ErrorToastListener(this, "优惠券获取失败"));
        }

    }

    private void convert() {
        String code = etCode.getText().toString();
        if (StringUtil.isEmptyString(code)) {
            etCode.setError(StringUtil.getError("请输入兑换码或邀请码"));
            etCode.requestFocus();
        } else {
            // On success the progress dialog stays open with a new message while the list
            // refreshes; ObtainCouponListener dismisses it when the coupons arrive. On a refused
            // bind it is dismissed here.
            getPDM().setMessageAndShow("正在绑定代金券");
            PersonRequestHelper.bindCoupon(code,
                    getRequestQueue(), new Response.Listener<CommonResult>() {

                        @Override
                        public void onResponse(CommonResult response) {
                            if(response.status) {
                                etCode.setText(null);
                                CommonUtil.showToast("绑定成功");
                                getPDM().setMessage("刷新代金券");
                                obtainCoupon(true);
                            } else {
                                getPDM().dismiss();
                                CommonUtil.showToast(response.msg);
                            }
                        }
                    }, new ErrorToastListener(this, "绑定失败"));
        }
    }

    @Override
    public void onClick(View v) {
        CommonUtil.hideKeyboard(this);
        switch (v.getId()) {
        case R.id.btn_ok:
            Intent result = new Intent();
            // Returns the current selection under the "data" key. It may be null if the caller
            // passed none and no row was clicked.
            result.putParcelableArrayListExtra("data", checkedCouponList);
            setResult(RESULT_OK, result);
            finish();
            break;
        case R.id.btn_convert:
            convert();
            break;
        default:
            break;
        }

    }
    
    /**
     * Only the exact states "Used" and "Expired" block a coupon; any other state counts as usable.
     */
    private boolean isCouponUseable(CouponInfo item) {
        return !StringUtil.isEqualsString("Used", item.state) && !StringUtil.isEqualsString("Expired", item.state);
    }
    
    /**
     * A refresh replaces the adapter's contents and invalidates the list; a page load appends and
     * only notifies a change.
     */
    private void setData(List<CouponInfo> datas, boolean isRefresh) {
		if (isRefresh) {
			mAdapter.refresh(datas);
			mAdapter.notifyDataSetInvalidated();
		} else {
			mAdapter.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}
	}

    private class CouponAdapter extends VBaseAdapter<CouponInfo> {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        public CouponAdapter(Context context) {
            super(context);
        }

        @Override
        public void fillViewData(int position, View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            CouponInfo info = getItem(position);
            // longValue drops any fractional part, so an amount of 5.5 shows as "5"; the selection
            // summary keeps the fraction.
            holder.tvAmount.setText(String.valueOf(info.amount.longValue()));
            holder.tvExpire.setText(String.format("结束: %s", dateFormat.format(info.expiredTime)));
            holder.tvStart.setText(String.format("开始: %s", dateFormat.format(info.startTime)));
            holder.tvName.setText(info.couponExplain);
            // The checkbox mirrors checkedCouponList and is shown only in selection mode.
            if(selectable) {
                holder.btnFlag.setVisibility(View.VISIBLE);
                if(checkedCouponList != null) {
                    holder.btnFlag.setChecked(checkedCouponList.contains(info));
                } else {
                    holder.btnFlag.setChecked(false);
                }
            } else {
                holder.btnFlag.setVisibility(View.GONE);
            }
            boolean useable = isCouponUseable(info);
            // Unusable coupons are drawn disabled, which matches the click handler ignoring them.
            convertView.setEnabled(useable);
            holder.tvAmount.setEnabled(useable);
        }

        @Override
        public View generateView(int position) {
            View convertView = getLayoutInflater().inflate(
                    R.layout.item_coupon, null);
            convertView.setTag(ViewHolder.create(convertView));
            return convertView;
        }

    }

    private static class ViewHolder {
        public final TextView tvAmount, tvName, tvExpire, tvStart;
        public final CheckBox btnFlag;

        private ViewHolder(TextView tvAmount, TextView tvName, TextView tvExpire,
                TextView tvStart, CheckBox btnFlag) {
            this.tvAmount = tvAmount;
            this.tvName = tvName;
            this.tvExpire = tvExpire;
            this.tvStart = tvStart;
            this.btnFlag = btnFlag;
        }

        public static ViewHolder create(View rootView) {
            TextView tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
            TextView tvName = (TextView) rootView.findViewById(R.id.tv_name);
            TextView tvExpire = (TextView) rootView.findViewById(R.id.tv_expire);
            TextView tvStart = (TextView) rootView.findViewById(R.id.tv_start);
            CheckBox btnFlag = (CheckBox) rootView.findViewById(R.id.btn_flag);
            return new ViewHolder(tvAmount, tvName, tvExpire, tvStart, btnFlag);
        }
    }
    
    /**
     * Handles coupon responses for both paged and order requests; isRefresh decides whether the
     * results replace the list or are appended to it.
     */
    private class ObtainCouponListener implements Response.Listener<CouponResult> {
        boolean isRefresh;
        
        ObtainCouponListener(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }
        
        @Override
        public void onResponse(CouponResult response) {
            // Dismisses the progress dialog on every response, which ends the dialog that convert
            // left open during its refresh.
            getPDM().dismiss();
            setLoadmore(false);
            if (response.status) {
                // setData runs before the counts are checked, so getCount below already includes
                // this response.
                setData(response.coupons, isRefresh);
                if(response.coupons != null) {
                    // An empty result on an empty list turns the footer into a "no coupons"
                    // message in its non-pending state rather than hiding it.
                    if(response.coupons.size() == 0 && mAdapter.getCount() == 0) {
                        setBtnLoadmoreText("您还没有优惠券");
                        setLoadmore(false);
                    } else  {
                        // The footer stays visible only while the server reports more coupons than
                        // are loaded and paging is in use (no orderId). For example, with
                        // totalCount 25 and 20 loaded it stays visible; with 25 loaded it is
                        // hidden.
                        if(response.totalCount > mAdapter.getCount() && orderId == null) {
                            setLoadmoreable(true);
                        } else {
                            setLoadmoreable(false);
                        }
                    }
                } else {
                    setLoadmoreable(false);
                }
            } else {
                CommonUtil.showToast(response.msg);
            }
        }
        
    }

    @Override
    protected String getStatisTag() {
        // The tag depends on the mode the screen was opened in.
        return selectable ? "选择代金券" : "查看代金券";
    } 
}
