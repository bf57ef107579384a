/*
 * Shows the page given in the extraUrl extra under the title given in extraTitle, and reports that
 * same title as its statistics tag.
 */
package com.selterio.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selterio.jhw.BaseActivity;
import com.mineren.jhw.R;

/**
 * 网页：显示标题并打开链接
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("extraTitle"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extraUrl"));
    }

    @Override
    protected String getStatisTag() {
        // Read from the intent on each call, so the tag follows whatever title the caller passed.
        return getIntent().getStringExtra("extraTitle");
    }
}
