/*
 * Lets the user add a medication entry: a drug name and a note are posted as a form to
 * YifuliAppConfig.histaddString with hist_id fixed at "2". The username comes from the "name"
 * extra of the launching intent. onCreate binds the views before wiring the listeners. The save
 * click reads both fields and sends the request on OkHttp's thread. The UI-thread half of the
 * reply handling toasts the server's message and closes the screen on "success".
 */
package com.rennetec.yifuli.activity.home;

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

public class AddYongyaoActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView yongyao_back_iv;
    private ImageView yongyao_save_iv;
    private ImageView jibing_back_iv;
    private EditText yongyao_yao_et;
    private EditText yongyao_note_et;
    private String user_name;
    private String yaoname;
    private String yaonote;
    private String substring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_yongyao);

        //图片Bar结合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent-status flag exists only from KitKat, so older versions skip it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));

        // Every save sends this value as username, so the launching screen must supply the "name"
        // extra.
        user_name = getIntent().getStringExtra("name");
        Log.i("yongyao",user_name);

        initview();

        // Has to follow initview, because the listeners are set on the views that initview binds.
        initlistener();

    }

    private void initview() {

        yongyao_back_iv = (ImageView) findViewById(R.id.yongyao_back_iv);
        yongyao_save_iv = (ImageView) findViewById(R.id.yongyao_save_iv);
        yongyao_yao_et = (EditText) findViewById(R.id.yongyao_yao_et);
        yongyao_note_et = (EditText) findViewById(R.id.yongyao_note_et);
    }

    private void initlistener() {

        yongyao_back_iv.setOnClickListener(this);
        yongyao_save_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are read at click time and trimmed, so an empty field is sent as an
                // empty value.
                yaoname = yongyao_yao_et.getText().toString().trim();
                yaonote = yongyao_note_et.getText().toString().trim();

                // The callbacks arrive on OkHttp's thread, so every toast and finish below is
                // posted with runOnUiThread.
                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                FormBody formbody = new FormBody.Builder().add("username", user_name).add("hist_id", "2").
                        add("name", yaoname).add("beizhu", yaonote).build();

                Request request = new Request.Builder().url(YifuliAppConfig.histaddString).post(formbody).build();
                Call call = okhttp.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddYongyaoActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A body with no brace cannot hold the expected object, so it is turned
                        // into an IOException and shown through onFailure.
                        String string = response.body().string();
                        if(!string.contains("{")){
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // Cuts off any prefix before the first brace: a reply like
                        // ok{"message":"x"} leaves {"message":"x"}. The field is read by the
                        // runnable posted next.
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Gson guomingson = new Gson();
                                // The first parse only gates the rest; the message and status are
                                // read from a second parse as AddBean.
                                XueYaBean guomin = guomingson.fromJson(substring,XueYaBean.class);
                                if(guomin != null){

                                    AddBean add = guomingson.fromJson(substring,AddBean.class);
                                    Toast toast = Toast.makeText(AddYongyaoActivity.this,add.getMessage(),Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    // A missing status or one other than "success" shows the
                                    // message and leaves the screen open for another try.
                                    if(add.getStatus() != null){

                                        if(add.getStatus().equals("success")){

                                            finish();
                                        }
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
        // Only the back button uses this shared listener; save has its own.
        switch (v.getId()){
            case R.id.yongyao_back_iv:

                finish();

                break;
        }
    }
}
