/*
 * Loads the user's account balance and, once the request succeeds, binds the views, shows the
 * balance, and watches the entered payment amount. A failed status shows the server's message in a
 * dialog instead. The watcher shows moneylayout only while the amount typed is a valid number
 * below the balance. Only the cancel button acts; it closes the screen.
 */
package com.selterio.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.jhw.MainActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.AccountAmountResult;
import com.mineren.jhw.R;

/**
 * 再次支付
 */
public class PayAgainActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout;
	private Button cancel, ok;

	private EditText payMoney;
	private TextView myMoney;
	private ImageView ischeck;
	private LinearLayout moneylayout;

	/**
	 * Set only in the success callback. setInfo and the text watcher both read its amount.
	 */
	private AccountAmountResult userCenterResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payagain);
		getPerson();
	}

	/**
	 * The progress dialog shown here is closed by the success callback; views are bound only after
	 * a successful reply.
	 */
	private void getPerson() {
		getPDM().setMessageAndShow("正在加载个人信息");
		PersonRequestHelper.getUserAmount(getRequestQueue(),
				new Response.Listener<AccountAmountResult>() {

					@Override
					public void onResponse(AccountAmountResult response) {
						getPDM().dismiss();
						if (response.status) {
							PayAgainActivity.this.userCenterResult = response;
							// findViews must run before setInfo, because setInfo and addPayMoneyWatcher use
							// the bound views.
							findViews();
							setInfo();
						} else {
							showDialog(response.msg);
						}
					}
				}, new ErrorToastListener(this, "个人信息加载失败"));
		if (userCenterResult != null) {
			setInfo();
		}
	}

	/**
	 * Needs findViews to have run and userCenterResult to be set, since it writes to the bound
	 * views and reads the balance.
	 */
	private void setInfo() {
		// 我的余额
		myMoney.setText(String.valueOf(userCenterResult.amount.doubleValue()));

		// A balance above zero shows the check image. Zero or a negative balance hides it, so a
		// balance of 0 shows no check.
		if (userCenterResult.amount.doubleValue() > 0) {
			ischeck.setImageResource(R.drawable.chek_h);

		} else {
			ischeck.setVisibility(View.GONE);
		}
		// The watcher is attached here, so it exists only after a successful load.
		addPayMoneyWatcher();

	}

	private void addPayMoneyWatcher() {

		payMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// moneylayout is shown only when the entered amount is strictly below the balance.
				// With a balance of 50, entering 30 shows it, while 50 or 60 hides it. Empty text
				// or text that is no amount, such as a lone point, hides it.
				if (StringUtil.isAmount(payMoney.getText().toString())) {
					// Parsing is safe to reach only after isAmount has accepted the text.
					if (Double.parseDouble(payMoney.getText().toString()) < userCenterResult.amount
							.doubleValue()) {
						moneylayout.setVisibility(View.VISIBLE);
					} else {
						moneylayout.setVisibility(View.GONE);

					}

				} else {
					moneylayout.setVisibility(View.GONE);

				}
			}
		});
	}

	private void findViews() {
		layout = (LinearLayout) findViewById(R.id.layout);
		// The width is four fifths of ScreenW, with the integer division done first. For example,
		// 1080 gives 216 * 4 = 864, and 1083 also gives 864.
		layout.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.ScreenW / 5 * 4,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		moneylayout = (LinearLayout) findViewById(R.id.moneylayout);

		payMoney = (EditText) findViewById(R.id.paymoney);
		myMoney = (TextView) findViewById(R.id.mymoney);
		ischeck = (ImageView) findViewById(R.id.ischeck);

		cancel = (Button) findViewById(R.id.cancel);
		ok = (Button) findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The ok button has a listener but falls through to default, so only cancel does anything.
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected String getStatisTag() {
		return "再次支付";
	}
}
