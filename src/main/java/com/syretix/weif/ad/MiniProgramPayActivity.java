package com.syretix.weif.ad;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** A web page screen: shows the page of the extra "click_url". */
public class MiniProgramPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("click_url");
        // Without a URL the web view stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
