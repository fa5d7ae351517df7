/*
 * Shows a claims page inside a WebView with JavaScript enabled under a tinted status bar, loading
 * one fixed address when the screen is created.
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

public class CliamqueryActivity extends AppCompatActivity
{
    private WebView cliamquery_web;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliamquery);
        //隐藏状态栏与导航栏，状态栏悬浮到界面上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            //设置Window Flag(透明状态栏)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //创建状态栏类的实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //设置状态栏设置为可用
        tintManager.setStatusBarTintEnabled(true);
        // 设置状态栏的颜色，和你的app主题或者标题栏颜色设置一致就好了
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#23BCAA"));

        initview();
    }

    private void initview()
    {
        cliamquery_web = (WebView) findViewById(R.id.cliamquery_web);
        //显示javascript代码
        cliamquery_web.getSettings().setJavaScriptEnabled(true);
        //设置应用内打开网页
        cliamquery_web.setWebViewClient(new WebViewClient());
        // The address and all its query values are constants, so every launch opens the same page,
        // and nothing from the Intent is used.
        cliamquery_web.loadUrl("http://203.0.113.10:8880/kp-student-h5/apiClaim/myClaim?channelOperator=asdf&channelCode=1&channelEntCode=1&channelTradeCode=1&ts=1502703779342");
    }
}
