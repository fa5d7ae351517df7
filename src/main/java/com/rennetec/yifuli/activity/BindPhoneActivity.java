/*
 * Lets the user change the phone number bound to the account named by the "user_name" intent
 * extra. On opening, it fetches the current number and shows it with its middle digits masked. The
 * code button checks that a number was typed, starts a 60-second countdown on the button and asks
 * the server to send a code to that number, then toasts the server's reply. The submit button
 * checks for an 11-character number and a 6-character code, posts them with the user name, toasts
 * the reply and closes the screen only on a "success" status. Every request uses a fresh OkHttp
 * client and returns to the UI thread before touching views.
 */
package com.rennetec.yifuli.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.BindSubmissionBean;
import com.rennetec.yifuli.bean.BindYuanPhoneBean;
import com.rennetec.yifuli.bean.ChangePhoneBeam;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;
import com.rennetec.yifuli.utils.CountDownTimerUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 绑定手机
 */

public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView bindphone_back_iv;
    private EditText bind_code_et;
    private Button bind_code_bt;
    private Button bind_submission_bt;
    /**
     * Code read at submit time; it is set only in the bind_submission_bt branch.
     */
    private String code;
    private EditText bind_changphone_et;
    /**
     * Number typed when the code button was last pressed; submission reads the field again instead
     * of using this value.
     */
    private String phone;
    /**
     * Trimmed JSON of the code-request reply, set on the network thread and read in the posted UI
     * runnable.
     */
    private String phone_substring;
    private String user_name;
    /**
     * Trimmed JSON of the current-number reply, which Gson parses on the network thread in
     * initdata.
     */
    private String substring;
    private TextView bind_yuanPhone_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // A translucent status bar from API 19 lets the red SystemBarTintManager tint show beneath
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#E71F19"));

        user_name = getIntent().getStringExtra("user_name");

        // initview must come first, because initlistener and initdata's callback use the views it
        // finds.
        initview();
        initlistener();
        initdata();
    }

    private void initdata() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Posts only the user name, to fetch the number currently bound to it.
        FormBody frombody = new FormBody.Builder().add("user_name",user_name).build();
        Log.i("user_name",user_name);
        Request request = new Request.Builder().url(YifuliAppConfig.yuanPhoneString).post(frombody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(BindPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // A reply with no '{' becomes an IOException naming the HTTP status, which
                // onFailure shows as a centred toast.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                substring = string.substring(string.indexOf("{"));
                // Unlike the other requests, this reply is parsed here on the OkHttp thread and
                // only the view update is posted; the bean is final so the runnable can capture
                // it.
                final Gson gson = new Gson();
                final BindYuanPhoneBean bindYuanPhoneBean = gson.fromJson(substring, BindYuanPhoneBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                           if (bindYuanPhoneBean.getData()!=null) {
                               BindYuanPhoneBean.DataBean data = bindYuanPhoneBean.getData();
                               String mobile_phone = data.getMobile_phone();

                               //判断mobile_phone不为空并且长度大于6
                               if (!TextUtils.isEmpty(mobile_phone) && mobile_phone.length() > 6) {
                                   // Reached only for a non-empty number longer than 6 characters;
                                   // an empty or shorter number leaves the text view as it was.
                                   StringBuilder sb = new StringBuilder();
                                   //从左往右的下标
                                   for (int i = 0; i < mobile_phone.length(); i++) {
                                       // Positions 3 to 6 are replaced by '*', so "13812345678"
                                       // shows as "138****5678" and a 7-character "1234567" shows
                                       // as "123****".
                                       char c = mobile_phone.charAt(i);
                                       //下标3,4,5,6用*替换
                                       if (3 <= i && i <= 6) {
                                           sb.append('*');
                                       } else {
                                           sb.append(c);
                                       }
                                   }
                                   bind_yuanPhone_tv.setText(sb);
                               }


                           }
                        }
                    });
            }
        });

    }

    private void initview() {
        bindphone_back_iv = (ImageView) findViewById(R.id.bindphone_back_iv);
        bind_yuanPhone_tv = (TextView) findViewById(R.id.bind_yuanPhone_tv);
        bind_changphone_et = (EditText) findViewById(R.id.bind_changphone_et);
        bind_code_et = (EditText) findViewById(R.id.bind_code_et);
        bind_code_bt = (Button) findViewById(R.id.bind_code_bt);
        bind_submission_bt = (Button) findViewById(R.id.bind_submission_bt);

    }

    private void initlistener() {

        bindphone_back_iv.setOnClickListener(this);
        bind_code_bt.setOnClickListener(this);
        bind_submission_bt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bindphone_back_iv:
                finish();
                break;
            case R.id.bind_code_bt://获取验证码

                // Trimmed before the check, so input made only of spaces counts as empty.
                phone = bind_changphone_et.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    //CountDownTimerUtils  设置倒计时
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(bind_code_bt, 60000, 1000);
                    // Started before the request is sent, so the 60000 ms countdown, ticking every
                    // 1000 ms, runs whether or not the request succeeds.
                    mCountDownTimerUtils.start();

                    //获取验证码
                    OkHttpClient change_okHttpClient = new OkHttpClient.Builder().build();
                    //携带参数，手机号码
                    FormBody change_frombody = new FormBody.Builder().add("mobile_phone", phone).build();
                    // Only emptiness has been checked at this point; the 11-character rule is
                    // applied on submit, so any non-blank text is sent here.
                    Request change_request = new Request.Builder().url(YifuliAppConfig.changePhoneString).post(change_frombody).build();
                    Call change_call = change_okHttpClient.newCall(change_request);
                    change_call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(BindPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String string = response.body().string();
                            if (!string.contains("{")) {
                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                return;
                            }

                            //截取有效json串
                            phone_substring = string.substring(string.indexOf("{"));
                            //解析手机信息
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Gson phonegson = new Gson();
                                    // The server's message is toasted whatever the outcome; no
                                    // state of the screen changes here.
                                    ChangePhoneBeam changePhoneBeam = phonegson.fromJson(phone_substring, ChangePhoneBeam.class);
                                    //获取验证码结果提示
                                    Toast toast = Toast.makeText(getApplicationContext(), changePhoneBeam.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    });
                }
                break;


            case R.id.bind_submission_bt:


                // Both values are read again from the fields at submit time, so a number edited
                // after the code was requested is the one sent.
                String phone1 = bind_changphone_et.getText().toString().trim();
                code = bind_code_et.getText().toString().trim();
                // Rejects empty input or any length other than 11, e.g. a 10-digit entry, before
                // any request is made.
                if (TextUtils.isEmpty(phone1) || phone1.length() != 11) {
                    Toast.makeText(this, "手机号有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code must be exactly 6 characters; a 5- or 7-character entry stops here with
                // a toast.
                if (TextUtils.isEmpty(code) || code.length() != 6) {
                    Toast.makeText(this, "您输入的验证码错误", Toast.LENGTH_SHORT).show();
                    return;
                }


                //提交到服务器
                OkHttpClient submission_okHttpClient = new OkHttpClient.Builder().build();
                // Sends the user name, the new number and the code together; the server's reply
                // decides whether binding succeeded.
                FormBody submission_frombody = new FormBody.Builder().add("user_name", user_name).add("mobile_phone", phone1).add("mobile_code", code).build();
                Request submission_request = new Request.Builder().url(YifuliAppConfig.submissionString).post(submission_frombody).build();
                Call submission_call = submission_okHttpClient.newCall(submission_request);
                submission_call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(BindPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        if (!string.contains("{")) {
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // Stored in a field so that the UI runnable can read it; the field is
                        // declared at the end of the class.
                        submissionsubstring = string.substring(string.indexOf("{"));
                        //提交绑定
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Gson gson = new Gson();
                                BindSubmissionBean bindSubmissionBean = gson.fromJson(submissionsubstring, BindSubmissionBean.class);
                                // When parsing yields an object, its message is toasted first; the
                                // screen then closes only for an exact "success" status, and a
                                // null or other status leaves it open for another try.
                                if (bindSubmissionBean != null) {
                                    BindSubmissionBean bindSubmissionBeans = gson.fromJson(submissionsubstring, BindSubmissionBean.class);
                                    Toast toast = Toast.makeText(getApplicationContext(), bindSubmissionBeans.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    if (bindSubmissionBeans.getStatus() != null) {
                                        if (bindSubmissionBeans.getStatus().equals("success")) {
                                            finish();
                                        }
                                    }


                                }
                            }
                        });

                    }
                });//提交绑定结束

                break;
        }
    }

    /**
     * Trimmed JSON of the submission reply, handed from the network thread to the UI runnable.
     */
    private String submissionsubstring;
}
