/*
 * Shows the doctors of one department, fetched by POST using the "name" extra of the starting
 * Intent, and lets the user open a doctor's details or book a visit. onCreate tints the status
 * bar, then binds views, wires listeners and starts the fetch, whose Gson-parsed reply is appended
 * to the list on the UI thread. Each row's booking button opens a full-screen popup whose date and
 * half-day pickers store their picks in activity fields. The confirm button validates the input,
 * posts the booking, and on a "success" status shows a second popup that closes both. The popup,
 * the picked values and the list are shared fields, so only the latest popup's state counts.
 */
package com.rennetec.yifuli.activity.home.children;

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

public class ChildrenListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView children_list_back_iv;
    private TextView children_list_title_tv;
    private ListView children_list_listview;
    /**
     * The same list object is handed to the adapter in ininview, so entries appended in initdata's
     * callback are what the ListView shows after notifyDataSetChanged.
     */
    private List<ChildrenBqBean.DataBean> childrenBqBeanList = new ArrayList<>();
    private MyChildrenbqListAdapter childrenbqListAdapter;
    /**
     * The booking popup opened most recently. The confirmation popup's button dismisses it through
     * this field, not through a captured reference.
     */
    private PopupWindow ch_popup;
    /**
     * Text the date picker last wrote into the date field; it is copied into daydate.
     */
    private String date;
    /**
     * Trimmed phone text, read only when the confirm button is pressed.
     */
    private String ch_phone;
    private String time;
    /**
     * Date text for the current popup. It is set to null each time a popup opens and filled by
     * showDatePickerDialog. The confirm button refuses to send while it is null.
     */
    private String daydate;
    /**
     * Half-day label ("上午" or "下午") for the current popup. It is cleared on opening and filled by
     * showChoise.
     */
    private String daytime;
    /**
     * Taken from the starting Intent's "username" extra. It is null when that extra is absent, and
     * booking then stops with a login toast.
     */
    private String username;
    /**
     * Root view of the booking popup opened most recently.
     */
    private View popView;

    /**
     * The call order matters: ininview must run first, because initlistener and initdata both use
     * the views it finds. initdata then sets the title and starts the network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_list);

        // The translucent status flag exists only from KitKat onward. The tint manager then draws
        // the colored view behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // 设置状态栏的颜色
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        ininview();
        initlistener();
        initdata();
    }

    /**
     * Looks up the three views and attaches an adapter that reads the activity's list directly.
     */
    private void ininview() {
        children_list_back_iv = (ImageView) findViewById(R.id.children_list_back_iv);
        children_list_title_tv = (TextView) findViewById(R.id.children_list_title_tv);
        children_list_listview = (ListView) findViewById(R.id.children_list_listview);
        childrenbqListAdapter = new MyChildrenbqListAdapter(this, childrenBqBeanList);
        children_list_listview.setAdapter(childrenbqListAdapter);
    }

    /**
     * The back icon is routed to onClick. A row tap copies that row's fields into extras for
     * ChildrenDetailsActivity.
     */
    private void initlistener() {
        children_list_back_iv.setOnClickListener(this);
        children_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChildrenListActivity.this, ChildrenDetailsActivity.class);
                intent.putExtra("name", childrenBqBeanList.get(position).getName());
                // The avatar address is built as in getView: the portal base address with the
                // relative head_img path appended.
                intent.putExtra("header", "http://www.clinic-portal.example/" + childrenBqBeanList.get(position).getHead_img());
                intent.putExtra("keshi", childrenBqBeanList.get(position).getDepart_name());
                intent.putExtra("zhiwei", childrenBqBeanList.get(position).getJob());
                intent.putExtra("yiyuan", childrenBqBeanList.get(position).getUnit_name());
                intent.putExtra("begood", childrenBqBeanList.get(position).getExpert_brief());
                intent.putExtra("jieshao", childrenBqBeanList.get(position).getIntro());

                // putStringArrayListExtra takes an ArrayList, so the List is cast. Gson fills List
                // fields with ArrayList instances by default, which is what the cast relies on.
                ArrayList<String> shanchang = (ArrayList<String>) childrenBqBeanList.get(position).getExpert();
                intent.putStringArrayListExtra("shanchang", shanchang);

                ArrayList<String> chuzhen = (ArrayList<String>) childrenBqBeanList.get(position).getWork_time();
                intent.putStringArrayListExtra("chuzhen", chuzhen);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads "title" for the header and "name" as the department to query. The request is
     * asynchronous, so the list stays empty until the reply is parsed.
     */
    private void initdata() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        children_list_title_tv.setText(title);

        final String name = intent.getStringExtra("name");
        this.username = intent.getStringExtra("username");

        OkHttpClient ch_okHttpClient = new OkHttpClient.Builder()
                .build();
        // Like the username in the booking form, the "name" extra must be present, because an
        // OkHttp form value cannot be null.
        FormBody ch_formBody = new FormBody.Builder()
                .add("depart_name", name)
                .build();
        Request ch_request = new Request.Builder()
                .url(YifuliAppConfig.chbqString)
                .post(ch_formBody)
                .build();

        Call ch_call = ch_okHttpClient.newCall(ch_request);
        // OkHttp runs these callbacks on a worker thread. The list and adapter are therefore
        // touched only inside runOnUiThread.
        ch_call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a local string for both the
                // check and the parse.
                String string = response.body().string();
                // Parsing starts at the first '{', so any text the server sends before the JSON
                // object is dropped. A reply with no '{' at all (an error page) is a failure.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // For example, a reply of three stray characters followed by the JSON object
                // yields the substring from index 3, the object alone.
                String substring = string.substring(string.indexOf("{"));
                Gson gson = new Gson();
                final ChildrenBqBean childrenBqBean = gson.fromJson(substring, ChildrenBqBean.class);
                ChildrenListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply without data leaves the list as it was. Otherwise the entries
                        // are appended, never replacing earlier ones, and the ListView is
                        // refreshed.
                        if (childrenBqBean.getData() != null) {
                            List<ChildrenBqBean.DataBean> childrenBqBeanData = childrenBqBean.getData();
                            childrenBqBeanList.addAll(childrenBqBeanData);
                            childrenbqListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the back icon is registered with this listener, so the single case closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.children_list_back_iv:
                finish();
                break;
        }
    }

    /**
     * Builds the doctor rows and runs the booking flow. The popup widget fields always point at
     * the popup opened most recently, and the two picker methods write into those widgets.
     */
    class MyChildrenbqListAdapter extends BaseAdapter {
        private Context context;
        private List<ChildrenBqBean.DataBean> childrenBqBeanList;
        private TextView ch_popup_jibie;
        private EditText ch_popup_phone;
        private EditText ch_popup_name;
        private EditText ch_popup_iDnumber;
        private TextView ch_popup_doctorname;
        private TextView ch_popup_keshi;
        private TextView ch_popup_address;
        private EditText ch_popup_date;
        private EditText ch_popup_time;
        private PopupWindow ch_sure_popup;
        private String ch_name;
        private String ch_number;
        private View sure_popView;

        /**
         * Keeps the caller's list reference, so it sees every later change the activity makes to
         * that list.
         */
        public MyChildrenbqListAdapter(Context context, List<ChildrenBqBean.DataBean> childrenBqBeanList) {
            this.context = context;
            this.childrenBqBeanList = childrenBqBeanList;
        }

        @Override
        public int getCount() {
            return childrenBqBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return childrenBqBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        /**
         * Uses the view-holder pattern: a row is inflated and its children looked up once, the
         * holder is stored in the tag, and recycled rows reuse it. Every bind still rewrites all
         * texts and the button listener for the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChildrenBqViewHolder childrenBqViewHolder;
            if (convertView == null) {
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
            } else {
                childrenBqViewHolder = (ChildrenBqViewHolder) convertView.getTag();
            }
            // Glide loads the avatar from the portal base address plus head_img, center-crops it
            // and then applies the circular transform.
            Glide.with(context)
                    .load("http://www.clinic-portal.example/" + childrenBqBeanList.get(position).getHead_img())
                    .centerCrop()
                    .transform(new GlideCircleTransform(context))
                    .into(childrenBqViewHolder.bq_header);
            childrenBqViewHolder.bq_name.setText(childrenBqBeanList.get(position).getName());
            childrenBqViewHolder.bq_keshi.setText(childrenBqBeanList.get(position).getDepart_name());
            childrenBqViewHolder.bq_position.setText(childrenBqBeanList.get(position).getJob());
            childrenBqViewHolder.bq_address.setText(childrenBqBeanList.get(position).getUnit_name());
            childrenBqViewHolder.bq_begood.setText(childrenBqBeanList.get(position).getExpert_brief());

            // Setting the listener on every bind replaces the one left on a recycled row, so the
            // button books the doctor at this position.
            childrenBqViewHolder.bq_yuyue_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup starts with no date or half-day picked.
                    daydate = null;
                    daytime = null;
                    // 加载popupwindow
                    popView = LayoutInflater.from(context).inflate(R.layout.children_popup_item, null);
                    ch_popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT, true);
                    ch_popup.setFocusable(true);
                    ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));

                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                    ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    ch_popup.showAtLocation(popView, Gravity.CENTER, 0, 0);

                    // 初始化控件
                    ch_popup_phone = (EditText) popView.findViewById(R.id.ch_popup_phone);
                    // Phone input type brings up the dial-pad style keyboard.
                    ch_popup_phone.setInputType(InputType.TYPE_CLASS_PHONE);

                    ch_popup_name = (EditText) popView.findViewById(R.id.ch_popup_name);

                    ch_popup_iDnumber = (EditText) popView.findViewById(R.id.ch_popup_IDnumber);
                    // Plain text input lets letters be typed alongside digits in the ID number.
                    ch_popup_iDnumber.setInputType(InputType.TYPE_CLASS_TEXT);

                    ch_popup_doctorname = (TextView) popView.findViewById(R.id.ch_popup_doctorname);
                    // The doctor, department, level and address fields are read-only copies of
                    // this row's data.
                    ch_popup_doctorname.setText(childrenBqBeanList.get(position).getName());

                    ch_popup_keshi = (TextView) popView.findViewById(R.id.ch_popup_keshi);
                    ch_popup_keshi.setText(childrenBqBeanList.get(position).getDepart_name());

                    ch_popup_jibie = (TextView) popView.findViewById(R.id.ch_popup_jibie);
                    ch_popup_jibie.setText(childrenBqBeanList.get(position).getJob());

                    ch_popup_address = (TextView) popView.findViewById(R.id.ch_popup_address);
                    ch_popup_address.setText(childrenBqBeanList.get(position).getUnit_name());

                    ch_popup_date = (EditText) popView.findViewById(R.id.ch_popup_date);
                    // TYPE_NULL keeps the soft keyboard closed, so the field is filled only
                    // through the picker.
                    ch_popup_date.setInputType(InputType.TYPE_NULL);
                    // The first tap on an unfocused EditText only gives it focus and fires no
                    // click. The focus listener covers that tap, and the click listener covers
                    // later taps.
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
                    // The half-day field works like the date field: no keyboard, and focus or
                    // click opens the two-item chooser.
                    ch_popup_time = (EditText) popView.findViewById(R.id.ch_popup_time);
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

                    // Confirm validates the form and sends the booking. Dismiss only closes the
                    // popup.
                    final Button ch_popup_sureyuyue = (Button) popView.findViewById(R.id.ch_popup_sureyuyue);
                    Button ch_popup_dismiss = (Button) popView.findViewById(R.id.ch_popup_dismiss);
                    ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All three inputs are read and trimmed at click time, so edits made
                            // after opening the popup count.
                            ch_name = ch_popup_name.getText().toString().trim();
                            ch_number = ch_popup_iDnumber.getText().toString().trim();
                            ch_phone = ch_popup_phone.getText().toString().trim();
                            // ParseException is checked, so one of the validator calls declares
                            // it. It is printed, and no toast appears in that case.
                            try {
                                // The checks run left to right and stop at the first failure. For
                                // example, a 10-digit phone can never pass the length test, so
                                // that input always ends at the "输入错误" toast.
                                if (PhoneUtils.isMobileNum(ch_phone) &&
                                        ch_phone.length() == 11 &&
                                        PhoneUtils.isLegalName(ch_name) &&
                                        IDCardUtils.IDCardValidate(ch_number)) {
                                    // Both are cleared when the popup opens, so nothing is sent
                                    // until this popup's date and half-day are picked.
                                    if (daydate == null || daytime == null) {
                                        Toast toast = Toast.makeText(context, "请选择预约时间", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                    // username is null when the screen that started this one never
                                    // received the user name; the form cannot carry a null value.
                                    if (username == null) {
                                        Toast toast = Toast.makeText(context, "请先登录", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                    // This is the year/month/day text followed directly by the
                                    // half-day label, with no separator. Month and day are not
                                    // zero-padded.
                                    String day = daydate + daytime;
                                    // The doctor id comes from the row this button was bound to.
                                    String doc_id = childrenBqBeanList.get(position).getDoc_id();

                                    // A new client is built for each booking.
                                    OkHttpClient okhttp = new OkHttpClient();

                                    // Each value must be non-null for the form builder. The checks
                                    // above make sure username, daydate and daytime are set, and
                                    // the text fields are never null.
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
                                    // These callbacks also run off the UI thread. Toasts and
                                    // popups are therefore posted with runOnUiThread.
                                    call.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, final IOException e) {
                                            // Toast 只能在主线程显示
                                            ChildrenListActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ChildrenListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // Only a "success" status shows the confirmation.
                                            String string = response.body().string();
                                            // As in initdata, a reply with no '{' is routed to
                                            // onFailure, which shows the error text in a toast.
                                            if (!string.contains("{")) {
                                                onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                                                return;
                                            }
                                            // Drops any text before the first '{' so Gson receives
                                            // just the JSON object.
                                            final String substring = string.substring(string.indexOf("{"));
                                            Log.i("Sub", substring);
                                            final AddBean addBean = new Gson().fromJson(substring, AddBean.class);
                                            ChildrenListActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A refusal is shown and the booking popup stays
                                                    // open for correction.
                                                    if (!"success".equals(addBean.getStatus())) {
                                                        Toast.makeText(ChildrenListActivity.this, addBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The confirmation popup is inflated on the UI
                                                    // thread. It appears over the booking popup, which
                                                    // stays open beneath it.
                                                    sure_popView = LayoutInflater.from(context).inflate(R.layout.chinese_sure_popup_item, null);
                                                    ch_sure_popup = new PopupWindow(sure_popView, ViewGroup.LayoutParams.MATCH_PARENT
                                                            , ViewGroup.LayoutParams.MATCH_PARENT, true);
                                                    ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
                                                    ch_sure_popup.showAtLocation(sure_popView, Gravity.CENTER, 0, 0);

                                                    Button ch_sure_popup_bt = (Button) sure_popView.findViewById(R.id.ch_sure_popup_bt);
                                                    ch_sure_popup_bt.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The confirmation closes first, then the booking
                                                            // popup referenced by ch_popup, which is the one
                                                            // opened most recently.
                                                            ch_sure_popup.dismiss();
                                                            ch_popup.dismiss();
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    });

                                } else {
                                    // Shown whenever any of the four checks fails; it does not say
                                    // which field was wrong.
                                    Toast toast = Toast.makeText(context, "输入错误", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Only closes the popup. Any picked date and half-day stay in the fields until
                    // the next popup opens and clears them.
                    ch_popup_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ch_popup.dismiss();
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Caches one row's child views so that binding a recycled row needs no findViewById calls.
         */
        class ChildrenBqViewHolder {
            ImageView bq_header;
            TextView bq_name;
            TextView bq_keshi;
            TextView bq_position;
            Button bq_yuyue_bt;
            TextView bq_address;
            TextView bq_begood;
        }

        /**
         * Opens the picker at today's date. DatePicker months are zero-based, so month + 1 is
         * written. For example, month index 2 and day 5 give ".../3/5" without padding. The text
         * goes into the latest popup's date field and then into date and daydate.
         */
        private void showDatePickerDialog() {
            Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    ch_popup_date.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                    date = ch_popup_date.getText().toString().trim();
                    daydate = date;
                    Log.i("time", daydate);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }

        /**
         * Offers the two half-day labels in the MyDialog style. The tapped index, 0 or 1, selects
         * the label that is written into the latest popup's time field and then into time and
         * daytime.
         */
        private void showChoise() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
            final String[] times = {"上午", "下午"};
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
    }
}
