/*
 * Tints the system bars in its own colour and opens one fixed claim-start web page in a WebView
 * with JavaScript switched on.
 */
package com.rennetec.yifuli.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

public class SelfCliamsActivity extends AppCompatActivity {


    private WebView self_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_cliams);

        //修改状态栏颜色
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        //设置底部导航颜色
        tintManager.setNavigationBarTintEnabled(true);
        //设置状态栏颜色
        tintManager.setTintColor(Color.parseColor("#23BCAA"));

        initview();
    }

    private void initview() {
        self_web = (WebView)findViewById(R.id.self_web);
        // Scripts on the page can run, and the plain WebViewClient makes links open inside this
        // WebView instead of leaving the app.
        self_web.getSettings().setJavaScriptEnabled(true);
        self_web.setWebViewClient(new WebViewClient());
        // Every query parameter, including the policy and contact fields, is written into the
        // string, so the page gets the same values on each visit and nothing comes from the user
        // or the intent.
        self_web.loadUrl("http://203.0.113.10:8880/kp-student-h5/apiClaim/startClaim?channelOperator=asdf&policyNo=P0000001&applier=applier1234&mobile=13100000000&email=1@1.com.cn&channelCode=1&channelEntCode=1&channelTradeCode=1&ts=1502703779342");


    }
}
