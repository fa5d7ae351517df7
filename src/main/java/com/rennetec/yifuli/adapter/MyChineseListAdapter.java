/*
 * Doctor list adapter that fills each row from DoctorBean.DataBean, with a Glide-loaded circular
 * avatar and text fields, and adds a booking form. A row's booking button opens a full-screen
 * popup for phone, name, ID number, date and half-day. The date and half-day come from a date
 * picker and a two-item dialog. On confirm, the phone, name and ID are checked, and if all pass, a
 * second popup opens whose button closes both popups. The popup and its inputs live in adapter
 * fields, so each tap builds a new form and the fields then point at the newest one. The booking
 * listener does not read the row's data.
 */
package com.rennetec.yifuli.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.DoctorBean;
import com.rennetec.yifuli.utils.IDCardUtils;
import com.rennetec.yifuli.utils.PhoneUtils;
import com.rennetec.yifuli.view.GlideCircleTransform;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class MyChineseListAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorBean.DataBean> dataBeen;
    /**
     * The form popup and its input fields are replaced each time showPopupWindow runs; the dialogs
     * and the confirm popup reach them through these fields.
     */
    private PopupWindow ch_popup;
    private EditText ch_popup_phone;
    private EditText ch_popup_name;
    private EditText ch_popup_iDnumber;
    private EditText ch_popup_date;
    private EditText ch_popup_time;
    /**
     * Trimmed copies of the name, ID number and phone, taken on each confirm tap of the form.
     */
    private String ch_name, ch_number, ch_phone;

    private View popView;
    String url="http://d.hiphotos.baidu.com/image/pic/item/f9198618367adab45913c15e87d4b31c8601e4e8.jpg";

    public MyChineseListAdapter(Context context, List<DoctorBean.DataBean> dataBeen) {
        this.context = context;
        this.dataBeen = dataBeen;
    }

    @Override
    public int getCount() {
        return dataBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return dataBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChineseViewHolder chineseViewHolder;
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
            // The listener is attached only when a row is inflated, and it ignores position, so
            // reusing the row for other items needs no rebinding.
            chineseViewHolder.doctor_yuyue_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow();
                }
            });

            convertView.setTag(chineseViewHolder);
        } else {
            chineseViewHolder = (ChineseViewHolder) convertView.getTag();
        }
        Glide.with(context).load("http://app-host.example/"+dataBeen.get(position).getHead_img())
                .centerCrop()
                .transform(new GlideCircleTransform(context))
                .into(chineseViewHolder.chinese_header);
        chineseViewHolder.doctor_name.setText(dataBeen.get(position).getName());
        chineseViewHolder.doctor_keshi.setText(dataBeen.get(position).getDepart_name());
        chineseViewHolder.doctor_position.setText(dataBeen.get(position).getJob());
        chineseViewHolder.doctor_address.setText(dataBeen.get(position).getUnit_name());
        // This row's last line shows getIntro.
        chineseViewHolder.doctor_begood.setText(dataBeen.get(position).getIntro());


        return convertView;
    }

    private void showPopupWindow() {
        // With a null parent, the root layout's own params are dropped, so the popup size is given
        // explicitly below as match-parent.
        popView = LayoutInflater.from(context).inflate(R.layout.chinese_popup_item, null);
        // The last constructor argument makes the popup focusable, which lets its EditTexts take
        // keyboard input.
        ch_popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ch_popup.setFocusable(true);
        ch_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
        ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This call replaces the mode set on the line above: the keyboard resizes the popup
        // content and is hidden when the popup opens.
        ch_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The popup is shown before its children are looked up; that works because the views
        // already exist in popView.
        ch_popup.showAtLocation(popView, Gravity.CENTER, 0, 0);

        ch_popup_phone = (EditText) popView.findViewById(R.id.ch_popup_phone);
        // Brings up the phone-number keyboard for this field.
        ch_popup_phone.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        ch_popup_name = (EditText) popView.findViewById(R.id.ch_popup_name);

        ch_popup_iDnumber = (EditText) popView.findViewById(R.id.ch_popup_IDnumber);
        ch_popup_iDnumber.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        Button ch_popup_sureyuyue = (Button) popView.findViewById(R.id.ch_popup_sureyuyue);
        Button ch_popup_dismiss = (Button) popView.findViewById(R.id.ch_popup_dismiss);
        ch_popup_sureyuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch_name = ch_popup_name.getText().toString().trim();
                ch_number = ch_popup_iDnumber.getText().toString().trim();
                ch_phone = ch_popup_phone.getText().toString().trim();
                // Echoes the entered phone number before any validation runs.
                Toast.makeText(context, "手机号" + ch_phone, Toast.LENGTH_SHORT).show();
                try {
                    // The phone must pass isMobileNum and have 11 characters, the name must be legal
                    // and the ID number valid; ParseException can only come from IDCardValidate.
                    if (PhoneUtils.isMobileNum(ch_phone) && ch_phone.length() == 11 && PhoneUtils.isLegalName(ch_name) && IDCardUtils.IDCardValidate(ch_number)) {
                        // Date and half-day are not checked here; they may still be empty when the
                        // confirm popup opens.
                        showsurepopupwindow();
                    } else {
                        Toast toast = Toast.makeText(context, "输入错误", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (ParseException e) {
                    // On a ParseException the user gets no message, and the form stays open.
                    e.printStackTrace();
                }

            }
        });
        ch_popup_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the entries, because the next booking tap inflates a fresh
                // form.
                ch_popup.dismiss();
            }
        });
        ch_popup_date = (EditText) popView.findViewById(R.id.ch_popup_date);
        ch_popup_date.getText().toString().trim();
        // TYPE_NULL stops the soft keyboard from opening, so the date can only be set through the
        // picker.
        ch_popup_date.setInputType(EditorInfo.TYPE_NULL);
        // The first tap on this field gives it focus rather than a click, so focus opens the
        // picker then and the click listener handles later taps.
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
        ch_popup_time = (EditText) popView.findViewById(R.id.ch_popup_time);
        ch_popup_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ch_popup_time.getText().toString().trim();
        // As with the date, no keyboard opens; the value comes only from the half-day dialog.
        ch_popup_time.setInputType(EditorInfo.TYPE_NULL);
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
    }

    private void showsurepopupwindow() {
        View sure_popView = LayoutInflater.from(context).inflate(R.layout.chinese_sure_popup_item, null);
        // Declared final so the button listener below can dismiss this same popup.
        final PopupWindow ch_sure_popup = new PopupWindow(sure_popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ch_sure_popup.setBackgroundDrawable(new ColorDrawable(0x30000000));
        ch_sure_popup.showAtLocation(sure_popView, Gravity.CENTER, 0, 0);

        Button ch_sure_popup_bt = (Button) sure_popView.findViewById(R.id.ch_sure_popup_bt);
        ch_sure_popup_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch_sure_popup.dismiss();
                // The confirm popup is closed first, then the form held in ch_popup, which is the
                // one most recently opened.
                ch_popup.dismiss();
            }
        });
    }

    private void showChoise() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
        // The two items are morning and afternoon; which is the tapped index, so 0 writes "上午"
        // into the field.
        final String[] times = {"上午", "下午"};
        builder.setItems(times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ch_popup_time.setText(times[which]);
            }
        });
        builder.show();
    }

    private void showDatePickerDialog() {
        // The picker opens on today's date from the device calendar.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year,
                                  int month, int day) {
                // DatePicker months start at zero, so a month argument of 2 and a day of 5 are
                // written as year + "/3/5".
                ch_popup_date.setText(year + "/" + (month + 1) + "/" + day);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Holds the row's child views for reuse through the view tag.
     */
    class ChineseViewHolder {
        ImageView chinese_header;
        TextView doctor_name, doctor_keshi, doctor_position, doctor_address, doctor_begood;
        Button doctor_yuyue_bt;
    }

}
