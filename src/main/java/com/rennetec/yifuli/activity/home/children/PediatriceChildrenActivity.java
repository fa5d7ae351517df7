/*
 * Lists pediatric experts and department tags fetched from one endpoint, and lets the user open a
 * doctor's detail screen, open a department's list screen or book an appointment. onCreate builds
 * the views, then initdata is run both on a worker thread, which dismisses the progress dialog
 * through the handler once it returns, and directly. Each run queues two GET requests to the same
 * URL: one fills the expert list and the other the tag layout. The booking popup shares state with
 * the activity: username arrives by EventBus, daydate and daytime come from the date and half-day
 * dialogs, and the form is posted to childrenwindowString.
 */
package com.rennetec.yifuli.activity.home.children;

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
import com.rennetec.yifuli.activity.MainActivity;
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
 * 儿科专家
 */
public class PediatriceChildrenActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The back arrow, which returns to MainActivity, and the header image view.
     */
    private ImageView children_back_iv,children_image;
    private TagFlowLayout children_tfLayout;
    /**
     * Department names, rebuilt on each department response and kept in the same order and length
     * as the depart_data list, so tag positions index both.
     */
    private ArrayList<String> list;
    private String mTitle;
    /**
     * Expert rows shown by the list. The adapter keeps this same instance, so it must be changed
     * in place and never reassigned.
     */
    private List<ChildrenBean.DataBean> dataBeanList = new ArrayList<>();
    private AutoHeightListView children_listview;
    private MychildrenListAdapter mychildrenListAdapter;
    private PopupWindow ch_popup;
    private View popView;
    private EditText ch_popup_phone;
    /**
     * Raw text read back from the date and half-day fields. The booking form uses daydate and
     * daytime, not these.
     */
    private String date;
    private String time;
    private PopupWindow ch_sure_popup;

    /**
     * Picked date and half-day for the popup now open. Both are reset to null whenever a booking
     * popup opens and are checked for null before any booking is sent.
     */
    private String daydate;
    private String daytime;

    /**
     * Trimmed name, ID number and phone read from the form when the confirm button is pressed.
     */
    private String ch_name;
    private String ch_number;
    private String ch_phone;
    /**
     * User name taken from the latest MessageEvent. It stays null until such an event is
     * delivered, and booking is refused while it is null.
     */
    private String username;

    /**
     * Indeterminate dialog shown while loading starts, and closed only by the handler on
     * MESSAGETYPE_01.
     */
    private ProgressDialog progressDialog = null;

    /**
     * The only message code the handler reacts to. It means the loading thread has returned from
     * initdata.
     */
    private static final int MESSAGETYPE_01 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pediatrice_children);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Tints both system bars with the app colour so the area under the translucent status bar
        // is not left blank.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        // Passing true makes the dialog indeterminate: it shows a spinner with no progress value.
        progressDialog = ProgressDialog.show(PediatriceChildrenActivity.this, "请稍等...", "正在加载数据..." , true);
        new Thread(){
            @Override
            public void run() {
                try{
                    // initdata only queues asynchronous calls, so this returns once they are
                    // queued. Any exception is swallowed so that the message below is still sent
                    // and the dialog is always dismissed.
                    initdata();
                }catch (Exception e){
                }
                // Sent from the worker thread. The handler was created on the main thread, so the
                // dismissal runs on the main thread.
                Message message = new Message();
                message.what = MESSAGETYPE_01;
                handler.sendMessage(message);
            }
        }.start();

        // Registered before the views are built and unregistered in onDestroy, so user-name events
        // are received for the whole life of the screen.
        EventBus.getDefault().register(this);
        initview();
        initlistener();
        // A second load from the main thread. enqueue does not block, so this is allowed here, and
        // the expert callback clears the list before it refills it.
        initdata();
    }

    /**
     * Built while the activity is being constructed on the main thread, so the no-argument Handler
     * uses the main looper and handleMessage can touch the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGETYPE_01:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * EventBus calls this on the posting thread by default. The message text becomes the username
     * sent with a booking and passed to the department screen.
     */
    @Subscribe
    public void receiveMessage(MessageEvent event){
        username = event.getMsg();
        Log.i("TAG---children",username);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus drops its reference to this activity
        // once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initview() {
        children_back_iv = (ImageView) findViewById(R.id.children_back_iv);
        children_image = (ImageView) findViewById(R.id.children_image);
        children_tfLayout = (TagFlowLayout) findViewById(R.id.children_tfLayout);
        children_listview = (AutoHeightListView) findViewById(R.id.children_listview);
        // Keeps the list from taking focus, which lets taps inside rows, such as the booking
        // button, get through.
        children_listview.setFocusable(false);
        // The adapter gets the same list instance that initdata later clears and refills.
        mychildrenListAdapter = new MychildrenListAdapter(this,dataBeanList);
        children_listview.setAdapter(mychildrenListAdapter);

    }

    private void initlistener() {
        children_back_iv.setOnClickListener(this);
    }

    /**
     * Removes repeated strings in place, keeping the first occurrence of each in its original
     * order, and returns the same list object. For example, [a, b, a, c] becomes [a, b, c]. The
     * LinkedHashSet both removes repeats and keeps insertion order, which a plain HashSet would
     * not.
     */
    public static List<String> removeDuplicate(List<String> list) {
        Set set = new LinkedHashSet<String>();
        set.addAll(list);
        // The list is cleared and refilled from the set instead of being replaced, so any holder
        // of the original list sees the result.
        list.clear();
        list.addAll(set);

        return list;
    }

    private void initdata() {
        //专家
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Same URL as the department request below. One reply carries both the doctors (data) and
        // the departments (depart_data).
        Request request = new Request.Builder().url(YifuliAppConfig.childrenString).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as a string. An OkHttp body can be read only once, so the
                // text is kept in a local.
                String string = response.body().string();
                // Everything before the first "{" in the body is dropped before Gson parses it. A
                // body with no "{" (an error page) is handled as a failure.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // For example, a body of x{"data":[]} is parsed as {"data":[]}.
                String substring = string.substring(string.indexOf("{"));
                Log.e("TAG",substring);
                Gson gson = new Gson();
                // Gson maps the JSON keys onto ChildrenBean fields. Keys with no matching field
                // are ignored.
                final ChildrenBean childrenBean = gson.fromJson(substring, ChildrenBean.class);
                PediatriceChildrenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty data list leaves the current rows and the current
                        // item-click listener as they are.
                        if(childrenBean.getData() != null && childrenBean.getData().size()>0){
                            List<ChildrenBean.DataBean> data = childrenBean.getData();
                            // The adapter holds this same list instance (it keeps the reference it
                            // was given), so it is cleared and refilled, then notifyDataSetChanged
                            // refreshes the rows. The experts are loaded twice (from the loading
                            // thread and from onCreate); clearing keeps each doctor listed once.
                            dataBeanList.clear();
                            dataBeanList.addAll(data);
                            // Set again after each successful load, replacing the previous
                            // listener. It reads dataBeanList by the clicked position when the tap
                            // happens, so it always uses the current rows.
                            children_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(PediatriceChildrenActivity.this,ChildrenDetailsActivity.class);
                                    //传名字
                                    intent.putExtra("name",dataBeanList.get(i).getName());
                                    //传头像
                                    intent.putExtra("header","http://www.clinic-portal.example/"+dataBeanList.get(i).getHead_img());
                                    //传科室
                                    intent.putExtra("keshi",dataBeanList.get(i).getDepart_name());
                                    //传职务
                                    intent.putExtra("zhiwei",dataBeanList.get(i).getJob());
                                    //传医院
                                    intent.putExtra("yiyuan",dataBeanList.get(i).getUnit_name());
                                    //传擅长
                                    intent.putExtra("begood",dataBeanList.get(i).getExpert_brief());
                                    //传费用
                                    intent.putExtra("fee",dataBeanList.get(i).getFee());
                                    //传介绍
                                    intent.putExtra("jieshao",dataBeanList.get(i).getIntro());
                                    //传擅长
                                    ArrayList<String> expert = (ArrayList<String>) dataBeanList.get(i).getExpert();
                                    intent.putStringArrayListExtra("shanchang",expert);
                                    //传出诊时间
                                    ArrayList<String> work_time = (ArrayList<String>) dataBeanList.get(i).getWork_time();
                                    intent.putStringArrayListExtra("chuzhen",work_time);
                                    startActivity(intent);
                                }
                            });
                            // Tells the list to rebuild its rows from the refilled dataBeanList
                            // through getCount and getView.
                            mychildrenListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        //科室
        OkHttpClient okHttpClient2 = new OkHttpClient();
        // Same request as the expert call. Only depart_data is used from this reply.
        Request request2 = new Request.Builder().url(YifuliAppConfig.childrenString).build();
        Call call2 = okHttpClient2.newCall(request2);
        call2.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is trimmed to its first "{" in the same way as in the expert request.
                String string = response.body().string();
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                String substring = string.substring(string.indexOf("{"));
                Gson gson = new Gson();
                ChildrenBean childrenBean = gson.fromJson(substring, ChildrenBean.class);
                // Final so that the UI-thread runnable and the tag adapter can read it. Tag
                // positions index into it.
                final List<ChildrenBean.DepartDataBean> ch_depart_data = childrenBean.getDepart_data();
                PediatriceChildrenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh list on each reply, one name per department, in the same order
                        // as ch_depart_data.
                        list = new ArrayList<>();
                        for (int i = 0; i < ch_depart_data.size(); i++) {
                            list.add(ch_depart_data.get(i).getName());
                        }

                        // The tag layout gets an adapter only when there is at least one
                        // department, so with none it stays as it was.
                        if(list != null && list.size()>0){
                            children_tfLayout.setAdapter(new TagAdapter(list){

                                @Override
                                public View getView(FlowLayout parent, final int position, Object o) {
                                    // Inflated with no parent, so the tag layout sizes the view
                                    // itself when it adds it.
                                    View view = LayoutInflater.from(PediatriceChildrenActivity.this).inflate(R.layout.item_jx_tag, null);
                                    TextView mTagView = (TextView) view.findViewById(R.id.item_tag);
                                    // Only departments whose status is "2" get text, the styled
                                    // background and a click action. Others return the inflated
                                    // view with no text and no listener.
                                    if(ch_depart_data.get(position).getStatus().equals("2")){
                                        // Only a copy is de-duplicated: list is what the layout
                                        // walks, so it keeps its size and its indexes match
                                        // ch_depart_data.
                                        removeDuplicate(new ArrayList<>(list));
                                        mTagView.setText(list.get(position));
                                        mTagView.setBackgroundResource(R.drawable.tag_black_sk);
                                        mTagView.setTextColor(getResources().getColor(R.color.app_color));
                                        mTagView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The department name is sent as both the title and
                                                // the name extra, together with the current
                                                // username, which may still be null.
                                                mTitle = list.get(position);
                                                Intent mIntent = new Intent(PediatriceChildrenActivity.this,ChildrenListActivity.class);
                                                mIntent.putExtra("title",mTitle);
                                                mIntent.putExtra("name",list.get(position));
                                                mIntent.putExtra("username",username);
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
        // super.onBackPressed finishes this activity before MainActivity is started.
        super.onBackPressed();
        Intent intent = new Intent(PediatriceChildrenActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Only the back arrow is registered with this listener. It opens MainActivity and then closes
     * this screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.children_back_iv:
                Intent intent = new Intent(PediatriceChildrenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Binds each expert to a row and opens the booking popup for that row. The popup views are
     * stored in the fields below and replaced each time a popup opens, so the date and half-day
     * dialogs always write into the newest popup.
     */
    class MychildrenListAdapter extends BaseAdapter{

        private TextView ch_popup_address;
        private EditText ch_popup_date;
        private TextView ch_popup_doctorname;
        private EditText ch_popup_iDnumber;
        private TextView ch_popup_jibie;
        private TextView ch_popup_keshi;
        private TextView ch_popup_money;
        private EditText ch_popup_name;
        private EditText ch_popup_time;
        private View sure_popView;
        private Context context;
        /**
         * The same list instance as the activity's dataBeanList, so the refill plus
         * notifyDataSetChanged in the activity is enough to update the rows.
         */
        private List<ChildrenBean.DataBean> dataBeanList;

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
            // Uses the position as the id, since rows have no stable ids of their own.
            return i;
        }

        /**
         * Uses the view-holder pattern. A recycled view already has its children in the tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ChildrenViewHolder childrenViewHolder;
            if(view== null){
                view = LayoutInflater.from(context).inflate(R.layout.children_item,viewGroup,false);
                childrenViewHolder = new ChildrenViewHolder();
                childrenViewHolder.children_header = (ImageView) view.findViewById(R.id.children_header);
                childrenViewHolder.children_name = (TextView) view.findViewById(R.id.children_name);
                childrenViewHolder.children_keshi = (TextView) view.findViewById(R.id.children_keshi);
                childrenViewHolder.children_position = (TextView) view.findViewById(R.id.children_position);
                childrenViewHolder.children_yuyue_bt = (Button) view.findViewById(R.id.children_yuyue_bt);
                childrenViewHolder.children_address = (TextView) view.findViewById(R.id.children_address);
                childrenViewHolder.children_begood = (TextView) view.findViewById(R.id.children_begood);
                view.setTag(childrenViewHolder);
            }else{
                childrenViewHolder = (ChildrenViewHolder) view.getTag();
            }
            // Builds the avatar URL from the site root and head_img, then crops it to a circle.
            // Glide ties the request to the ImageView, so a recycled row's earlier image load is
            // replaced by this one.
            Glide.with(context).load("http://www.clinic-portal.example/"+dataBeanList.get(i).getHead_img()).centerCrop().transform(new GlideCircleTransform(context)).into(childrenViewHolder.children_header);
            childrenViewHolder.children_name.setText(dataBeanList.get(i).getName());
            childrenViewHolder.children_keshi.setText(dataBeanList.get(i).getDepart_name());
            childrenViewHolder.children_position.setText(dataBeanList.get(i).getJob());
            childrenViewHolder.children_address.setText(dataBeanList.get(i).getUnit_name());
            childrenViewHolder.children_begood.setText(dataBeanList.get(i).getExpert_brief());
            // Re-set on every bind because the listener captures position i. Without this, a
            // recycled row would book the doctor it showed before.
            childrenViewHolder.children_yuyue_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup starts with no date or half-day picked.
                    daydate = null;
                    daytime = null;
                    // Each tap inflates a new popup and overwrites ch_popup and popView, so the
                    // dismiss buttons and the confirmation act on the latest popup.
                    popView = LayoutInflater.from(context).inflate(R.layout.children_popup_item,null);
                    ch_popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                    ch_popup.setFocusable(true);
                    // A translucent black background dims the screen behind the full-screen popup.
                    // A PopupWindow needs a background drawable to close on an outside touch or
                    // the back key.
                    ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                    // This second call replaces the mode set just above, so adjust-resize with a
                    // hidden keyboard is what applies.
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    ch_popup.showAtLocation(popView, Gravity.CENTER, 0, 0);
                    // The phone field gets a phone keypad and the ID number field a plain text
                    // keyboard.
                    ch_popup_phone = (EditText) popView.findViewById(R.id.ch_popup_phone);
                    ch_popup_phone.setInputType(InputType.TYPE_CLASS_PHONE);
                    ch_popup_name = (EditText) popView.findViewById(R.id.ch_popup_name);
                    ch_popup_iDnumber = (EditText) popView.findViewById(R.id.ch_popup_IDnumber);
                    ch_popup_iDnumber.setInputType(InputType.TYPE_CLASS_TEXT);
                    ch_popup_doctorname = (TextView) popView.findViewById(R.id.ch_popup_doctorname);
                    ch_popup_doctorname.setText(dataBeanList.get(i).getName());
                    ch_popup_keshi = (TextView) popView.findViewById(R.id.ch_popup_keshi);
                    ch_popup_keshi.setText(dataBeanList.get(i).getDepart_name());
                    ch_popup_jibie = (TextView) popView.findViewById(R.id.ch_popup_jibie);
                    ch_popup_jibie.setText(dataBeanList.get(i).getJob());
                    ch_popup_address = (TextView) popView.findViewById(R.id.ch_popup_address);
                    ch_popup_address.setText(dataBeanList.get(i).getUnit_name());
                    ch_popup_date = (EditText) popView.findViewById(R.id.ch_popup_date);
                    // TYPE_NULL stops the keyboard from opening, so the date can only be entered
                    // through the picker.
                    ch_popup_date.setInputType(InputType.TYPE_NULL);
                    // Both a focus listener and a click listener are needed. The first tap only
                    // gives focus to the field, and the click listener handles the taps after
                    // that.
                    ch_popup_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b == true){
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
                    ch_popup_time = (EditText) popView.findViewById(R.id.ch_popup_time);
                    // Same arrangement as the date field: no keyboard, and the half-day is chosen
                    // only from the dialog, which opens on focus or on click.
                    ch_popup_time.setInputType(InputType.TYPE_NULL);
                    ch_popup_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b==true){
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
                    final Button ch_popup_sureyuyue = (Button) popView.findViewById(R.id.ch_popup_sureyuyue);
                    final Button ch_popup_dismiss = (Button) popView.findViewById(R.id.ch_popup_dismiss);
                    // Order of checks: the form fields are checked first, then a picked date and
                    // half-day, then a known username. Only when all of these pass is the booking
                    // posted.
                    ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Trimming means input made only of spaces is validated as an empty
                            // string.
                            ch_name = ch_popup_name.getText().toString().trim();
                            ch_number = ch_popup_iDnumber.getText().toString().trim();
                            ch_phone = ch_popup_phone.getText().toString().trim();
                            try {
                                // The phone must pass isMobileNum and be 11 characters long, the
                                // name must be legal and the ID number valid. Any ParseException
                                // raised by these checks lands in the catch below, and no request
                                // is sent.
                                if(PhoneUtils.isMobileNum(ch_phone)&&ch_phone.length()==11&&PhoneUtils.isLegalName(ch_name)&&IDCardUtils.IDCardValidate(ch_number)){
                                    // Both are cleared when the popup opens, so nothing is sent
                                    // until this popup's date and half-day are picked.
                                    if(daydate == null || daytime == null){
                                        Toast toast = Toast.makeText(context,"请选择预约时间",Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return;
                                    }
                                    // username stays null if no user-name event reached this
                                    // screen; the form cannot carry a null value.
                                    if(username == null){
                                        Toast toast = Toast.makeText(context,"请先登录",Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return;
                                    }
                                    // yy_time is the picked date followed by the half-day label
                                    // with no separator, for example "…/3/5上午".
                                    String day = daydate+daytime;
                                    // The booking is tied to the doctor in row i, captured when
                                    // this row was bound.
                                    String doc_id = dataBeanList.get(i).getDoc_id();
                                    OkHttpClient okhttp = new OkHttpClient.Builder().build();
                                    // FormBody sends these fields url-encoded. Each value must be
                                    // non-null, which is why username and the picked date and
                                    // half-day are checked first.
                                    FormBody formbody = new FormBody.Builder()
                                            .add("username",username)
                                            .add("doc_id",doc_id)
                                            .add("mobile",ch_phone)
                                            .add("yy_time",day)
                                            .add("card",ch_number)
                                            .add("patient_name",
                                                    ch_name)
                                            .build();
                                    Log.i("time",day);
                                    // Posted asynchronously, so the popup stays open and
                                    // responsive until the reply arrives.
                                    Request request = new Request.Builder().url(YifuliAppConfig.childrenwindowString).post(formbody).build();
                                    Call call = okhttp.newCall(request);
                                    call.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, final IOException e) {
                                            // callbacks run off the main thread; toasts must be shown on the UI thread
                                            PediatriceChildrenActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // e.toString includes the exception class. For the
                                                    // case above where the reply has no "{", it reads
                                                    // "java.io.IOException: HTTP 500: no JSON in reply"
                                                    // when the server returns 500.
                                                    Toast.makeText(PediatriceChildrenActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The reply is trimmed to its first "{" before
                                            // parsing, as in the listing requests.
                                            String string = response.body().string();
                                            if (!string.contains("{")) {
                                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                                return;
                                            }
                                            String substring = string.substring(string.indexOf("{"));
                                            Log.i("Sub",substring);
                                            // AddBean supplies the status and message used below.
                                            final AddBean addBean = new Gson().fromJson(substring, AddBean.class);
                                            PediatriceChildrenActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Only a "success" status shows the confirmation. A
                                                    // refusal is shown and the booking popup stays open.
                                                    if(!"success".equals(addBean.getStatus())){
                                                        Toast.makeText(PediatriceChildrenActivity.this, addBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The confirmation popup is laid over the booking
                                                    // popup, which stays open underneath.
                                                    sure_popView = LayoutInflater.from(context).inflate(R.layout.chinese_sure_popup_item,null);
                                                    ch_sure_popup = new PopupWindow(sure_popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                                                    ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                                                    ch_sure_popup.showAtLocation(sure_popView, Gravity.CENTER, 0, 0);
                                                    Button ch_sure_popup_bt = (Button) sure_popView.findViewById(R.id.ch_sure_popup_bt);
                                                    // Closes the confirmation first and then the booking
                                                    // popup, leaving the expert list showing.
                                                    ch_sure_popup_bt.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            ch_sure_popup.dismiss();
                                                            ch_popup.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });

                                }else{
                                    Toast toast = Toast.makeText(context,"输入错误",Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // Closes the form without sending anything. daydate and daytime stay set, but
                    // they are cleared the next time a popup opens.
                    ch_popup_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ch_popup.dismiss();
                        }
                    });
                }
            });
            return view;
        }

        /**
         * Offers the two half-day labels in a list dialog and stores the chosen one in the
         * half-day field and in daytime.
         */
        private void showChoise() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialog);
            final String[] times = {"上午", "下午"};
            builder.setItems(times, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The dialog index selects the label, so 0 gives "上午" and 1 gives "下午". The
                    // text is then read back from the field into time and daytime.
                    ch_popup_time.setText(times[i]);
                    time = ch_popup_time.getText().toString().trim();
                    daytime = time;
                    Log.i("time",daytime);
                }
            });
            builder.show();
        }

        /**
         * Opens a date picker that starts on today's date and writes the picked date as
         * year/month/day into the date field and daydate.
         */
        private void showDatePickerDialog(){
            // Calendar.getInstance uses the device's default time zone to find today's date.
            Calendar c =Calendar.getInstance();
            DatePickerDialog  dpd =new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    // DatePicker months start at 0, hence i1+1. A month index of 2 and a day of 5
                    // give "…/3/5", with no zero padding.
                    ch_popup_date.setText(i+"/"+(i1+1)+"/"+i2);
                    date = ch_popup_date.getText().toString().trim();
                    daydate = date;
                    Log.i("time",daydate);
                }
            },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        }

        /**
         * Caches a row's child views so that getView can skip findViewById when a row is recycled.
         */
        class ChildrenViewHolder{
            ImageView children_header;
            TextView children_name;
            TextView children_keshi;
            TextView children_position;
            TextView children_address;
            TextView children_begood;
            Button children_yuyue_bt;
        }
    }
}
