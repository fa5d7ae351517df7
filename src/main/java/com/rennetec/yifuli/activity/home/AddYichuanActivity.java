/*
 * Lets the user add a family-history entry: a relationship, a name and a note are posted as a form
 * to YifuliAppConfig.histaddString, with hist_id fixed at "6" and username taken from the
 * launching intent. onCreate tints the system bars, reads the user name, binds the views and then
 * wires the listeners. The relationship can be typed or picked from a bottom dialog. The save
 * click reads all three fields again and sends the request on OkHttp's thread. Back on the UI
 * thread it toasts the server's message and closes the screen when the status is "success".
 */
package com.rennetec.yifuli.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class AddYichuanActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView yichuan_back_iv;
    private ImageView yichuan_save_iv;
    private EditText yichuan_guanxi_et;
    private ImageView yichuan_choose_iv;
    private EditText yichuan_name_et;
    private EditText yichuan_note_et;
    private String substring;
    private String user_name;
    private String guanxi;
    private String name;
    private String beizhu;
    private ImageView shuxue_save_iv;
    private EditText shuxue_date_et;
    private EditText shuxue_note_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_yichuan);

        //图片Bar结合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent-status flag exists only from KitKat, so older versions skip it and
            // keep an opaque status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));

        // user_name is sent as the username form field on every save, so the launching screen has
        // to put it in the "name" extra.
        user_name = getIntent().getStringExtra("name");
        Log.i("yongyao",user_name);

        // initview has to run before initlistener, because initlistener calls setOnClickListener
        // on the views that initview binds.
        initview();

        initlistener();
    }

    private void initview() {

        yichuan_back_iv = (ImageView) findViewById(R.id.yichuan_back_iv);
        yichuan_save_iv = (ImageView) findViewById(R.id.yichuan_save_iv);
        yichuan_guanxi_et = (EditText) findViewById(R.id.yichuan_guanxi_et);
        yichuan_choose_iv = (ImageView) findViewById(R.id.yichuan_choose_iv);
        yichuan_name_et = (EditText) findViewById(R.id.yichuan_name_et);
        yichuan_note_et = (EditText) findViewById(R.id.yichuan_note_et);




    }



    private void initlistener() {

        yichuan_back_iv.setOnClickListener(this);
        // The dialog only fills the relationship field; nothing is sent until save is tapped.
        yichuan_choose_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuanxiDialog();
            }
        });
        yichuan_save_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read at click time, so a hand-typed relationship and a dialog choice
                // are sent the same way, with surrounding spaces dropped.
                guanxi = yichuan_guanxi_et.getText().toString().trim();
                name = yichuan_name_et.getText().toString().trim();
                beizhu = yichuan_note_et.getText().toString().trim();

                // enqueue runs the call on OkHttp's own thread, so both callbacks below must go
                // through runOnUiThread before they touch toasts or finish the activity.
                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                FormBody formbody = new FormBody.Builder().add("username", user_name).add("hist_id", "6").add("relationship", guanxi).
                        add("name", name).add("beizhu", beizhu).build();

                Request request = new Request.Builder().url(YifuliAppConfig.histaddString).post(formbody).build();
                Call call = okhttp.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddYichuanActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body can be read only once. A reply with no brace is passed to
                        // onFailure, so the user still sees a toast, for example
                        // "java.io.IOException: HTTP 500: no JSON in reply".
                        String string = response.body().string();
                        if(!string.contains("{")){
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // Everything before the first brace is dropped, so a reply like
                        // ok{"status":"success"} parses as the object alone. substring is a field,
                        // written here before the runnable that reads it is posted.
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Gson guomingson = new Gson();
                                // The first parse only decides whether to go on; the message and
                                // status are then read from a second parse of the same text as
                                // AddBean.
                                XueYaBean guomin = guomingson.fromJson(substring,XueYaBean.class);
                                if(guomin != null){

                                    AddBean add = guomingson.fromJson(substring,AddBean.class);
                                    Toast toast = Toast.makeText(AddYichuanActivity.this,add.getMessage(),Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    // Status is null-checked first, so a reply without a status
                                    // shows its message but keeps the screen open. Any value other
                                    // than "success" also keeps it open.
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

    private void showGuanxiDialog() {

        // The window gravity is set after create and before show, so the list opens at the bottom
        // of the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialog);
        final String[] times = {"父母","兄弟姐妹"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the index of the tapped row, so it always falls within times.
                yichuan_guanxi_et.setText(times[which]);
                guanxi = yichuan_guanxi_et.getText().toString().trim();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed through this method; choose and save have their own
        // listeners.
        switch (v.getId()){
            case R.id.yichuan_back_iv:

                finish();

                break;
        }
    }
}
