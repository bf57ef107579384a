/*
 * Withdraws an entered amount to a bank card. On start, and on each resume while no card is held,
 * it requests a single card and shows it; if the user has none, it offers once to add one. The
 * chosen card is kept in mInfo. selectBankCard opens CardActivity in clickable mode, and
 * onActivityResult takes the card it returns in place of the current one. withdraw needs both
 * mInfo and a non-empty amount before it sends the request.
 */
package com.selterio.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.BankCardInfo;
import com.selterio.pojo.BankCardResult;
import com.selterio.pojo.CommonResult;
import com.mineren.jhw.R;

/**
 * 提现页面
 * 
 */
public class GetMoneyActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvBankname;
	private TextView tvBankno;
	private Button btnChangeCard;
	private Button ok;
	private EditText etAmount; // 提现金额
	private ViewSwitcher vsCard;
	private BankCardInfo mInfo; // 选择的银行卡信息
	private boolean isCreate = true; // 没有银行卡时是否提示添加

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK carries a card. Any other result, such as leaving the list with back,
		// keeps the current card, and the request code is not checked.
		if (resultCode == RESULT_OK) {
			mInfo = data.getParcelableExtra("data");
			setCard();
		}
	}

	private void findViews() {
		tvBankname = (TextView) findViewById(R.id.tv_bankname);
		tvBankno = (TextView) findViewById(R.id.tv_bankno);
		btnChangeCard = (Button) findViewById(R.id.btn_change_card);
		ok = (Button) findViewById(R.id.ok);
		etAmount = (EditText) findViewById(R.id.et_get);
		vsCard = (ViewSwitcher) findViewById(R.id.vs_card);
		btnChangeCard.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getmoney);
		findViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A held card is never overwritten here. The first card is fetched again only while none
		// is held, for example after the user comes back from adding one.
		if (mInfo == null) {
			initData();
		}
	}

	/**
	 * 设置银行卡信息
	 */
	private void setCard() {
		// Child 1 shows the card name and the masked number, using the same mask as the card list:
		// the first eight characters, five asterisks, then everything from index 15.
		vsCard.setDisplayedChild(1);
		tvBankname.setText(mInfo.bankName);
		tvBankno.setText(mInfo.cardNumber.substring(0, 8) + "*****"
				+ mInfo.cardNumber.substring(15));
	}

	/**
	 * 初始化银行卡信息
	 */
	private void initData() {
		// Page 0 with a page size of 1 asks only for the first card in the list.
		PersonRequestHelper.getBankCardList(0, 1, getRequestQueue(),
				new Response.Listener<BankCardResult>() {
					@Override
					public void onResponse(BankCardResult response) {
						if (response.status) {
							if (response.cardList == null
									|| response.cardList.size() == 0) {
								if (isCreate) {
									createBankCard();
								}
								isCreate = false; // 只提示一次，避免返回本页面时反复弹出对话框
							} else {
								// A card picked meanwhile stays.
								if (mInfo == null) {
									mInfo = response.cardList.get(0);
								}
								setCard();
							}
						} else {
							CommonUtil.showToast("获取银行卡失败");
						}
					}
				}, new ErrorToastListener(this, "获取银行卡失败"));
	}

	private void createBankCard() {
		new AlertDialog.Builder(this).setMessage("是否添加银行卡？").setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the card list in clickable mode; a card added there and then
						// tapped comes back through onActivityResult.
						selectBankCard();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 选择银行卡
	 */
	private void selectBankCard() {
		Intent startIntent = new Intent(this, CardActivity.class);
		startIntent.putExtra(CardActivity.EXTRA_CLICKABLE, true);
		startActivityForResult(startIntent, 0);
	}

	/**
	 * 提现
	 */
	private void withdraw() {
		if (mInfo == null) {
			CommonUtil.showToast("请选择银行卡");
			return;
		}
		String amount = etAmount.getText().toString();
		// The amount is only checked for being non-empty, and it is sent to the server as the
		// typed text.
		if (StringUtil.isEmptyString(amount)) {
			etAmount.setError(StringUtil.getError("请输入金额"));
			etAmount.requestFocus();
			return;
		}
		getPDM().setMessageAndShow("正在处理提现");
		PersonRequestHelper.withdrawDeposit(amount, mInfo.cardId,
				getRequestQueue(), new Response.Listener<CommonResult>() {
					@Override
					public void onResponse(CommonResult response) {
						getPDM().dismiss();
						if (response.status) {
							CommonUtil.showToast("提现成功");
							finish();
						} else {
							CommonUtil.showToast(response.msg);
						}
					}
				}, new ErrorToastListener(this, "提现失败"));
	}

	@Override
	public void onClick(View v) {
		if (v == btnChangeCard) {
			selectBankCard();
		} else if (v == ok) {
			withdraw();
		}
	}

	@Override
	protected String getStatisTag() {
		return "提现";
	}
}
