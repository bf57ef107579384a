/*
 * Changes the password through two chained requests. validate reads and checks the three fields.
 * The new password then goes to an encryption request, whose returned value replaces newPwd, and
 * only after that does changeImpl submit the old password with that value. One progress dialog
 * spans both requests: it is dismissed when encryption reports failure or when the change request
 * answers, and a successful change closes the screen.
 */
package com.selterio.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.EncryptResult;
import com.mineren.jhw.R;

/**
 * 修改密码
 * 
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etRePwd;
	private Button btnChange;
	private String oldPwd;
	private String newPwd;

	private void findViews() {
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etRePwd = (EditText) findViewById(R.id.et_repwd);
		btnChange = (Button) findViewById(R.id.btn_change);
		btnChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnChange && validate()) {
			CommonUtil.hideKeyboard(this);
			getPDM().setMessageAndShow("修改密码");
			PersonRequestHelper.encryptPwd(newPwd, getRequestQueue(),
					new Response.Listener<EncryptResult>() {
						@Override
						public void onResponse(EncryptResult response) {
							if (response.status) {
								// newPwd now holds the server's encrypted value. validate reads
								// the field again on the next click, so a retry starts from the
								// typed text.
								newPwd = response.pwd;
								changeImpl();
							} else {
								getPDM().dismiss();
								CommonUtil.showToast(response.msg);
							}
						}

					}, new ErrorToastListener(this, "密码修改失败"));
		}
	}

	private void changeImpl() {
		PersonRequestHelper.changePassword(oldPwd, newPwd, getRequestQueue(),
				new Response.Listener<CommonResult>() {
					@Override
					public void onResponse(CommonResult response) {
						getPDM().dismiss();
						if (response.status) {
							CommonUtil.showToast("密码修改成功");
							finish();
						} else {
							CommonUtil.showToast(response.msg);
						}
					}
				}, new ErrorToastListener(this, "密码修改失败"));
	}

	/**
	 * The checks run in order and stop at the first failure, putting an error on that field and
	 * focusing it. The old password only has to be non-empty, and the retyped password must equal
	 * the new one.
	 */
	private boolean validate() {
		oldPwd = etOldPwd.getText().toString();
		if (StringUtil.isEmptyString(oldPwd)) {
			etOldPwd.setError(StringUtil.getError("请输入旧密码"));
			etOldPwd.requestFocus();
			return false;
		}
		newPwd = etNewPwd.getText().toString();
		if (StringUtil.isEmptyString(newPwd)) {
			etNewPwd.setError(StringUtil.getError("请输入新密码"));
			etNewPwd.requestFocus();
			return false;
		}
		if (!StringUtil.isEqualsString(newPwd, etRePwd.getText().toString())) {
			etRePwd.setError(StringUtil.getError("两次输入密码不一致"));
			etRePwd.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		findViews();
	}

	@Override
	protected String getStatisTag() {
		return "修改密码";
	}

}
