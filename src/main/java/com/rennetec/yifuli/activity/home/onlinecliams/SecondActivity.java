/*
 * Shows one full-screen image whose drawable resource id comes from the launching intent's
 * "address" int extra, under a translucent status bar tinted one fixed color. onCreate sets the
 * layout and sets up the bars before calling initview, because the ImageView lookup there only
 * finds the view once setContentView has run.
 */
package com.rennetec.yifuli.activity.home.onlinecliams;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

/**
 * 显示服务说明的大图，图片的资源id由"address"传入
 */
public class SecondActivity extends AppCompatActivity {

    private ImageView second_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        //改变状态栏的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#BBE0E3"));
        initview();
    }

    private void initview() {
        second_iv = (ImageView) findViewById(R.id.second_iv);
        // Falls back to 0 when the extra is absent, and that 0 is passed on unchanged as the
        // resource id.
        int address = getIntent().getIntExtra("address", 0);
        second_iv.setImageResource(address);
    }
}
