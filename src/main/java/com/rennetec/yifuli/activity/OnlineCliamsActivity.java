/*
 * Shows a menu screen with a back icon and five tappable rows, each of which opens another screen.
 * onCreate tints the system bars, then initview looks up the views and initlistener makes this
 * activity their click listener, so the lookups must happen before the listeners are attached.
 * onClick picks the target screen from the clicked view's id. The back icon opens MainActivity and
 * closes this screen; the system back key lets the superclass handle back and then opens
 * MainActivity.
 */
package com.rennetec.yifuli.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

public class OnlineCliamsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView online_back_iv;
    private LinearLayout selfcliams, onlinepart, cliamquery, onlineconsulting, explain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_cliams);

        //修改状态栏颜色
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // One tint colour is applied to both the status bar and the navigation bar, since both
        // tints are enabled before setTintColor.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        //设置底部导航颜色
        tintManager.setNavigationBarTintEnabled(true);
        //设置状态栏颜色
        tintManager.setTintColor(Color.parseColor("#BBE0E3"));

        // initview must run first: initlistener dereferences every field it fills, so an id
        // missing from the layout would leave a field null and fail there.
        initview();

        initlistener();
    }

    private void initview() {
        online_back_iv = (ImageView) findViewById(R.id.online_back_iv);

        selfcliams = (LinearLayout) findViewById(R.id.online_selfcliams_ll);
        onlinepart = (LinearLayout) findViewById(R.id.online_onlinepart_ll);
        cliamquery = (LinearLayout) findViewById(R.id.online_cliamquery_ll);
        onlineconsulting = (LinearLayout) findViewById(R.id.online_onlineconsulting_ll);
        explain = (LinearLayout) findViewById(R.id.online_explain_ll);
    }

    private void initlistener() {
        online_back_iv.setOnClickListener(this);

        selfcliams.setOnClickListener(this);
        onlinepart.setOnClickListener(this);
        cliamquery.setOnClickListener(this);
        onlineconsulting.setOnClickListener(this);
        explain.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // The superclass finishes this screen first, and MainActivity is then started explicitly,
        // so pressing back always opens it again.
        super.onBackPressed();
        startActivity(new Intent(OnlineCliamsActivity.this, MainActivity.class));
    }

    @Override
    public void onClick(View v) {
        // The switch works because R ids are compile-time constants here; clicks on any view not
        // listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.online_back_iv:
                // The five rows leave this screen on the back stack, but the back icon finishes it
                // after starting MainActivity.
                startActivity(new Intent(OnlineCliamsActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.online_selfcliams_ll:
                startActivity(new Intent(OnlineCliamsActivity.this, SelfCliamsActivity.class));
                break;
            case R.id.online_onlinepart_ll:
                startActivity(new Intent(OnlineCliamsActivity.this, OnlinepartActivity.class));
                break;
            case R.id.online_cliamquery_ll:
                startActivity(new Intent(OnlineCliamsActivity.this, CliamqueryActivity.class));
                break;
            case R.id.online_onlineconsulting_ll:
                startActivity(new Intent(OnlineCliamsActivity.this, ConSultingActivity.class));
                break;
            case R.id.online_explain_ll:
                startActivity(new Intent(OnlineCliamsActivity.this, ExplianActivity.class));
                break;
        }
    }
}
