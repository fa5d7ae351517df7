/*
 * Collects one blood-sugar reading and posts it as a form to YifuliAppConfig.healthString, with
 * re_id fixed at "2". The reading holds the measurement time, the measurement section, the sugar
 * value and a note. Sending has no button here. onCreateView registers a receiver for
 * com.dyh.studentIntentRefresh and onDestroyView unregisters it. Each such broadcast in between
 * reads every field and posts them. The time comes from a year-to-minute picker, and the section
 * can be picked from a three-item bottom dialog. The reply is parsed on the UI thread, its message
 * is toasted, and the host activity finishes on "success".
 */
package com.rennetec.yifuli.activity.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * <p>username  re_id  sugar_time   measurement_section  sugar_value  beizhu</p>
 */
public class BloodsugarFragment extends Fragment{

    private EditText sugar_et;
    private ImageView celiang_iv;
    private ImageView choose_iv;
    private EditText mtime_et;
    private EditText celiang_et;
    private EditText note_et;
    /**
     * A single receiver instance per fragment keeps the register and unregister calls acting on
     * the same object.
     */
    private MyReceived myReceived = new MyReceived();
    private IntentFilter intentFilter = new IntentFilter();
    private String mtime;
    private String celiang;
    private String sugar;
    private String note;
    private String user_name;
    private String xuetang_substring;
    private TimePickerView pvTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = View.inflate(getActivity(), R.layout.fragment_bloodsugar, null);
        mtime_et = (EditText) inflate.findViewById(R.id.bloodsugar_time_et);
        // TYPE_NULL stops the soft keyboard for the time field, so only the picker fills it.
        mtime_et.setInputType(InputType.TYPE_NULL);
        choose_iv = (ImageView) inflate.findViewById(R.id.bloodsugar_choose_iv);
        celiang_et = (EditText) inflate.findViewById(R.id.bloodsugar_celiang_et);
        // Tapping this icon opens the section dialog, which writes its choice into celiang_et.
        celiang_iv = (ImageView) inflate.findViewById(R.id.bloodsugar_celiang_iv);
        sugar_et = (EditText) inflate.findViewById(R.id.bloodsugar_sugar_et);
        note_et = (EditText) inflate.findViewById(R.id.bloodsugar_note_et);

        intentFilter.addAction("com.dyh.studentIntentRefresh");
        // Must stay paired with the unregister in onDestroyView. Unregistering a receiver that was
        // never registered throws IllegalArgumentException, and a missing unregister leaves this
        // receiver posting after the view is gone.
        getContext().registerReceiver(myReceived, intentFilter);

        // Reads the "user_name" extra, which every submit sends as username, so the host activity
        // must be started with that key.
        user_name = getActivity().getIntent().getStringExtra("user_name");
        Log.i("xuetang",user_name);

        initlistener();
        // Runs after the listeners are set; its body is empty, so no data is loaded up front.
        initdata();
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
        celiang_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMeasurePopup();
            }
        });

    }

    private void showMeasurePopup() {

        // MyDialog styles the list, and gravity is set between create and show so it opens at the
        // bottom.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.MyDialog);

        final String[] times = {"空腹","饭前","饭后"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the tapped row index, so it always falls within the three entries of
                // times.
                celiang_et.setText(times[which]);
                celiang = celiang_et.getText().toString().trim();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showPickerDialog() {

        //时间选择器
        pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picker hides seconds through the last setType flag, and this pattern drops
                // them too. For example, 7:30 in the morning becomes 07:30 after the date.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String format1 = format.format(date);
                mtime_et.setText(format1);
                mtime = mtime_et.getText().toString().trim();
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
        // A fresh picker is built on every tap and replaces the one held in pvTime.
        pvTime.show();

    }

    /**
     * Empty, so calling it from onCreateView has no effect.
     */
    private void initdata() {

    }

    private class MyReceived extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // Every fragment whose view has its receiver registered for this action sends its own
            // form on one broadcast.
            if("com.dyh.studentIntentRefresh".equals(intent.getAction())){

                // The fields are re-read here, so values typed by hand and values set by the
                // dialogs are sent alike, and the earlier picker and dialog assignments are
                // replaced.
                mtime = mtime_et.getText().toString().trim();
                celiang = celiang_et.getText().toString().trim();
                sugar = sugar_et.getText().toString().trim();
                note = note_et.getText().toString().trim();

                OkHttpClient okhttp = new OkHttpClient.Builder().build();
                FormBody formbody = new FormBody.Builder().add("username", user_name).add("re_id", "2").
                        add("sugar_time",mtime).add("measurement_section", celiang).add("sugar_value", sugar).
                        add("beizhu", note).build();

                Request request = new Request.Builder().url(YifuliAppConfig.healthString).post(formbody).build();
                Call call = okhttp.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {

                        // A detached fragment returns null from getActivity, so the error toast is
                        // skipped instead of throwing.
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

                        // A body with no brace is turned into an IOException and passed to
                        // onFailure, so the user still gets a toast.
                        String string = response.body().string();
                        if (!string.contains("{")) {
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // Keeps the text from the first brace on; a reply like abc{"message":"m"}
                        // becomes {"message":"m"}. The field is set before the runnable that reads
                        // it is posted.
                        xuetang_substring = string.substring(string.indexOf("{"));
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Gson xueyagson = new Gson();
                                XueYaBean xueya = xueyagson.fromJson(xuetang_substring,XueYaBean.class);
                                if(xueya != null){

                                    // The text is parsed again; only the non-null check on the
                                    // first parse gates the toast.
                                    XueYaBean xueYaBean = xueyagson.fromJson(xuetang_substring,XueYaBean.class);
                                    Toast toast = Toast.makeText(context,xueYaBean.getMessage(),Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    // A missing status, or one other than "success", leaves the
                                    // screen open after showing the message.
                                    if(xueYaBean.getStatus() != null){

                                        // finish ends the host activity, not just this fragment.
                                        // The check covers the fragment being detached before this
                                        // runnable runs.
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
