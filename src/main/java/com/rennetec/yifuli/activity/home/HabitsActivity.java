/*
 * Shows a user's habit records as four switchable pages (blood pressure, blood sugar, motion and
 * sleep) in the R.id.show_fm container, and links to HabitsAddActivity for new entries. onCreate
 * tints the status bar, reads the user_name extra and wires every button to onClick. Each page
 * fragment is kept in a field: it is created and added the first time it is picked, and after that
 * it is only hidden or shown, so its state survives switching pages. onResume and onClick each
 * build one transaction that first hides every page held in the fields through initHide and then
 * shows one, so at most one of those pages is visible after each commit.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;

/*历史习惯页*/
public class HabitsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView habits_back_iv,habits_add_iv;
    private LinearLayout habits_bloodpressure_ll,habits_motion_ll,habits_sleep_ll,habits_bloodsugar_ll;
    /**
     * Reassigned to a fresh transaction on every resume and click, because a transaction can be
     * committed only once.
     */
    private FragmentTransaction transaction;//管理Fragment
    /**
     * The page fields stay null until that page is first picked. From then on the same instance is
     * only hidden or shown, never added again.
     */
    private OneFragment oneFragment;
    private SugarFragment sugarFragment;
    private YundongFragment yundongFragment;
    private ShuiFragment shuiFragment;
    /**
     * Read from the launching intent and passed on unchanged to HabitsAddActivity.
     */
    private String user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habits);

        //修改systemuistatusbar
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The translucent flag lets content draw under the status bar, and the tint view fills
        // that area with the colour set below. Below KitKat the flag is not set.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        //设置状态栏的颜色，和你的app主题搭配或者用图片
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));

        Intent intent = getIntent();
        // Null if the launcher sent no such extra. The value is only logged and forwarded.
        user_name = intent.getStringExtra("user_name");
        Log.i("habit",user_name);

        // Views must be found before initlistener attaches handlers, or those calls would hit null
        // fields.
        initview();

        initlistener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The first resume adds OneFragment as the default page. Later resumes hide the page
        // chosen since and show it, because adding the same instance to the manager twice throws.
        transaction = supportFragmentManager.beginTransaction();
        // onResume runs after onCreate and again whenever the activity returns to the front, for
        // example back from HabitsAddActivity. On every return the visible page resets to
        // OneFragment.
        if (oneFragment==null){
            oneFragment = new OneFragment();
            transaction.add(R.id.show_fm,oneFragment);
        }else {
            initHide(transaction);
            transaction.show(oneFragment);
        }
        transaction.commit();
    }

    private void initview() {
        habits_back_iv = (ImageView) findViewById(R.id.habits_back_iv);
        habits_add_iv = (ImageView) findViewById(R.id.habits_add_iv);
        habits_bloodpressure_ll = (LinearLayout) findViewById(R.id.habits_bloodpressure_ll);
        habits_bloodsugar_ll = (LinearLayout) findViewById(R.id.habits_bloodsugar_ll);
        habits_motion_ll = (LinearLayout) findViewById(R.id.habits_motion_ll);
        habits_sleep_ll = (LinearLayout) findViewById(R.id.habits_sleep_ll);
    }

    private void initlistener() {
        habits_back_iv.setOnClickListener(this);
        habits_add_iv.setOnClickListener(this);
        habits_bloodpressure_ll.setOnClickListener(this);
        habits_bloodsugar_ll.setOnClickListener(this);
        habits_motion_ll.setOnClickListener(this);
        habits_sleep_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        transaction = supportFragmentManager.beginTransaction();
        // Hiding runs before the switch on every click, including back and add. Those two clicks
        // therefore commit a transaction that leaves no page visible, and onResume shows
        // OneFragment again if the activity comes back.
        initHide(transaction);
        switch (v.getId()){
            case R.id.habits_back_iv:
                finish();
                break;
            case R.id.habits_add_iv:
                Intent intent = new Intent(HabitsActivity.this, HabitsAddActivity.class);
                intent.putExtra("user_name",user_name);
                startActivity(intent);
                break;
            case R.id.habits_bloodpressure_ll:
                // Each case follows the same pattern: the first pick creates the fragment and adds
                // it to show_fm, and later picks show the kept instance that initHide just hid.
                if (oneFragment==null){
                    oneFragment = new OneFragment();
                    transaction.add(R.id.show_fm,oneFragment);
                }else {
                    transaction.show(oneFragment);
                }
                break;
            case R.id.habits_bloodsugar_ll:
                if (sugarFragment==null){
                    sugarFragment = new SugarFragment();
                    transaction.add(R.id.show_fm,sugarFragment);
                }else {
                    transaction.show(sugarFragment);
                }
                break;
            case R.id.habits_motion_ll:
                if (yundongFragment==null){
                    yundongFragment = new YundongFragment();
                    transaction.add(R.id.show_fm,yundongFragment);
                }else {
                    transaction.show(yundongFragment);
                }
                break;
            case R.id.habits_sleep_ll:
                if (shuiFragment==null){
                    shuiFragment = new ShuiFragment();
                    transaction.add(R.id.show_fm,shuiFragment);
                }else {
                    transaction.show(shuiFragment);
                }
                break;
        }
        // Hiding and showing commit together, so each page switch lands as a single change.
        transaction.commit();
    }

    //隐藏Fragment
    private void initHide(FragmentTransaction transaction) {
        // The null checks skip pages that have not been created yet.
        if (oneFragment!=null){transaction.hide(oneFragment);}
        if (sugarFragment!=null){transaction.hide(sugarFragment);}
        if (yundongFragment!=null){transaction.hide(yundongFragment);}
        if (shuiFragment!=null){transaction.hide(shuiFragment);}
    }
}
