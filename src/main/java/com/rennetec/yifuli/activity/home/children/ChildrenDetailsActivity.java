/*
 * Displays a profile built entirely from the launching intent's extras, with no network access.
 * onCreate tints the system bars, then finds the views, wires the two clickable views and fills in
 * the content, in that order, because each step uses views found in the step before. Each string
 * in the "chuzhen" extra is matched against the 14 labels in ampm to give a slot index, and the
 * grid adapter highlights the cells at those indices. A toggle below the introduction switches it
 * between three lines and a longer form, and the toggle appears only for introductions over 63
 * characters.
 */
package com.rennetec.yifuli.activity.home.children;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.view.GlideCircleTransform;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

/**
 * 描述:接诊医生详情外的activity
 */
public class ChildrenDetailsActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView details_back_iv;
    private ImageView details_header;
    private TextView details_name;
    private TextView details_keshi;
    private TextView details_position;
    private TextView details_address;
    private TextView details_begood;
    private TagFlowLayout details_tfLayput;
    private TextView details_tv_load;
    private TextView details_jieshao;
    /**
     * Introduction toggle state. It starts false, so the first tap on details_tv_load takes the
     * three-line branch.
     */
    private boolean mapboolean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_details);
        // The translucent status flag exists from API 19 on. SystemBarTintManager then paints both
        // bars with the same tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        initview();
        initlistener();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();

        String header = intent.getStringExtra("header");
        Log.i("header", header);
        // The image URL from the "header" extra is center-cropped and passed through
        // GlideCircleTransform before it is shown.
        Glide.with(this)
                .load(header)
                .centerCrop()
                .transform(new GlideCircleTransform(this))
                .into(details_header);

        String name = intent.getStringExtra("name");
        details_name.setText(name);

        String keshi = intent.getStringExtra("keshi");
        details_keshi.setText(keshi);

        String zhiwei = intent.getStringExtra("zhiwei");
        details_position.setText(zhiwei);

        String yiyuan = intent.getStringExtra("yiyuan");
        details_address.setText(yiyuan);

        String begood = intent.getStringExtra("begood");
        details_begood.setText(begood);

        String jieshao = intent.getStringExtra("jieshao");
        details_jieshao.setText(jieshao);

        // Length is counted in chars: 64 or more shows the toggle, and 63 or fewer hides it.
        details_tv_load.setVisibility(details_jieshao.getText().toString().length() > 63 ? View.VISIBLE : View.GONE);

        // Declared final so the anonymous TagAdapter can read it. Each tag is inflated from
        // item_jx_tag and given the tag_black_sk background with black text.
        final ArrayList<String> shanchang = intent.getStringArrayListExtra("shanchang");
        details_tfLayput.setAdapter(new TagAdapter(shanchang) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                View view = LayoutInflater.from(ChildrenDetailsActivity.this).inflate(R.layout.item_jx_tag, null);
                TextView mTagView = (TextView) view.findViewById(R.id.item_tag);
                mTagView.setText(shanchang.get(position));
                mTagView.setBackgroundResource(R.drawable.tag_black_sk);
                mTagView.setTextColor(getResources().getColor(R.color.black_text));
                return view;
            }
        });

        ArrayList<String> chuzhen = intent.getStringArrayListExtra("chuzhen");
        Log.e("chuzhen", chuzhen.toString());

        // Example: chuzhen ["周三上午", "周一下午"] yields list [2, 7]. Strings not found in ampm add
        // nothing, and a repeated string adds its index twice, which only paints the same cell
        // again.
        for (int i = 0; i < chuzhen.size(); i++) {
            for (int j = 0; j < ampm.length; j++) {
                if (chuzhen.get(i).equals(ampm[j])) {
                    list.add(j);
                }

            }

        }
        // week and ampm line up by index, so an index j in list marks the grid cell that shows
        // week[j].
        adaptergv = new MyGridViewAdapter(ChildrenDetailsActivity.this, week, list);
        gv.setAdapter(adaptergv);
    }

    private void initview() {
        details_back_iv = (ImageView) findViewById(R.id.details_back_iv);

        details_header = (ImageView) findViewById(R.id.details_header);

        details_name = (TextView) findViewById(R.id.details_name);

        details_keshi = (TextView) findViewById(R.id.details_keshi);

        details_position = (TextView) findViewById(R.id.details_position);

        details_address = (TextView) findViewById(R.id.details_address);

        details_begood = (TextView) findViewById(R.id.details_begood);

        details_jieshao = (TextView) findViewById(R.id.details_introduce);

        details_tfLayput = (TagFlowLayout) findViewById(R.id.details_tfLayput);

        details_tv_load = (TextView) findViewById(R.id.details_tv_load);

        // gv is declared further down, next to the schedule arrays.
        gv = (GridView) findViewById(R.id.gv);

    }

    private void initlistener() {
        details_back_iv.setOnClickListener(this);
        details_tv_load.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.details_back_iv:
                finish();
                break;
            case R.id.details_tv_load:
                // In this branch the ellipsis is cleared before setSingleLine receives the flag
                // just set to false, and is then set to END again.
                if (mapboolean) {
                    mapboolean = false;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_up);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    details_jieshao.setEllipsize(null);
                    details_jieshao.setSingleLine(mapboolean);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    // Limits the introduction to three lines ending in an ellipsis and swaps the
                    // arrow to point down.
                    mapboolean = true;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_down);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    details_jieshao.setLines(3);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                }

                break;
        }
    }

    private GridView gv;
    private MyGridViewAdapter adaptergv;
    /**
     * Grid cell labels: seven mornings followed by seven afternoons, matching ampm's
     * Monday-to-Sunday mornings then afternoons.
     */
    private String[] week = {"上午", "上午", "上午", "上午", "上午", "上午", "上午",
            "下午", "下午", "下午", "下午", "下午", "下午", "下午"
    };

    private String[] ampm = {"周一上午", "周二上午", "周三上午", "周四上午", "周五上午", "周六上午", "周日上午",
            "周一下午", "周二下午", "周三下午", "周四下午", "周五下午", "周六下午", "周日下午"
    };

    /**
     * Indices into ampm and week collected from the chuzhen extra. The list is filled once, in
     * initData.
     */
    private ArrayList<Integer> list = new ArrayList<>();

    /**
     * As an inner class, the adapter's getView reads the activity's list field directly. The
     * chuzhen constructor argument is that same list.
     */
    class MyGridViewAdapter extends BaseAdapter {

        private Context context;
        private String[] week;

        ArrayList<Integer> chuzhen;

        public MyGridViewAdapter(Context context, String[] week, ArrayList<Integer> chuzhen) {
            this.context = context;
            this.week = week;
            this.chuzhen = chuzhen;
        }

        @Override
        public int getCount() {
            // One cell per week entry, which is 14 cells.
            return week.length;
        }

        @Override
        public Object getItem(int position) {
            return week[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder gridViewHolder;

            if (convertView == null) {

                convertView = View.inflate(context, R.layout.item_car_gv_list, null);
                gridViewHolder = new GridViewHolder();

                gridViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_gv);

                convertView.setTag(gridViewHolder);

            } else {
                gridViewHolder = (GridViewHolder) convertView.getTag();
            }

            gridViewHolder.tv.setText(week[position]);
            // A cell whose position appears in list gets the R.color.hui background. Other cells
            // are not given a background here.
            for (int i = 0; i < list.size(); i++) {
                if (position == list.get(i)) {
                    gridViewHolder.tv.setBackgroundColor(context.getResources().getColor(R.color.hui));

                }

            }

            return convertView;
        }

        class GridViewHolder {
            TextView tv;
        }
    }

}
