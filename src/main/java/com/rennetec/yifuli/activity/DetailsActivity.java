/*
 * Shows a doctor's profile from the values put into the launching Intent: photo, name, department,
 * position, hospital, specialties, fee, introduction, specialty tags and a 14-cell weekly visiting
 * grid. onCreate tints the system bars, then finds the views, wires the clicks and fills them from
 * the extras, in that order. initData turns the visiting-slot strings into cell indexes in the
 * shared list, which MyGridViewAdapter reads to grey out those cells. onClick closes the screen or
 * switches the introduction between a three-line ellipsized form and a wider form.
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

/**
 * 详情界面
 */

public class DetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView details_back_iv,details_header;
    private TextView details_tv_load,details_name,details_keshi,details_position,details_address,details_begood,details_money,details_jieshao;
    private TagFlowLayout details_tfLayput;

    /**
     * Starts false, so the first tap on the load toggle takes the branch that limits the
     * introduction to three lines; each tap then flips it.
     */
    private boolean mapboolean;//展开标记
    private GridView gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Translucent status bars only exist from KitKat on; the tint manager then colours the
        // area behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        // Views must be found before listeners are set and data is bound, or those calls would act
        // on null fields.
        initview();
        initlistener();
        initData();
    }

    private void initData() {
        //得到Intent传过来的数据
        Intent intent = getIntent();
        //头像
        String header = intent.getStringExtra("header");
        Log.i("header",header);
        // Loads the header URL from the extras, crops it to fill the view and rounds it with the
        // circle transform.
        Glide.with(DetailsActivity.this)
                .load(header)
                .centerCrop()
                .transform(new GlideCircleTransform(DetailsActivity.this))
                .into(details_header);
        //姓名
        String name = intent.getStringExtra("name");
        details_name.setText(name);
        //科室
        String keshi = intent.getStringExtra("keshi");
        details_keshi.setText(keshi);
        //职位（主任、副主任、...）
        String zhiwei = intent.getStringExtra("zhiwei");
        details_position.setText(zhiwei);
        //医院
        String yiyuan = intent.getStringExtra("yiyuan");
        details_address.setText(yiyuan);
        //擅长begood
        String begood = intent.getStringExtra("begood");
        details_begood.setText(begood);
        //出诊费用
        String fee = intent.getStringExtra("fee");
        details_money.setText(fee);
        //简介jieshao
        String jieshao = intent.getStringExtra("jieshao");
        // After the text is set, the toggle is shown only for more than 63 characters: a
        // 64-character introduction shows it, a 63-character one hides it.
        details_jieshao.setText(jieshao);
        //判断简介内容是否超过三行
        details_tv_load.setVisibility(details_jieshao.getText().toString().length()>63?View.VISIBLE:View.GONE);
        //标签
        final ArrayList<String> shanchang = intent.getStringArrayListExtra("shanchang");
        //设置适配器
        details_tfLayput.setAdapter(new TagAdapter(shanchang) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                // Each tag gets a fresh view from item_jx_tag with its text from shanchang at the
                // same position and a fixed background and text colour.
                View view = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.item_jx_tag, null);
                TextView mTagView = (TextView) view.findViewById(R.id.item_tag);
                mTagView.setText(shanchang.get(position));
                mTagView.setBackgroundResource(R.drawable.tag_black_sk);
                mTagView.setTextColor(getResources().getColor(R.color.black_text));
                return view;
            }
        });

        //医生出诊
        String[] weeks = {"上午", "上午", "上午", "上午", "上午", "上午", "上午", "下午", "下午", "下午", "下午", "下午", "下午", "下午",};
        // Index j here is the grid cell for that slot: Monday to Sunday mornings are 0 to 6,
        // afternoons are 7 to 13.
        String[] ampms = {"周一上午", "周二上午", "周三上午", "周四上午", "周五上午", "周六上午", "周日上午", "周一下午", "周二下午", "周三下午", "周四下午", "周五下午", "周六下午", "周日下午",};

        ArrayList<String> chuzhen = intent.getStringArrayListExtra("chuzhen");
        Log.e("chuzhen", chuzhen.toString());
        // Each visiting-slot string is compared with every entry in ampms and each match adds its
        // index to list; for example "周三下午" matches index 9, so cell 9 is greyed. Strings with no
        // match add nothing, and a repeated string adds its index twice, which only greys the same
        // cell again.
        for (int i = 0; i < chuzhen.size(); i++) {
            for (int j = 0; j < ampms.length; j++) {
                if (chuzhen.get(i).equals(ampms[j])) {
                    list.add(j);
                }
            }
        }
        // list is passed in after it has been filled, so the first grid layout already sees every
        // visiting slot.
        adaptergv = new MyGridViewAdapter(this, weeks, list);
        gv.setAdapter(adaptergv);
    }

    /**
     * 初始化控件
     */
    private void initview() {
        details_back_iv =  (ImageView) findViewById(R.id.details_back_iv);
        details_header =  (ImageView) findViewById(R.id.details_header);
        details_name =  (TextView) findViewById(R.id.details_name);
        details_keshi =  (TextView) findViewById(R.id.details_keshi);
        details_position =  (TextView) findViewById(R.id.details_position);
        details_address =  (TextView) findViewById(R.id.details_address);
        details_begood =  (TextView) findViewById(R.id.details_begood);
        details_money =  (TextView) findViewById(R.id.details_money);
        details_jieshao =  (TextView) findViewById(R.id.details_introduce);
        details_tfLayput = (TagFlowLayout) findViewById(R.id.details_tfLayput);
        details_tv_load =  (TextView) findViewById(R.id.details_tv_load);

        gv =  (GridView) findViewById(R.id.gv);
    }

    /**
     * 初始化监听器
     */
    private void initlistener() {
        details_back_iv.setOnClickListener(this);
        details_tv_load.setOnClickListener(this);
    }

    /**
     * Written by initData and read by MyGridViewAdapter.getView; both use this same instance.
     */
    private ArrayList<Integer> list = new ArrayList<Integer>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.details_back_iv:
                finish();
                break;
            case R.id.details_tv_load:
                // When true, the branch below sets the up arrow and leaves single-line mode so the
                // text can run past three lines. When false, the else branch sets the down arrow
                // and caps the text at three lines.
                if (mapboolean) {
                    mapboolean = false;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_up);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    // Ellipsizing is cleared before the line mode changes and set back to END
                    // afterwards.
                    details_jieshao.setEllipsize(null);
                    details_jieshao.setSingleLine(mapboolean);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    mapboolean = true;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_down);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    // Fixes the introduction at three lines with an ellipsis at the end.
                    details_jieshao.setLines(3);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;
        }
    }
    private MyGridViewAdapter adaptergv;
/*
GridView适配器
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
            // One cell per entry in week, so 14 cells with the arrays built in initData.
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
            GridViewHolder gridViewHolder = null;
            // A new cell is inflated only when there is no view to reuse; reused views carry their
            // holder in the tag, so the lookup is skipped.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_car_gv_list, null);
                gridViewHolder = new GridViewHolder();
                gridViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_gv);
                convertView.setTag(gridViewHolder); //相当于打包
            } else {
                gridViewHolder = (GridViewHolder) convertView.getTag(); //拆包
            }
            gridViewHolder.tv.setText(week[position]);
            //若出诊包含某一天，则修改背景颜色
            for (int i = 0; i < list.size(); i++) {
                // Positions found in the shared list get the grey background, marking a half-day
                // when the doctor sees patients.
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
