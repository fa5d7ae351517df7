/*
 * Hub screen that routes to the password, phone-binding and payment-password editors. It registers
 * on the default EventBus in onCreate and unregisters in onDestroy; while registered,
 * receiveMessage stores the user name carried by a MessageEvent. Each menu row starts its editor
 * with that name as the user_name extra, and if no event has arrived yet the extra is null.
 * Leaving by the back icon or the hardware back key sets result code 100 before finishing.
 */
package com.rennetec.yifuli.activity.mine;

import android.content.Intent;
import android.graphics.Color;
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
 *  修改信息
 */
public class ModityActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView modity_back_iv;
    private LinearLayout modity_changepassword_ll;
    private LinearLayout modity_phonebanding_ll;
    private LinearLayout modity_paymentpassword_ll;
    /**
     * User name from the latest MessageEvent; despite its name, it is passed on unchanged.
     */
    private String strUTF8;
    private String user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modity);

        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //打开状态栏
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#E71F19"));
        // Registration happens before the views are set up, so only events posted from this point
        // on, while the screen lives, reach receiveMessage.
        EventBus.getDefault().register(this);

        initview();
        initlistener();
        initdata();
    }

    @Subscribe
    public void receiveMessage(MessageEvent event) {
        //保存传来的用户名
        strUTF8 = event.getMsg();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so the bus drops its
        // reference to this activity.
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

    /***
     * 点击手机回退键的时候
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The result is set before super handles the key, so the caller receives code 100 on
            // the system back path as well.
            intentResult();
        }
        return super.onKeyDown(keyCode, event);
    }
    /***
     * 处理各项的点击
     */
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.modity_back_iv:
                intentResult();
                break;
            case R.id.modity_changepassword_ll: //修改密码
                Intent changepasswordIntent = new Intent(this,ChangePasswordActivity.class);
                // strUTF8 stays null until a MessageEvent arrives, and in that case the child
                // screens read a null user_name.
                changepasswordIntent.putExtra("user_name",strUTF8);
                startActivity(changepasswordIntent);
                break;
            case R.id.modity_phonebanding_ll: //修改绑定手机号
                Intent phonebangdingIntent = new Intent(this,BindPhoneActivity.class);
                phonebangdingIntent.putExtra("user_name",strUTF8);
                startActivity(phonebangdingIntent);
                break;
            case R.id.modity_paymentpassword_ll: //修改支付密码
                Intent paymentpasswordIntent = new Intent(this,PaymentActivity.class);
                paymentpasswordIntent.putExtra("user_name",strUTF8);
                startActivity(paymentpasswordIntent);
                break;
        }
    }

    private void intentResult() {
        Intent inten = new Intent();
        // Result code 100 goes back with an empty intent, so no extras travel back to the caller.
        this.setResult(100,inten);
        finish();
    }
}
