/*
 * Shows the usable account balance and starts a recharge through the payment channel picked in a
 * radio group. Any successful pay result reloads the balance: the pay callback does so directly,
 * and the UnionPay result arrives in onActivityResult and is followed by onResume. The balance is
 * fetched again on every resume, which also covers returning from the withdrawal screen.
 * Withdrawal and bank cards are handled by screens started from here.
 */
package com.selterio.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.order.OnPayFinish;
import com.selterio.order.YuyuePayActivity;
import com.selterio.pojo.AccountAmountResult;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.PayResult;
import com.mineren.jhw.R;

/**
 * 账户余额：显示可用余额，充值，提现，银行卡
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the usable balance computed in getAmount.
     */
    private TextView tvMoney;
    /**
     * Holds the amount the user types for a recharge.
     */
    private EditText etMoney;
    /**
     * The checked button picks the recharge channel in getThridPartType.
     */
    private RadioGroup rgThrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance);
        tvMoney = (TextView) findViewById(R.id.money);
        etMoney = (EditText) findViewById(R.id.et_money);
        rgThrid = (RadioGroup) findViewById(R.id.rg_thrid);
        findViewById(R.id.addmoney).setOnClickListener(this);
        findViewById(R.id.getmoney).setOnClickListener(this);
        findViewById(R.id.card).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the UnionPay plug-in is started for a result here.
        if (resultCode == RESULT_OK) {
            // The result is passed on without checking the request code, and only when the result
            // code is RESULT_OK.
            YuyuePayActivity.showPayResult(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a withdrawal or a payment screen's result shows up.
        getAmount();
    }

    // 获取账户余额
    private void getAmount() {
        getPDM().setMessageAndShow("正在加载余额");
        PersonRequestHelper.getUserAmount(getRequestQueue(), new Response.Listener<AccountAmountResult>() {
            @Override
            public void onResponse(AccountAmountResult response) {
                getPDM().dismiss();
                // The server's total minus its frozen part is shown as a double, for example an
                // amount of 100.50 with 20.00 frozen shows as 80.5.
                if (response.status) {
                    // The usable balance excludes the frozen part, as on the pay screen.
                    tvMoney.setText(String.valueOf(response.amount.subtract(response.frozenAmount).doubleValue()));
                } else {
                    CommonUtil.showToast(response.msg);
                }
            }
        }, new ErrorToastListener(this, "余额加载失败"));
    }

    // 充值
    private void recharge() {
        String money = etMoney.getText().toString();
        // The input is checked before any request is made. On bad input the field shows an error
        // and takes focus, and no dialog or request follows.
        if (!StringUtil.isAmount(money)) {
            etMoney.setError(StringUtil.getError("请输入金额"));
            etMoney.requestFocus();
            return;
        }
        getPDM().setMessageAndShow("正在提交请求");
        // Parsing is done only after StringUtil.isAmount has accepted the text.
        PersonRequestHelper.recharge(Double.parseDouble(money), getThridPartType(), getRequestQueue(),
                new Response.Listener<PayResult>() {
                    @Override
                    public void onResponse(PayResult response) {
                        getPDM().dismiss();
                        if (response.status) {
                            // ChinaPay reports through onActivityResult; onResume then reloads the balance.
                            YuyuePayActivity.startThirdPay(BalanceActivity.this, response, new OnPayFinish() {
                                @Override
                                public void onPaySuccess() {
                                    CommonUtil.showToast("充值成功");
                                    getAmount();
                                }
                            });
                        } else {
                            // A refused recharge shows the server's message in a dialog rather
                            // than a toast.
                            showDialog(response.msg);
                        }
                    }
                }, new ErrorToastListener(this, "充值失败"));
    }

    private String getThridPartType() {
        // WeChat and UnionPay have their own buttons. Anything else, including no button checked,
        // falls back to Alipay.
        switch (rgThrid.getCheckedRadioButtonId()) {
            case R.id.btn_wxpay:
                return ApiConstants.TYPE_RECHARGE_WEIXIN;
            case R.id.btn_unionpay:
                return ApiConstants.TYPE_RECHARGE_UNION;
            default:
                return ApiConstants.TYPE_RECHARGE_ALIPAY;
        }
    }

    @Override
    public void onClick(View v) {
        // Recharge stays on this screen, while withdrawal and cards open their own activities.
        switch (v.getId()) {
            case R.id.addmoney:
                recharge();
                break;
            case R.id.getmoney:
                startActivity(new Intent(this, GetMoneyActivity.class));
                break;
            case R.id.card:
                startActivity(new Intent(this, CardActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected String getStatisTag() {
        return "账户余额";
    }
}
