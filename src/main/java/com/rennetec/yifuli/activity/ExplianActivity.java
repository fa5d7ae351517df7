/*
 * Shows the service explanation screen with a tinted status and navigation bar; the back image is
 * the only view given a click listener, and tapping it closes the screen.
 */
package com.rennetec.yifuli.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

/**
 * 服务说明
 */
public class ExplianActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView explian_back_iv;
    private ImageView explian_lpfw_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explian);
        // Translucent status bars exist only from KitKat on; the tint manager colours the area
        // behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#BBE0E3"));
        // Views are looked up before listeners are attached, since initlistener uses the field set
        // here.
        initview();
        initlistener();
    }

    /**
     * 初始化控件
     */
    private void initview() {
        explian_back_iv =  (ImageView) findViewById(R.id.explian_back_iv);
        explian_lpfw_iv =  (ImageView) findViewById(R.id.explian_lpfw_iv);
    }

    /**
     * 初始化监听器
     */
    private void initlistener() {
        explian_back_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back image is registered in initlistener, so any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.explian_back_iv:
                finish();
                break;
        }
    }
}
