/*
 * Serves as the health record menu. Three rows open the basic information, past history and habits
 * screens, and two show a centred "not yet available" toast. The user name comes from a
 * MessageEvent delivered over EventBus, not from the launching intent. The activity registers for
 * that event in onCreate and unregisters in onDestroy, and it forwards the name as the user_name
 * extra to each screen it opens. Leaving by the back icon or the back key sets result code 100
 * before finishing, so the caller can react.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*健康档案展示页*/
public class HealthrecordsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView health_back_iv;
    private LinearLayout health_jibeninformation_ll,health_habits_ll,health_report_ll,health_psathistory_ll,health_reportjiedu_ll;
    /**
     * Null until a MessageEvent arrives while registered. Any row clicked before that passes a
     * null user_name extra.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthrecords);

        //修改systemuistatusbar
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        //设置状态栏的颜色，和你的app主题搭配或者用图片
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        //注册eventbus
        EventBus.getDefault().register(this);
        initview();

        initlistener();
    }

    /**
     * This is a non-sticky subscriber, so only events posted between the register call in onCreate
     * and the unregister in onDestroy reach it. Each event overwrites username with the newest
     * message.
     */
    @Subscribe
    public void receiveMessage(MessageEvent messageEvent){
        username = messageEvent.getMsg();
        Log.i("jibenname",username);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void initview() {
        health_back_iv = (ImageView) findViewById(R.id.health_back_iv);
        health_jibeninformation_ll = (LinearLayout) findViewById(R.id.health_jibeninformation_ll);
        health_habits_ll = (LinearLayout) findViewById(R.id.health_habits_ll);
        health_report_ll = (LinearLayout) findViewById(R.id.health_report_ll);
        health_psathistory_ll = (LinearLayout) findViewById(R.id.health_psathistory_ll);
        health_reportjiedu_ll = (LinearLayout) findViewById(R.id.health_reportjiedu_ll);
    }

    private void initlistener() {
        health_back_iv.setOnClickListener(this);
        health_jibeninformation_ll.setOnClickListener(this);
        health_habits_ll.setOnClickListener(this);
        health_report_ll.setOnClickListener(this);
        health_psathistory_ll.setOnClickListener(this);
        health_reportjiedu_ll.setOnClickListener(this);
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and finish is called before super handles the key, so leaving with the
        // back key also reports result code 100.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intentResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.health_back_iv:
                intentResult();
                break;
            case R.id.health_jibeninformation_ll:
                Intent intent3 = new Intent(HealthrecordsActivity.this, JiBenInformationActivity.class);
                intent3.putExtra("user_name",username);
                startActivity(intent3);
                break;
            case R.id.health_psathistory_ll:
                Intent intent2 = new Intent(HealthrecordsActivity.this, PstHistoryActivity.class);
                intent2.putExtra("user_name",username);
                startActivity(intent2);
                break;
            case R.id.health_habits_ll:
                Intent intent1 = new Intent(HealthrecordsActivity.this, HabitsActivity.class);
                intent1.putExtra("user_name",username);
                startActivity(intent1);
                break;
            case R.id.health_report_ll:
                // The report and report-reading rows have no screen yet. Both show the same short
                // toast in the centre of the screen.
                Toast toast = Toast.makeText(HealthrecordsActivity.this, "功能待开发，尽情期待！",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                break;
            case R.id.health_reportjiedu_ll:
                Toast toast1 = Toast.makeText(HealthrecordsActivity.this, "功能待开发，尽情期待！",Toast.LENGTH_SHORT);
                toast1.setGravity(Gravity.CENTER,0,0);
                toast1.show();
                break;
        }
    }

    private void intentResult() {
        //返回数据给上一个页面
        Intent inten=new Intent();
        // setResult must come before finish, because the result is taken when the activity
        // finishes. The intent is empty, so the caller receives only the code 100.
        setResult(100, inten);
        finish();
    }
}
