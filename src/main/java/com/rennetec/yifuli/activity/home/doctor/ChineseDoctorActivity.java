/*
 * Shows a list of doctors and a row of department tags, and lets the user book a visit with a
 * doctor through a popup form. onCreate shows a loading dialog, registers for EventBus events,
 * then looks up the views and starts two asynchronous GET requests to the same configured
 * endpoint: doctorbq turns the department data into clickable tags, and doctorlist refills the
 * shared dataBeen list that the adapter draws. Both read and parse the reply on the OkHttp
 * callback thread and touch views only inside runOnUiThread. The user name arrives only through a
 * MessageEvent and is passed to the department screen and to the booking request. Booking state
 * lives in MyChineseListAdapter fields, written by the date and half-day pickers and read by the
 * confirm button.
 */
package com.rennetec.yifuli.activity.home.doctor;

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
import android.widget.LinearLayout;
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
import com.rennetec.yifuli.activity.MainActivity;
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
 * Implements View.OnClickListener only for the back arrow; tags, rows and popup buttons get their
 * own anonymous listeners.
 */
public class ChineseDoctorActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView chinese_back;
    private ImageView chinese_image;
    private TagFlowLayout chinese_tfLayout;
    /**
     * Tag labels, rebuilt on each department reply in the same order as the department data, so
     * one tag position indexes both lists.
     */
    private ArrayList<String> list;
    private AutoHeightListView chinese_listview;
    /**
     * Shared by reference with the adapter; doctorlist clears and refills this same instance, so
     * the adapter must keep being given this object and not a new list.
     */
    private List<DoctorBean.DataBean> dataBeen = new ArrayList<>();
    private MyChineseListAdapter chineseListAdapter;
    /**
     * Label of the last tapped department tag, sent to ListActivity as the "title" extra.
     */
    private String mTitle;
    /**
     * Confirmation popup view, inflated again after each successful booking reply.
     */
    private View sure_popView;
    private SmartRefreshLayout chinese_refresh;
    /**
     * Set only by receiveMessage; it stays null until a MessageEvent arrives.
     */
    private String username;
    /**
     * The only message code the handler acts on; it dismisses the loading dialog.
     */
    private static final int MESSAGETYPE_01 = 1;
    private ProgressDialog progressDialog = null;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * thread and may touch the dialog. progressDialog must be assigned before any message arrives,
     * which onCreate does before starting the thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGETYPE_01:
                    // Runs on the main thread, where dismissing a dialog is allowed.
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Order matters: the progress dialog exists before the thread that dismisses it starts, and
     * initview must run before initlistener and initdata, which use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_doctor);


        // From KitKat on the status bar is made translucent so the tint manager below can color
        // the area behind it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Tints both the status and navigation bar areas; the color set below applies to both.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        // Indeterminate dialog; it is closed when the handler processes the thread's message.
        progressDialog = ProgressDialog.show(ChineseDoctorActivity.this,
                "请稍等...", "正在加载数据...", true);

        // initdata runs once, on the main thread below, after initview has set up the views; its
        // requests are asynchronous, so this thread only dismisses the loading dialog.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MESSAGETYPE_01;
                handler.sendMessage(message);

            }
        }.start();

       // Registered before the views and data are set up; onDestroy unregisters to match, so a
       // later event reaches receiveMessage only while this screen exists.
       EventBus.getDefault().register(this);//订阅

        initview();
        initlistener();
        initdata();

    }
    /**
     * Default EventBus thread mode, so it runs on the posting thread. Each event replaces username
     * with its message, so only the latest event is seen by tag clicks and by the booking form.
     */
    @Subscribe
    public void receiveMessage(MessageEvent event){

        username = event.getMsg();
        Log.i("TAG---doctor",username);
    }

    /**
     * Unregisters from EventBus so the bus keeps no reference to the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Looks up views and attaches the adapter to the shared dataBeen list while it is still empty;
     * later replies only refill that list and notify.
     */
    private void initview() {
        chinese_back = (ImageView) findViewById(R.id.chinese_back);
        chinese_image = (ImageView) findViewById(R.id.chinese_image);
        chinese_tfLayout = (TagFlowLayout) findViewById(R.id.chinese_tfLayout);

        chinese_listview = (AutoHeightListView) findViewById(R.id.chinese_listview);
        chinese_listview.setFocusable(false);
        chineseListAdapter = new MyChineseListAdapter(this, dataBeen);
        chinese_listview.setAdapter(chineseListAdapter);

        chinese_refresh = (SmartRefreshLayout) findViewById(R.id.chinese_refresh);
        // Header and footer give the pull-down and pull-up gestures their visible indicators;
        // initdata attaches the listeners.
        chinese_refresh.setRefreshHeader(new ClassicsHeader(this));
        chinese_refresh.setRefreshFooter(new ClassicsFooter(this));

    }

    /**
     * Only the back arrow gets a listener here; tags and rows get theirs when their data arrives.
     */
    private void initlistener() {
        chinese_back.setOnClickListener(this);
    }

    /**
     * Removes repeats in place through a LinkedHashSet, keeping the first of each value in its
     * original order, and returns the same list. Example: [A, B, A] becomes [A, B]. An empty list
     * stays empty, a null list throws a NullPointerException, and the list must support clear and
     * addAll.
     */
    public static List<String> removeDuplicate(List<String> list) {
        Set set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Both gestures finish at once without fetching again; then the two requests start and may
     * complete in either order, since each updates separate views.
     */
    private void initdata() {

        //下拉刷新
        chinese_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh();


            }
        });
        //上拉加载
        chinese_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadmore();


            }
        });

        doctorbq();

        doctorlist();

    }

    /**
     * Fetches the department data on a new OkHttpClient and, on the main thread, builds one tag
     * per department. A failed call leaves the tag row unchanged.
     */
    private void doctorbq() {

        OkHttpClient okHttpClient_tf = new OkHttpClient.Builder()

                .build();
        Request request_tf = new Request.Builder()
                .url(YifuliAppConfig.doctorString)
                .build();

        Call call_tf = okHttpClient_tf.newCall(request_tf);
        call_tf.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // body().string() reads the whole reply and closes the body, so it can be read
                // only once.
                String json = response.body().string();

                // Everything before the first "{" is dropped so Gson is handed a bare JSON object.
                // A reply with no "{" at all (an error page) is shown as a failure.
                if (!json.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Example: a reply of abc{"x":1} becomes {"x":1} before parsing.
                String substring = json.substring(json.indexOf("{"));
                Log.e("TAG", substring);

                Gson gson = new Gson();
                // Gson fills DoctorBean from the JSON; fields absent from the reply stay null,
                // which is why mDepart_data is checked for null below.
                final DoctorBean mDoctorBean = gson.fromJson(substring, DoctorBean.class);
                final List<DoctorBean.DepartDataBean> mDepart_data = mDoctorBean.getDepart_data();


                // Views may only be changed on the main thread, so the tag list and adapter are
                // built here instead of on the OkHttp thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A new list per reply; entry k is the name of department k.
                        list = new ArrayList<String>();
                        for (int index = 0; mDepart_data != null && index < mDepart_data.size(); index++) {
                            list.add(mDepart_data.get(index).getName());
                        }



                        // With no departments no adapter is set, so the tag row keeps whatever it
                        // showed before.
                        if (mDepart_data != null && mDepart_data.size() > 0) {


                            // TagAdapter wraps list and asks getView for one view per tag
                            // position.
                            chinese_tfLayout.setAdapter(new TagAdapter<String>(list) {
                                @Override
                                public View getView(FlowLayout parent, final int position, String o) {
                                    // A new tag view is inflated for each position, with no
                                    // parent.
                                    View view = LayoutInflater.from(ChineseDoctorActivity.this).inflate(R.layout.item_jx_tag, null);
                                    TextView mTagView = (TextView) view.findViewById(R.id.item_tag);
                                    // Only departments whose status is "1" get text, styling and a
                                    // click listener; any other returns the inflated tag blank and
                                    // without a listener.
                                    if (mDepart_data.get(position).getStatus().equals("1")) {
                                        // On a copy, so list keeps the size and order of
                                        // mDepart_data, which the adapter and the click index.
                                        removeDuplicate(new ArrayList<String>(list));
                                        // position indexes list and mDepart_data alike, because
                                        // list was built from mDepart_data in order and is never
                                        // shortened.
                                        mTagView.setText(list.get(position));
                                        mTagView.setBackgroundResource(R.drawable.tag_black_sk);
                                        mTagView.setTextColor(getResources().getColor(R.color.app_color));

                                        // Opens ListActivity with the department's name, its
                                        // depart_id and the current username, which is null if no
                                        // event has arrived yet.
                                        mTagView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                mTitle = list.get(position);
                                                Log.i("title", mTitle);

                                                Intent mIntent = new Intent(ChineseDoctorActivity.this, ListActivity.class);
                                                mIntent.putExtra("title", mTitle);
                                                mIntent.putExtra("id",mDepart_data.get(position).getDepart_id());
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
     * Fetches the same endpoint as doctorbq and uses its doctor data: on the main thread it
     * refills the adapter's list and sets the row click handler. A failed call leaves the rows as
     * they were.
     */
    private void doctorlist() {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()

                .build();
        Request request = new Request.Builder()
                .url(YifuliAppConfig.doctorString)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String json = response.body().string();

                if (!json.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Same trimming as in doctorbq: the text from the first "{" on is parsed.
                String substring = json.substring(json.indexOf("{"));
                Log.e("TAG", substring);

                Gson gson = new Gson();

                final DoctorBean doctorBean = gson.fromJson(substring, DoctorBean.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A missing or empty doctor list skips everything, so an earlier result is
                        // neither cleared nor its click handler replaced.
                        if (doctorBean.getData() != null && doctorBean.getData().size() > 0) {

                            // Clearing and refilling the list the adapter already holds, rather
                            // than assigning a new one, keeps the adapter pointing at the current
                            // data.
                            dataBeen.clear();

                            // Separate reference to this reply's list, so the click listener below
                            // reads it directly; its contents and order match dataBeen after the
                            // addAll.
                            final List<DoctorBean.DataBean> dataBeanList = doctorBean.getData();

                            dataBeen.addAll(dataBeanList);

                            // Set anew on each non-empty reply; since dataBeanList matches
                            // dataBeen in order, a tapped row position maps to the doctor drawn in
                            // that row.
                            chinese_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                    Intent intent = new Intent(ChineseDoctorActivity.this,DetailsActivity.class);

                                    intent.putExtra("name",dataBeanList.get(position).getName());
                                    // The header extra is an absolute image address: a fixed host
                                    // prefix plus the doctor's head_img path, the same prefix the
                                    // adapter uses for row images.
                                    intent.putExtra("header","http://www.clinic-images.example/"+dataBeanList.get(position).getHead_img());
                                    intent.putExtra("keshi",dataBeanList.get(position).getDepart_name());
                                    intent.putExtra("zhiwei",dataBeanList.get(position).getJob());
                                    intent.putExtra("yiyuan",dataBeanList.get(position).getUnit_name());
                                    intent.putExtra("begood",dataBeanList.get(position).getExpert_brief());
                                    intent.putExtra("jieshao",dataBeanList.get(position).getIntro());
                                    // The fee is formatted for display, e.g. a fee of 50 is sent
                                    // as "¥ 50元".
                                    intent.putExtra("fee","¥ "+dataBeanList.get(position).getFee()+"元");

                                    // Cast because putStringArrayListExtra takes only an
                                    // ArrayList; Gson builds List fields as ArrayList by default.
                                    ArrayList<String> tag1 = (ArrayList<String>) dataBeanList.get(position).getExpert();
                                    intent.putStringArrayListExtra("shanchang",tag1);

                                    ArrayList<String> tag2 = (ArrayList<String>) dataBeanList.get(position).getWork_time();
                                    intent.putStringArrayListExtra("chuzhen",tag2);

                                    startActivity(intent);
                                }
                            });

                            // Makes the list view redraw from the refilled dataBeen.
                            chineseListAdapter.notifyDataSetChanged();
                        }
                    }
                });


            }
        });
    }


    /**
     * The default handling finishes this screen, and MainActivity is then started as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Only the back arrow is handled: it starts MainActivity and finishes this screen, as the back
     * key does.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chinese_back:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Rows plus the booking popup. The popup views and the picked date, half-day and form values
     * are adapter fields, so each booking click overwrites them. Each new popup clears the picked
     * date and half-day.
     */
    public class MyChineseListAdapter extends BaseAdapter{
        /**
         * time and date hold the last text taken from the half-day and date fields; daytime and
         * daydate are the copies the confirm button checks, reset to null for each new popup.
         */
        private  String time;
        private String date;
        private String daytime;
        private String daydate;
        /**
         * Name, ID number and phone, trimmed from the form when the confirm button is pressed.
         */
        private String ch_name;
        private String ch_number;
        private String ch_phone;

        /**
         * Views of the current popup; reassigned on each booking click, so the pickers write into
         * the most recently opened form.
         */
        private TextView ch_popup_doctorname;
        private TextView ch_popup_keshi;
        private TextView ch_popup_money;
        private TextView ch_popup_address;
        private TextView ch_popup_jibie;
        private EditText ch_popup_date;
        private EditText ch_popup_time;
        private EditText ch_popup_name;
        private EditText ch_popup_iDnumber;
        private EditText ch_popup_phone;
        private PopupWindow ch_popup;
        private View popView;
        /**
         * The same list instance as the activity's dataBeen, so refills there appear here after
         * notifyDataSetChanged.
         */
        private List<DoctorBean.DataBean> dataBeen;
        private Context context;

        public MyChineseListAdapter(Context context, List<DoctorBean.DataBean> dataBeen) {
            this.context = context;
            this.dataBeen = dataBeen;
        }

        @Override
        public int getCount() {
            // Size of the shared list; zero until doctorlist gets its first non-empty reply.
            return dataBeen.size();
        }

        @Override
        public Object getItem(int i) {
            return dataBeen.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ChineseViewHolder chineseViewHolder;
            if (view == null) {
                // Inflating with the parent but attachToRoot false keeps the row's layout params
                // without adding it to the list here.
                view = LayoutInflater.from(context).inflate(R.layout.chinese_item, viewGroup, false);

                chineseViewHolder = new ChineseViewHolder();

                chineseViewHolder.chinese_header = (ImageView) view.findViewById(R.id.chinese_header);
                chineseViewHolder.doctor_name = (TextView) view.findViewById(R.id.doctor_name);
                chineseViewHolder.doctor_keshi = (TextView) view.findViewById(R.id.doctor_keshi);
                chineseViewHolder.doctor_position = (TextView) view.findViewById(R.id.doctor_position);
                chineseViewHolder.doctor_yuyue_bt = (Button) view.findViewById(R.id.doctor_yuyue_bt);
                chineseViewHolder.doctor_address = (TextView) view.findViewById(R.id.doctor_address);
                chineseViewHolder.doctor_begood = (TextView) view.findViewById(R.id.doctor_begood);


                // Stored on the row so a recycled view skips the findViewById lookups.
                view.setTag(chineseViewHolder);

            } else {
                chineseViewHolder = (ChineseViewHolder) view.getTag();
            }

            // Row image from the same host prefix plus head_img, center-cropped and then passed
            // through GlideCircleTransform.
            Glide.with(context).load("http://www.clinic-images.example/"+dataBeen.get(i).getHead_img())
                    .centerCrop()
                    .transform(new GlideCircleTransform(context))
                    .into(chineseViewHolder.chinese_header);

            chineseViewHolder.doctor_name.setText(dataBeen.get(i).getName());
            chineseViewHolder.doctor_keshi.setText(dataBeen.get(i).getDepart_name());
            chineseViewHolder.doctor_position.setText(dataBeen.get(i).getJob());
            chineseViewHolder.doctor_address.setText(dataBeen.get(i).getUnit_name());
            chineseViewHolder.doctor_begood.setText(dataBeen.get(i).getExpert_brief());

            // A new listener on each bind; it captures this row's i, and ch_sure_popup is a field
            // of this listener object, so each bound row keeps its own confirmation popup
            // reference.
            chineseViewHolder.doctor_yuyue_bt.setOnClickListener(new View.OnClickListener() {

                private PopupWindow ch_sure_popup;

                @Override
                public void onClick(View v) {

                    // A new popup view per click; the adapter fields below are pointed at its
                    // views, replacing those of any earlier popup.
                    popView = LayoutInflater.from(context).inflate(R.layout.chinese_popup_item,null);
                    // A new form starts with no date or half-day picked.
                    daydate = null;
                    daytime = null;

                    // Full-screen and focusable, so the form's text fields can take keyboard input
                    // while it is shown.
                    ch_popup = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                    ch_popup.setFocusable(true);
                    ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                    // The next call replaces this mode; setSoftInputMode keeps only the last value
                    // set.
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                    //软键盘弹起时调整布局大小，并默认隐藏软键盘
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    ch_popup.showAtLocation(popView, Gravity.CENTER,0,0 );

                    ch_popup_phone = (EditText) popView.findViewById(R.id.ch_popup_phone);
                    // The phone keypad is used for the phone number; the ID number field takes
                    // text, so the check letter X can be typed.
                    ch_popup_phone.setInputType(InputType.TYPE_CLASS_PHONE);
                    ch_popup_name = (EditText) popView.findViewById(R.id.ch_popup_name);
                    ch_popup_iDnumber = (EditText) popView.findViewById(R.id.ch_popup_IDnumber);
                    ch_popup_iDnumber.setInputType(InputType.TYPE_CLASS_TEXT);

                    ch_popup_doctorname = (TextView) popView.findViewById(R.id.ch_popup_doctorname);
                    ch_popup_doctorname.setText(dataBeen.get(i).getName());

                    ch_popup_keshi = (TextView) popView.findViewById(R.id.ch_popup_keshi);
                    ch_popup_keshi.setText(dataBeen.get(i).getDepart_name());
                    ch_popup_jibie = (TextView) popView.findViewById(R.id.ch_popup_jibie);
                    ch_popup_jibie.setText(dataBeen.get(i).getJob());
                    ch_popup_address = (TextView) popView.findViewById(R.id.ch_popup_address);
                    ch_popup_address.setText(dataBeen.get(i).getUnit_name());
                    ch_popup_money = (TextView) popView.findViewById(R.id.ch_popup_money);
                    // e.g. a fee of 50 is shown as "50元".
                    ch_popup_money.setText(dataBeen.get(i).getFee()+"元");

                    ch_popup_date = (EditText) popView.findViewById(R.id.ch_popup_date);
                    // TYPE_NULL keeps the soft keyboard from opening, so the date is set only
                    // through the picker.
                    ch_popup_date.setInputType(InputType.TYPE_NULL);

                    // Both gaining focus and a click open the picker: a first tap on the unfocused
                    // field gives it focus and fires this listener, while later taps on the
                    // focused field reach only the click listener.
                    ch_popup_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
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

                    // Same setup as the date field, but it opens the half-day choice.
                    ch_popup_time = (EditText) popView.findViewById(R.id.ch_popup_time);
                    ch_popup_time.setInputType(InputType.TYPE_NULL);
                    ch_popup_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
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

                    Button ch_popup_sureyuyue = (Button) popView.findViewById(R.id.ch_popup_sureyuyue);
                    Button ch_popup_dismiss = (Button) popView.findViewById(R.id.ch_popup_dismiss);


                    // Checks phone format, an 11-character length, the name and the ID number,
                    // then requires a picked date and half-day and a user name, and only then
                    // posts the booking.
                    ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            ch_name = ch_popup_name.getText().toString().trim();
                            ch_number = ch_popup_iDnumber.getText().toString().trim();
                            ch_phone = ch_popup_phone.getText().toString().trim();

                            // A call in this try declares the checked ParseException; if it is
                            // thrown, only the stack trace is printed and no message is shown.
                            try {

                                // && stops at the first failing check, so later validators run
                                // only on input that passed the earlier ones; any failure leads to
                                // the same error toast.
                                if (PhoneUtils.isMobileNum(ch_phone)
                                        && ch_phone.length() == 11
                                        && PhoneUtils.isLegalName(ch_name)
                                        && IDCardUtils.IDCardValidate(ch_number)) {

                                    // Checked after the field checks, so bad input shows the error
                                    // toast even when no time has been picked.
                                    if (daydate == null || daytime == null) {
                                        Toast toast = Toast.makeText(context,"请选择预约时间",Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return;
                                    }
                                    // username stays null if no user-name event reached this
                                    // screen; the form cannot carry a null value.
                                    if (username == null) {
                                        Toast toast = Toast.makeText(context,"请先登录",Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                        return;
                                    }
                                    // The visit time is the picked date directly followed by the
                                    // half-day label, e.g. "year/month/day" then "上午" with no
                                    // separator.
                                    String day = daydate + daytime;
                                    // doc_id of this row's doctor, read at click time from the
                                    // shared list by the captured position i.
                                    String doc_id = dataBeen.get(i).getDoc_id();
                                    OkHttpClient okhttp = new OkHttpClient();
                                    // Posts username, doc_id, mobile, yy_time (the joined date and
                                    // half-day), card (the ID number) and patient_name as form
                                    // fields.
                                    FormBody  formbody = new FormBody.Builder()
                                            .add("username",username)
                                            .add("doc_id",doc_id)
                                            .add("mobile",ch_phone)
                                            .add("yy_time",day)
                                            .add("card",ch_number)
                                            .add("patient_name",ch_name)
                                            .build();

                                    Log.i("time",day);
                                    Request request = new Request.Builder()
                                            .url(YifuliAppConfig.windowString)
                                            .post(formbody)
                                            .build();

                                    Call call = okhttp.newCall(request);

                                    // Failure shows the exception text. A reply whose status is
                                    // "success" opens the confirmation popup; any other shows the
                                    // server's message and keeps the form open.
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

                                            // Read on the OkHttp thread, before switching to the
                                            // main thread.
                                            final String string = response.body().string();

                                            if (!string.contains("{")) {
                                                // Reuses onFailure, so a reply with no JSON shows as
                                                // a toast such as "java.io.IOException: HTTP 500: no
                                                // JSON in reply".
                                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                                return;
                                            }
                                            String substring = string.substring(string.indexOf("{"));
                                            Log.i("Sub", substring);
                                            // AddBean supplies the status and message checked on
                                            // the main thread below.
                                            final AddBean addBean = new Gson().fromJson(substring, AddBean.class);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The constant is compared first, so a null status
                                                    // counts as a failure instead of throwing.
                                                    if (!"success".equals(addBean.getStatus())) {
                                                        Toast.makeText(ChineseDoctorActivity.this,addBean.getMessage(),Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // Shown on top of the still-open form and stored in
                                                    // the listener's own field, so its button can close
                                                    // it.
                                                    sure_popView = LayoutInflater.from(context).inflate(R.layout.chinese_sure_popup_item,null);

                                                    ch_sure_popup = new PopupWindow(sure_popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                                                    ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                                                    ch_sure_popup.showAtLocation(sure_popView,Gravity.CENTER,0,0);

                                                    Button ch_sure_popup_bt = (Button) sure_popView.findViewById(R.id.ch_sure_popup_bt);

                                                    ch_sure_popup_bt.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            // Closes the confirmation and then the form;
                                                            // ch_popup is the adapter field, so this closes the
                                                            // most recently opened form.
                                                            ch_sure_popup.dismiss();
                                                            ch_popup.dismiss();

                                                        }
                                                    });

                                                }
                                            });


                                        }
                                    });

                                }else{

                                // The same message for any failed field check; it does not say
                                // which field was wrong.
                                Toast toast = Toast.makeText(context,"输入错误",Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }


                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    // Closes the form without sending; picked values stay in the fields until the
                    // next popup resets the date and half-day.
                    ch_popup_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ch_popup.dismiss();
                        }
                    });

                }
            });

            return view;
        }

        /**
         * Lists two half-day choices; picking one writes it into the time field and copies the
         * trimmed text into time and daytime for the confirm button. Closing the dialog without a
         * pick leaves daytime as it was.
         */
        private void showChoise() {

            // Built with the adapter's context, which is this activity, so the dialog can attach
            // to its window.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);

            final String[] times = {"上午", "下午"};


            builder.setItems(times, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // i is the tapped index into times, 0 or 1.
                    ch_popup_time.setText(times[i]);
                    time = ch_popup_time.getText().toString().trim();
                    daytime = time;
                    Log.i("time",daytime);

                }
            });
            builder.show();

        }

        /**
         * Opens a date picker that starts at today; the chosen date is written as year/month/day
         * and copied into date and daydate.
         */
        private void showDatePickerDialog() {

            Calendar c = Calendar.getInstance();// 获取当前年月日

            DatePickerDialog dpd = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                    // DatePicker months start at 0, so month index 2 is written as 3; no part is
                    // zero-padded, so single-digit months and days stay one digit.
                    ch_popup_date.setText(i+"/"+(i1+1)+"/"+i2);
                    date = ch_popup_date.getText().toString().trim();
                    daydate = date;
                    Log.i("time",daydate);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dpd.show();

        }

        /**
         * Inner class with one instance per inflated row; its fields are set once when the row is
         * inflated and only read afterwards.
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
