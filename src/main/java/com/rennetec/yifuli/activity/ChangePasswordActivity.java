/*
 * Lets the user named by the "user_name" intent extra change their password. Pressing confirm
 * reads the old password and the two new entries. If the new entries match, all four values are
 * posted; otherwise a mismatch warning is toasted and nothing is sent. The reply is trimmed to its
 * JSON part, parsed with Gson on the UI thread and its message toasted centred for a long
 * duration, and the screen closes only when the status is "success". The back icon is handled by
 * the activity's own onClick, and the confirm button by a separate anonymous listener.
 */
package com.rennetec.yifuli.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.rennetec.yifuli.bean.ChangePasswordBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;
import com.rennetec.yifuli.utils.CommonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView change_back_iv;
    private EditText change_yuanpassword_et;
    private EditText mFirst_password;
    private EditText mConfirm_password;
    private Button mBtn_confirm;
    private String firstPW;
    private String confrimPW;
    private String substring;
    private String user_name;
    /**
     * Old password as typed, after trimming; it is sent as old_password with no local check.
     */
    private String yuan_password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#E71F19"));

        // Sent as user_name in the form of every password request.
        user_name = getIntent().getStringExtra("user_name");

        // initview must come first, since initlistener attaches listeners to the views it finds.
        initview();
        initlistener();
    }

    private void initview() {
        change_back_iv = (ImageView) findViewById(R.id.change_back_iv);
        change_yuanpassword_et = (EditText) findViewById(R.id.change_yuanpassword_et);
        mFirst_password = (EditText) findViewById(R.id.change_newpassword_et);
        mConfirm_password = (EditText) findViewById(R.id.change_surenewpassword_et);
        mBtn_confirm = (Button) findViewById(R.id.change_sure_bt);


    }


    private void initlistener() {
        change_back_iv.setOnClickListener(this);
        //确认
        mBtn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // All three values are read again on each press, so edits made after a failed
                 // attempt are picked up.
                 yuan_password = change_yuanpassword_et.getText().toString().trim();
                firstPW = CommonUtils.getText(mFirst_password);
                confrimPW = CommonUtils.getText(mConfirm_password);


                // The only local rule is that the two new entries are equal, compared
                // case-sensitively, so "abc" and "ABC" are rejected.
                if (firstPW.equals(confrimPW)) {
                    //连接服务器改密码
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                    // The confirmation is sent alongside the new password, so the server receives
                    // both even though they were just found equal.
                    FormBody frombody = new FormBody.Builder().add("user_name", user_name).add("old_password",yuan_password).add("password", firstPW).add("confirm_password", confrimPW).build();
                    Log.i("user_name",user_name);
                    Request request = new Request.Builder().url(YifuliAppConfig.changepasswordString).post(frombody).build();
                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(ChangePasswordActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String string = response.body().string();
                            // A reply with no '{' becomes an IOException naming the HTTP status,
                            // which onFailure toasts.
                            if (!string.contains("{")) {
                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                return;
                            }
                            // Keeps only the text from the first '{' on, so any prefix before the
                            // JSON does not reach Gson.
                            substring = string.substring(string.indexOf("{"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Gson gson = new Gson();
                                    ChangePasswordBean change_bean = gson.fromJson(substring, ChangePasswordBean.class);
                                    // When parsing yields an object, its message is shown; only an
                                    // exact "success" status finishes the screen, and any other or
                                    // null status keeps it open for another try.
                                    if (change_bean!=null) {
                                        ChangePasswordBean changePasswordBean= gson.fromJson(substring, ChangePasswordBean.class);
                                        Toast toast = Toast.makeText(getApplicationContext(), changePasswordBean.getMessage(), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        if (changePasswordBean.getStatus()!=null) {
                                            if (changePasswordBean.getStatus().equals("success")) {
                                                finish();
                                            }

                                        }

                                    }
                                }
                            });

                        }
                    });


                } else {
                    Toast toast = Toast.makeText(ChangePasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }
        });



    }


    @Override
    public void onClick(View v) {
        // Only the back icon reaches this switch, because the confirm button has its own listener.
        switch (v.getId()) {
            case R.id.change_back_iv:
                finish();
                break;
        }
    }


}
