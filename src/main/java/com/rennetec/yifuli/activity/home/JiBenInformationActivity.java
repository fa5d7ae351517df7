/*
 * Shows and edits a user's basic personal record: sex, birth date, ID card, nation, phone,
 * education, work unit, job, marital status, blood type, RH answer and insurance type. On start it
 * POSTs the username passed in the launching intent and fills the form from the JSON reply. The
 * save button re-reads every field and POSTs all of them back, closing the screen when the reply's
 * status is "success". Picker dialogs write their choice into the matching EditText and field.
 * Network callbacks run off the UI thread and hand every view update and toast back through
 * runOnUiThread.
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

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.JiBenBeam;
import com.rennetec.yifuli.bean.JiBenReadBeam;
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
 * The screen is its own click listener only for the back arrow; every other icon gets an anonymous
 * listener in initlistener.
 */
public class JiBenInformationActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView jiben_back_iv;
    /**
     * Rebuilt on every birth-icon click, so it only ever holds the most recent date picker.
     */
    private TimePickerView pvTime;
    private EditText jiben_sex_et;
    private ImageView jiben_sexchoose_iv;
    private EditText jiben_birth_et;
    private ImageView jiben_birth_iv;
    private EditText jiben_wenhua_et;
    private ImageView jiben_wenhua_iv;
    private EditText jiben_marry_et;
    private ImageView jiben_marry_iv;
    private EditText jiben_bloodtype_et;
    private ImageView jiben_bloodtype_iv;
    private EditText jiben_rh_et;
    private ImageView jiben_rh_iv;
    private EditText jiben_yibao_et;
    private ImageView jiben_yibao_iv;
    /**
     * These strings hold the most recently read or picked value of each field; the save handler
     * overwrites all of them from the EditTexts right before sending.
     */
    private String name;
    private String sex;
    private String birth;
    private String iDcard;
    private String nation;
    private String tel;
    private String wenhua;
    private String work;
    private String job;
    private String marray;
    private String bloodtype;
    private String rh;
    private String yibao;
    private EditText jiben_name_et;
    private EditText jiben_nation_et;
    private EditText jiben_tel_et;
    private EditText jiben_work_et;
    private EditText jiben_job_et;
    private ImageView jiben_save_iv;
    private EditText jiben_IDnumber_et;
    /**
     * Username from the launching intent; it is the only key sent with the read request and is
     * sent again on save.
     */
    private String user_name;
    /**
     * Shared by the read and save callbacks: the network thread stores the reply trimmed to its
     * JSON, and the posted UI runnable reads it back later rather than capturing its own copy.
     */
    private String jiben_substring;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_ben_information);
        // Translucent status bars exist only from KitKat on, so older devices keep an opaque bar
        // and just get the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        // The extra is logged right away, so the key "user_name" must match what the launching
        // screen puts in the intent.
        user_name = getIntent().getStringExtra("user_name");
        Log.i("jiben",user_name);
        // Order matters: views must be bound before listeners are attached and before the read
        // reply's runnable writes into them.
        initview();
        initlistener();
        initdata();
    }

    /**
     * Copies six EditTexts into fields before any reply arrives, then fires the asynchronous read;
     * the form is filled only when the response comes back.
     */
    private void initdata() {
        name = jiben_name_et.getText().toString().trim();
        iDcard = jiben_IDnumber_et.getText().toString().trim();
        nation = jiben_nation_et.getText().toString().trim();
        tel = jiben_tel_et.getText().toString().trim();
        work = jiben_work_et.getText().toString().trim();
        job = jiben_job_et.getText().toString().trim();
        // A new client per request, with default settings and no shared connection pool across the
        // screen's calls.
        OkHttpClient okhttp = new OkHttpClient.Builder().build();
        FormBody formbody = new FormBody.Builder()
                .add("username", user_name)
                .build();
        okhttp3.Request request = new Request.Builder()
                .url(YifuliAppConfig.jibenreadString)
                .post(formbody)
                .build();
        Call call = okhttp.newCall(request);
        // enqueue returns immediately; both callbacks run on an OkHttp worker thread, not on the
        // UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(JiBenInformationActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so it can be read only
                // once here.
                String string1 = response.body().string();
                // A reply with no '{' cannot hold a JSON object, so it is routed to onFailure with
                // a made-up IOException. For a 500 reply this toasts "java.io.IOException: HTTP
                // 500: no JSON in reply".
                if (!string1.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Anything before the first brace is dropped; a body of abc{"data":{...}} gives
                // index 3 and keeps {"data":{...}}.
                int indexOfJson = string1.indexOf("{");
                jiben_substring = string1.substring(indexOfJson);
                Log.i("Sub", jiben_substring);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        // Parsing happens on the UI thread, just before the values are written
                        // into the views.
                        JiBenReadBeam jiBenReadBeam = gson.fromJson(jiben_substring, JiBenReadBeam.class);
                        String name = jiBenReadBeam.getData().getName();
                        jiben_name_et.setText(name);
                        String sex = jiBenReadBeam.getData().getSex();
                        jiben_sex_et.setText(sex);
                        String birthday = jiBenReadBeam.getData().getBirthday();
                        jiben_birth_et.setText(birthday);
                        String card = jiBenReadBeam.getData().getCard();
                        jiben_IDnumber_et.setText(card);
                        String nation = jiBenReadBeam.getData().getNation();
                        jiben_nation_et.setText(nation);
                        String tel = jiBenReadBeam.getData().getTel();
                        jiben_tel_et.setText(tel);
                        String degree = jiBenReadBeam.getData().getDegree();
                        // The server's degree field feeds the education box.
                        jiben_wenhua_et.setText(degree);
                        String work_unit = jiBenReadBeam.getData().getWork_unit();
                        // Field names cross here: work_unit goes into jiben_work_et, while the
                        // server's work field goes into jiben_job_et; the save request maps them
                        // back the same way.
                        jiben_work_et.setText(work_unit);
                        String work = jiBenReadBeam.getData().getWork();
                        jiben_job_et.setText(work);
                        String marital_status = jiBenReadBeam.getData().getMarital_status();
                        jiben_marry_et.setText(marital_status);
                        String blood_type = jiBenReadBeam.getData().getBlood_type();
                        jiben_bloodtype_et.setText(blood_type);
                        String rh = jiBenReadBeam.getData().getRH();
                        jiben_rh_et.setText(rh);
                        String medicine_type = jiBenReadBeam.getData().getMedicine_type();
                        jiben_yibao_et.setText(medicine_type);
                    }
                });
            }
        });

    }

    /**
     * Casts rely on the layout giving each id the matching widget type; a mismatch throws
     * ClassCastException at start.
     */
    private void initview() {
        jiben_back_iv = (ImageView) findViewById(R.id.jiben_back_iv);
        jiben_sex_et = (EditText) findViewById(R.id.jiben_sex_et);
        jiben_sexchoose_iv = (ImageView) findViewById(R.id.jiben_sexchoose_iv);
        jiben_birth_et = (EditText) findViewById(R.id.jiben_birth_et);
        jiben_birth_iv = (ImageView) findViewById(R.id.jiben_birth_iv);
        jiben_wenhua_et = (EditText) findViewById(R.id.jiben_wenhua_et);
        jiben_wenhua_iv = (ImageView) findViewById(R.id.jiben_wenhua_iv);
        jiben_marry_et = (EditText) findViewById(R.id.jiben_marry_et);
        jiben_marry_iv = (ImageView) findViewById(R.id.jiben_marry_iv);
        jiben_bloodtype_et = (EditText) findViewById(R.id.jiben_bloodtype_et);
        jiben_bloodtype_iv = (ImageView) findViewById(R.id.jiben_bloodtype_iv);
        jiben_rh_et = (EditText) findViewById(R.id.jiben_rh_et);
        jiben_rh_iv = (ImageView) findViewById(R.id.jiben_rh_iv);
        jiben_yibao_et = (EditText) findViewById(R.id.jiben_yibao_et);
        jiben_yibao_iv = (ImageView) findViewById(R.id.jiben_yibao_iv);
        jiben_name_et = (EditText) findViewById(R.id.jiben_name_et);
        jiben_IDnumber_et = (EditText) findViewById(R.id.jiben_IDnumber_et);
        jiben_nation_et = (EditText) findViewById(R.id.jiben_nation_et);
        jiben_tel_et = (EditText) findViewById(R.id.jiben_tel_et);
        jiben_work_et = (EditText) findViewById(R.id.jiben_work_et);
        jiben_job_et = (EditText) findViewById(R.id.jiben_job_et);
        jiben_save_iv = (ImageView) findViewById(R.id.jiben_save_iv);
    }

    private void initlistener() {
        // Saving ignores the values set by the pickers and reads every EditText again, so text
        // typed straight into a box is sent as well.
        jiben_save_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = jiben_name_et.getText().toString().trim();
                sex = jiben_sex_et.getText().toString().trim();
                birth = jiben_birth_et.getText().toString().trim();
                iDcard = jiben_IDnumber_et.getText().toString().trim();
                nation = jiben_nation_et.getText().toString().trim();
                tel = jiben_tel_et.getText().toString().trim();
                wenhua = jiben_wenhua_et.getText().toString().trim();
                work = jiben_work_et.getText().toString().trim();
                job = jiben_job_et.getText().toString().trim();
                marray = jiben_marry_et.getText().toString().trim();
                bloodtype = jiben_bloodtype_et.getText().toString().trim();
                rh = jiben_rh_et.getText().toString().trim();
                yibao = jiben_yibao_et.getText().toString().trim();
                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                // Sends 14 form fields: the username plus the 13 values shown on screen, under the
                // same keys the read reply uses.
                FormBody formbody = new FormBody.Builder()
                        .add("username", user_name)
                        .add("name", name)
                        .add("sex", sex)
                        .add("birthday", birth)
                        .add("card", iDcard)
                        .add("nation", nation)
                        .add("tel", tel)
                        .add("degree", wenhua)
                        .add("work_unit", work)
                        .add("work", job)
                        .add("marital_status", marray)
                        .add("blood_type", bloodtype)
                        .add("RH", rh)
                        .add("medicine_type", yibao)
                        .build();
                okhttp3.Request request = new Request.Builder()
                        .url(YifuliAppConfig.jibenString)
                        .post(formbody)
                        .build();
                Call call = okhttp.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Toasts must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(JiBenInformationActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        // Same no-JSON guard as the read request: the made-up IOException goes
                        // through onFailure and is shown as a toast.
                        if (!string.contains("{")) {
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        int indexOfjson = string.indexOf("{");
                        jiben_substring = string.substring(indexOfjson);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson jibengson = new Gson();
                                JiBenBeam jiBenBeam;
                                // The toast and the status check happen only when Gson returns a
                                // non-null object for the trimmed reply.
                                if (jibengson.fromJson(jiben_substring, JiBenBeam.class) != null) {
                                    jiBenBeam = jibengson.fromJson(jiben_substring, JiBenBeam.class);
                                    // The server's message is shown centred whatever the status,
                                    // so failures reach the user too.
                                    Toast toast = Toast.makeText(getApplicationContext(), jiBenBeam.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // Only an exact, case-sensitive "success" status closes the
                                    // screen; any other status or a missing one keeps the form
                                    // open for another try.
                                    if (jiBenBeam.getStatus() != null && jiBenBeam.getStatus().equals("success")) {
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
        // Routes the back arrow to onClick at the bottom of the class.
        jiben_back_iv.setOnClickListener(this);
        //给性别 性别选择控件添加监听器
        jiben_sexchoose_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });
        //给生日选择控件添加监听器
        jiben_birth_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthDialog();
            }
        });
        //给文化程度选择控件添加监听器
        jiben_wenhua_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWenHuaDialog();
            }
        });
        //给婚姻状况选择控件添加监听器
        jiben_marry_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMarrayDialog();
            }
        });
        //给血型选择控件添加监听器
        jiben_bloodtype_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBloodTypeDialog();
            }
        });
        //给Rh阴性选择控件添加监听器
        jiben_rh_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRHChoose();
            }
        });
        //给医保类型选择控件添加监听器
        jiben_yibao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYibaoDialog();
            }
        });
    }

    /**
     * All choice dialogs follow one pattern: the MyDialog style, a plain item list, the window
     * pinned to the bottom of the screen and the picked label copied into the EditText and its
     * field.
     */
    private void showYibaoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialog);
        final String[] times = {"城镇职工医保","城镇居民医保","新农合医保","商业医疗医保","自费"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into the array, from 0 to length minus 1;
                // picking the third row stores its label at index 2.
                jiben_yibao_et.setText(times[which]);
                yibao = jiben_yibao_et.getText().toString().trim();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Only two labels, so which is 0 or 1.
     */
    private void showRHChoose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialog);
        final String[] times = {"是","否"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jiben_rh_et.setText(times[which]);
                rh = jiben_rh_et.getText().toString().trim();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showBloodTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialog);
        // Four labels, so which runs from 0 to 3.
        final String[] times = {"O型","A型","B型","AB型"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jiben_bloodtype_et.setText(times[which]);
                bloodtype = jiben_bloodtype_et.getText().toString().trim();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showMarrayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialog);
        final String[] times = {"已婚","未婚","离异","丧偶","其他"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jiben_marry_et.setText(times[which]);
                marray = jiben_marry_et.getText().toString().trim();
                // Logs the picked marital status under the tag zz.
                Log.i("zz", marray);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showWenHuaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialog);
        // Six labels, indexes 0 to 5, each stored as its full text.
        final String[] times = {"小学","中学","高中/专科","专科","本科","研究生/博士/硕士"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jiben_wenhua_et.setText(times[which]);
                wenhua = jiben_wenhua_et.getText().toString().trim();
                Log.i("zz", wenhua);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }




    /**
     * Builds a fresh year-month-day wheel picker on each call; the date reaches the form only when
     * the confirm button fires onTimeSelect.
     */
    private void showBirthDialog() {
       //年月日选择器   监听确定按钮
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A date of 5 March 1990 is formatted as 1990-03-05, with months and days padded
                // to two digits.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                final String dateToString = format.format(date);//将时间格式化成年月日
                jiben_birth_et.setText(dateToString);
                // Reading back from the EditText keeps birth equal to the text the save handler
                // will send.
                birth = jiben_birth_et.getText().toString().trim();

            }
        })
                .setType(new boolean[] {true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("选择时间")
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        pvTime.show();
    }

    /**
     * The only choice dialog that builds its array with an explicit new String[]; it still has two
     * labels, indexes 0 and 1.
     */
    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        final String[] times = new String[]{"男", "女"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jiben_sex_et.setText(times[which]);
                sex = jiben_sex_et.getText().toString().trim();
                // Logs the chosen sex under the same zz tag as the other pickers.
                Log.i("zz", sex);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }


    /**
     * Only the back arrow is registered with this listener; it finishes the screen without saving,
     * and any other id falls through to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jiben_back_iv:
                finish();
                break;
            default:
                break;
        }

    }
}
