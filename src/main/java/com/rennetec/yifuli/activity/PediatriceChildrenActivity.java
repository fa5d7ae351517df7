/*
 * Loads a list of doctors and a strip of department tags from one configured URL, and lets the
 * user book a doctor through a popup form. onCreate shows a progress dialog and calls initdata
 * from a background thread and again directly. Each call enqueues two OkHttp GETs whose
 * Gson-parsed replies are applied on the UI thread: one refills the shared doctor list and its row
 * click handler, the other builds tags that open ChildrenListActivity. The user name arrives
 * through an EventBus MessageEvent. The adapter's booking popup collects a date and half-day
 * through pickers and posts them with the validated name, ID and phone.
 */
package com.rennetec.yifuli.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.AddBean;
import com.rennetec.yifuli.bean.ChildrenBean;
import com.rennetec.yifuli.event.MessageEvent;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;
import com.rennetec.yifuli.utils.IDCardUtils;
import com.rennetec.yifuli.utils.PhoneUtils;
import com.rennetec.yifuli.view.AutoHeightListView;
import com.rennetec.yifuli.view.GlideCircleTransform;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own click listener but handles only the back arrow; every other click goes
 * through an anonymous listener.
 */
public class PediatriceChildrenActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView children_back_iv;
    private ImageView children_image;
    private TagFlowLayout children_tfLayout;
    private AutoHeightListView children_listview;
    /**
     * Department names rebuilt from each tag reply, in the same order as the reply's depart data,
     * so a tag position indexes both lists. Tag click listeners read this field when clicked.
     */
    private ArrayList<String> list;
    /**
     * username is set only by receiveMessage. The other three hold the values read from the
     * booking form at the last submit.
     */
    private String username, ch_name, ch_number, ch_phone;
    private MychildrenListAdapter mychildrenListAdapter;
    private List<ChildrenBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * The booking popup opened last and its success confirmation popup. Dismiss buttons act on
     * whatever these fields hold at click time.
     */
    private PopupWindow ch_popup;
    private PopupWindow ch_sure_popup;
    private View popView;
    private EditText ch_popup_phone;
    /**
     * The only message code the handler reacts to.
     */
    private final static int MESSAGETYPE_01 = 1;
    private ProgressDialog progressDialog = null;
    /**
     * Written by the date and half-day pickers, reset to null each time a booking popup opens, and
     * read by submit. Null means not picked yet.
     */
    private String daydate,daytime;
    /**
     * Intermediate copies of the picker text before it is stored in daytime and daydate.
     */
    private String time;
    private String date;
    /**
     * Built during construction on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs where the dialog may be dismissed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGETYPE_01:
                    // initdata only enqueues its requests and returns, so this message arrives
                    // once the calls are queued, not when their replies come.
                    progressDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Department name of the tag clicked last.
     */
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pediatrice_children);
        // Makes the status bar translucent on KitKat and later so the tint manager can paint the
        // app colour behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#00ACC2"));
        // Created before the thread starts, so progressDialog is set when the handler's dismiss
        // message is handled.
        progressDialog = ProgressDialog.show(PediatriceChildrenActivity.this, "请稍等...", "正在加载数据...", true);
        new Thread() {
            public void run() {
                try {
                    // Any exception is ignored so the message below is still sent and the dialog
                    // closed.
                    initdata();
                } catch (Exception e) {
                }
                Message message = new Message();
                message.what = MESSAGETYPE_01;
                handler.sendMessage(message);
            }
        }.start();
        // Registered before the views are set up so receiveMessage can store the user name. The
        // registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        // The replies are posted to the UI thread and run only after onCreate returns, so these
        // views and the adapter exist by then.
        initview();
        initlistener();
        initdata();
    }

    @Subscribe
    public void receiveMessage(MessageEvent event) {
        // Runs on the posting thread (default Subscribe mode) and overwrites any earlier name. The
        // booking submit reads it at click time.
        username = event.getMsg();
        Log.i("TAG---children", username);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initview() {
        children_back_iv = findViewById(R.id.children_back_iv);
        children_image = findViewById(R.id.children_image);
        children_tfLayout = findViewById(R.id.children_tfLayout);
        children_listview = findViewById(R.id.children_listview);
        children_listview.setFocusable(false);
        // The adapter is given dataBeanList itself, so refilling that list is what changes the
        // rows.
        mychildrenListAdapter = new MychildrenListAdapter(PediatriceChildrenActivity.this, dataBeanList);
        children_listview.setAdapter(mychildrenListAdapter);
    }

    private void initlistener() {
        children_back_iv.setOnClickListener(this);
    }

    //去重
    public static List<String> removeDuplicate(List<String> list) {
        // The LinkedHashSet keeps the first copy of each entry in its original order, so [A, B, A]
        // becomes [A, B]. The passed list is emptied, refilled and returned, so the caller's list
        // is changed in place.
        Set set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Sends two separate GETs to the same URL. The first reads the doctor data and the second the
     * department data. Both callbacks run on OkHttp threads and switch to the UI thread before
     * touching views or the shared lists.
     */
    private void initdata() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(YifuliAppConfig.childrenString).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for the checks and
                // parsing below.
                String string = response.body().string();
                // A body with no "{" (an error page) is handled as a failure.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                //获取json字符串
                String substring = string.substring(string.indexOf("{"));
                Log.e("TAG", substring);
                Gson gson = new Gson();
                // Parsing happens on the network thread. Only the finished bean is handed to the
                // UI thread.
                final ChildrenBean childrenBean = gson.fromJson(substring, ChildrenBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Missing or empty data leaves the earlier rows and click listener as they
                        // were.
                        if (null != childrenBean.getData() && childrenBean.getData().size() > 0) {
                            List<ChildrenBean.DataBean> childrenBeanData = childrenBean.getData();
                            // dataBeanList is the same instance the adapter holds, so refilling it
                            // here and calling notifyDataSetChanged is enough to refresh the rows.
                            // The experts are loaded twice (from the loading thread and from
                            // onCreate); clearing keeps each doctor listed once.
                            dataBeanList.clear();
                            dataBeanList.addAll(childrenBeanData);
                            // The listener reads dataBeanList when clicked, so position i maps to
                            // the row currently shown at that index.
                            children_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(PediatriceChildrenActivity.this, ChildrenDetailsActivity.class);
                                    intent.putExtra("name", dataBeanList.get(i).getName());
                                    // The head image field is a relative path joined to the same
                                    // fixed host prefix that the adapter uses for the avatar.
                                    intent.putExtra("header", "http://clinic.example/" + dataBeanList.get(i).getHead_img());
                                    intent.putExtra("keshi", dataBeanList.get(i).getDepart_name());
                                    intent.putExtra("zhiwei", dataBeanList.get(i).getJob());
                                    intent.putExtra("yiyuan", dataBeanList.get(i).getUnit_name());
                                    intent.putExtra("begood", dataBeanList.get(i).getExpert_brief());
                                    intent.putExtra("fee",dataBeanList.get(i).getFee());
                                    intent.putExtra("jieshao", dataBeanList.get(i).getIntro());
                                    // putStringArrayListExtra takes an ArrayList, so the expert
                                    // and work-time lists are cast to that type.
                                    ArrayList<String> expert = (ArrayList<String>) dataBeanList.get(i).getExpert();
                                    intent.putStringArrayListExtra("shanchang", expert);
                                    ArrayList<String> work_time = (ArrayList<String>) dataBeanList.get(i).getWork_time();
                                    intent.putStringArrayListExtra("chuzhen", work_time);
                                    startActivity(intent);
                                }
                            });
                            // Called after the listener is set, so the refreshed rows are
                            // clickable at once.
                            mychildrenListAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
        //TagFlowLayout,标签简介信息
        OkHttpClient okHttpClient_bq = new OkHttpClient();
        Request request_bq = new Request.Builder().url(YifuliAppConfig.childrenString).build();
        Call call_bq = okHttpClient_bq.newCall(request_bq);
        call_bq.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // A body with no "{" (an error page) is handled as a failure.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                //获取json字符串
                String substring = string.substring(string.indexOf("{"));
                Gson gson = new Gson();
                final ChildrenBean childrenBean = gson.fromJson(substring, ChildrenBean.class);
                final List<ChildrenBean.DepartDataBean> ch_depart_data = childrenBean.getDepart_data();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each reply gets a new list object rather than clearing the old one, and
                        // the new list goes into a new TagAdapter.
                        list = new ArrayList<>();
                        for (int i = 0; i < ch_depart_data.size(); i++) {
                            list.add(ch_depart_data.get(i).getName());
                        }
                        // An empty department list sets no adapter, so the earlier tags stay.
                        if (list != null && list.size() > 0) {
                            children_tfLayout.setAdapter(new TagAdapter(list) {
                                @Override
                                public View getView(FlowLayout parent, int position, Object o) {
                                    View view = LayoutInflater.from(PediatriceChildrenActivity.this).inflate(R.layout.item_jx_tag, null);
                                    TextView mTagView = view.findViewById(R.id.item_tag);
                                    // Only departments whose status is "2" get text, styling and a
                                    // click handler. Any other status returns the inflated tag
                                    // view blank.
                                    if (ch_depart_data.get(position).getStatus().equals("2")) {
                                        // Only a copy is de-duplicated: list is what the layout
                                        // walks, so it keeps its size and its indexes match
                                        // ch_depart_data.
                                        removeDuplicate(new ArrayList<>(list));
                                        mTagView.setText(list.get(position));
                                        mTagView.setBackgroundResource(R.drawable.tag_black_sk);
                                        mTagView.setTextColor(getResources().getColor(R.color.app_color));
                                        mTagView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The title and name extras both carry the
                                                // department name. The user name from the event bus
                                                // is passed along and may be null.
                                                mTitle = list.get(position);
                                                Intent mIntent = new Intent(PediatriceChildrenActivity.this, ChildrenListActivity.class);
                                                mIntent.putExtra("title", mTitle);
                                                mIntent.putExtra("name", list.get(position));
                                                mIntent.putExtra("username", username);
                                                startActivity(mIntent);
                                            }
                                        });
                                    }
                                    return view;
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and MainActivity is then started on top.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow opens MainActivity and then finishes this activity, the same end
            // state as the system back button.
            case R.id.children_back_iv:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
        }

    }

    /**
     * Binds each doctor to a row and opens the booking popup from the row's button. The popup
     * views and picker helpers live here and write into the activity's daydate, daytime and popup
     * fields.
     */
    class MychildrenListAdapter extends BaseAdapter {

        /**
         * The same list object as the activity's dataBeanList, which it shadows, so changes made
         * there show here after notifyDataSetChanged.
         */
        private List<ChildrenBean.DataBean> dataBeanList;
        private Context context;

        public MychildrenListAdapter(Context context, List<ChildrenBean.DataBean> dataBeanList) {
            this.context = context;
            this.dataBeanList = dataBeanList;
        }

        @Override
        public int getCount() {
            return dataBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id; rows have no stable id of their own.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ChildrenViewHolder childrenViewHolder;
            // New rows are inflated and their child lookups cached in a holder on the view's tag.
            // Recycled rows reuse the holder.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.children_item, viewGroup, false);
                childrenViewHolder = new ChildrenViewHolder();
                childrenViewHolder.children_header = view.findViewById(R.id.children_header);
                childrenViewHolder.children_name = view.findViewById(R.id.children_name);
                childrenViewHolder.children_keshi = view.findViewById(R.id.children_keshi);
                childrenViewHolder.children_position = view.findViewById(R.id.children_position);
                childrenViewHolder.children_yuyue_bt = view.findViewById(R.id.children_yuyue_bt);
                childrenViewHolder.children_address = view.findViewById(R.id.children_address);
                childrenViewHolder.children_begood = view.findViewById(R.id.children_begood);
                view.setTag(childrenViewHolder);
            } else {
                childrenViewHolder = (ChildrenViewHolder) view.getTag();
            }
            // Loads the avatar from the fixed host plus the relative path, centre-cropped and cut
            // to a circle.
            Glide.with(context).load("http://clinic.example/" + dataBeanList.get(i).getHead_img()).centerCrop()
                    .transform(new GlideCircleTransform(context)).into(childrenViewHolder.children_header);
            childrenViewHolder.children_name.setText(dataBeanList.get(i).getName());
            childrenViewHolder.children_keshi.setText(dataBeanList.get(i).getDepart_name());
            childrenViewHolder.children_position.setText(dataBeanList.get(i).getJob());
            childrenViewHolder.children_address.setText(dataBeanList.get(i).getUnit_name());
            childrenViewHolder.children_begood.setText(dataBeanList.get(i).getExpert_brief());
            // The listener is set again on every bind, so a recycled row books the doctor at its
            // current position i.
            childrenViewHolder.children_yuyue_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each press builds a new popup and overwrites ch_popup and the adapter's
                    // field views. Dismiss and submit act on the popup opened last. It starts
                    // with no date or half-day picked.
                    daydate = null;
                    daytime = null;
                    popView = LayoutInflater.from(context).inflate(R.layout.children_popup_item, null);
                    // Full-screen and focusable so the form's text fields can take input. The
                    // background is a semi-transparent black dim.
                    ch_popup = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, true);
                    ch_popup.setFocusable(true);
                    ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                    ch_popup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
                    // This call replaces the previous mode: the keyboard starts hidden and the
                    // content resizes when it appears.
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    ch_popup.showAtLocation(popView, Gravity.CENTER, 0, 0);
                    ch_popup_phone = popView.findViewById(R.id.ch_popup_phone);
                    // Brings up the phone keypad for the phone number.
                    ch_popup_phone.setInputType(InputType.TYPE_CLASS_PHONE);
                    ch_popup_name = popView.findViewById(R.id.ch_popup_name);
                    ch_popup_iDnumber = popView.findViewById(R.id.ch_popup_IDnumber);
                    // The ID field takes text, so the check letter X can be typed.
                    ch_popup_iDnumber.setInputType(InputType.TYPE_CLASS_TEXT);
                    ch_popup_doctorname = popView.findViewById(R.id.ch_popup_doctorname);
                    // The doctor fields are filled from row i and only displayed.
                    ch_popup_doctorname.setText(dataBeanList.get(i).getName());
                    ch_popup_keshi = popView.findViewById(R.id.ch_popup_keshi);
                    ch_popup_keshi.setText(dataBeanList.get(i).getDepart_name());
                    ch_popup_jibie = popView.findViewById(R.id.ch_popup_jibie);
                    ch_popup_jibie.setText(dataBeanList.get(i).getJob());
                    ch_popup_address = popView.findViewById(R.id.ch_popup_address);
                    ch_popup_address.setText(dataBeanList.get(i).getUnit_name());
                    ch_popup_date = popView.findViewById(R.id.ch_popup_date);
                    // TYPE_NULL keeps the keyboard away. The focus listener catches the first tap,
                    // which gives focus, and the click listener catches later taps, so each opens
                    // the date picker.
                    ch_popup_date.setInputType(InputType.TYPE_NULL);
                    ch_popup_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                showDatePickerDialog();
                            }
                        }
                    });
                    ch_popup_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDatePickerDialog();
                        }
                    });
                    ch_popup_time = popView.findViewById(R.id.ch_popup_time);
                    // Same set-up as the date field, but taps open the half-day chooser.
                    ch_popup_time.setInputType(InputType.TYPE_NULL);
                    ch_popup_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                showChoise();
                            }
                        }
                    });
                    ch_popup_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showChoise();
                        }
                    });
                    Button ch_popup_sureyuyue = popView.findViewById(R.id.ch_popup_sureyuyue);
                    Button ch_popup_dismiss = popView.findViewById(R.id.ch_popup_dismiss);
                    ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Values are read at submit time, so edits made after an earlier
                            // failed submit are picked up.
                            ch_name = ch_popup_name.getText().toString().trim();
                            ch_number = ch_popup_iDnumber.getText().toString().trim();
                            ch_phone = ch_popup_phone.getText().toString().trim();
                            // A validator in the condition throws ParseException. If it does,
                            // nothing is sent and the stack trace is only printed.
                            try {
                                // The phone must pass isMobileNum and be 11 characters long, the
                                // name must be legal and the ID number valid.
                                if (PhoneUtils.isMobileNum(ch_phone) && ch_phone.length() == 11 && PhoneUtils.isLegalName(ch_name)
                                        && IDCardUtils.IDCardValidate(ch_number)) {
                                    // Both are cleared when the popup opens, so nothing is sent
                                    // until this popup's date and half-day are picked.
                                    if (daydate == null || daytime == null) {
                                        Toast toast = Toast.makeText(context, "请选择预约时间", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                    // username stays null if no user-name event reached this
                                    // screen; the form cannot carry a null value.
                                    if (username == null) {
                                        Toast toast = Toast.makeText(context, "请先登录", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                    // The booking time is the picked date followed by the half-day
                                    // label, e.g. year Y, month index 4, day 7 and "上午" give
                                    // "Y/5/7上午".
                                    String day = daydate + daytime;
                                    // The doctor id comes from row i, the row whose button opened
                                    // this popup.
                                    String doc_id = dataBeanList.get(i).getDoc_id();
                                    // The POST form carries the user name, doctor id, phone,
                                    // combined time, ID number and patient name, sent to the
                                    // booking URL.
                                    OkHttpClient okhttp = new OkHttpClient.Builder().build();
                                    FormBody formbody = new FormBody.Builder()
                                            .add("username", username)
                                            .add("doc_id", doc_id)
                                            .add("mobile", ch_phone)
                                            .add("yy_time", day)
                                            .add("card", ch_number)
                                            .add("patient_name", ch_name)
                                            .build();
                                    Log.i("time", day);
                                    Request request = new Request.Builder().url(YifuliAppConfig.childrenwindowString).post(formbody).build();
                                    Call call = okhttp.newCall(request);
                                    call.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, final IOException e) {
                                            // Toasts must be shown from the UI thread
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(PediatriceChildrenActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // Same brace check and trimming as the GET replies, so
                                            // a non-JSON body becomes an onFailure toast.
                                            String string = response.body().string();
                                            if (!string.contains("{")) {
                                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                                return;
                                            }
                                            String substring = string.substring(string.indexOf("{"));
                                            Log.i("Sub", substring);
                                            // Parsed on the network thread. Only the status and
                                            // message are read, on the UI thread.
                                            final AddBean addBean = new Gson().fromJson(substring, AddBean.class);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Only a "success" status shows the confirmation. A
                                                    // refusal is shown and the booking popup stays open.
                                                    if (!"success".equals(addBean.getStatus())) {
                                                        Toast.makeText(PediatriceChildrenActivity.this, addBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The confirmation is a second full-screen popup
                                                    // over the booking popup. Its button closes both.
                                                    sure_popView = LayoutInflater.from(context).inflate(R.layout.chinese_sure_popup_item, null);
                                                    ch_sure_popup = new PopupWindow(sure_popView, WindowManager.LayoutParams.MATCH_PARENT,
                                                            WindowManager.LayoutParams.MATCH_PARENT, true);
                                                    ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                                                    ch_sure_popup.showAtLocation(sure_popView, Gravity.CENTER, 0, 0);
                                                    final Button ch_sure_popup_bt = sure_popView.findViewById(R.id.ch_sure_popup_bt);
                                                    ch_sure_popup_bt.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            ch_sure_popup.dismiss();
                                                            // Closes the booking popup held in the field, which
                                                            // is the one opened last.
                                                            ch_popup.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Any failed check on phone, name or ID gives the same toast,
                                    // without saying which field failed.
                                    Toast toast = Toast.makeText(context, "输入错误", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ch_popup_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the latest booking popup without sending anything. A new
                            // popup starts with cleared picks.
                            ch_popup.dismiss();
                        }
                    });

                }
            });
            return view;
        }

        /**
         * Point at the views of the popup opened last. showChoise and showDatePickerDialog write
         * into these, so the pickers fill the current popup.
         */
        private TextView ch_popup_doctorname, ch_popup_keshi, ch_popup_jibie, ch_popup_address,ch_popup_money;
        private EditText ch_popup_date, ch_popup_time;
        private EditText ch_popup_iDnumber;
        private EditText ch_popup_name;
        private View sure_popView;

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        class ChildrenViewHolder {
            ImageView children_header;
            TextView children_name, children_keshi, children_position, children_address, children_begood;
            Button children_yuyue_bt;
        }

        /**
         * Offers two half-day labels. The picked one is written to the time field and stored in
         * daytime, which submit needs before it sends.
         */
        private void showChoise() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
            final String[] times = new String[]{"上午", "下午"};
            builder.setItems(times, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ch_popup_time.setText(times[i]);
                    time = ch_popup_time.getText().toString().trim();
                    daytime = time;
                    Log.i("time", daytime);
                }
            });
            builder.show();
        }

        /**
         * 显示日期选择的控件
         */
        private void showDatePickerDialog() {
            // The picker opens on today's date from the device calendar.
            Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // DatePicker months start at 0, hence the +1, and nothing is zero-padded:
                    // month index 11 and day 3 give "Y/12/3".
                    ch_popup_date.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                    date = ch_popup_date.getText().toString().trim();
                    daydate = date;
                    Log.i("time", daydate);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    }
}
