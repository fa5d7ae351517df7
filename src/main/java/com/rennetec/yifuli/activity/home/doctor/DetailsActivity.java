/*
 * Shows a profile screen filled entirely from the launching Intent's extras. Plain strings go into
 * text views, the "header" string is loaded by Glide as a circle-cropped image, the "shanchang"
 * list becomes tags in a TagFlowLayout, and the "chuzhen" list highlights cells of a 14-cell
 * GridView. onCreate tints the status bar, then binds views, listeners and data in that order,
 * because the later steps read the view fields the first one assigns. initData fills the shared
 * list of cell indices that the inner adapter reads on every getView call, and mapboolean carries
 * the expand/collapse state of the introduction between clicks.
 */
package com.rennetec.yifuli.activity.home.doctor;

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
import android.view.Window;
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

public class DetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView details_back_iv;

    private ImageView details_header;
    private TextView details_name;
    private TextView details_keshi;
    private TextView details_position;
    private TextView details_address;
    private TextView details_begood;
    private TextView details_money;
    private TextView details_jieshao;
    private TagFlowLayout details_tfLayput;
    private TextView details_tv_load;
    private GridView gv;

    /**
     * Toggle state for the introduction text; it starts false, so the first click on the load view
     * takes the branch that caps the text at three lines.
     */
    private boolean mapboolean;

    /**
     * Cell labels for the grid, one per cell: indices 0 to 6 carry the first label and 7 to 13 the
     * second.
     */
    private String[] week = new String[]{
            "上午","上午","上午","上午","上午","上午","上午","下午","下午","下午","下午","下午","下午","下午"};
    /**
     * Slot names in the same index order as the cell labels; initData matches incoming strings
     * against these, so an entry's index here is the grid cell it highlights.
     */
    private String[] ampm = new String[]{
            "周一上午","周二上午","周三上午","周四上午","周五上午",
            "周六上午","周日上午","周一下午","周二下午","周三下午",
            "周四下午","周五下午","周六下午","周日下午"};
    /**
     * Grid cell indices to highlight, filled once in initData and read directly by the adapter's
     * getView; a slot repeated in the extras adds its index twice, which only applies the same
     * background again.
     */
    private ArrayList<Integer> list = new ArrayList<>();
    private MyGridViewAdapter adaptergv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The translucent status bar flag is only used from KitKat on; SystemBarTintManager below
        // then paints the fixed color behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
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
        // centerCrop followed by the circle transform yields a round image, loaded asynchronously
        // into details_header.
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
        String fee = intent.getStringExtra("fee");
        details_money.setText(fee);

        String jieshao = intent.getStringExtra("jieshao");
        details_jieshao.setText(jieshao);
        // The load toggle is shown only when the introduction is longer than 63 characters; at 63
        // or fewer it is GONE and the text can't be toggled.
        details_tv_load.setVisibility(details_jieshao.getText().toString().length()>63?View.VISIBLE:View.GONE);

        final ArrayList<String> shanchang = intent.getStringArrayListExtra("shanchang");
        // Each tag view is inflated per position with a fixed background and text color, taking
        // its text from the captured shanchang list, which is why that list is final.
        details_tfLayput.setAdapter(new TagAdapter(shanchang) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                View inflate = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.item_jx_tag, null);
                TextView mTagView = (TextView) inflate.findViewById(R.id.item_tag);
                mTagView.setText(shanchang.get(position));
                mTagView.setBackgroundResource(R.drawable.tag_black_sk);
                mTagView.setTextColor(getResources().getColor(R.color.black_text));
                return inflate;
            }
        });


        // Entries in chuzhen count only when they equal an ampm string exactly; unmatched strings
        // add nothing.
        ArrayList<String> chuzhen = intent.getStringArrayListExtra("chuzhen");
        Log.e("chuzhen",chuzhen.toString());
        // map each consultation slot to its cell index in the grid
        for (int i = 0; i < chuzhen.size(); i++) {
            // Example: an entry equal to ampm[8] adds 8 to list, so grid cell 8 gets the highlight
            // background.
            for (int j = 0; j < ampm.length; j++) {
                if (chuzhen.get(i).equals(ampm[j])) {
                    list.add(j);
                }
            }
        }
        // The adapter is built only after list is complete, so its first layout pass already sees
        // every highlighted index.
        adaptergv = new MyGridViewAdapter(this, week,list);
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
        details_money = (TextView) findViewById(R.id.details_money);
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
    public void onClick(View v) {
        // Only the back icon and the load text are registered with this listener, in initlistener.
        switch (v.getId()) {
            case R.id.details_back_iv:
                finish();
                break;
            case R.id.details_tv_load:
                // From true (text capped at three lines), the flag flips to false, the up arrow is
                // shown and the now-false flag is passed to setSingleLine to put the text in
                // multi-line mode, still ending in an ellipsis.
                if (mapboolean) {
                    mapboolean = false;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_up);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    details_jieshao.setEllipsize(null);
                    details_jieshao.setSingleLine(mapboolean);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                }else {
                    // From false, the flag becomes true, the down arrow is shown and the text is
                    // limited to three lines ending in an ellipsis.
                    mapboolean = true;
                    Drawable draw = getResources().getDrawable(R.drawable.shop_arrow_down);
                    details_tv_load.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, draw, null);
                    details_jieshao.setLines(3);
                    details_jieshao.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;
        }
    }


    /**
     * Adapter for the schedule grid: the cell count and labels come from the week array passed in,
     * and highlighting comes from the activity's list field.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private String[] week;

        private Context context;
        /**
         * Receives the same list instance that initData passes in; getView reads the enclosing
         * activity's list field directly.
         */
        ArrayList<Integer> chuzhen;

        public MyGridViewAdapter(Context context, String[] week, ArrayList<Integer> chuzhen) {
            this.context = context;
            this.week = week;
            this.chuzhen = chuzhen;
        }

        @Override
        public int getCount() {
            // Always 14, the length of week, however many slots are highlighted.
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
            // Cells are recycled through the view holder tag, so the TextView lookup runs only
            // when a new cell is inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_car_gv_list, null);
                gridViewHolder = new GridViewHolder();
                gridViewHolder.tv = (TextView) convertView.findViewById(R.id.tv_gv);
                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (GridViewHolder) convertView.getTag();
            }
            gridViewHolder.tv.setText(week[position]);

            // Linear scan over the highlight indices; a position found in list gets the
            // R.color.hui background.
            for (int i = 0; i < list.size(); i++) {
                if (position == list.get(i)) {
                    gridViewHolder.tv.setBackgroundColor(getResources().getColor(R.color.hui));
                }
            }
            return convertView;
        }

        class GridViewHolder {
            TextView tv;
        }

    }
}
