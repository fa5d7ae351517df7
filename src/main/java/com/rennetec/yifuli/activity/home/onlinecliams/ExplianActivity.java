/*
 * Shows a page of ten tappable images; each opens SecondActivity with the id of one drawable to
 * display, and a back icon closes the screen. initview must run before initlistener, because the
 * listeners are attached to the views it looks up. The back icon goes through this class's
 * onClick, while each image has its own anonymous listener that passes a fixed drawable id to
 * startIntent.
 */
package com.rennetec.yifuli.activity.home.onlinecliams;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

public class ExplianActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView explian_back_iv;
    private ImageView explian_lpfw_iv;
    private ImageView explian_yewuliucheng_iv;
    private ImageView explian_shoujifuwu_iv;
    private ImageView explian_lipeiwufu_iv;
    private ImageView explian_tongjifuwu_iv;
    private ImageView explian_zixunfuwu_iv;
    private ImageView explian_fuwushixiao_iv;
    private ImageView explian_shoujian_iv;
    private ImageView explian_fuwuzhibiao_iv;
    private ImageView explian_fuwuzhibiaotwo_iv;
    /**
     * Lists ten drawable ids in the order of the image views; the click listeners below pass their
     * ids directly and do not read from this array.
     */
    private int[] imageUrls = {
            R.drawable.lpfw,
            R.drawable.yewuliucheng,
            R.drawable.shoujianfuwu,
            R.drawable.lipeiwufu,
            R.drawable.tongjifuwu,
            R.drawable.zixunfuwu,
            R.drawable.fuwushixiao,
            R.drawable.shoujian,
            R.drawable.anliefuwuzhibiao,
            R.drawable.fuwuzhibiaotwo,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explian_layout);
        //改变状态栏的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Lighter tint than the web screens, applied after the translucent flag so the colour
        // shows behind the status bar.
        tintManager.setTintColor(Color.parseColor("#BBE0E3"));
        initview();
        initlistener();
    }
    /**
     * 初始化视图
     */
    private void initview() {
        explian_back_iv= (ImageView) findViewById(R.id.explian_back_iv);
        explian_lpfw_iv= (ImageView) findViewById(R.id.explian_lpfw_iv);
        explian_yewuliucheng_iv= (ImageView) findViewById(R.id.explian_yewuliucheng_iv);
        explian_shoujifuwu_iv= (ImageView) findViewById(R.id.explian_shoujifuwu_iv);
        explian_lipeiwufu_iv= (ImageView) findViewById(R.id.explian_lipeiwufu_iv);
        explian_tongjifuwu_iv= (ImageView) findViewById(R.id.explian_tongjifuwu_iv);
        explian_zixunfuwu_iv= (ImageView) findViewById(R.id.explian_zixunfuwu_iv);
        explian_fuwushixiao_iv= (ImageView) findViewById(R.id.explian_fuwushixiao_iv);
        explian_shoujian_iv= (ImageView) findViewById(R.id.explian_shoujian_iv);
        explian_fuwuzhibiao_iv= (ImageView) findViewById(R.id.explian_fuwuzhibiao_iv);
        explian_fuwuzhibiaotwo_iv= (ImageView) findViewById(R.id.explian_fuwuzhibiaotwo_iv);
    }
    /**
     * 设置监听器
     */
    private void initlistener() {
        // Only the back icon uses this class's onClick; the images get anonymous listeners, so
        // their ids never reach the switch below.
        explian_back_iv.setOnClickListener(this);
        explian_lpfw_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.lpfw);
            }
        });
        explian_yewuliucheng_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.yewuliucheng);
            }
        });
        // This view's listener passes the shoujianfuwu drawable, not one spelled like the view's
        // own name.
        explian_shoujifuwu_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.shoujianfuwu);
            }
        });
        explian_lipeiwufu_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.lipeiwufu);
            }
        });
        explian_tongjifuwu_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.tongjifuwu);
            }
        });
        explian_zixunfuwu_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.zixunfuwu);
            }
        });
        explian_fuwushixiao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.fuwushixiao);
            }
        });
        explian_shoujian_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.shoujian);
            }
        });
        explian_fuwuzhibiao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.fuwuzhibiao);
            }
        });
        explian_fuwuzhibiaotwo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(R.drawable.fuwuzhibiaotwo);
            }
        });

    }
    //点击跳转到第二个界面
    private void startIntent(@DrawableRes int address)
    {
        Intent intent=new Intent();
        // An explicit target class, so the intent always opens SecondActivity and no other app can
        // handle it.
        intent.setClass(this, SecondActivity.class);
        intent.putExtra("address",address);
        startActivity(intent);
    }
    /**
     * Handles only the back icon; finishing returns to whatever screen started this one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.explian_back_iv:
                this.finish();
                break;
        }
    }
}
