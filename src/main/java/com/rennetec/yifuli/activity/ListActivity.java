/*
 * Shows a list of experts for one department and lets the user book one through a form drawn over
 * the list. initdata reads the title, id and username extras, posts the id to the list endpoint,
 * parses the JSON part of the reply and appends the entries to bqBeenList on the UI thread. The
 * adapter holds that same list, so notifying it is what makes the rows appear. Tapping a row opens
 * DetailsActivity with that entry's fields. A row's booking button opens a popup whose date and
 * half-day pickers fill daydate and daytime, and whose confirm button checks the input and posts
 * the booking. The popup fields and chosen values are shared by the listeners and are overwritten
 * each time a form opens, so they always refer to the latest form.
 */
package com.rennetec.yifuli.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.AddBean;
import com.rennetec.yifuli.bean.BqBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;
import com.rennetec.yifuli.utils.IDCardUtils;
import com.rennetec.yifuli.utils.PhoneUtils;
import com.rennetec.yifuli.view.GlideCircleTransform;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles only the back arrow through onClick. Row taps and booking-button taps use anonymous
 * listeners set up in initlistener and getView.
 */
public class ListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView list_back_iv;
    private TextView list_title_tv;
    private ListView list_listview;
    /**
     * Backing list shared by reference with bqListAdapter. It is appended to only inside
     * runOnUiThread and never cleared, and the adapter reads it for count and rows.
     */
    private List<BqBean.DataBean> bqBeenList = new ArrayList<>();
    private MyBqListAdapter bqListAdapter;
    /**
     * Booking form popup, replaced on every booking-button tap. It is dismissed by the form's
     * cancel button or by the confirmation popup's button.
     */
    private PopupWindow ch_popup;
    private View popView;
    /**
     * Last text written by the date dialog and the half-day dialog. Each is copied into daydate or
     * daytime at the same moment.
     */
    private String date;
    private String time;
    /**
     * Taken from the launching Intent. If it is null, a submit that passes the input checks stops
     * with a toast instead of sending a request.
     */
    private String username;
    /**
     * Chosen date as year/month/day with no zero padding. It is set back to null each time a new
     * form opens, so a fresh form cannot be sent until a date is picked again.
     */
    private String daydate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        //让Android4.4以上版本实现全透明状态栏
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 激活导航栏设置
        tintManager.setNavigationBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setTintColor(Color.parseColor("#00ACC2"));
        // Views must be bound first. initlistener attaches to list_back_iv and list_listview, and
        // initdata writes the title and later notifies bqListAdapter.
        initview();
        initlistener();
        initdata();

    }

    private void initdata() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        list_title_tv.setText(title);
        String id = intent.getStringExtra("id");
        username = intent.getStringExtra("username");
        Log.i("TAG--list",username);
        //网络获取专家列表
        OkHttpClient okHttpClient_bq = new OkHttpClient.Builder().build();
        FormBody formBody = new FormBody.Builder().add("depart_id",id).build();
        Request request_bq = new Request.Builder().url(YifuliAppConfig.bqString).post(formBody).build();
        Call call_bq = okHttpClient_bq.newCall(request_bq);
        // enqueue runs the callbacks on an OkHttp worker thread, which is why list and adapter
        // changes are posted back with runOnUiThread.
        call_bq.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the whole reply is taken as one string here.
                String string = response.body().string();
                // A reply with no opening brace is passed to onFailure with the HTTP status code,
                // and nothing is parsed.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Everything before the first brace is dropped so Gson sees only the JSON. A reply
                // such as xx{"data":[...]} is parsed starting at the brace.
                String substring = string.substring(string.indexOf("{"));
                Gson gson = new Gson();
                final BqBean bqBean = gson.fromJson(substring, BqBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null data field leaves the list as it was. Otherwise the entries are
                        // added after any already there, not in place of them.
                        if (bqBean.getData() != null) {
                            List<BqBean.DataBean> bqBeanData = bqBean.getData();
                            bqBeenList.addAll(bqBeanData);
                            bqListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void initview() {
        list_back_iv = (ImageView) findViewById(R.id.list_back_iv);
        list_title_tv = (TextView) findViewById(R.id.list_title_tv);
        list_listview = (ListView) findViewById(R.id.list_listview);
        // The adapter gets the activity's own list object, not a copy, so later addAll calls are
        // visible to it.
        bqListAdapter = new MyBqListAdapter(this, bqBeenList);
        list_listview.setAdapter(bqListAdapter);
    }

    private void initlistener() {
        list_back_iv.setOnClickListener(this);
        list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each extra is read from the tapped entry at the clicked position. The header
                // extra prefixes the image path with the site base, and the fee is wrapped with a
                // currency sign and unit.
                Intent intent = new Intent(ListActivity.this, DetailsActivity.class);
                intent.putExtra("name",bqBeenList.get(position).getName());
                intent.putExtra("header","http://clinic-portal.example/"+bqBeenList.get(position).getHead_img());
                intent.putExtra("keshi",bqBeenList.get(position).getDepart_name());
                intent.putExtra("zhiwei",bqBeenList.get(position).getJob());
                intent.putExtra("yiyuan",bqBeenList.get(position).getUnit_name());
                intent.putExtra("begood",bqBeenList.get(position).getExpert_brief());
                intent.putExtra("jieshao",bqBeenList.get(position).getIntro());
                intent.putExtra("fee","¥ "+bqBeenList.get(position).getFee()+"元");
                // putStringArrayListExtra needs an ArrayList. Gson builds List fields as
                // ArrayList, so the cast holds for parsed entries.
                ArrayList<String> expert = (ArrayList<String>) bqBeenList.get(position).getExpert();
                intent.putStringArrayListExtra("shanchang",expert);
                ArrayList<String> work_time = (ArrayList<String>) bqBeenList.get(position).getWork_time();
                intent.putStringArrayListExtra("chuzhen",work_time);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so every other id falls through
        // and does nothing.
        switch (v.getId()){
            case R.id.list_back_iv:
                finish();
                break;
        }
    }

    /**
     * Renders the expert rows and runs the booking flow. Its widget and value fields are
     * reassigned each time a booking form opens.
     */
    class MyBqListAdapter extends BaseAdapter{

        private Context context;
        /**
         * Same list object as the activity's bqBeenList, so getCount reflects every addAll made
         * there.
         */
        private List<BqBean.DataBean> bqBeenList;
        private TextView ch_popup_doctorname;
        private TextView ch_popup_keshi;
        private TextView ch_popup_jibie;
        private TextView ch_popup_address;
        private TextView ch_popup_money;
        private EditText ch_popup_time;
        private EditText ch_popup_name;
        private EditText ch_popup_date;
        private EditText ch_popup_phone;
        private String ch_name;
        private String ch_phone;
        private EditText ch_popup_iDnumber;
        private String ch_number;
        /**
         * Chosen half-day label. It is reset to null per form and must be non-null for a submit to
         * go ahead.
         */
        private String daytime;
        private PopupWindow ch_sure_popup;
        private View sure_popView;

        public MyBqListAdapter(Context context, List<BqBean.DataBean> bqBeenList) {
            this.context = context;
            this.bqBeenList = bqBeenList;
        }

        @Override
        public int getCount() {
            return bqBeenList.size();
        }

        @Override
        public Object getItem(int position) {
            return bqBeenList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions. Nothing else in the class reads them.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BqViewHolder bqViewHolder;
            // A row view is inflated and its children looked up only once. Recycled views reuse
            // the holder stored in their tag.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.bq_item,parent,false);
                bqViewHolder = new BqViewHolder();
                bqViewHolder.bq_header = (ImageView) convertView.findViewById(R.id.bq_header);
                bqViewHolder.bq_name = (TextView) convertView.findViewById(R.id.bq_name);
                bqViewHolder.bq_keshi = (TextView) convertView.findViewById(R.id.bq_keshi);
                bqViewHolder.bq_position = (TextView) convertView.findViewById(R.id.bq_position);
                bqViewHolder.bq_yuyue_bt = (Button) convertView.findViewById(R.id.bq_yuyue_bt);
                bqViewHolder.bq_address = (TextView) convertView.findViewById(R.id.bq_address);
                bqViewHolder.bq_begood = (TextView) convertView.findViewById(R.id.bq_begood);
                convertView.setTag(bqViewHolder);
            }else {
                bqViewHolder = (BqViewHolder) convertView.getTag();
            }
            //设置数据
             Glide.with(context).load("http://clinic-portal.example/"+bqBeenList.get(position).getHead_img()).centerCrop().transform(new GlideCircleTransform(context)).into(bqViewHolder.bq_header);
            // Every field is rebound on each call because a recycled view still shows the previous
            // row's text.
            bqViewHolder.bq_name.setText(bqBeenList.get(position).getName());
            bqViewHolder.bq_keshi.setText(bqBeenList.get(position).getDepart_name());
            bqViewHolder.bq_position.setText(bqBeenList.get(position).getJob());
            bqViewHolder.bq_address.setText(bqBeenList.get(position).getUnit_name());
            bqViewHolder.bq_begood.setText(bqBeenList.get(position).getExpert_brief());
            // The listener is replaced on every bind so it captures this call's position. A
            // recycled button therefore books the row it now shows.
            bqViewHolder.bq_yuyue_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh form view is inflated on every tap, so earlier input is not carried
                    // into the new form.
                    popView = LayoutInflater.from(context).inflate(R.layout.chinese_popup_item,null);
                    //新的预约表单没有选过日期和上下午
                    daydate = null;
                    daytime = null;
                    // The popup is full screen and focusable so its EditTexts can take keyboard
                    // input. The drawable sets the backdrop drawn behind the form.
                    ch_popup = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                    ch_popup.setFocusable(true);
                    ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                    // This call replaces the mode set just above. The effective mode is
                    // adjust-resize with the keyboard hidden at first.
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    ch_popup.showAtLocation(popView,Gravity.CENTER,0,0);
                    ch_popup_phone = (EditText) popView.findViewById(R.id.ch_popup_phone);
                    ch_popup_phone.setInputType(InputType.TYPE_CLASS_PHONE);
                    ch_popup_name = (EditText) popView.findViewById(R.id.ch_popup_name);
                    ch_popup_iDnumber = (EditText) popView.findViewById(R.id.ch_popup_IDnumber);
                    ch_popup_iDnumber.setInputType(InputType.TYPE_CLASS_TEXT);
                    ch_popup_doctorname = (TextView) popView.findViewById(R.id.ch_popup_doctorname);
                    // The form header is filled from the entry at the captured position.
                    ch_popup_doctorname.setText(bqBeenList.get(position).getName());
                    ch_popup_keshi = (TextView) popView.findViewById(R.id.ch_popup_keshi);
                    ch_popup_keshi.setText(bqBeenList.get(position).getDepart_name());
                    ch_popup_jibie = (TextView) popView.findViewById(R.id.ch_popup_jibie);
                    ch_popup_jibie.setText(bqBeenList.get(position).getJob());
                    ch_popup_address = (TextView) popView.findViewById(R.id.ch_popup_address);
                    ch_popup_address.setText(bqBeenList.get(position).getUnit_name());
                    ch_popup_money = (TextView) popView.findViewById(R.id.ch_popup_money);
                    // The fee is shown with the unit suffix appended.
                    ch_popup_money.setText(bqBeenList.get(position).getFee()+"元");
                    ch_popup_date = (EditText) popView.findViewById(R.id.ch_popup_date);
                    // With TYPE_NULL no keyboard appears, so this field is filled only by the date
                    // picker.
                    ch_popup_date.setInputType(InputType.TYPE_NULL);
                    // Both focus and click open the picker. The first tap on an unfocused field
                    // fires the focus change, and later taps on the focused field fire the click.
                    ch_popup_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus){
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
                    // Same keyboard-free focus-plus-click setup as the date field, but opening the
                    // half-day chooser.
                    ch_popup_time = (EditText) popView.findViewById(R.id.ch_popup_time);
                    ch_popup_time.setInputType(InputType.TYPE_NULL);
                    ch_popup_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus){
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
                    // Both buttons come from the freshly inflated form, so their listeners act on
                    // this form's widgets.
                    Button ch_popup_sureyuyue = (Button) popView.findViewById(R.id.ch_popup_sureyuyue);
                    Button ch_popup_dismiss = (Button) popView.findViewById(R.id.ch_popup_dismiss);
                    ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input is read and trimmed only at submit time, so edits made up to
                            // the tap are included.
                            ch_name = ch_popup_name.getText().toString().trim();
                            ch_number = ch_popup_iDnumber.getText().toString().trim();
                            ch_phone = ch_popup_phone.getText().toString().trim();
                            try {
                                    // All four checks must pass. The length test also rejects
                                    // numbers that match the mobile pattern but are not exactly 11
                                    // characters. IDCardValidate declares ParseException, which is
                                    // caught below.
                                    if (PhoneUtils.isMobileNum(ch_phone)&&ch_phone.length()==11&&PhoneUtils.isLegalName(ch_name)&&IDCardUtils.IDCardValidate(ch_number)){
                                        // The date and half-day are checked only after the input
                                        // checks pass, so bad input shows the input-error toast
                                        // first.
                                        if (daydate == null || daytime == null){
                                            Toast toast = Toast.makeText(context, "请选择预约时间", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            return;
                                        }
                                        if (username == null){
                                            Toast toast = Toast.makeText(context, "请先登录", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            return;
                                        }
                                        // The date and half-day are joined with no separator,
                                        // giving year/month/day followed directly by the chosen
                                        // label.
                                        String day = daydate + daytime;
                                        // The doctor id comes from the row captured when the form
                                        // was opened.
                                        String doc_id = bqBeenList.get(position).getDoc_id();
                                        //网络请求预约
                                        OkHttpClient okhttp = new OkHttpClient();
                                        // Six form fields are sent. The ID number goes as card and
                                        // the trimmed name as patient_name.
                                        FormBody formbody = new FormBody.Builder().add("username",username).add("doc_id",doc_id).add("mobile",ch_phone).add("yy_time",day).add("card",ch_number).add("patient_name",ch_name).build();
                                        Log.i("time",day);
                                        Request request = new Request.Builder().url(YifuliAppConfig.windowString).post(formbody).build();
                                        Call call = okhttp.newCall(request);
                                        call.enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, final IOException e) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ListActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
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
                                                // Same trimming as the list reply: parsing starts at
                                                // the first brace.
                                                String substring = string.substring(string.indexOf("{"));
                                                Log.i("Sub",substring);
                                                final AddBean addBean = new Gson().fromJson(substring, AddBean.class);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Only an exact "success" status continues. Any
                                                        // other status shows the server message and leaves
                                                        // the form open for another try.
                                                        if (!"success".equals(addBean.getStatus())) {
                                                            Toast.makeText(ListActivity.this,addBean.getMessage(),Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        // The confirmation popup is inflated and shown over
                                                        // the form on the UI thread.
                                                        sure_popView = LayoutInflater.from(context).inflate(R.layout.chinese_sure_popup_item,null);
                                                        ch_sure_popup = new PopupWindow(sure_popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                                                        ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                                                        ch_sure_popup.showAtLocation(sure_popView,Gravity.CENTER,0,0);
                                                        Button ch_sure_popup_bt = (Button) sure_popView.findViewById(R.id.ch_sure_popup_bt);
                                                        // Its button closes the confirmation first and then
                                                        // the booking form.
                                                        ch_sure_popup_bt.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                ch_sure_popup.dismiss();
                                                                // ch_popup is the activity field, so this closes the
                                                                // most recently opened form.
                                                                ch_popup.dismiss();
                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        });
                                    }else {
                                        // Any failed check gives the same toast, without saying
                                        // which field was wrong.
                                        Toast toast = Toast.makeText(context, "输入错误", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                    }
                            } catch (ParseException e) {
                                // A ParseException from the ID check is only logged. No toast is
                                // shown and the form stays open.
                                e.printStackTrace();
                            }
                        }
                    });
                    ch_popup_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the form without sending anything. The chosen values stay
                            // until the next form resets them.
                            ch_popup.dismiss();
                        }
                    });
                }
            });
            return convertView;
        }
        /**
         * Lists two fixed half-day labels. The chosen label is written to the time field, to the
         * activity's time and to daytime, which the submit check needs to be non-null.
         */
        private void showChoise() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialog);
            final String [] times = {"上午","下午"};
            builder.setItems(times, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ch_popup_time.setText(times[which]);
                    time = ch_popup_time.getText().toString().trim();
                    daytime = time;
                    Log.i("time", daytime);
                }
            });
            builder.show();
        }
        /**
         * Opens a date picker preset to today. onDateSet receives a zero-based month, hence the
         * +1. For example, month index 2 and day 7 become year/3/7, which is stored in date and
         * daydate.
         */
        private void showDatePickerDialog() {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog dpd = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                            ch_popup_date.setText(year + "/"
                                    + (monthOfYear + 1) + "/" + dayOfMonth);
                            date = ch_popup_date.getText().toString().trim();
                            daydate = date;
                            Log.i("time", daydate);
                        }
                    },
                    // 默认显示当前日期
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            // 显示日期选择框
            dpd.show();
        }
        /**
         * Caches one row's child views so getView does not search the layout again for recycled
         * rows.
         */
        class BqViewHolder{
            ImageView bq_header;
            TextView bq_name;
            TextView bq_keshi;
            TextView bq_position;
            Button bq_yuyue_bt;
            TextView bq_address;
            TextView bq_begood;
        }
    }
}
