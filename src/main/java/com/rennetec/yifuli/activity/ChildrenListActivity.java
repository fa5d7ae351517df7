/*
 * Shows a list of doctors for one department and lets the user book an appointment with any of
 * them. On start, the department name and title come from the launching Intent, and the doctor
 * list is fetched with an asynchronous POST. The reply is parsed with Gson on the network thread
 * and appended to a list that the adapter shares, on the UI thread. Tapping a row opens a details
 * screen. Tapping a row's booking button opens a full-screen popup whose date and half-day pickers
 * write activity fields that the confirm button later reads. Confirming posts the booking and, on
 * a "success" status, shows a second popup that closes both.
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
import android.view.Window;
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
import com.rennetec.yifuli.bean.ChildrenBqBean;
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
 * 名字：儿科列表界面
 */

public class ChildrenListActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageView children_list_back_iv;
    private TextView children_list_title_tv;
    private ListView children_list_listview;

    /**
     * The adapter is built on this same list instance, so appending here and calling
     * notifyDataSetChanged is how fetched doctors reach the screen.
     */
    private List<ChildrenBqBean.DataBean> childrenBqBeanList = new ArrayList<>();
    private MyChildrenbqListAdapter childrenbqListAdapter;
    /**
     * Read from the Intent in initdata; a null value makes the confirm button show the "please log
     * in" toast instead of posting.
     */
    private String username;

    /**
     * Inflated again for every booking tap, so the view and popup held here always belong to the
     * most recently opened booking popup.
     */
    private View popView;

    /**
     * Dismissed by the popup's cancel button and by the success popup's button, so a second popup
     * opened later replaces the one these buttons close.
     */
    private PopupWindow ch_popup;
    //DatePicker 日期

    private String date;
    /**
     * Set only by the date picker and cleared when each booking popup opens; while it is null,
     * confirming shows the "choose a time" toast.
     */
    private String daydate;
    /**
     * The last half-day label picked; daytime holds the same text for the current popup and is
     * null until a choice is made.
     */
    private String time;
    private String daytime;
    /**
     * Kept at activity level but only written and read inside the confirm handler.
     */
    private String ch_phone;

    /**
     * The views must exist before listeners are attached and data is loaded, so the three init
     * calls run in this order after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_list);
        //隐藏状态栏与导航栏，状态栏悬浮到界面上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            //设置Window Flag(透明状态栏)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //创建状态栏类的实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //设置状态栏设置为可用
        tintManager.setStatusBarTintEnabled(true);
        // 设置状态栏的颜色，和你的app主题或者标题栏颜色设置一致就好了
        tintManager.setNavigationBarTintEnabled(true);
        // The tint colour is applied to both bars because both tints were enabled just above.
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        ininview();
        initlistener();
        initdata();
    }

    /**
     * Binds the title, back arrow and list, and attaches the adapter while the list is still
     * empty, so the later fetch only needs to notify it.
     */
    private void ininview()
    {
        children_list_back_iv = (ImageView) findViewById(R.id.children_list_back_iv);
        children_list_title_tv = (TextView) findViewById(R.id.children_list_title_tv);
        children_list_listview = (ListView) findViewById(R.id.children_list_listview);
        //初始化适配器
        childrenbqListAdapter = new MyChildrenbqListAdapter(this, childrenBqBeanList);
        //初始化界面
        children_list_listview.setAdapter(childrenbqListAdapter);
    }

    /**
     * The back arrow goes through this activity's onClick, while list rows open the doctor details
     * screen.
     */
    private void initlistener()
    {
        children_list_back_iv.setOnClickListener(this);
        children_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Every field comes from the row's bean at the tapped position, so the extras
                // always match the row that is shown.
                Intent intent = new Intent(ChildrenListActivity.this, ChildrenDetailsActivity.class);
                intent.putExtra("name", childrenBqBeanList.get(position).getName());
                // The head_img value is a relative path; the same prefix is added here and in
                // getView so both screens load the same picture.
                intent.putExtra("header", "http://media.example/" + childrenBqBeanList.get(position).getHead_img());
                intent.putExtra("keshi", childrenBqBeanList.get(position).getDepart_name());
                intent.putExtra("zhiwei", childrenBqBeanList.get(position).getJob());
                intent.putExtra("yiyuan", childrenBqBeanList.get(position).getUnit_name());
                intent.putExtra("begood", childrenBqBeanList.get(position).getExpert_brief());
                intent.putExtra("jieshao", childrenBqBeanList.get(position).getIntro());
                // The casts depend on Gson building List fields as ArrayList, which is its
                // default; putStringArrayListExtra needs that concrete type.
                ArrayList<String> expert = (ArrayList<String>) childrenBqBeanList.get(position).getExpert();
                intent.putStringArrayListExtra("shanchang", expert);
                ArrayList<String> work_time = (ArrayList<String>) childrenBqBeanList.get(position).getWork_time();
                intent.putStringArrayListExtra("chuzhen", work_time);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the launch extras, then fetches this department's doctors without blocking the UI
     * thread.
     */
    private void initdata()
    {
        Intent intent = getIntent();
        // The title extra is shown as given; a missing extra leaves the title empty.
        String title = intent.getStringExtra("title");

        children_list_title_tv.setText(title);

        // The "name" extra is sent as the server's depart_name form field, so it selects which
        // doctors are returned.
        String name = intent.getStringExtra("name");
        username = intent.getStringExtra("username");

        OkHttpClient ch_okHttpClient = new OkHttpClient.Builder().build();

        FormBody ch_formBody = new FormBody.Builder()
                .add("depart_name", name)
                .build();

        Request ch_request = new Request.Builder()
                .url(YifuliAppConfig.chbqString)
                .post(ch_formBody)
                .build();

        Call ch_call = ch_okHttpClient.newCall(ch_request);
        // enqueue runs the call on an OkHttp worker thread, so the callbacks below must not touch
        // views directly.
        ch_call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The body can only be read once, so it is kept in a local string for both the
                // check and the parse.
                String string = response.body().string();
                // A reply with no "{" cannot hold the JSON object and is passed to onFailure,
                // which does nothing for this request, so the list stays empty.
                if (!string.contains("{"))
                {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Drops anything before the first "{"; for example, a reply of "xx{\"data\":[]}"
                // is parsed as "{\"data\":[]}".
                String substring = string.substring(string.indexOf("{"));
                Gson gson = new Gson();
                final ChildrenBqBean childrenBqBean = gson.fromJson(substring, ChildrenBqBean.class);
                // Parsing happens on the worker thread, but the list and adapter are changed only
                // on the UI thread, because the ListView reads them there.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A reply without a data array leaves the list as it was rather than
                        // failing.
                        if (childrenBqBean.getData() != null)
                        {
                            List<ChildrenBqBean.DataBean> childrenBqBeanData = childrenBqBean.getData();
                            // Rows are appended and never cleared, so this relies on initdata
                            // running once per activity.
                            childrenBqBeanList.addAll(childrenBqBeanData);
                            childrenbqListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the back arrow is registered with this listener, and it just closes the screen.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.children_list_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds each doctor row and owns the booking flow: the popup's input views, the picker dialogs
     * that fill them, and the booking request.
     */
    class MyChildrenbqListAdapter extends BaseAdapter
    {
        private Context context;
        /**
         * This is the activity's list object, not a copy, so getCount sees rows appended in
         * initdata.
         */
        private List<ChildrenBqBean.DataBean> childrenBqBeanList;
        /**
         * These point at the widgets of the latest booking popup and are reassigned on every
         * booking tap, which is what lets showDatePickerDialog and showChoise write into the open
         * popup.
         */
        private EditText ch_popup_name;
        private EditText ch_popup_iDnumber;
        private EditText ch_popup_phone;
        private TextView ch_popup_doctorname;
        private TextView ch_popup_keshi;
        private TextView ch_popup_jibie;
        private TextView ch_popup_address;
        private EditText ch_popup_date;
        private EditText ch_popup_time;
        private String ch_name;
        private String ch_number;
        /**
         * Holds the success popup so that its own button can dismiss it together with the booking
         * popup.
         */
        private View sure_popView;
        private PopupWindow ch_sure_popup;

        public MyChildrenbqListAdapter(Context context, List<ChildrenBqBean.DataBean> childrenBqBeanList)
        {
            this.context = context;
            this.childrenBqBeanList = childrenBqBeanList;
        }

        @Override
        public int getCount()
        {
            return childrenBqBeanList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return childrenBqBeanList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position is used as the id because the rows have no numeric key here.
            return position;
        }

        /**
         * Uses the view-holder pattern: views are looked up once per inflated row, then rebound
         * with the current position's data on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ChildrenBqViewHolder childrenBqViewHolder = null;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its child views are cached in a holder stored as the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.bq_item, parent, false);
                childrenBqViewHolder = new ChildrenBqViewHolder();

                childrenBqViewHolder.bq_header = (ImageView) convertView.findViewById(R.id.bq_header);
                childrenBqViewHolder.bq_name = (TextView) convertView.findViewById(R.id.bq_name);
                childrenBqViewHolder.bq_keshi = (TextView) convertView.findViewById(R.id.bq_keshi);
                childrenBqViewHolder.bq_position = (TextView) convertView.findViewById(R.id.bq_position);
                childrenBqViewHolder.bq_yuyue_bt = (Button) convertView.findViewById(R.id.bq_yuyue_bt);
                childrenBqViewHolder.bq_address = (TextView) convertView.findViewById(R.id.bq_address);
                childrenBqViewHolder.bq_begood = (TextView) convertView.findViewById(R.id.bq_begood);
                convertView.setTag(childrenBqViewHolder);

            } else
            {
                // A recycled row still shows an old doctor; everything below overwrites its
                // content for the new position.
                childrenBqViewHolder = (ChildrenBqViewHolder) convertView.getTag();

            }

            // Glide centre-crops the image and then applies the circle transform, so headers show
            // as round pictures.
            Glide.with(context).load("http://media.example/" + childrenBqBeanList.get(position).getHead_img()).centerCrop().transform(new GlideCircleTransform(context)).into(childrenBqViewHolder.bq_header);
            childrenBqViewHolder.bq_name.setText(childrenBqBeanList.get(position).getName());
            childrenBqViewHolder.bq_keshi.setText(childrenBqBeanList.get(position).getDepart_name());
            childrenBqViewHolder.bq_position.setText(childrenBqBeanList.get(position).getJob());
            childrenBqViewHolder.bq_address.setText(childrenBqBeanList.get(position).getUnit_name());
            childrenBqViewHolder.bq_begood.setText(childrenBqBeanList.get(position).getExpert_brief());
            // The click listener is attached again on every bind, so a recycled button captures
            // the current position and not the one it first showed.
            childrenBqViewHolder.bq_yuyue_bt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //新弹窗清空上次选的日期和上下午
                    daydate = null;
                    daytime = null;
                    //加载弹窗视图
                    popView = LayoutInflater.from(MyChildrenbqListAdapter.this.context).inflate(R.layout.children_popup_item, null);
                    //popupwindow 高等宽
                    ch_popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // The constructor already made the popup focusable; this keeps it focusable so
                    // that the EditTexts inside can receive input.
                    ch_popup.setFocusable(true);//获取焦点
                    ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));//设置背景色
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);//保持键盘状态
                    // This second call replaces the mode set on the line above, so the popup
                    // resizes for the keyboard and starts with it hidden.
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//隐藏键盘，调整布局
                    //设置显示的位置
                    ch_popup.showAtLocation(popView, Gravity.CENTER, 0, 0);
                    //初始化控件（挂号号码，挂号人的姓名，身份证号，医生的姓名，科室，职位，医院名，日期，时间）
                    ch_popup_phone = (EditText) popView.findViewById(R.id.ch_popup_phone);
                    // The phone field uses the phone keypad; format checks happen only when
                    // confirming.
                    ch_popup_phone.setInputType(InputType.TYPE_CLASS_PHONE);
                    ch_popup_name = (EditText) popView.findViewById(R.id.ch_popup_name);
                    ch_popup_iDnumber = (EditText) popView.findViewById(R.id.ch_popup_IDnumber);
                    ch_popup_iDnumber.setInputType(InputType.TYPE_CLASS_TEXT);
                    ch_popup_doctorname = (TextView) popView.findViewById(R.id.ch_popup_doctorname);
                    // The doctor fields are read-only text copied from the tapped row, so the user
                    // cannot change which doctor is booked.
                    ch_popup_doctorname.setText(childrenBqBeanList.get(position).getName());
                    ch_popup_keshi = (TextView) popView.findViewById(R.id.ch_popup_keshi);
                    ch_popup_keshi.setText(childrenBqBeanList.get(position).getDepart_name());
                    ch_popup_jibie = (TextView) popView.findViewById(R.id.ch_popup_jibie);
                    ch_popup_jibie.setText(childrenBqBeanList.get(position).getJob());
                    ch_popup_address = (TextView) popView.findViewById(R.id.ch_popup_address);
                    ch_popup_address.setText(childrenBqBeanList.get(position).getUnit_name());
                    ch_popup_date = (EditText) popView.findViewById(R.id.ch_popup_date);
                    // TYPE_NULL stops the soft keyboard, so the date can only be entered through
                    // the picker dialog.
                    ch_popup_date.setInputType(InputType.TYPE_NULL);
                    // The first tap on an unfocused field only gives it focus, so the picker opens
                    // from the focus listener then, and from the click listener on later taps.
                    ch_popup_date.setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus)
                        {
                            if (hasFocus)
                            {
                                showDatePickerDialog();
                            }

                        }
                    });
                    ch_popup_date.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showDatePickerDialog();
                        }
                    });
                    // The half-day field works like the date field: no keyboard, and a chooser
                    // opens on focus or click.
                    ch_popup_time = (EditText) popView.findViewById(R.id.ch_popup_time);
                    ch_popup_time.setInputType(InputType.TYPE_NULL);
                    ch_popup_time.setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus)
                        {
                            if (hasFocus)
                            {
                                showChoise();
                            }

                        }
                    });
                    ch_popup_time.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showChoise();
                        }
                    });

                    // These buttons come from the new popup view, so each handler acts on the
                    // popup that was just opened.
                    Button ch_popup_sureyuyue = (Button) popView.findViewById(R.id.ch_popup_sureyuyue);
                    Button ch_popup_dismiss = (Button) popView.findViewById(R.id.ch_popup_dismiss);

                    ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            // The inputs are read at the moment of confirming, not as they are
                            // typed.
                            ch_name = ch_popup_name.getText().toString().trim();
                            ch_number = ch_popup_iDnumber.getText().toString().trim();
                            ch_phone = ch_popup_phone.getText().toString().trim();



                            try
                            {
                                // Checks run in this order: input format, then a picked date and
                                // half-day, then login; only the first failing check shows a
                                // toast. The phone must pass isMobileNum and also be exactly 11
                                // characters long.
                                if (!PhoneUtils.isMobileNum(ch_phone) || ch_phone.length() != 11 || !PhoneUtils.isLegalName(ch_name) || !IDCardUtils.IDCardValidate(ch_number))
                                {
                                    Toast toast = Toast.makeText(context, "输入错误", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                } else if (daydate == null || daytime == null)
                                {
                                    // Reached when the inputs are valid but either picker has not
                                    // been used since this popup opened.
                                    Toast toast = Toast.makeText(context, "请选择预约时间", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                } else if (username == null)
                                {
                                    Toast toast = Toast.makeText(context, "请先登录", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                } else
                                {
                                    // Joins the picked texts with no separator; for example, year
                                    // Y, month index 2, day 5 and "上午" give "Y/3/5上午" as yy_time.
                                    String day = daydate + daytime;
                                    // The doctor id comes from the captured row position, so the
                                    // booking is for the doctor whose button was tapped.
                                    String doc_id = childrenBqBeanList.get(position).getDoc_id();
                                    OkHttpClient okhttp = new OkHttpClient();
                                    FormBody formbody = new FormBody.Builder()
                                            .add("username", username)
                                            .add("doc_id", doc_id)
                                            .add("mobile", ch_phone)
                                            .add("yy_time", day)
                                            .add("card", ch_number)
                                            .add("patient_name", ch_name)
                                            .build();

                                    Log.i("time", day);

                                    Request request = new Request.Builder()
                                            .url(YifuliAppConfig.childrenwindowString)
                                            .post(formbody)
                                            .build();
                                    Call call = okhttp.newCall(request);
                                    // The booking popup stays open while this request runs, and
                                    // the result is reported from the callbacks.
                                    call.enqueue(new Callback()
                                    {
                                        @Override
                                        public void onFailure(Call call, final IOException e)
                                        {
                                            // Failures, including the no-JSON case below, are
                                            // shown as a short toast of the exception text on the
                                            // UI thread.
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    Toast.makeText(ChildrenListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException
                                        {
                                            // As with the list request, anything before the first
                                            // "{" is cut off before parsing.
                                            String data = response.body().string();
                                            if (!data.contains("{"))
                                            {
                                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                                return;
                                            }
                                            String sub = data.substring(data.indexOf("{"));
                                            Log.i("Sub",sub);
                                            // The bean is parsed off the UI thread and captured as
                                            // final, so the UI runnable can read its status and
                                            // message.
                                            final AddBean addBean = new Gson().fromJson(sub, AddBean.class);
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    //预约失败：提示服务器的信息，预约弹窗保持打开
                                                    if (!"success".equals(addBean.getStatus()))
                                                    {
                                                        Toast.makeText(ChildrenListActivity.this, addBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // A fresh confirmation popup is created for each
                                                    // successful booking, and its field is what the
                                                    // button handler dismisses.
                                                    sure_popView = LayoutInflater.from(MyChildrenbqListAdapter.this.context).inflate(R.layout.chinese_sure_popup_item, null);
                                                    ch_sure_popup = new PopupWindow(sure_popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                                    ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));//设置背景色
                                                    ch_sure_popup.showAtLocation(sure_popView, Gravity.CENTER, 0, 0);
                                                    Button ch_sure_popup_bt = (Button) sure_popView.findViewById(R.id.ch_sure_popup_bt);
                                                    ch_sure_popup_bt.setOnClickListener(new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            // Both popups are closed together, so the user
                                                            // returns to the doctor list after confirming.
                                                            ch_sure_popup.dismiss();
                                                            ch_popup.dismiss();
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    });
                                }
                            } catch (ParseException e)
                            {
                                // The checked ParseException has to come from one of the validator
                                // calls in the try block; it is only printed, and no toast is
                                // shown.
                                e.printStackTrace();
                            }
                        }
                    });
                    // Cancelling just closes the popup; the picked date and half-day stay set
                    // until the next popup clears them.
                    ch_popup_dismiss.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ch_popup.dismiss();

                        }
                    });
                }
            });
            return convertView;

        }

        /**
         * Shows a two-item list; index 0 writes "上午" and index 1 writes "下午" into the open popup's
         * time field and into daytime.
         */
        private void showChoise()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
            final String[] times = {"上午", "下午"};
            builder.setItems(times, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    ch_popup_time.setText(times[which]);
                    // The stored value is read back from the field after setText, so it is exactly
                    // the label that is shown.
                    time = ch_popup_time.getText().toString().trim();
                    daytime = time;
                    Log.i("time", daytime);
                }
            });
            builder.show();
        }

        /**
         * Opens a date picker starting on today's date and writes the chosen date into the open
         * popup's date field and into daydate.
         */
        private void showDatePickerDialog()
        {
            final Calendar c = Calendar.getInstance();//获取当前日期
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
                {
                    // DatePicker months start at 0, hence the +1; for example, month index 11 and
                    // day 9 give "Y/12/9". No leading zeros are added.
                    ch_popup_date.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                    date = ch_popup_date.getText().toString().trim();
                    daydate = date;
                    Log.i("time", daydate);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }

        /**
         * Caches one row's child views so getView does not call findViewById again for recycled
         * rows.
         */
        class ChildrenBqViewHolder
        {
            private ImageView bq_header;
            private TextView bq_name;
            private TextView bq_keshi;
            private TextView bq_position;
            private Button bq_yuyue_bt;
            private TextView bq_address;
            private TextView bq_begood;
        }
    }
}
