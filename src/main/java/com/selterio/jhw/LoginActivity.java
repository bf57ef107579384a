/*
 * Login screen using a phone number and an auth code. The code button checks the number, requests
 * a code and starts a 120-second countdown on the button. The login button checks both fields,
 * sends them, and stores the returned session id in NetHelpers. It reports RESULT_OK after a
 * successful login and RESULT_CANCELED on back, for callers that start it for a result. Both
 * requests go through BaseActivity's per-activity queue.
 */
package com.selterio.jhw;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selterio.activity.RegisterSuccessAlertActivity;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.common.SharedPreferencesUtil;
import com.selterio.data.StringUtil;
import com.selterio.net.NetHelpers;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.SessionIdResult;
import com.mineren.jhw.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private Button btnCode;
    private Button btnLogin;
    /**
     * Counts 120 s in 1 s ticks, and each tick shows whole seconds left: 119500 ms left shows
     * 119秒. It starts only after the server confirms that a code was sent.
     */
    private CountDownTimer mDownTimer = new CountDownTimer(120000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            resetAuthButton();
        }
    };

    /**
     * Restores the label, stops the countdown and re-enables the button. Called when the timer
     * finishes and on both failure paths of getCode.
     */
    private void resetAuthButton() {
        btnCode.setText(R.string.obtain_auth_code);
        mDownTimer.cancel();
        btnCode.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that ticks stop writing to the button once the activity is gone.
        mDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Tells a caller that started this activity for a result that no login happened.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void findViews() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_auth_code);
        btnCode = (Button) findViewById(R.id.btn_obtain_auth_code);
        btnLogin = (Button) findViewById(R.id.btn_login);

        btnCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    private void login() {
        CommonUtil.hideKeyboard(this);

        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();

        // Checks stop at the first failure, in this order: empty phone, phone not exactly 11
        // characters, empty code. The error goes on that field, which takes focus, and no request
        // is sent.
        if (StringUtil.isEmptyString(phone)) {
            etPhone.setError(StringUtil.getError("请输入手机号码"));
            etPhone.requestFocus();
        } else if (phone.length() != 11) {
            etPhone.setError(StringUtil.getError("输入的手机号码必须为11位"));
            etPhone.requestFocus();
        } else if (StringUtil.isEmptyString(code)) {
            etCode.setError(StringUtil.getError("请输入验证码"));
            etCode.requestFocus();
        } else {

            getPDM().setMessageAndShow("正在登录");
            PersonRequestHelper.login(phone, code, getRequestQueue(),
                    new Response.Listener<SessionIdResult>() {

                        @Override
                        public void onResponse(SessionIdResult response) {

                            getPDM().dismiss();

                            if (response.status) {

                            	// Stored before any message handling, so the user counts as logged
                            	// in for checkLoginState even when the server sends a notice.
                            	NetHelpers.putSessionId(response.sessionId);
                            	// A message that is neither empty nor ok is shown as-is and
                            	// checked for a registration notice. Only the plain-success branch
                            	// saves the phone under loginPhoneNumber.
                            	if(!StringUtil.isEmptyString(response.msg) && !StringUtil.isEqualsString("ok",response.msg)){
                            		
                            		CommonUtil.showToast(response.msg);
                            		checkNews(response.msg);
                            	}else{
	                                CommonUtil.showToast("登录成功");
	
	
	                                SharedPreferencesUtil.getInstance().putString(
	                                        "loginPhoneNumber", etPhone.getText().toString());
                            	}
                                setResult(RESULT_OK);
                                finish();
                            }else{
                            	
                            	CommonUtil.showToast(response.msg);
                            }
                        }
                    }, new ErrorToastListener(this, "登录失败"));
        }

    }

    private void checkNews(String msg) {
		
		// Opens RegisterSuccessAlertActivity only when the message contains 注册成功; other notices
		// get just the caller's toast.
		if(msg.contains("注册成功")){
			
			startActivity(new Intent(this,RegisterSuccessAlertActivity.class));
		}
	}

	private void getCode() {

        String phone = etPhone.getText().toString();

        if (StringUtil.isEmptyString(phone)) {
            etPhone.setError(StringUtil.getError("请输入手机号码"));
            etPhone.requestFocus();
        } else if (phone.length() != 11) {
            etPhone.setError(StringUtil.getError("输入的手机号码必须为11位"));
            etPhone.requestFocus();
        } else {
            // Disabled before sending to block repeat requests. Only resetAuthButton re-enables
            // it, when the timer ends or a send fails.
            btnCode.setEnabled(false);
            PersonRequestHelper.sendLoginAuthCode(phone, getRequestQueue(),
                    new Response.Listener<CommonResult>() {

                        @Override
                        public void onResponse(CommonResult response) {
                            if (response.status) {
                                CommonUtil.showToast("验证码已发送，请注意查收");
                                mDownTimer.start();
                            } else {
                                CommonUtil.showToast(response.msg);
                                resetAuthButton();
                            }
                        }
                    }, new ErrorToastListener("验证码发送失败") {
                        // Overridden so that a network error shows the toast and also gives the
                        // button back.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            resetAuthButton();
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_obtain_auth_code:
                getCode();
                break;

            case R.id.btn_login:
                login();
                break;
        }

    }

    /**
     * Returns the number saved by the last plain-success login, or null if none was saved.
     */
    public static String getLoginPhone() {
        return SharedPreferencesUtil.getInstance().getString("loginPhoneNumber",
                null);
    }

	@Override
	protected String getStatisTag() {
		return "登录";
	}
}
