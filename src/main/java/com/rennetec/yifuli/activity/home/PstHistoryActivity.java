/*
 * Shows six past-history sections for one user; each section has an add icon and a row, and all
 * clicks go through one switch in onClick. An add icon opens the matching Add…Activity and passes
 * the user name under "name". A row posts the user name and a section-specific hist_id to
 * YifuliAppConfig.histreadString. The reply is trimmed to its first '{' and parsed with Gson on
 * the UI thread. If the parsed bean has non-null data, the matching RL…Activity opens; otherwise
 * showPopupWindow runs. The field substring carries the trimmed reply from OkHttp's worker thread
 * to the Runnable posted with runOnUiThread.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.RLYongyaoActivity;
import com.rennetec.yifuli.bean.GuoMinBean;
import com.rennetec.yifuli.bean.JibingBean;
import com.rennetec.yifuli.bean.ShoushuBean;
import com.rennetec.yifuli.bean.ShuxueBean;
import com.rennetec.yifuli.bean.YichuanBean;
import com.rennetec.yifuli.bean.YongyaoBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
* 以往史
* */
public class PstHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView psthistoyy_back_iv;
    private RelativeLayout guomin_rl;
    private ImageView past_guominadd_iv;
    private RelativeLayout yongyao_rl;
    private ImageView past_yongyaoadd_iv;
    private RelativeLayout jibing_rl;
    private ImageView past_jibingadd_iv;
    /**
     * Read from the launching Intent's "user_name" extra. Every activity started from this screen
     * receives it under the key "name" instead, and each history query sends it as "username".
     */
    private String user_name;
    /**
     * Written in onResponse on OkHttp's worker thread and read inside the Runnable posted to the
     * UI thread. All six row handlers write the same field.
     */
    private String substring;
    private RelativeLayout shoushu_rl;
    private ImageView past_shoushuadd_iv;
    private RelativeLayout shuxue_rl;
    private ImageView past_shuxueadd_iv;
    private RelativeLayout yichuan_rl;
    private ImageView past_yichuanadd_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pst_history);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Both the status bar and the navigation bar get the tint colour set on the next lines.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        user_name = getIntent().getStringExtra("user_name");
        Log.i("habit", user_name);
        // initview must run before initlistener, because initlistener calls setOnClickListener on
        // the views initview finds and would hit null fields otherwise.
        initview();
        initlistener();
    }

    /**
     * Binds the back icon and, for each of the six sections, an add icon together with its
     * clickable row layout.
     */
    private void initview() {
        psthistoyy_back_iv = (ImageView) findViewById(R.id.psthistoyy_back_iv);

        past_guominadd_iv = (ImageView) findViewById(R.id.past_guominadd_iv);  //过敏新增
        guomin_rl = (RelativeLayout) findViewById(R.id.guomin_rl);

        past_yongyaoadd_iv = (ImageView) findViewById(R.id.past_yongyaoadd_iv); //用药新增
        yongyao_rl = (RelativeLayout) findViewById(R.id.yongyao_rl);

        past_jibingadd_iv = (ImageView) findViewById(R.id.past_jibingadd_iv);  //疾病新增
        jibing_rl = (RelativeLayout) findViewById(R.id.jibing_rl);

        past_shoushuadd_iv = (ImageView) findViewById(R.id.past_shoushuadd_iv);  //手术新增
        shoushu_rl = (RelativeLayout) findViewById(R.id.shoushu_rl);

        past_shuxueadd_iv = (ImageView) findViewById(R.id.past_shuxueadd_iv);     //输血新增
        shuxue_rl = (RelativeLayout) findViewById(R.id.shuxue_rl);

        past_yichuanadd_iv = (ImageView) findViewById(R.id.past_yichuanadd_iv);     //遗传新增
        yichuan_rl = (RelativeLayout) findViewById(R.id.yichuan_rl);

    }

    /**
     * The back icon and all twelve section views share this activity as their listener, so onClick
     * tells them apart only by view id.
     */
    private void initlistener() {
        psthistoyy_back_iv.setOnClickListener(this);

        past_guominadd_iv.setOnClickListener(this);
        guomin_rl.setOnClickListener(this);

        past_yongyaoadd_iv.setOnClickListener(this);
        yongyao_rl.setOnClickListener(this);

        past_jibingadd_iv.setOnClickListener(this);
        jibing_rl.setOnClickListener(this);

        past_shoushuadd_iv.setOnClickListener(this);
        shoushu_rl.setOnClickListener(this);

        past_shuxueadd_iv.setOnClickListener(this);
        shuxue_rl.setOnClickListener(this);

        past_yichuanadd_iv.setOnClickListener(this);
        yichuan_rl.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through and do nothing. A new section needs its own case in
        // this switch as well as a setOnClickListener call.
        switch (view.getId()) {
            case R.id.psthistoyy_back_iv:
                finish();
                break;
            // Add icons open their editor screen directly, with no network call first.
            case R.id.past_guominadd_iv:
                // 过敏新增
                Intent intent = new Intent(this, AddGuoMinActivity.class);
                intent.putExtra("name", user_name);
                startActivity(intent);
                break;
            case R.id.guomin_rl:
                // 过敏查看
                OkHttpClient okhttp1 = new OkHttpClient.Builder()
                        .build();
                // All six rows post to the same URL. Only hist_id ("1" here, "2" to "6" for the
                // other rows) and the bean class used to parse the reply differ between them.
                FormBody formbody1 = new FormBody.Builder()
                        .add("username", user_name)
                        .add("hist_id", "1")
                        .build();
                Request request1 = new Request.Builder()
                        .url(YifuliAppConfig.histreadString)
                        .post(formbody1)
                        .build();
                Call call1 = okhttp1.newCall(request1);
                // enqueue returns at once and runs the request in the background. Both callbacks
                // run off the main thread, so every UI step below goes through runOnUiThread.
                call1.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // The Toast is created on the main thread; creating it on the OkHttp
                        // worker thread would fail.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PstHistoryActivity.this,
                                        e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // body().string() reads the whole body in one go, and it can be read only
                        // once per response.
                        String string = response.body().string();
                        // A reply with no '{' cannot hold the JSON object. It is passed to
                        // onFailure so the user sees a toast with the HTTP code, and no parse is
                        // attempted.
                        if (!string.contains("{")) {
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // Drops any text before the first '{'. For example, for the reply
                        // xx{"data":null}, indexOf returns 2, so substring becomes {"data":null}.
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                GuoMinBean guoMinBean = gson.fromJson(substring, GuoMinBean.class);
                                // A missing or null "data" field leads to the popup. An empty JSON
                                // array still gives Gson a non-null empty list, which opens the
                                // list screen with no rows.
                                if (guoMinBean.getData() != null) {
                                    // RLGuominActivity runs the same hist_id "1" query itself, so
                                    // it receives only the user name and not this reply.
                                    Intent yiintent = new Intent(PstHistoryActivity.this, RLGuominActivity.class);
                                    yiintent.putExtra("name", user_name);
                                    startActivity(yiintent);
                                } else {
                                    showPopupWindow();
                                }

                            }
                        });
                    }
                });
                break;
            // Same direct launch as the guomin add icon, for AddYongyaoActivity.
            case R.id.past_yongyaoadd_iv:
                // 用药史新增
                Intent intent1 = new Intent(this, AddYongyaoActivity.class);
                intent1.putExtra("name", user_name);
                startActivity(intent1);
                break;
            // Same request and reply flow as the guomin row, with hist_id "2", YongyaoBean and
            // RLYongyaoActivity.
            case R.id.yongyao_rl:
                // 用药史查看
                OkHttpClient okhttp2 = new OkHttpClient.Builder()
                        .build();
                FormBody formbody2 = new FormBody.Builder()
                        .add("username", user_name)
                        .add("hist_id", "2")
                        .build();
                Request request2 = new Request.Builder()
                        .url(YifuliAppConfig.histreadString)
                        .post(formbody2)
                        .build();
                Call call2 = okhttp2.newCall(request2);
                call2.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PstHistoryActivity.this,
                                        e.toString(), Toast.LENGTH_SHORT).show();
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
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                YongyaoBean yongyaoBean = gson.fromJson(substring, YongyaoBean.class);
                                if (yongyaoBean.getData() != null) {
                                    Intent erintent = new Intent(PstHistoryActivity.this, RLYongyaoActivity.class);
                                    erintent.putExtra("name", user_name);
                                    startActivity(erintent);
                                } else {
                                    showPopupWindow();
                                }

                            }
                        });
                    }
                });
                break;
            // Same direct launch, for AddJibingActivity.
            case R.id.past_jibingadd_iv:
                // 疾病新增
                Intent intent2 = new Intent(this, AddJibingActivity.class);
                intent2.putExtra("name", user_name);
                startActivity(intent2);
                break;
            // Same flow as the guomin row, with hist_id "3", JibingBean and RLJibingActivity.
            case R.id.jibing_rl:
                // 过去疾病查看
                OkHttpClient okhttp31 = new OkHttpClient.Builder()
                        .build();
                FormBody formbody3 = new FormBody.Builder()
                        .add("username", user_name)
                        .add("hist_id", "3")
                        .build();
                Request request3 = new Request.Builder()
                        .url(YifuliAppConfig.histreadString)
                        .post(formbody3)
                        .build();
                Call call3 = okhttp31.newCall(request3);
                call3.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PstHistoryActivity.this,
                                        e.toString(), Toast.LENGTH_SHORT).show();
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
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                JibingBean jibingBean = gson.fromJson(substring, JibingBean.class);
                                if (jibingBean.getData() != null) {
                                    Intent sanintent = new Intent(PstHistoryActivity.this, RLJibingActivity.class);
                                    sanintent.putExtra("name", user_name);
                                    startActivity(sanintent);
                                } else {
                                    showPopupWindow();
                                }

                            }
                        });
                    }
                });
                break;
            // Same direct launch, for AddShoushuActivity.
            case R.id.past_shoushuadd_iv:
                // 手术史新增
                Intent intent3 = new Intent(this, AddShoushuActivity.class);
                intent3.putExtra("name", user_name);
                startActivity(intent3);
                break;
            // Same flow as the guomin row, with hist_id "4", ShoushuBean and RLShoushuActivity.
            case R.id.shoushu_rl:
                // 手术史查看
                OkHttpClient okhttp4 = new OkHttpClient.Builder()
                        .build();
                FormBody formbody4 = new FormBody.Builder()
                        .add("username", user_name)
                        .add("hist_id", "4")
                        .build();
                Request request4 = new Request.Builder()
                        .url(YifuliAppConfig.histreadString)
                        .post(formbody4)
                        .build();
                Call call4 = okhttp4.newCall(request4);
                call4.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PstHistoryActivity.this,
                                        e.toString(), Toast.LENGTH_SHORT).show();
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
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                ShoushuBean shoushuBean = gson.fromJson(substring, ShoushuBean.class);
                                if (shoushuBean.getData() != null) {
                                    Intent siintent = new Intent(PstHistoryActivity.this, RLShoushuActivity.class);
                                    siintent.putExtra("name", user_name);
                                    startActivity(siintent);
                                } else {
                                    showPopupWindow();
                                }

                            }
                        });
                    }
                });
                break;
            // Same direct launch, for AddShuxueActivity.
            case R.id.past_shuxueadd_iv:
                // 输血史新增
                Intent intent4 = new Intent(this, AddShuxueActivity.class);
                intent4.putExtra("name", user_name);
                startActivity(intent4);
                break;
            // Same flow as the guomin row, with hist_id "5", ShuxueBean and RLShuxueActivity.
            case R.id.shuxue_rl:
                // 输血史查看
                OkHttpClient okhttp5 = new OkHttpClient.Builder()
                        .build();
                FormBody formbody5 = new FormBody.Builder()
                        .add("username", user_name)
                        .add("hist_id", "5")
                        .build();
                Request request5 = new Request.Builder()
                        .url(YifuliAppConfig.histreadString)
                        .post(formbody5)
                        .build();
                Call call5 = okhttp5.newCall(request5);
                call5.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PstHistoryActivity.this,
                                        e.toString(), Toast.LENGTH_SHORT).show();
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
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                ShuxueBean shuxueBean = gson.fromJson(substring, ShuxueBean.class);
                                if (shuxueBean.getData() != null) {
                                    Intent wuintent = new Intent(PstHistoryActivity.this, RLShuxueActivity.class);
                                    wuintent.putExtra("name", user_name);
                                    startActivity(wuintent);
                                } else {
                                    showPopupWindow();
                                }

                            }
                        });
                    }
                });
                break;
            // Same direct launch, for AddYichuanActivity.
            case R.id.past_yichuanadd_iv:
                // 遗传史新增
                Intent intent5 = new Intent(this, AddYichuanActivity.class);
                intent5.putExtra("name", user_name);
                startActivity(intent5);
                break;
            // Same flow as the guomin row, with hist_id "6", YichuanBean and RLYichuanActivity.
            case R.id.yichuan_rl:
                // 遗传史查看
                OkHttpClient okhttp6 = new OkHttpClient.Builder()
                        .build();
                FormBody formbody6 = new FormBody.Builder()
                        .add("username", user_name)
                        .add("hist_id", "6")
                        .build();
                Request request6 = new Request.Builder()
                        .url(YifuliAppConfig.histreadString)
                        .post(formbody6)
                        .build();
                Call call6 = okhttp6.newCall(request6);
                call6.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PstHistoryActivity.this,
                                        e.toString(), Toast.LENGTH_SHORT).show();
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
                        substring = string.substring(string.indexOf("{"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                YichuanBean yichuanBean = gson.fromJson(substring, YichuanBean.class);
                                if (yichuanBean.getData() != null) {
                                    Intent liuintent = new Intent(PstHistoryActivity.this, RLYichuanActivity.class);
                                    liuintent.putExtra("name", user_name);
                                    startActivity(liuintent);
                                } else {
                                    showPopupWindow();
                                }

                            }
                        });
                    }
                });
                break;
        }
    }

    // 新增弹出框
    private void showPopupWindow() {
        // This is called from a Runnable posted after a network reply, which can arrive after the
        // user has left the screen. Showing a window for a finishing or destroyed activity would
        // throw, so the call returns here instead.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // 利用layoutInflater获得View
        final View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(this, R.layout.item_popup, null);

        TextView mTvgo = (TextView) popView.findViewById(R.id.tv_go);
        TextView mTv_yes = (TextView) popView.findViewById(R.id.tv_yes);

        mTvgo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvgo.getPaint().setAntiAlias(true);//抗锯齿
        // The popup is sized to the full display in pixels, so its background covers the whole
        // screen around the inflated content.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        final PopupWindow popWindow = new PopupWindow(popView, width, height);

        // 设置popWindow的背景
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));

        // 设置允许在外点击消失
        popWindow.setFocusable(true);
        // setFocusable and setOutsideTouchable together let a tap outside the content or a back
        // press close the popup.
        popWindow.setOutsideTouchable(true);

        // 弹框点击
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_yes:
                        popWindow.dismiss();
                        break;
                }
                popWindow.dismiss();
            }
        };
        mTvgo.setOnClickListener(listener);
        mTv_yes.setOnClickListener(listener);
        popWindow.update();
        // Centred on the screen with no offset, anchored to the content view found above.
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
