/*
 * Lets the user type a street address, prefilled from the extraText extra, and returns it on OK
 * together with both coordinates.
 */
package com.selterio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selterio.jhw.BaseActivity;
import com.mineren.jhw.R;

/**
 * 输入街道地址；没有地图服务，坐标返回0（未知）
 */
public class GetAddressActivity extends BaseActivity {

    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address);
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.setText(getIntent().getStringExtra("extraText"));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The text is returned as typed, even when it is empty.
                data.putExtra("address", searchText.getText().toString());
                // Written as double extras, so a caller reading them must use getDoubleExtra.
                data.putExtra("latitude", 0d);
                data.putExtra("longitude", 0d);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected String getStatisTag() {
        return "输入地址";
    }
}
