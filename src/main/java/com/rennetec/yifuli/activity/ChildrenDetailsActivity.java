/*
 * Shows a profile screen filled entirely from the launching Intent's extras: a circular-cropped
 * photo, name, department, position, hospital, specialty text, an introduction, a tag list and a
 * weekly visiting grid. onCreate binds the views, attaches click handling and then copies the
 * extras into them. The visiting strings are matched against a fixed table of fourteen
 * day-and-half-day names, and the matching indices go into a list that the nested grid adapter
 * reads to shade those cells. Clicks either close the screen or switch the introduction between
 * its two line-limit settings.
 */
package com.rennetec.yifuli.activity;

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

public class ChildrenDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView details_back_iv;
    private ImageView details_header;
    private TextView details_name;
    private TextView details_keshi;
    private TextView details_position;
    private TextView details_address;
    private TextView details_begood;
    private TextView details_jieshao;
    private TagFlowLayout details_tfLayput;
    private TextView details_tv_load;
    /**
     * Expand/collapse flag for the introduction; it starts false, so the first tap on the toggle
     * takes the branch that limits the text to three lines.
     */
    private boolean mapboolean;
    private GridView gv;
    /**
     * Cell labels for the fourteen grid positions: the first seven read morning and the last seven
     * afternoon, in the same order as ampm.
     */
    private String[] week = {"上午", "上午", "上午", "上午", "上午", "上午", "上午", "下午", "下午", "下午", "下午", "下午", "下午", "下午"};
    /**
     * Lookup table whose index is the grid position; a visiting string must equal one of these
     * entries exactly to be placed in the grid.
     */
    private String[] ampm = {"周一上午", "周二上午", "周三上午", "周四上午", "周五上午", "周六上午", "周日上午", "周一下午", "周二下午", "周三下午", "周四下午", "周五下午", "周六下午", "周日下午"};
    private MyGridViewAdapter adaptergv;
    /**
     * Grid positions to shade, filled in initData and shared with the adapter, which reads this
     * same field when drawing cells.
     */
    private ArrayList<Integer> list = new ArrayList<Integer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_details);

        // The translucent status flag is only requested from KitKat on; the tint manager then
        // paints the bar areas with the fixed color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        // Order matters: initlistener and initData both dereference the view fields that initview
        // assigns.
        initview();
        initlistener();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String header = intent.getStringExtra("header");//头像
        Log.i("header",header);
        Glide.with(this)
                .load(header)
                .centerCrop()
                .transform(new GlideCircleTransform(this))
                .into(details_header);

        String name = intent.getStringExtra("name");//姓名
        details_name.setText(name);

        String keshi = intent.getStringExtra("keshi");//科室
        details_keshi.setText(keshi);

        String zhiwei = intent.getStringExtra("zhiwei");//职位
        details_position.setText(zhiwei);

        String yiyuan = intent.getStringExtra("yiyuan");//医院
        details_address.setText(yiyuan);

        String begood = intent.getStringExtra("begood");//擅长
        details_begood.setText(begood);

        String jieshao = intent.getStringExtra("jieshao");//介绍
        details_jieshao.setText(jieshao);
        // The expand toggle is shown only when the introduction is longer than 63 characters; a
        // 64-character text shows it, a 63-character text hides it.
        details_tv_load.setVisibility(details_jieshao.getText().toString().length() > 63 ? View.VISIBLE : View.GONE);

        final ArrayList<String> shanchang = intent.getStringArrayListExtra("shanchang");//擅长标签
        // Each tag view is inflated fresh and styled with the tag_black_sk background and black
        // text, its label read from the same list the adapter was built with.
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

        ArrayList<String> chuzhen = intent.getStringArrayListExtra("chuzhen");//出诊日期
        Log.e("chuzhen",chuzhen.toString());
        //将出诊日期转换为表格中的位置
        for (int i=0;i<chuzhen.size();i++){
            for (int j=0;j<ampm.length;j++){
                if (chuzhen.get(i).equals(ampm[j])){
                    list.add(j);
                }
            }
        }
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
                // True means the text is currently limited to three lines; this branch switches
                // the arrow to up and turns single-line mode off, since mapboolean has just become
                // false.
                if(mapboolean) {
                    mapboolean=false;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_up);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    // The ellipsis is cleared before the single-line change and then set back to
                    // END.
                    details_jieshao.setEllipsize(null);
                    details_jieshao.setSingleLine(mapboolean);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                }else{
                    // Collapsed state: the arrow points down and the introduction is cut to three
                    // lines with a trailing ellipsis.
                    mapboolean=true;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_down);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    details_jieshao.setLines(3);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;
        }
    }
    /**
     * Maps the week labels to grid cells; count, item and id all come from the week array, so the
     * grid has exactly as many cells as labels, fourteen here.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private String[] week;
        private Context context;
        ArrayList<Integer> chuzhen;


        public MyGridViewAdapter(Context context, String[] week, ArrayList<Integer> chuzhen) {
            this.context = context;
            this.week = week;
            this.chuzhen = chuzhen;
        }

        @Override
        public int getCount() {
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

        /**
         * Recycled cells keep their holder in the view tag, so findViewById runs only when a cell
         * is first inflated; the label comes from week and the hui background is applied when the
         * position is in the activity's list.
         */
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

            // Every stored index is scanned; a position present more than once just has the same
            // color set again.
            for (int i = 0; i < list.size(); i++) {
                if (position== list.get(i)){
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
