/*
 * Sends one text entry and one note from the two input fields as a form POST to the shared
 * history-add URL, with hist_id fixed at "1" and the user name taken from the launching Intent's
 * "name" extra. onCreate tints the system bars, reads the user name, then binds views before
 * attaching listeners. The save click enqueues the request with OkHttp. Its callback runs off the
 * main thread, so the toasts and the finish call are posted back through runOnUiThread. A reply is
 * cut to its first "{" and kept in a field that the UI runnable later parses with Gson.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.AddBean;
import com.rennetec.yifuli.bean.XueYaBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The class itself only handles the back icon; the save icon gets its own anonymous listener
 * inside initlistener.
 */
public class AddGuoMinActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView guomin_back_iv;
    private ImageView guomin_save_iv;
    private EditText yao_et;
    private EditText note_et;
    private String yaoname;
    private String beizhu;
    /**
     * Written on the OkHttp callback thread and read later inside the UI runnable. Holds the reply
     * text from its first "{" onward.
     */
    private String guomin_substring;
    /**
     * Filled once in onCreate and sent as the "username" form field on each save.
     */
    private String user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_guo_min);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager=new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        Intent intent = getIntent();
        user_name = intent.getStringExtra("name");
        Log.i("yongyao", user_name);
        // initview must run before initlistener, because initlistener calls setOnClickListener on
        // the view fields that initview assigns.
        initview();
        initlistener();
    }

    private void initview() {
        guomin_back_iv = (ImageView) findViewById(R.id.guomin_back_iv);
        guomin_save_iv = (ImageView) findViewById(R.id.guomin_save_iv);
        yao_et = (EditText) findViewById(R.id.yao_et);
        note_et = (EditText) findViewById(R.id.note_et);
    }

    private void initlistener() {
        guomin_back_iv.setOnClickListener(this);
        guomin_save_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read and trimmed at click time, so each save sends the current
                // text; empty inputs go out as empty strings.
                yaoname = yao_et.getText().toString().trim();
                beizhu = note_et.getText().toString().trim();
                //创建okHttpClient对象
                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                FormBody formbody = new FormBody.Builder()
                        .add("username",user_name)
                        .add("hist_id","1")
                        .add("name",yaoname)
                        .add("beizhu",beizhu)
                        .build();

                //创建一个请求
                Request request = new Request.Builder().url(YifuliAppConfig.histaddString)
                        .post(formbody)
                        .build();
                //创建一个Call
                Call call = okhttp.newCall(request);

                //执行Call
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        AddGuoMinActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddGuoMinActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        if (!string.contains("{")) {
                            // A reply with no "{" reuses the failure path, so the user sees a
                            // toast with the HTTP code and Gson never sees a non-JSON body.
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // skip anything before the JSON object
                        int i = string.indexOf("{");
                        // Example: for a reply "ok{...}", indexOf gives i = 2, so parsing starts
                        // at the brace and the leading "ok" is dropped.
                        guomin_substring = string.substring(i);
                        AddGuoMinActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson guomingson = new Gson();

                                // The reply is parsed twice. The same text is read as AddBean for
                                // its message and status only when this first parse yields a
                                // non-null object.
                                XueYaBean bean = guomingson.fromJson(guomin_substring, XueYaBean.class);
                                if (bean != null) {
                                    AddBean addBean = guomingson.fromJson(guomin_substring, AddBean.class);
                                    Toast toast = Toast.makeText(AddGuoMinActivity.this, addBean.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // Only the exact status "success" closes the screen; any other
                                    // status shows the toast and leaves the entries in place for
                                    // another try.
                                    if (addBean.getStatus() != null && addBean.getStatus().equals("success")) {
                                        finish();
                                    }
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon closes the screen without sending anything.
            case R.id.guomin_back_iv:
                finish();
                break;
        }
    }
}
