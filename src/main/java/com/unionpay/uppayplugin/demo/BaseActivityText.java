/*
 * Builds a one-column screen in code with a text view, a field for the transaction number and a
 * pay button. Subclasses fill the text view and start the payment. A tap hands the typed number
 * and the fixed mode "01" to doStartUnionPayPlugin. The started screen's pay_result extra comes
 * back through onActivityResult and is shown as a long toast.
 */
package com.unionpay.uppayplugin.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 银联支付控件示例：输入交易流水号(tn)后启动支付控件
 */
public abstract class BaseActivityText extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built here, since the demo's R has no ids.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        // The subclass gets the view before it is added to the layout, so it can set text but has
        // no parent or window yet.
        updateTextView(tv);
        final EditText etTn = new EditText(this);
        etTn.setHint("tn");
        Button btnPay = new Button(this);
        btnPay.setText("开始支付");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so an empty field passes an empty tn on
                // unchanged.
                doStartUnionPayPlugin(BaseActivityText.this, etTn.getText().toString(), "01");
            }
        });
        layout.addView(tv);
        layout.addView(etTn);
        layout.addView(btnPay);
        setContentView(layout);
    }

    // The plug-in answers with pay_result: success, fail or cancel.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the started screen finishes without a result intent; nothing is shown
        // then.
        if (data != null) {
            Toast.makeText(this, data.getStringExtra("pay_result"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from the button's click listener with this screen as the activity.
     */
    public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);

    /**
     * Runs once per onCreate, before setContentView.
     */
    public abstract void updateTextView(TextView tv);
}
