/*
 * Collects a bank card from a form and posts it to the server. Tapping the bank field fetches the
 * bank list and fills the field from a chooser dialog. OK runs addCard, which checks the card
 * number and the bank, sends a BankCardInfo, and closes the screen once the server accepts it.
 * Both requests show the progress dialog first and close it on both their success and error paths.
 */
package com.selterio.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.BankCardInfo;
import com.selterio.pojo.BankListResult;
import com.selterio.pojo.CommonResult;
import com.mineren.jhw.R;

/**
 * 添加银行卡
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText etOwner;
    private EditText etCardNo;
    private TextView etBankName; // 银行，从银行列表中选择
    private EditText etBank; // 开户行
    private EditText etCity;
    private CheckBox isdefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcard);
        etOwner = (EditText) findViewById(R.id.et_owner);
        etCardNo = (EditText) findViewById(R.id.et_card_no);
        etBankName = (TextView) findViewById(R.id.et_bank_name);
        etBank = (EditText) findViewById(R.id.et_bank);
        etCity = (EditText) findViewById(R.id.et_city);
        isdefault = (CheckBox) findViewById(R.id.isdefault);
        etBankName.setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    // 获取银行列表并选择
    private void choseBank() {
        getPDM().setMessageAndShow(R.string.obtain_banklist);
        PersonRequestHelper.getBankList(getRequestQueue(), new Response.Listener<BankListResult>() {
            @Override
            public void onResponse(BankListResult response) {
                getPDM().dismiss();
                if (response.status) {
                    // Names are copied in list order, so the index of the chosen item maps
                    // straight into names.
                    final String[] names = new String[response.bankList.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = response.bankList.get(i).bankName;
                    }
                    // The dialog only fills the bank field; nothing is sent until OK is tapped.
                    new AlertDialog.Builder(AddCardActivity.this)
                            .setTitle(R.string.chose_your_bankcard)
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    etBankName.setText(names[which]);
                                }
                            }).show();
                } else {
                    CommonUtil.showToast(response.msg);
                }
            }
        }, new ErrorToastListener(this, getString(R.string.obtain_banklist_failure)));
    }

    private void addCard() {
        BankCardInfo info = new BankCardInfo();
        info.cardNumber = etCardNo.getText().toString();
        // The card lists show the number as its first 8 characters and everything from index 15.
        if (info.cardNumber.length() < 15) {
            etCardNo.setError(StringUtil.getError("请输入正确的银行卡号"));
            etCardNo.requestFocus();
            // Returns before any request is made, leaving the error shown on the field.
            return;
        }
        // Owner, branch and city are sent as typed, with no check of their own.
        info.owner = etOwner.getText().toString();
        info.bankName = etBankName.getText().toString();
        // In this class the field is set only by the chooser dialog, so this check stops a card
        // without a chosen bank.
        if (StringUtil.isEmptyString(info.bankName)) {
            CommonUtil.showToast("请选择银行");
            return;
        }
        info.where = etBank.getText().toString();
        info.city = etCity.getText().toString();
        info.isDefault = isdefault.isChecked();
        getPDM().setMessageAndShow("正在添加银行卡");
        PersonRequestHelper.addBankCard(info, getRequestQueue(), new Response.Listener<CommonResult>() {
            @Override
            public void onResponse(CommonResult response) {
                getPDM().dismiss();
                // Only a true status closes the screen; otherwise the server's message is shown
                // and the form stays open for another try.
                if (response.status) {
                    CommonUtil.showToast("添加银行卡成功");
                    finish();
                } else {
                    CommonUtil.showToast(response.msg);
                }
            }
        }, new ErrorToastListener(this, "添加银行卡失败"));
    }

    @Override
    public void onClick(View v) {
        // Dispatches the two clickable views wired up in onCreate.
        switch (v.getId()) {
            case R.id.et_bank_name:
                choseBank();
                break;
            case R.id.ok:
                addCard();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getStatisTag() {
        return "添加银行卡";
    }
}
