/*
 * Collects one exercise record (start time, duration, activity type and a note) through three
 * pickers and free-text fields, and submits it when a "com.dyh.studentIntentRefresh" broadcast
 * arrives. onCreateView binds the views, registers the receiver and reads the user name from the
 * host activity's intent, and onDestroyView unregisters the receiver, so a submission can only
 * start while this view exists. On that broadcast the receiver rereads every field from the views,
 * posts them as a form to YifuliAppConfig.healthString with OkHttp, parses the JSON part of the
 * reply with Gson on the UI thread, shows its message and finishes the host activity when the
 * status is "success".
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
import android.os.Handler;
import android.os.Looper;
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

public class MotionFragment extends Fragment{
    /**
     * Kept in a field so the very same instance that is registered in onCreateView can be passed
     * to unregisterReceiver in onDestroyView.
     */
    private MyReceived myReceived = new MyReceived();
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Shared by both picker methods; each click builds a fresh picker and replaces the previous
     * reference.
     */
    private TimePickerView pvTime;
    private ImageView choose_iv;
    private EditText mtime_et;

    private ImageView shichang_iv;
    private EditText shichang_et;

    private EditText motion_fangshi_et;
    private ImageView motion_fangshi_iv;

    private EditText motion_beizhu_et;

    /**
     * Values sent to the server; the dialog callbacks fill them, but onReceive overwrites them
     * from the views before the request is built.
     */
    private String fangshi;
    private String mshichang;
    private String mtime;
    private String beizhu;
    private String fangshiString;

    /**
     * Taken from the host activity's "user_name" extra and sent as the "username" form field.
     */
    private String user_name;
    private String motion_substring;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.fragment_motion,null);

        mtime_et = inflate.findViewById(R.id.motion_time_et);
        // With no input type the soft keyboard does not open, so the start time comes from the
        // date picker.
        mtime_et.setInputType(InputType.TYPE_NULL);
        choose_iv = inflate.findViewById(R.id.motion_choose_iv);

        shichang_et = inflate.findViewById(R.id.motion_shichang_et);
        shichang_iv = inflate.findViewById(R.id.motion_shichang_iv);
        motion_fangshi_et = inflate.findViewById(R.id.motion_fangshi_et);
        motion_fangshi_iv = inflate.findViewById(R.id.motion_fangshi_iv);

        motion_beizhu_et = inflate.findViewById(R.id.motion_beizhu_et);

        // The receiver is registered once per created view and must stay paired with the
        // unregister in onDestroyView.
        intentFilter.addAction("com.dyh.studentIntentRefresh");
        getContext().registerReceiver(myReceived,intentFilter);

        Intent intent = getActivity().getIntent();
        user_name = intent.getStringExtra("user_name");
        Log.i("yundong", user_name);

        initlistener();
        initdata();


        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onCreateView having registered it for this view.
        getContext().unregisterReceiver(myReceived);
    }

    private void initlistener() {
        choose_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog();
            }
        });

        shichang_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });

        motion_fangshi_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFangshiDialog();
            }
        });
    }

    private void showFangshiDialog() {
        // Uses the app's MyDialog style; the list items are the fixed activity names below, eleven
        // in all.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
        final String[] times ={"跑步","散步","骑行","游泳","瑜伽","健身","足球","篮球","羽毛球","乒乓球","舞蹈"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into times, so tapping the third row writes
                // times[2] into the field.
                motion_fangshi_et.setText(times[which]);
                fangshi = motion_fangshi_et.getText().toString().trim();
            }
        });
        AlertDialog dialog = builder.create();
        // The gravity is set on the dialog window before show, which places the list at the bottom
        // of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showTimeDialog() {
        // Duration picker: only the hour and minute wheels are shown, and the chosen Date is
        // formatted as "HH:mm", so picking 1 hour and 30 minutes writes "01:30".
        pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String time = simpleDateFormat.format(date);
                shichang_et.setText(time);
                mshichang = shichang_et.getText().toString().trim();
            }
        })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{false,false,false,true,true,false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setLabel("年","月","日","时","分","秒")//年月日时分秒的标签
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();
    }

    private void showPickerDialog() {
        // Start-time picker: date, hour and minute wheels are shown, and the result is formatted
        // as "yyyy-MM-dd HH:mm", so seconds are dropped.
        pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = simpleDateFormat.format(date);
                mtime_et.setText(time);
                mtime = mtime_et.getText().toString().trim();
            }
        })
                //显示年月日时分，不显示秒
                .setType(new boolean[]{true,true,true,true,true,false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setLabel("年","月","日","时","分","秒")//年月日时分秒的标签
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();
    }

    private void initdata() {
    }

    private class MyReceived extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The filter has only this action, but the check keeps any other intent delivered here
            // from triggering a submission.
            if ("com.dyh.studentIntentRefresh".equals(intent.getAction())){

                // Values are reread from the views at send time, so typed text is submitted too,
                // and any field left untouched goes out as an empty string.
                mtime = mtime_et.getText().toString().trim();
                fangshi = motion_fangshi_et.getText().toString().trim();
                mshichang = shichang_et.getText().toString().trim();
                beizhu = motion_beizhu_et.getText().toString().trim();

                // A new client is built for every submission.
                OkHttpClient okhttp = new OkHttpClient.Builder().build();

                // re_id is always sent as the constant "3"; ydsc carries the duration text from
                // the "HH:mm" picker.
                FormBody formbody = new FormBody.Builder()
                        .add("username",user_name)
                        .add("re_id","3")
                        .add("motion_time",mtime)
                        .add("movement_mode",fangshi)
                        .add("ydsc",mshichang)
                        .add("beizhu",beizhu)
                        .build();

                Request request = new Request.Builder()
                        .url(YifuliAppConfig.healthString)
                        .post(formbody)
                        .build();

                Call call = okhttp.newCall(request);
                // enqueue returns at once; both callbacks run on an OkHttp background thread, not
                // on the UI thread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Callback runs on a background thread; toasts must be shown on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the receiver's context parameter, which is declared final
                                // so this inner Runnable can capture it.
                                Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body once; a second read of the same response
                        // body is not possible.
                        String body = response.body().string();
                        // A reply without any "{" is routed through onFailure with the HTTP code,
                        // so the user still sees a toast.
                        if (!body.contains("{")) {
                            onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                            return;
                        }
                        // Drops any text before the first brace, so a reply of x{"status":...}
                        // becomes {"status":...}; it is stored in a field so the UI Runnable can
                        // read it.
                        motion_substring = body.substring(body.indexOf("{"));

                        // Once the fragment is detached getActivity() returns null, and the reply
                        // is then dropped without a message.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson motion_gson = new Gson();
                                XueYaBean xueYaBean = motion_gson.fromJson(motion_substring, XueYaBean.class);
                                if (xueYaBean!=null){
                                    xueYaBean = motion_gson.fromJson(motion_substring, XueYaBean.class);
                                    Toast toast = Toast.makeText(context, xueYaBean.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    // Only a status exactly equal to "success" closes the host
                                    // activity; any other status just shows the message and leaves
                                    // the form open.
                                    if (xueYaBean.getStatus()!=null&&xueYaBean.getStatus().equals("success")&&getActivity()!=null){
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
