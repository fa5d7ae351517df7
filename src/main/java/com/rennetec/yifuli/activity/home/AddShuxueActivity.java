/*
 * Sends one form to the shared history-add URL with hist_id fixed at "5", carrying four field
 * values under the keys blood_transfusion, date_time, blood_amount and beizhu, plus the user name
 * from the launching Intent's "name" extra. The date field is filled by typing or by a
 * year-and-month wheel picker behind the choose icon. The save click reads the EditText either
 * way. OkHttp runs the POST asynchronously, and its callback returns to the main thread with
 * runOnUiThread before touching views. The reply is trimmed to its first "{", parsed with Gson,
 * and a "success" status closes the screen.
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

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.AddBean;
import com.rennetec.yifuli.bean.XueYaBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The class listener handles only the back icon; the other two icons use anonymous listeners.
 */
public class AddShuxueActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView shuxue_back_iv;
    private ImageView shuxue_save_iv;
    private EditText shuxue_et;
    private EditText shuxue_date_et;
    private ImageView shuxue_choose_iv;
    private EditText shuxue_liang_et;
    private EditText shuxue_note_et;
    /**
     * The "name" extra read in onCreate, posted as "username" with each save.
     */
    private String user_name;
    private String yuanyin;
    /**
     * Set by the picker callback and overwritten on save by re-reading the date EditText, so the
     * field's contents at click time win.
     */
    private String mdate;
    private String liang;
    private String beizhu;
    /**
     * Set on the OkHttp thread and consumed by the main-thread runnable. It holds the body from
     * the first "{" onward.
     */
    private String substring;
    /**
     * Replaced by a newly built picker on each tap of the choose icon.
     */
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shuxue);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        Intent intent = getIntent();
        user_name = intent.getStringExtra("name");
        Log.i("yongyao", user_name);
        initview();
        // initlistener must follow initview, since it registers click listeners on the views that
        // initview looks up.
        initlistener();
    }

    private void initview() {
        shuxue_back_iv = (ImageView) findViewById(R.id.shuxue_back_iv);
        shuxue_save_iv = (ImageView) findViewById(R.id.shuxue_save_iv);
        shuxue_et = (EditText) findViewById(R.id.shuxue_et);
        shuxue_date_et = (EditText) findViewById(R.id.shuxue_date_et);
        shuxue_choose_iv = (ImageView) findViewById(R.id.shuxue_choose_iv);
        shuxue_liang_et = (EditText) findViewById(R.id.shuxue_liang_et);
        shuxue_note_et = (EditText) findViewById(R.id.shuxue_note_et);
    }

    private void initlistener() {
        shuxue_back_iv.setOnClickListener(this);
        shuxue_choose_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog();
            }
        });
        shuxue_save_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yuanyin = shuxue_et.getText().toString().trim();
                mdate = shuxue_date_et.getText().toString().trim();
                // Values are sent as trimmed text with no empty or format check, so a blank amount
                // is posted as an empty string.
                liang = shuxue_liang_et.getText().toString().trim();
                beizhu = shuxue_note_et.getText().toString().trim();
                //创建okHttpClient对象
                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                FormBody formbody = new FormBody.Builder()
                        .add("username", user_name)
                        .add("hist_id", "5")
                        .add("blood_transfusion", yuanyin)
                        .add("date_time", mdate)
                        .add("blood_amount", liang)
                        .add("beizhu", beizhu)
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
                        AddShuxueActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddShuxueActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        if (!string.contains("{")) {
                            // A body with no "{" goes to onFailure with a synthetic IOException,
                            // giving a toast that shows the HTTP code.
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // skip anything before the JSON object
                        int i = string.indexOf("{");
                        // Example: for a body "x{...}", i = 1, so substring starts at the brace
                        // and the single leading character is discarded.
                        substring = string.substring(i);
                        AddShuxueActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson guomingson = new Gson();

                                // Two Gson reads of the same text: a non-null result from this one
                                // lets the AddBean read supply the toast message and status.
                                XueYaBean bean = guomingson.fromJson(substring, XueYaBean.class);
                                if (bean != null) {
                                    AddBean addBean = guomingson.fromJson(substring, AddBean.class);
                                    Toast toast = Toast.makeText(AddShuxueActivity.this, addBean.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // The exact status "success" is the only case that finishes
                                    // the activity; other outcomes keep the inputs on screen.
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

    private void showPickerDialog() {
        // The setType flags turn on only the year and month wheels. The picker scrolls cyclically
        // and cancels on outside taps.
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Gives a four-digit year, a hyphen and a two-digit month, so month 1 becomes
                // "01". The output has no day part.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String format = sdf.format(date);
                // Putting the text in the EditText is what carries the pick into the request,
                // since the save click reads this field.
                shuxue_date_et.setText(format);
                mdate = shuxue_date_et.getText().toString().trim();
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        // Displays the picker; cancelling leaves the date field unchanged.
        pvTime.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shuxue_back_iv:
                // Closes the screen without sending.
                finish();
                break;
        }
    }
}
