/*
 * Collects one blood-pressure reading and posts it as a form to YifuliAppConfig.healthString, with
 * re_id fixed at "1". The reading holds the measurement time, systolic and diastolic pressure,
 * heart rate and a note. The fragment has no save button of its own. It registers a receiver in
 * onCreateView and unregisters it in onDestroyView. Each com.dyh.studentIntentRefresh broadcast
 * received in between reads every field and sends them. The time field is filled only by a
 * year-to-minute picker. The reply is handled on the UI thread: its message is toasted, and the
 * host activity is finished on "success".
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
import okhttp3.Response;

/**
 * <p>血压的Fragment</p>
 * <p>username  re_id  measurement_time   systolic_pressure  diastolic_pressure  heart_rate  beizhu</p>
 */
public class BloodpressureFragment extends Fragment{

    private EditText time_et;
    private ImageView choose_iv;
    private EditText shousuo_et;
    private EditText shuzhang_et;
    private EditText xinlv_et;
    private EditText note_et;
    /**
     * A single receiver object per fragment, so the register and unregister calls always act on
     * the same instance.
     */
    private MyReceived myReceived = new MyReceived();
    private IntentFilter intentFilter = new IntentFilter();
    private String mtime;
    private String shousuo;
    private String shuzhang;
    private String xinlv;
    private String note;
    private String user_name;
    private String xueya_substring;
    private TimePickerView pvTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = View.inflate(getActivity(), R.layout.fragment_bloodpressure, null);
        time_et = (EditText) inflate.findViewById(R.id.bloodpressure_time_et);
        // TYPE_NULL keeps the soft keyboard from opening for this field, so the time is set
        // through the picker.
        time_et.setInputType(InputType.TYPE_NULL);
        choose_iv = (ImageView) inflate.findViewById(R.id.bloodpressure_choose_iv);
        shousuo_et = (EditText) inflate.findViewById(R.id.bloodpressure_shousuo_et);
        shuzhang_et = (EditText) inflate.findViewById(R.id.bloodpressure_shuzhang_et);
        xinlv_et = (EditText) inflate.findViewById(R.id.bloodpressure_xinlv_et);
        note_et = (EditText) inflate.findViewById(R.id.bloodpressure_note_et);

        intentFilter.addAction("com.dyh.studentIntentRefresh");
        // Paired with the unregister in onDestroyView. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay in these matching
        // lifecycle methods.
        getContext().registerReceiver(myReceived, intentFilter);

        // This screen reads the "user_name" extra, not the "name" extra used by the add screens,
        // so the host activity must be started with that key.
        user_name = getActivity().getIntent().getStringExtra("user_name");
        Log.i("xueya",user_name);

        initlistener();
        return inflate;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(myReceived);
    }

    private void initlistener() {

        choose_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPickerDialog();
            }
        });
    }

    private void showPickerDialog() {

        //时间选择器
        pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picker shows year to minute, because the sixth setType flag hides seconds,
                // and this pattern matches that. For example, 9:05 in the evening is written as
                // 21:05 after the date.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String format1 = format.format(date);
                time_et.setText(format1);
                mtime = time_et.getText().toString().trim();

            }
        }).setType(new boolean[]{true, true, true, true, true, false})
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
                .isDialog(false).build();
        // A new picker is built on each tap; the previous one in pvTime is simply replaced.
        pvTime.show();

    }

    private class MyReceived extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // A single broadcast with this action makes every fragment whose view has its receiver
            // registered send its own form.
            if("com.dyh.studentIntentRefresh".equals(intent.getAction())){

                // The fields are read fresh when the broadcast arrives, so the value sent is
                // whatever the time field shows, not a stale mtime.
                mtime = time_et.getText().toString().trim();
                shousuo = shousuo_et.getText().toString().trim();
                shuzhang = shuzhang_et.getText().toString().trim();
                xinlv = xinlv_et.getText().toString().trim();
                note = note_et.getText().toString().trim();

                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                FormBody formbody = new FormBody.Builder().add("username", user_name).add("re_id", "1").
                        add("measurement_time",mtime).add("systolic_pressure", shousuo).add("diastolic_pressure", shuzhang).add("heart_rate", xinlv).
                        add("beizhu", note).build();

                Request request = new Request.Builder().url(YifuliAppConfig.healthString).post(formbody).build();
                Call call = okhttp.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {

                        // Once the fragment is detached, getActivity returns null, so the toast is
                        // skipped instead of throwing.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the context passed to onReceive rather than getActivity, so
                                // the toast does not need the fragment to stay attached.
                                Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A body with no brace is turned into an IOException and routed to
                        // onFailure, so the user sees why nothing was saved.
                        String string = response.body().string();
                        if (!string.contains("{")) {
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // Drops anything before the first brace; for example,
                        // x{"status":"success"} becomes {"status":"success"}. The field is read by
                        // the runnable posted below.
                        xueya_substring = string.substring(string.indexOf("{"));
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Gson xueyagson = new Gson();
                                XueYaBean xueya = xueyagson.fromJson(xueya_substring,XueYaBean.class);
                                if(xueya != null){

                                    // The same text is parsed a second time; only the non-null
                                    // check on the first result decides whether the message is
                                    // shown.
                                    XueYaBean xueYaBean = xueyagson.fromJson(xueya_substring,XueYaBean.class);
                                    Toast toast = Toast.makeText(context,xueYaBean.getMessage(),Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    if(xueYaBean.getStatus() != null){

                                        // finish closes the whole host activity, not only this
                                        // fragment. The null check covers a detach between posting
                                        // and running.
                                        if(xueYaBean.getStatus().equals("success") && getActivity() != null){

                                            getActivity().finish();
                                        }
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
