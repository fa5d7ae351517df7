/*
 * Serves as a menu of five claim services plus a back icon: each entry opens its own activity, and
 * the back icon or system back ends on MainActivity. initview looks up the six views, and
 * initlistener points all of them at this class's onClick, which dispatches on view id.
 * initlistener must run after initview, because it uses the views found there.
 */
package com.rennetec.yifuli.activity.home.onlinecliams;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.activity.MainActivity;

public class OnlineCliamsActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout explain;
    private LinearLayout onlineconsulting;
    private LinearLayout cliamquery;
    private LinearLayout onlinepart;
    private LinearLayout selfcliams;
    private ImageView online_back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_cliams);
        //改变状态栏的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Same light tint as the explanation screen; the translucent flag above must be set first
        // for it to show.
        tintManager.setTintColor(Color.parseColor("#BBE0E3"));
        initview();
        initlistener();
    }
    /**
     * 初始化视图
     */
    private void initview() {

        online_back_iv= (ImageView) findViewById(R.id.online_back_iv);
        selfcliams= (LinearLayout) findViewById(R.id.online_selfcliams_ll);
         onlinepart= (LinearLayout) findViewById(R.id.online_onlinepart_ll);
         cliamquery= (LinearLayout) findViewById(R.id.online_cliamquery_ll);
         onlineconsulting= (LinearLayout)findViewById(R.id.online_onlineconsulting_ll);
         explain= (LinearLayout) findViewById(R.id.online_explain_ll);
    }
    /**
     * 设置监听器
     */
    private void initlistener() {
        online_back_iv.setOnClickListener(this);
        selfcliams.setOnClickListener(this);
        onlinepart.setOnClickListener(this);
        cliamquery.setOnClickListener(this);
        onlineconsulting.setOnClickListener(this);
        explain.setOnClickListener(this);
    }
   //按返回键时回到主界面
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // The back icon starts MainActivity and then finishes this screen; the other cases
            // leave this menu on the stack, so pressing back in a child screen returns here.
            case R.id.online_back_iv:
                startActivity(new Intent(this,MainActivity.class));
                this.finish();
                break;
            // Each menu entry opens its activity with an explicit intent and no extras; those
            // screens get no data from this menu.
            case R.id.online_selfcliams_ll:
                startActivity(new Intent(this,SelfCliamsActivity.class));
                break;
            case R.id.online_onlinepart_ll:
                startActivity(new Intent(this,OnlinepartActivity.class));
                break;
            case R.id.online_cliamquery_ll:
                startActivity(new Intent(this,CliamqueryActivity.class));
                break;
            case R.id.online_onlineconsulting_ll:
                startActivity(new Intent(this,ConSultingActivity.class));
                break;
            // The explanation entry opens the image page, whose own back icon finishes it and
            // returns to this menu.
            case R.id.online_explain_ll:
                startActivity(new Intent(this,ExplianActivity.class));
                break;

        }

    }
}
