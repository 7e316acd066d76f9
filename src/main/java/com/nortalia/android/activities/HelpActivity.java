/*
 * Shows the heart rate monitor help, an HTML string resource, in a WebView; the device scan screen
 * opens it from its help menu item.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.webkit.WebView;

import app.listeners.BaseActivity;

import com.nortalia.android.R;

public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_help);
        initToolbar(R.string.g_help);

        WebView mWebView = (WebView) findViewById(R.id.wv_help);
        String summary = getResources().getString(R.string.html_help_heart_rate_monitor);
        mWebView.loadData(summary, "text/html", "UTF-8");
    }
}
