/*
 * Lets the user enter new habit records on four tabbed pages (blood pressure/rate, blood sugar,
 * motion and sleep) that are swiped through a ViewPager linked to a TabLayout. onCreate tints the
 * status bar and reads the user_name extra. It then calls initview, which fills the page and title
 * lists and binds them to the pager, and initlistener, which wires the buttons. The save button
 * only sends a broadcast asking listening screens to refresh, and the back button finishes the
 * activity.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

import java.util.ArrayList;
import java.util.List;

/*习惯添加页*/
public class HabitsAddActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView habitsadd_back_iv,add_save_iv;
    private TabLayout add_tab;
    private ViewPager add_viewPager;
    /**
     * The two lists run in parallel: listFragment index i is the page whose tab title is titlelist
     * index i. Any addition must keep both lists in the same order and length.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    private List<String> titlelist = new ArrayList<>();
    private Fragment add_fragment;
    /**
     * Read from the launching intent and only logged here.
     */
    private String user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habits_add);

        //修改systemuistatusbar
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        //设置状态栏的颜色，和你的app主题搭配或者用图片
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));

        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        Log.i("add",user_name);

        initview();

        initlistener();
    }

    private void initview() {
        habitsadd_back_iv = (ImageView) findViewById(R.id.habitsadd_back_iv);
        add_save_iv = (ImageView) findViewById(R.id.add_save_iv);

        add_tab = (TabLayout) findViewById(R.id.add_tab);
        add_viewPager = (ViewPager) findViewById(R.id.add_viewPager);

        // The adapter is built before the lists are filled. This works because it reads the
        // activity's lists whenever the pager asks.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), listFragment, titlelist);

        listFragment.add(new BloodpressureFragment());
        listFragment.add(new BloodsugarFragment());
        listFragment.add(new MotionFragment());
        listFragment.add(new SleepFragment());

        titlelist.add("血压/血率");
        titlelist.add("血糖");
        titlelist.add("运动");
        titlelist.add("睡眠");
        // Adds one tab for each title, in list order.
        for (int i = 0; i < titlelist.size(); i++) {
            add_tab.addTab(add_tab.newTab().setText(titlelist.get(i)));
        }

        add_viewPager.setAdapter(myPagerAdapter);
        // Links tab taps and page swipes in both directions and takes tab labels from the
        // adapter's getPageTitle.
        add_tab.setupWithViewPager(add_viewPager);

    }

    /**
     * Serves pages straight from the enclosing activity's fields. The list parameters of the
     * constructor are not stored.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> titlelist) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // position i yet. Otherwise it reattaches the fragment it already keeps.
            return listFragment.get(i);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titlelist.get(position);
        }

    }

    private void initlistener() {
        habitsadd_back_iv.setOnClickListener(this);
        // Save gets its own listener, because the activity's onClick handles only the back button.
        add_save_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新页面
                Intent intent = new Intent("com.dyh.studentIntentRefresh");
                // The intent carries no extras, so receivers get only the refresh signal, not the
                // entered data or user_name.
                sendBroadcast(intent);//发送刷新界面的广播
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button routes here. Any other id matches no case and does nothing.
        switch (v.getId()){
            case R.id.habitsadd_back_iv:
                finish();
                break;
        }
    }
}
