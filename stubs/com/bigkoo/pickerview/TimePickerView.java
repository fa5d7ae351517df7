// Stand-in for com.bigkoo.pickerview.TimePickerView (3.x builder API): a dialog with a cancel
// button, a title and a submit button on top, and one NumberPicker per field chosen by setType
// (year, month, day, hour, minute, second), each followed by its label. The wheels start at now;
// submit hands the picked Date to the listener. Fields not shown keep today's date and 0 for time.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    // the month wheel shows 1..12 while Calendar counts 0..11
    private static final int[] OFFSETS = {0, 1, 0, 0, 0, 0};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private Builder builder;
    private NumberPicker[] pickers = new NumberPicker[6];
    private Calendar now;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Context context = builder.context;
        now = Calendar.getInstance();
        // The picker is always shown in a Dialog here, whatever isDialog was given; the library's
        // isDialog(false) instead attaches the picker to the bottom of the activity's window.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText(builder.cancelText);
        TextView title = new TextView(context);
        title.setText(builder.titleText);
        // A title colour or size that was never set stays 0 here, and so does contentSize below;
        // the library's builder starts from its own default sizes and colour.
        title.setTextColor(builder.titleColor);
        title.setTextSize(builder.titleSize);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText(builder.submitText);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(RANGES[i][0]);
            picker.setMaxValue(RANGES[i][1]);
            picker.setValue(now.get(FIELDS[i]) + OFFSETS[i]);
            picker.setWrapSelectorWheel(builder.cyclic);
            picker.setOnValueChangedListener(fitDays);
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize,
                        context.getResources().getDisplayMetrics()));
            }
            TextView label = new TextView(context);
            // Here every wheel gets its label as a separate view beside it, and centerLabel is
            // stored but never read; the library uses isCenterLabel to choose between a label on
            // the selected item only and a label on every item.
            label.setText(builder.labels[i]);
            label.setTextSize(builder.contentSize);
            wheels.addView(picker);
            wheels.addView(label);
            pickers[i] = picker;
        }
        fitDays();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(wheels);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(value(0), value(1) - 1, Math.min(value(2), maxDay()), value(3), value(4), value(5));
                builder.listener.onTimeSelect(calendar.getTime(), v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // the wheel's value, or for a field not shown: today's date, 0 for the time
    private int value(int i) {
        if (pickers[i] != null) {
            return pickers[i].getValue();
        }
        return i < 3 ? now.get(FIELDS[i]) + OFFSETS[i] : 0;
    }

    private int maxDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(value(0), value(1) - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void fitDays() {
        if (pickers[2] != null) {
            pickers[2].setMaxValue(maxDay());
            pickers[2].setWrapSelectorWheel(builder.cyclic);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private Context context;
        private OnTimeSelectListener listener;
        private boolean[] type;
        private String cancelText;
        private String submitText;
        private int contentSize;
        private int titleSize;
        private String titleText;
        private boolean outSideCancelable;
        private boolean cyclic;
        private int titleColor;
        private String[] labels;
        private boolean centerLabel;
        private boolean dialog;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
