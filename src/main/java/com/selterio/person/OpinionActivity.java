/*
 * Collects free-text feedback and submits it through PersonRequestHelper.opinion. Tapping the
 * confirm button hides the keyboard and validates the input. An empty entry shows an inline error
 * and sends nothing; otherwise a progress dialog covers the request. A successful reply closes the
 * screen, and a refused reply shows the server's message.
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
import com.mineren.jhw.R;

public class OpinionActivity extends BaseActivity implements View.OnClickListener {
	private EditText etInput;
	private Button btnOk;
    private void findViews() {
        etInput = (EditText) findViewById(R.id.et_input);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CommonUtil.hideKeyboard(this);
        // Compares against the button instance, so btnOk is the only view that triggers a
        // submission.
        if (v == btnOk) {
            submitOpinion();
        }
    }

    private void submitOpinion() {
        String opinion = etInput.getText().toString();
        if(StringUtil.isEmptyString(opinion)) {
            etInput.setError(StringUtil.getError("请输入您的意见"));
            etInput.requestFocus();
        } else {
            // The dialog is dismissed in the response listener for both the success and the
            // refused outcomes.
            getPDM().setMessageAndShow("正在提交您的意见");
            PersonRequestHelper.opinion(opinion, getRequestQueue(), 
                    new Response.Listener<CommonResult>() {

                        @Override
                        public void onResponse(CommonResult response) {
                            getPDM().dismiss();
                            if(response.status) {
                                CommonUtil.showToast("反馈成功");
                                // Closes only on a successful submission, so after a refusal the
                                // text stays in place for another attempt.
                                finish();
                            } else {
                                CommonUtil.showToast(response.msg);
                            }
                        }
                    }, new ErrorToastListener(this, "意见反馈失败"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        findViews();
    }

    @Override
    protected String getStatisTag() {
        return "意见反馈";
    }
}
