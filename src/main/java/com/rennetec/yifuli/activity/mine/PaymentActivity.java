/*
 * Lets a user set a payment password. The user enters the login password, a new payment password
 * and its confirmation, and a request is sent only when the two payment entries match. The request
 * is a form POST, with user_name taken from the launching intent, to the payment-password URL in
 * YifuliAppConfig. The reply arrives on an OkHttp thread: the JSON part is cut out and then parsed
 * into PaymentBean on the UI thread. Its message is toasted, and the screen finishes when status
 * is "success". onCreate must call initview before initlistener, because the listeners are
 * attached to the views found there.
 */
package com.rennetec.yifuli.activity.mine;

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
import okhttp3.RequestBody;
import okhttp3.Response;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView payment_back_iv;
    /**
     * The three password fields are refilled from the inputs on every confirm tap, so they only
     * hold the values of the latest attempt.
     */
    private String loginPW;
    private String firstpayPW;
    private String confrimpayPW;
    private EditText loginpsd;
    private EditText fristpsd;
    private EditText confrimpsd;
    private Button confrimbt;
    private String user_name;
    /**
     * Written on the OkHttp callback thread just before posting the UI runnable that reads it, so
     * it carries the JSON text across threads.
     */
    private String paysubstring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on; it lets the tint manager paint a
        // color view behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // One tint color is used for both the status bar and the navigation bar enabled above.
        tintManager.setTintColor(Color.parseColor("#E71F19"));

        // This is null when the launching intent carries no "user_name" extra.
        user_name = getIntent().getStringExtra("user_name");
        initview();
        initlistener();
    }

    private void initview() {
        payment_back_iv = (ImageView) findViewById(R.id.payment_back_iv);
        loginpsd = (EditText) findViewById(R.id.payment_login_et);
        fristpsd = (EditText) findViewById(R.id.payment_pay_et);
        confrimpsd = (EditText) findViewById(R.id.payment_confrimpay_et);
        confrimbt = (Button) findViewById(R.id.payment_confrim_bt);
    }

    private void initlistener() {
        payment_back_iv.setOnClickListener(this);
        confrimbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login password is trimmed here, while the two payment fields go through
                // CommonUtils.getText.
                loginPW = loginpsd.getText().toString().trim();
                firstpayPW = CommonUtils.getText(fristpsd);
                confrimpayPW = CommonUtils.getText(confrimpsd);
                // Plain string equality decides whether anything is sent; two empty entries are
                // equal and still go to the server.
                if (firstpayPW.equals(confrimpayPW)) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .build();
                    // confirm_surplus is sent with the same value as surplus_password, since the
                    // two were just found equal.
                    RequestBody frombody = new FormBody.Builder()
                            .add("user_name", user_name)
                            .add("password", loginPW)
                            .add("surplus_password", firstpayPW)
                            .add("confirm_surplus", confrimpayPW)
                            .build();
                    Request request = new Request.Builder()
                            .url(YifuliAppConfig.paymentPWString)
                            .post(frombody)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    // enqueue returns at once, so each tap on confirm starts a separate request
                    // with its own reply handling.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // OkHttp calls back on a worker thread; toasts need the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // e.getMessage() may be the "HTTP <code>: no JSON in reply"
                                    // text built in onResponse, not only a network error.
                                    Toast toast = Toast.makeText(PaymentActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The whole body is read into memory; an OkHttp ResponseBody can be
                            // consumed only once.
                            String pay = response.body().string();
                            // Drops any text before the first '{' so only the JSON part is parsed.
                            // A reply with no '{' at all (an error page) is shown as a failure.
                            if (!pay.contains("{")) {
                                // For example, a 500 reply whose body is an HTML page has no '{',
                                // so the user sees "HTTP 500: no JSON in reply".
                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                return;
                            }
                            // For example, a body of ok{"status":"success"} becomes
                            // {"status":"success"}, cut from index 2.
                            paysubstring = pay.substring(pay.indexOf("{"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Gson gson = new Gson();
                                    // The same text is parsed twice: once to test for null, then
                                    // again to use the result.
                                    if (gson.fromJson(paysubstring, PaymentBean.class) != null) {
                                        PaymentBean paymentBean = gson.fromJson(paysubstring, PaymentBean.class);
                                        // The toast uses the application context, so it stays on
                                        // screen when finish() below closes the activity.
                                        Toast toast = Toast.makeText(PaymentActivity.this.getApplicationContext(), paymentBean.getMessage(),
                                                Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // Any status other than "success", including a missing
                                        // one, keeps the screen open so the user can try again.
                                        if (paymentBean.getStatus() != null) {
                                            if (paymentBean.getStatus().equals("success")) {
                                                PaymentActivity.this.finish();
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    });
                } else {
                    // The mismatch toast ("the two passwords differ") is shown locally, and no
                    // request is made.
                    Toast toast = Toast.makeText(PaymentActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Only the back arrow goes through this listener; the confirm button has its own anonymous
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_back_iv:
                this.finish();
                break;
        }
    }
}
