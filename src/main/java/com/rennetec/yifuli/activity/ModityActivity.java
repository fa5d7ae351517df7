/*
 * Account-security screen with three rows, each opening a native screen and passing along the user
 * name received over EventBus. The activity registers on the default bus in onCreate and
 * unregisters in onDestroy. In between, receiveMessage stores each MessageEvent's text in strUTF8,
 * which the row clicks copy into a "user_name" extra. Leaving by the back icon or the back key
 * sets result code 100, which MainActivity uses to step its WebView back.
 */
package com.rennetec.yifuli.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * description：账户安全
 */
public class ModityActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView modity_back_iv;
    private LinearLayout modity_changepassword_ll;
    private LinearLayout modity_phonebanding_ll;
    private LinearLayout modity_paymentpassword_ll;
    private String user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modity);
        // A translucent status bar is available from API 19 and lets content draw under the status
        // bar. The tint manager then paints that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            //设置透明状态栏,这样才能让 ContentView 向上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#E71F19"));
        // Paired with the unregister in onDestroy. Events posted before this point do not reach
        // this instance.
        EventBus.getDefault().register(this);

        initview();
        initlistener();
        initdata();
    }

    @Subscribe
    public void receiveMessage(MessageEvent event) {
        // Runs on the posting thread under EventBus's default mode. Until an event arrives,
        // strUTF8 stays null, and the extras below carry null.
        strUTF8=event.getMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initview() {
        modity_back_iv = (ImageView) findViewById(R.id.modity_back_iv);
        modity_changepassword_ll = (LinearLayout) findViewById(R.id.modity_changepassword_ll);
        modity_phonebanding_ll = (LinearLayout) findViewById(R.id.modity_phonebanding_ll);
        modity_paymentpassword_ll = (LinearLayout) findViewById(R.id.modity_paymentpassword_ll);
    }

    private void initlistener() {
        modity_back_iv.setOnClickListener(this);
        modity_changepassword_ll.setOnClickListener(this);
        modity_phonebanding_ll.setOnClickListener(this);
        modity_paymentpassword_ll.setOnClickListener(this);
    }

    private void initdata() {
    }

    /**
     * 手机回退键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets result 100 and finishes before the default key handling runs.
            intentResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Written only by receiveMessage and read by the three row clicks in onClick.
     */
    private String strUTF8;//全局
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modity_back_iv:
                intentResult();
                break;
            case R.id.modity_changepassword_ll:
                //改变登陆密码
                Intent intent = new Intent(ModityActivity.this, ChangePasswordActivity.class);
                // Each row passes the same name under the same "user_name" key.
                intent.putExtra("user_name", strUTF8);
                startActivity(intent);
                break;
            case R.id.modity_phonebanding_ll:
                //手机绑定
                Intent intentBindPhone = new Intent(ModityActivity.this, BindPhoneActivity.class);
                intentBindPhone.putExtra("user_name", strUTF8);
                startActivity(intentBindPhone);
                break;
            case R.id.modity_paymentpassword_ll:
                //支付密码
                Intent intentPassword = new Intent(ModityActivity.this, PaymentActivity.class);
                intentPassword.putExtra("user_name", strUTF8);
                startActivity(intentPassword);
                break;
        }
    }

    private void intentResult() {
        Intent inten = new Intent();
        // Every exit path returns code 100 with an empty intent. The caller reacts only to the
        // code, so no data is attached.
        setResult(100, inten);
        finish();
    }

}
