/*
 * A form for entering one sleep record: time, hours slept, wake count, dream count and a note. The
 * time field takes no keyboard input and is filled only by the picker opened from the choose icon.
 * Nothing is sent as the fields change. Instead, a broadcast with the matching action makes the
 * receiver read every field and post them with the user name to the save endpoint. On a JSON reply
 * it shows the server's message centered, and it closes the host activity when the status is
 * "success". The receiver is registered only while the fragment's view exists.
 */
package com.rennetec.yifuli.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.rennetec.yifuli.R;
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
import okhttp3.RequestBody;
import okhttp3.Response;

public class SleepFragment extends Fragment {
    private TimePickerView pvTime;
    private ImageView choose_iv;
    private EditText mtime_et,sleep_sleephour_et,sleep_xlcs_et,sleep_zmcs_et,sleep_beizhu_et;
    /**
     * A single receiver instance is kept so that the object passed to registerReceiver is the same
     * one later unregistered.
     */
    private MyReceived myReceived = new MyReceived();
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Plain strings filled from the fields when a broadcast arrives. sleep_substring carries the
     * reply's JSON text from the network thread to the UI runnable.
     */
    private String user_name,mtime,xlcs,zmcs,beizhu,sleep,sleep_substring;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.fragment_sleep, null);
        mtime_et = inflate.findViewById(R.id.sleep_time_et);
        // TYPE_NULL keeps the soft keyboard from opening, so the time text comes only from the
        // picker.
        mtime_et.setInputType(InputType.TYPE_NULL);
        choose_iv = inflate.findViewById(R.id.sleep_choose_iv);
        sleep_sleephour_et = inflate.findViewById(R.id.sleep_sleephour_et);
        sleep_xlcs_et = inflate.findViewById(R.id.sleep_xlcs_et);
        sleep_zmcs_et = inflate.findViewById(R.id.sleep_zmcs_et);
        sleep_beizhu_et = inflate.findViewById(R.id.sleep_beizhu_et);
        intentFilter.addAction("com.dyh.studentIntentRefresh");
        // The receiver is registered with the context every time the view is created, and
        // unregistered when the view is destroyed. The action string must match the one the sender
        // broadcasts.
        getContext().registerReceiver(myReceived,intentFilter);
        // Reads the "user_name" extra from the host activity's intent; it is sent as the username
        // field with each save.
        user_name = getActivity().getIntent().getStringExtra("user_name");
        Log.i("xuetang",user_name);
        initlistener();
        initdata();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call must stay paired with the registration in onCreateView.
        getContext().unregisterReceiver(myReceived);
    }

    private void initlistener() {
        choose_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerDialog();
            }
        });
    }

    /**
     * Builds a new picker on every tap. The type array shows year, month, day, hour and minute and
     * hides seconds, which matches the minute-level pattern used to format the chosen date.
     */
    private void showPickerDialog() {
        pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String format = simpleDateFormat.format(date);
                mtime_et.setText(format);
                // mtime is set here, but the receiver reads the text field again before sending,
                // so the field's content is what gets saved.
                mtime = mtime_et.getText().toString().trim();
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setLabel("年","月","日","时","分","秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();
    }

    private void initdata() {

    }

    private class MyReceived extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The action is checked again even though the filter lists only this one, so any other
            // action added to the filter later would not trigger a save.
            if ("com.dyh.studentIntentRefresh".equals(intent.getAction())){
                // Values are read when the broadcast arrives, so whatever the fields hold then is
                // sent, and an empty field is sent as an empty string.
                mtime = mtime_et.getText().toString().trim();
                sleep = sleep_sleephour_et.getText().toString().trim();
                xlcs = sleep_xlcs_et.getText().toString().trim();
                zmcs = sleep_zmcs_et.getText().toString().trim();
                beizhu = sleep_beizhu_et.getText().toString().trim();
                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                // The re_id value is the same one ShuiFragment sends when it reads the sleep list.
                RequestBody formbody = new FormBody.Builder().add("username",user_name)
                        .add("re_id","4")
                        .add("celiang_time",mtime)
                        .add("sleep_time",sleep)
                        .add("wake_frequency",xlcs)
                        .add("dream_frequency",zmcs)
                        .add("beizhu",beizhu)
                        .build();
                Request request = new Request.Builder().url(YifuliAppConfig.healthString).post(formbody).build();
                Call call = okhttp.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        // A reply without "{" is passed to onFailure, so it is reported as a toast
                        // carrying the HTTP code.
                        if (!string.contains("{")) {
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        sleep_substring = string.substring(string.indexOf("{"));
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson sleepgson = new Gson();
                                // The reply is parsed into XueYaBean for its message and status
                                // fields, and only a non-null parse result is used.
                                if (sleepgson.fromJson(sleep_substring, XueYaBean.class)!=null) {
                                    XueYaBean xueYaBean = sleepgson.fromJson(sleep_substring, XueYaBean.class);
                                    Toast toast = Toast.makeText(context, xueYaBean.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    // The form closes only when the server reports "success". The
                                    // null checks cover a missing status and a fragment detached
                                    // before the reply arrived.
                                    if (xueYaBean.getStatus()!=null && xueYaBean.getStatus().equals("success") && getActivity()!=null){
                                        getActivity().finish();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

}
