/*
 * Shows the registration-success notice and closes when its close button is tapped, without
 * setting any result for the caller.
 */
package com.selterio.activity;

import android.os.Bundle;
import android.view.View;

import com.selterio.jhw.BaseActivity;
import com.mineren.jhw.R;

/**
 * 注册成功提示
 */
public class RegisterSuccessAlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success_alert);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getStatisTag() {
        return "注册成功";
    }
}
