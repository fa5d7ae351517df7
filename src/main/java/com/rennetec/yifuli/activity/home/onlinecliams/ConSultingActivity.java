/*
 * Loads a fixed question page into a WebView with scripts enabled, with the status bar tinted to
 * match the other claim screens.
 */
package com.rennetec.yifuli.activity.home.onlinecliams;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

public class ConSultingActivity extends AppCompatActivity {

    private WebView consult_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_sulting);
        //改变状态栏的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#23BCAA"));
        initview();
    }

    private void initview() {

        consult_web= (WebView) findViewById(R.id.consult_web);
        // Scripts on the page run only because JavaScript is turned on here; WebView defaults to
        // off.
        consult_web.getSettings().setJavaScriptEnabled(true);
        // Attaching a default WebViewClient makes clicked links open in this view rather than an
        // outside browser.
        consult_web.setWebViewClient(new WebViewClient());
        // Fixed address with fixed query values; nothing about the user is added to it.
        consult_web.loadUrl("http://203.0.113.10:8880/kp-student-h5/apiQuestion/myQuestion?channelOperator=asdf&channelCode=1&channelEntCode=1&channelTradeCode=1&ts=1502703779342");

    }

}
