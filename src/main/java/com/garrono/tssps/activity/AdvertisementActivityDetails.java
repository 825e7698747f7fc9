package com.garrono.tssps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrono.tssps.utils.PublicWay;

/**
 * The page the ad links to. AdvertisementActivity has finished when this opens, so leaving it goes on
 * to MainActivity or LoginActivity by the saved login flag.
 */
public class AdvertisementActivityDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicWay.activityList.add(this);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("isLogin", false)
                ? MainActivity.class : LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
