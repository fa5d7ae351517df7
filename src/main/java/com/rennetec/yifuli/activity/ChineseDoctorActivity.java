/*
 * Shows a screen of department tags and a list of doctors, and lets a user who is signed in book a
 * visit with one doctor through a popup form. onCreate registers for EventBus and binds the views,
 * then fires two asynchronous GET requests to the same address. One reply fills the tag layout
 * from depart_data; the other refills the shared dataBeen list that the inner adapter draws. Each
 * reply is cut at its first '{', parsed with Gson and applied on the UI thread. A booking needs
 * the username, which arrives only through a MessageEvent, and the booking form lives in adapter
 * fields that each row's button overwrites when it opens the form.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.AddBean;
import com.rennetec.yifuli.bean.DoctorBean;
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
 * Also acts as the click listener for the back arrow, which initlistener wires to this.
 */
public class ChineseDoctorActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView chinese_back;
    private ImageView chinese_image;
    private TagFlowLayout chinese_tfLayout;
    private AutoHeightListView chinese_listview;

    /**
     * Tag texts, rebuilt from depart_data on each doctorbq reply; the tag adapter and its click
     * handler both read it by position.
     */
    private ArrayList<String> list;
    private MyChineseListAdapter chineseListAdapter;
    private SmartRefreshLayout chinese_refresh;
    /**
     * Set by receiveMessage and stays null until a MessageEvent is posted after registration; a
     * booking is refused while it is null.
     */
    private String username;
    private String mTitle;
    /**
     * Root of the confirmation popup, inflated anew on each successful booking.
     */
    private View sure_popView;
    /**
     * The same list object is handed to MyChineseListAdapter, so doctorlist edits it in place and
     * then notifies the adapter instead of replacing it.
     */
    private List<DoctorBean.DataBean> dataBeen=new ArrayList<DoctorBean.DataBean>();


    private ProgressDialog progressDialog = null;
    private static final int MESSAGETYPE_01 = 1;
    /**
     * Built with no Looper argument during field setup on the main thread, so handleMessage runs
     * on the main thread, where dismissing a dialog is allowed.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGETYPE_01:
                    // progressDialog is assigned in onCreate before the thread that posts this
                    // message starts, so it is set when this runs.
                    progressDialog.dismiss();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_doctor);
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT on, so older devices keep an opaque
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
//设置透明状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        /**
         * 创建状态栏的管理实例
         */
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        /**
         * 激活状态栏设置
         */
        tintManager.setStatusBarTintEnabled(true);
        /**
         * 激活导航栏设置
         */
        tintManager.setNavigationBarTintEnabled(true);
        /**
         * 设置一个颜色给系统栏
         */
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        /**
         * 加载数据
         */
        progressDialog = ProgressDialog.show(ChineseDoctorActivity.this, "请稍等...", "正在加载数据...", true);
        // initdata runs once, on the main thread below, after initview has bound the views; its
        // requests are asynchronous, so this thread only sends the dismiss message.
        new Thread(){
            public void run() {
                // handleMessage dismisses the dialog opened just above.
                Message message = new Message();
                message.what = MESSAGETYPE_01;
                // The message is sent at once without waiting for either request, so the dialog
                // closes as soon as the main thread handles it.
                handler.sendMessage(message);
            };
        }.start();


        // Registered before the views exist, which works because receiveMessage only writes a
        // field. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // initview must run before initdata, because the reply handlers use the list view, adapter
        // and tag layout that it binds.
        initview();
        initlistener();
        initdata();

    }

    @Subscribe
    public void receiveMessage(MessageEvent event){
        // A @Subscribe with no thread mode runs on the thread that posts the event; the value is
        // read later on the UI thread when a booking is submitted.
        username = event.getMsg();
        Log.i("TAG---doctor",username);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further events from reaching this destroyed instance.
        EventBus.getDefault().unregister(this);
    }

    private void initview() {
        chinese_back = (ImageView) findViewById(R.id.chinese_back);
        chinese_image = (ImageView) findViewById(R.id.chinese_image);
        chinese_tfLayout = (TagFlowLayout) findViewById(R.id.chinese_tfLayout);
        chinese_listview = (AutoHeightListView) findViewById(R.id.chinese_listview);
        chinese_listview.setFocusable(false);
        // The adapter wraps dataBeen while it is still empty; rows appear once doctorlist fills
        // it.
        chineseListAdapter=new MyChineseListAdapter(this,dataBeen);
        chinese_listview.setAdapter(chineseListAdapter);
        chinese_refresh = (SmartRefreshLayout) findViewById(R.id.chinese_refresh);
        // Only a header and a footer are added; the listeners set in initdata finish them at once.
        chinese_refresh.setRefreshHeader(new ClassicsHeader(this));
        chinese_refresh.setRefreshFooter(new ClassicsFooter(this));
    }

    private void initlistener() {
        chinese_back.setOnClickListener(this);
    }

    /**
     * Removes repeats in place through a LinkedHashSet, which keeps the order of first occurrence,
     * and returns the same list object. For [A, B, A, C] the list becomes [A, B, C].
     */
    public static List<String> removeDuplicate(List<String> list) {
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }
    private void initdata() {
        // Pull-to-refresh and load-more both finish straight away without a request, so the shown
        // data changes only through the two calls at the end.
        chinese_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh();

            }
        });
        chinese_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();

            }
        });
        // The two requests run in parallel and may finish in either order; they fill separate
        // views, so the order does not matter.
        doctorbq();
        doctorlist();
    }




    /**
     * Fetches doctorString and builds the department tags from depart_data. onFailure is empty, so
     * a network error or a reply without '{' leaves the tag layout as it was.
     */
    private void doctorbq() {
        //创建okhttpClient实例
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        //创建request
        final Request request = new Request.Builder()
                .url(YifuliAppConfig.doctorString)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs this callback on a background thread, and the body can be read only
                // once.
                String result = response.body().string();
                // Drops anything before the first '{' so Gson sees a JSON object; a body with no
                // '{' (an error page) is shown as a failure.
                if (!result.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                String substring=result.substring(result.indexOf("{"));
                Log.e("TAG", substring);
                Gson gson=new Gson();
                final DoctorBean doctorBean=gson.fromJson(substring,DoctorBean.class);
                // Can be null when the reply has no depart_data; both checks below guard against
                // that.
                final List<DoctorBean.DepartDataBean> depart_data = doctorBean.getDepart_data();
                //放到主线程中更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilt on every reply, so the tags are not appended twice.
                        list=new ArrayList<String>();
                        for (int i = 0; depart_data!=null&&i <depart_data.size(); i++) {
                            list.add(depart_data.get(i).getName());
                        }

                        // An empty or missing department list keeps whatever adapter the tag
                        // layout already had.
                        if (depart_data!=null&&depart_data.size()>0) {

                            // The adapter and the click handler share list; removeDuplicate below
                            // works on a copy, so list keeps the size and order of depart_data.
                            chinese_tfLayout.setAdapter(new TagAdapter(list) {
                                @Override
                                public View getView(FlowLayout parent, final int position, Object o) {
                                    // Inflated with a null parent, so the layout params of the
                                    // item root are not applied.
                                    View view = LayoutInflater.from(ChineseDoctorActivity.this).inflate(R.layout.item_jx_tag, null);
                                    final TextView mTagView = (TextView) view.findViewById(R.id.item_tag);
                                    // Only tags whose status is "1" get text, a style and a click;
                                    // a tag with any other status returns the inflated item
                                    // untouched, so it shows blank.
                                    if (depart_data.get(position).getStatus().equals("1")) {
                                        removeDuplicate(new ArrayList<String>(list));
                                        // position indexes both list and depart_data, which stay
                                        // aligned.
                                        mTagView.setText(list.get(position));
                                        mTagView.setBackgroundResource(R.drawable.tag_black_sk);
                                        mTagView.setTextColor(getResources().getColor(R.color.app_color));
                                        mTagView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Reads list at tap time; position was captured as
                                                // final when the tag was drawn.
                                                mTitle = list.get(position);
                                                Log.i("title", mTitle);
                                                Intent mIntent = new Intent(ChineseDoctorActivity.this, ListActivity.class);
                                                mIntent.putExtra("title", mTitle);
                                                // ListActivity receives the department id, the
                                                // department name as its title and the current
                                                // username, which can still be null here.
                                                mIntent.putExtra("id", depart_data.get(position).getDepart_id());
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

    /**
     * Fetches the same doctorString as doctorbq but reads data, the doctor entries that fill the
     * list. As in doctorbq, a failure or a reply without '{' changes nothing.
     */
    private void doctorlist() {
        //创建okhttpClient实例
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        //创建request
        final Request request = new Request.Builder()
                .url(YifuliAppConfig.doctorString)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (!result.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                String substring=result.substring(result.indexOf("{"));
                Log.e("TAG", substring);
                Gson gson=new Gson();
                final DoctorBean doctorBean=gson.fromJson(substring,DoctorBean.class);
                //放到主线程中更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or missing list keeps the previous rows. Otherwise the old rows
                        // are cleared before the new ones are added, so a repeated call does not
                        // duplicate them.
                        if (doctorBean.getData() != null && doctorBean.getData().size() > 0) {
                            dataBeen.clear();
                            // Kept as a separate reference for the click handler; after clear and
                            // addAll, its positions match dataBeen, which the adapter draws.
                            final List<DoctorBean.DataBean> dataBeanList = doctorBean.getData();
                            dataBeen.addAll(dataBeanList);

                            // Set on each non-empty reply, replacing the previous listener.
                            chinese_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent=new Intent(ChineseDoctorActivity.this,DetailsActivity.class);
                                    intent.putExtra("name",dataBeanList.get(position).getName());
                                    // The head image path is appended to a fixed base address, the
                                    // same one the row image uses.
                                    intent.putExtra("header","http://clinic-app.example/"+dataBeanList.get(position).getHead_img());
                                    intent.putExtra("keshi",dataBeanList.get(position).getDepart_name());
                                    intent.putExtra("zhiwei",dataBeanList.get(position).getJob());
                                    intent.putExtra("yiyuan",dataBeanList.get(position).getUnit_name());
                                    intent.putExtra("begood",dataBeanList.get(position).getExpert_brief());
                                    intent.putExtra("jieshao",dataBeanList.get(position).getIntro());
                                    // A fee of 50 is sent as ¥ 50元.
                                    intent.putExtra("fee","¥ "+dataBeanList.get(position).getFee()+"元");
                                    // Gson fills List fields with ArrayList by default, and this
                                    // cast relies on that.
                                    ArrayList<String> expert= (ArrayList<String>) dataBeanList.get(position).getExpert();
                                    intent.putStringArrayListExtra("shanchang",expert);
                                    ArrayList<String> work_time= (ArrayList<String>) dataBeanList.get(position).getWork_time();
                                    intent.putStringArrayListExtra("chuzhen",work_time);
                                    startActivity(intent);
                                }
                            });
                            // Redraws the rows from dataBeen after it has been refilled in place.
                            chineseListAdapter.notifyDataSetChanged();

                        }
                    }
                });
            }
        });
    }



    @Override
    public void onBackPressed() {
        // super finishes this activity, and then MainActivity is started again.
        super.onBackPressed();
        startActivity(new Intent(ChineseDoctorActivity.this,MainActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is routed here; it opens MainActivity and then finishes this screen.
        switch (v.getId()){
            case R.id.chinese_back:
                startActivity(new Intent(ChineseDoctorActivity.this,MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Draws one row per doctor in dataBeen. Each row's booking button opens a form popup, and the
     * popup fields below belong to the adapter, so only one form's views are live at a time.
     */
    public class MyChineseListAdapter extends BaseAdapter {

        private Context context;
        /**
         * The activity's own list, held by reference rather than copied.
         */
        private List<DoctorBean.DataBean> dataBeen;

        public MyChineseListAdapter(Context context, List<DoctorBean.DataBean> dataBeen) {
            super();
            this.context = context;
            this.dataBeen = dataBeen;
        }

        @Override
        public int getCount() {
            // Follows the current size of dataBeen, which doctorlist changes only on the UI thread
            // before it notifies the adapter.
            return dataBeen.size();
        }

        @Override
        public Object getItem(int position) {
            return dataBeen.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id; no stable ids are declared.
            return position;
        }


        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ChineseViewHolder chineseViewHolder;
            // A recycled row already holds its ViewHolder in its tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chinese_item, parent, false);
                chineseViewHolder = new ChineseViewHolder();
                chineseViewHolder.chinese_header = (ImageView) convertView.findViewById(R.id.chinese_header);
                chineseViewHolder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
                chineseViewHolder.doctor_keshi = (TextView) convertView.findViewById(R.id.doctor_keshi);
                chineseViewHolder.doctor_position = (TextView) convertView.findViewById(R.id.doctor_position);
                chineseViewHolder.doctor_yuyue_bt = (Button) convertView.findViewById(R.id.doctor_yuyue_bt);
                chineseViewHolder.doctor_address = (TextView) convertView.findViewById(R.id.doctor_address);
                chineseViewHolder.doctor_begood = (TextView) convertView.findViewById(R.id.doctor_begood);

                convertView.setTag(chineseViewHolder);
            } else {
                chineseViewHolder = (ChineseViewHolder) convertView.getTag();
            }
            // Each bind loads the image again into the recycled ImageView; Glide replaces the
            // earlier load for that view.
            Glide
                    .with(context)
                    .load("http://clinic-app.example/" + dataBeen.get(i).getHead_img())
                    .centerCrop()
                    .transform(new GlideCircleTransform(context))
                    .into(chineseViewHolder.chinese_header);
            chineseViewHolder.doctor_name.setText(dataBeen.get(i).getName());
            chineseViewHolder.doctor_keshi.setText(dataBeen.get(i).getDepart_name());
            chineseViewHolder.doctor_position.setText(dataBeen.get(i).getJob());
            chineseViewHolder.doctor_address.setText(dataBeen.get(i).getUnit_name());
            chineseViewHolder.doctor_begood.setText(dataBeen.get(i).getExpert_brief());
            // A new listener is set on each bind and captures this row's position i, so a recycled
            // button always books the doctor it now shows.
            chineseViewHolder.doctor_yuyue_bt.setOnClickListener(new View.OnClickListener() {
                // One confirmation popup per listener, created only after a successful booking.
                private PopupWindow ch_sure_popup;

                @Override
                public void onClick(View v) {
                    // Inflated again on every tap. This replaces the adapter's shared popup
                    // fields, so the date and half-day pickers write into this form.
                    popView = LayoutInflater.from(context).inflate(R.layout.chinese_popup_item,null);
                    // A new form starts with no date or half-day picked.
                    daydate=null;
                    daytime=null;
                    ch_popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                    ch_popup.setFocusable(true);
                    ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                    // The second call replaces this mode, so the keyboard starts hidden and the
                    // popup resizes for it.
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    ch_popup.showAtLocation(popView, Gravity.CENTER, 0, 0);

                    ch_popup_phone= (EditText) popView.findViewById(R.id.ch_popup_phone);
                    ch_popup_phone.setInputType(InputType.TYPE_CLASS_PHONE);
                    ch_popup_name= (EditText) popView.findViewById(R.id.ch_popup_name);
                    ch_popup_iDnumber= (EditText) popView.findViewById(R.id.ch_popup_IDnumber);
                    ch_popup_iDnumber.setInputType(InputType.TYPE_CLASS_TEXT);
                    ch_popup_doctorname= (TextView) popView.findViewById(R.id.ch_popup_doctorname);
                    // The doctor details in the form are copied from this row's entry when the
                    // form opens.
                    ch_popup_doctorname.setText(dataBeen.get(i).getName());
                    ch_popup_keshi= (TextView) popView.findViewById(R.id.ch_popup_keshi);
                    ch_popup_keshi.setText(dataBeen.get(i).getDepart_name());
                    ch_popup_jibie= (TextView) popView.findViewById(R.id.ch_popup_jibie);
                    ch_popup_jibie.setText(dataBeen.get(i).getJob());
                    ch_popup_address= (TextView) popView.findViewById(R.id.ch_popup_address);
                    ch_popup_address.setText(dataBeen.get(i).getUnit_name());
                    ch_popup_money= (TextView) popView.findViewById(R.id.ch_popup_money);
                    ch_popup_money.setText(dataBeen.get(i).getFee()+"元");

                    ch_popup_date= (EditText) popView.findViewById(R.id.ch_popup_date);
                    // TYPE_NULL keeps the soft keyboard away, so the value comes only from the
                    // picker. Both focus and click open the picker, because in touch mode the
                    // first tap on an unfocused field only gives it focus.
                    ch_popup_date.setInputType(InputType.TYPE_NULL);
                    ch_popup_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                showDatePickerDialog();
                            }
                        }
                    });
                    ch_popup_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePickerDialog();
                        }
                    });

                    ch_popup_time= (EditText) popView.findViewById(R.id.ch_popup_time);
                    // The same pattern as the date field, but it opens the half-day choice.
                    ch_popup_time.setInputType(InputType.TYPE_NULL);
                    ch_popup_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                showChoise();
                            }
                        }
                    });
                    ch_popup_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showChoise();
                        }
                    });

                    Button ch_popup_sureyuyue= (Button) popView.findViewById(R.id.ch_popup_sureyuyue);
                    Button ch_popup_dismiss= (Button) popView.findViewById(R.id.ch_popup_dismiss);
                    ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Read at submit time; trim drops surrounding spaces so that they do
                            // not fail the checks.
                            ch_name=ch_popup_name.getText().toString().trim();
                            ch_number=ch_popup_iDnumber.getText().toString().trim();
                            ch_phone=ch_popup_phone.getText().toString().trim();
                            try {
                                // The phone must pass isMobileNum and have length 11, the name
                                // must be legal and the ID number valid.
                                if (PhoneUtils.isMobileNum(ch_phone)&&ch_phone.length()==11 && PhoneUtils.isLegalName(ch_name)&& IDCardUtils.IDCardValidate(ch_number)) {
                                    // Checked after the input checks, so bad input shows the input
                                    // error even when no time is picked.
                                    if (daydate==null||daytime==null) {
                                        Toast mToast = Toast.makeText(context, "请选择预约时间", Toast.LENGTH_LONG);
                                        mToast.setGravity(Gravity.CENTER, 0, 0);
                                        mToast.show();
                                        return;
                                    }
                                    // A null username means no MessageEvent has arrived; the
                                    // request is not sent.
                                    if (username==null) {
                                        Toast mToast = Toast.makeText(context, "请先登录", Toast.LENGTH_LONG);
                                        mToast.setGravity(Gravity.CENTER, 0, 0);
                                        mToast.show();
                                        return;
                                    }
                                    // Date and half-day are joined with no separator, such as
                                    // year/3/5 followed by 上午; both are picked in this popup.
                                    final String day = daydate+daytime;
                                    // i is the row position captured when the row was bound, so
                                    // doc_id matches the doctor shown in the form.
                                    String doc_id=dataBeen.get(i).getDoc_id();
                                    // A new client is made for each booking; the data goes to
                                    // windowString as a form POST.
                                    OkHttpClient okhttp=new OkHttpClient();
                                    FormBody formbody=new FormBody.Builder()
                                            .add("username",username)
                                            .add("doc_id",doc_id)
                                            .add("mobile",ch_phone)
                                            .add("yy_time",day)
                                            .add("card",ch_number)
                                            .add("patient_name",ch_name)
                                            .build();
                                    Log.i("time",day);
                                    Request request=new Request.Builder()
                                            .url(YifuliAppConfig.windowString)
                                            .post(formbody)
                                            .build();
                                    Call call=okhttp.newCall(request);
                                    // The failure toast shows the exception text; a reply with
                                    // status "success" shows the confirmation popup, any other
                                    // shows the server's message and keeps the form open.
                                    call.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, final IOException e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ChineseDoctorActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String string=response.body().string();
                                            // The same prefix stripping as the list requests; a
                                            // body with no '{' is shown as a failure.
                                            if (!string.contains("{")) {
                                                // Leads to the failure toast, which then shows the
                                                // HTTP code.
                                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                                return;
                                            }
                                            final String substring=string.substring(string.indexOf("{"));
                                            Log.i("Sub",substring);
                                            final AddBean addBean=new Gson().fromJson(substring,AddBean.class);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!"success".equals(addBean.getStatus())) {
                                                        Toast.makeText(ChineseDoctorActivity.this,addBean.getMessage(),Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    sure_popView = LayoutInflater.from(context).inflate(R.layout.chinese_sure_popup_item,null);
                                                    ch_sure_popup= new PopupWindow(sure_popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                                                    ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                                                    ch_sure_popup.showAtLocation(sure_popView, Gravity.CENTER, 0, 0);
                                                    Button ch_sure_popup_bt= (Button) sure_popView.findViewById(R.id.ch_sure_popup_bt);
                                                    ch_sure_popup_bt.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Closing the confirmation also closes the form,
                                                            // which returns the user to the list.
                                                            ch_sure_popup.dismiss();
                                                            ch_popup.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }else {
                                    // Shown when the phone, name or ID check fails, without saying
                                    // which one.
                                    Toast mToast = Toast.makeText(context, "输入错误", Toast.LENGTH_LONG);
                                    mToast.setGravity(Gravity.CENTER, 0, 0);
                                    mToast.show();
                                }
                            } catch (ParseException e) {
                                // A ParseException from the checks is only logged; no toast
                                // appears and the form stays open.
                                e.printStackTrace();
                            }
                        }
                    });
                    ch_popup_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the form without sending; the picked date and half-day are
                            // cleared the next time the form opens.
                            ch_popup.dismiss();
                        }
                    });

                }
            });

            return convertView;
        }

        /**
         * Form state shared by every row of this adapter. Each booking tap overwrites it, and the
         * pickers and the submit handler read whichever form is current.
         */
        private View popView;
        private TextView ch_popup_doctorname,ch_popup_keshi,ch_popup_jibie,ch_popup_address,ch_popup_money;
        private EditText ch_popup_iDnumber,ch_popup_phone,ch_popup_name,ch_popup_date,ch_popup_time;
        private PopupWindow ch_popup;
        /**
         * daydate and daytime stay null until the pickers set them; date and time hold the same
         * text.
         */
        private String date,time,daytime,daydate,ch_number,ch_name,ch_phone;
        /**
         * Offers two half-day choices. which is the index into times, so 0 writes 上午 and 1 writes
         * 下午 to both the field and daytime.
         */
        private void showChoise() {
            AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.MyDialog);//创建建立通知窗口对象
            final String[] times=new String[]{"上午","下午"};
            //设置可选的列表项
            builder.setItems(times,new DialogInterface.OnClickListener() {
                @Override
                //dialog是弹出的对话窗口，which是传递的当前选中的项的索引，从0开始
                public void onClick(DialogInterface dialog, int which) {
                    ch_popup_time.setText(times[which]);
                    time=ch_popup_time.getText().toString().trim();
                    daytime=time;
                    Log.i("time",daytime);
                }

            });
            builder.show(); //显示对话框

        }

        /**
         * Opens at today's date from the device calendar. monthOfYear is zero-based, hence the +1:
         * the fifth of March arrives as month 2 and is written with 3 between the slashes.
         */
        private void showDatePickerDialog() {
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    ch_popup_date.setText(year+"/"+(monthOfYear + 1) + "/" + dayOfMonth);
                    date=ch_popup_date.getText().toString().trim();
                    daydate=date;
                    Log.i("time",daydate);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }

        /**
         * Holds the seven views of one chinese_item row.
         */
        class ChineseViewHolder {
            ImageView chinese_header;
            TextView doctor_name;
            TextView doctor_keshi;
            TextView doctor_position;
            Button doctor_yuyue_bt;
            TextView doctor_address;
            TextView doctor_begood;
        }

    }

}
