/*
 * Lets a user set a payment password. The account name arrives as the "user_name" intent extra,
 * and the login password and two copies of the new payment password are read from three fields.
 * When the two copies match, all four values are posted as a form to the configured
 * payment-password URL through OkHttp. The reply is cut at its first '{', parsed into a
 * PaymentBean by Gson, and its message is shown in a centred toast; the screen closes only when
 * the status is "success". A mismatch shows a toast without sending anything, and the back icon
 * simply finishes the activity.
 */
package com.rennetec.yifuli.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.PaymentBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;
import com.rennetec.yifuli.utils.CommonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView payment_back_iv;
    private EditText loginpsd,fristpsd,confrimpsd;
    private Button confrimbt;
    /**
     * The three passwords are refilled on every confirm tap, while user_name is set once in
     * onCreate from the intent.
     */
    private String loginPW,firstpayPW,confrimpayPW,user_name;
    /**
     * Holds the JSON part of the latest reply; it is written on OkHttp's callback thread and read
     * by the UI-thread runnable posted right after.
     */
    private String paysubstring;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        //修改状态栏颜色
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        //设置底部导航颜色
        tintManager.setNavigationBarTintEnabled(true);
        //设置状态栏颜色
        tintManager.setTintColor(Color.parseColor("#E71F19"));

        user_name = getIntent().getStringExtra("user_name");

        initview();

        initlistener();
    }

    private void initview() {

        payment_back_iv = (ImageView) findViewById(R.id.payment_back_iv);

        loginpsd = (EditText)findViewById(R.id.payment_login_et);
        fristpsd = (EditText)findViewById(R.id.payment_pay_et);
        confrimpsd = (EditText)findViewById(R.id.payment_confrimpay_et);
        confrimbt = (Button)findViewById(R.id.payment_confrim_bt);
    }

    private void initlistener() {
        payment_back_iv.setOnClickListener(this);
        confrimbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login password is read and trimmed here; the two payment-password fields are
                // read through CommonUtils.getText.
                loginPW = loginpsd.getText().toString().trim();
                firstpayPW = CommonUtils.getText(fristpsd);
                confrimpayPW = CommonUtils.getText(confrimpsd);
                // Only the two payment passwords are compared, so two empty fields count as a
                // match and the request is still sent.
                if(firstpayPW.equals(confrimpayPW)){

                    // A new client is built on each tap. enqueue runs the call on OkHttp's own
                    // thread, so both callbacks below run off the UI thread and must use
                    // runOnUiThread before touching views or toasts.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                    FormBody frombody = new FormBody.Builder().add("user_name",user_name).
                            add("password",loginPW).
                            add("surplus_password",firstpayPW).
                            add("confirm_surplus",confrimpayPW).build();
                    Request request = new Request.Builder().url(YifuliAppConfig.paymentPWString).post(frombody).build();
                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(PaymentActivity.this,e.getMessage(),Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A response body can be read only once, so it is kept in a string for
                            // the checks below.
                            String string = response.body().string();
                            // A reply with no '{' is sent to onFailure with the HTTP code, so it
                            // is shown as a toast just like a network error; for example, a
                            // plain-text 502 page shows "HTTP 502: no JSON in reply".
                            if (!string.contains("{")) {
                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                return;
                            }
                            // Any text before the first brace is dropped; a reply of
                            // ok{"status":"success"} keeps only {"status":"success"}.
                            paysubstring = string.substring(string.indexOf("{"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Gson gson = new Gson();
                                    PaymentBean paymentbean = gson.fromJson(paysubstring,PaymentBean.class);
                                    // A null bean skips both the toast and finish.
                                    if(paymentbean != null){

                                        PaymentBean paymentbean1 = gson.fromJson(paysubstring,PaymentBean.class);
                                        Toast toast = Toast.makeText(getApplicationContext(), paymentbean1.getMessage(), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // The status is checked for null first, so a reply without
                                        // a status field shows its message and leaves the screen
                                        // open.
                                        if(paymentbean1.getStatus() != null && paymentbean1.getStatus().equals("success")){
                                            finish();
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A mismatch is reported only on the device, and no request is made.
                    Toast toast = Toast.makeText(PaymentActivity.this,"两次输入密码不一致", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.payment_back_iv:
                finish();
                break;
        }
    }
}
