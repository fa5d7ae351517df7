/*
 * Fetches the records stored for the user named by the "name" intent extra, shows them in a
 * ListView and lets each row be deleted. onCreate tints the system bars, then initview builds the
 * ListView over the shared list jibingbean, initlistener makes the back icon finish the activity,
 * and initdata posts username and hist_id "3" to histreadString. OkHttp delivers replies on a
 * worker thread, so parsing and every list change are posted back with runOnUiThread. A row's
 * delete icon posts its gm_id to delehistString; the reply's message is toasted and initdata runs
 * again, so the whole list is reloaded from the server.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.DeleBean;
import com.rennetec.yifuli.bean.JibingBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RLJibingActivity extends AppCompatActivity {

    private ImageView rljibing_back_iv;
    private ListView jibing_lv;
    /**
     * Backing list passed by reference to the adapter; initdata empties and refills this same
     * instance, so the adapter sees new rows without being replaced. It is changed only inside
     * runnables posted with runOnUiThread.
     */
    private List<JibingBean.DataBean> jibingbean = new ArrayList<>();
    private MyJibingListAdapter jibingListAdapter;
    private String user_name;
    /**
     * Carries the trimmed JSON text from a worker-thread callback to the runnable it posts; the
     * read and the delete replies both write this field.
     */
    private String substring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jibinglistview);

        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), so older devices skip it and only
        // get the tint manager calls below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        // Sent as the username form field on every read request made by initdata.
        user_name = getIntent().getStringExtra("name");
        Log.i("rl",user_name);


        // Order matters: initview assigns the back icon and the adapter that initlistener and the
        // read reply use, so calling initlistener first would dereference a null field.
        initview();
        initlistener();

        initdata();


    }

    private void initdata() {
        // A fresh client is built for each request; here and in deleterequest, hist_id is sent as
        // the fixed value "3".
        final OkHttpClient okhttp = new OkHttpClient.Builder().build();
        FormBody formbody = new FormBody.Builder()
                .add("username", user_name)
                .add("hist_id","3")
                .build();
        final Request request = new Request.Builder().
                url(YifuliAppConfig.histreadString).
                post(formbody).build();
        Call call = okhttp.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // each Toast and list change is wrapped in runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RLJibingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RLJibingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and can be consumed only once per
                // response.
                String myresponse = response.body().string();
                if (!myresponse.contains("{")) {
                    // Reuses this callback's own onFailure, so a non-JSON reply takes the same
                    // toast path as a network error, e.g. "java.io.IOException: HTTP 500: no JSON
                    // in reply".
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Text before the first '{' is dropped before parsing; for "xx{...}", start is 2
                // and "{...}" is parsed. A body with no '{' at all was shown as a failure above.
                int start = myresponse.indexOf("{");
                substring = myresponse.substring(start);
                RLJibingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first drops the rows of an earlier load, so a reply whose data
                        // is null leaves the list empty instead of showing stale rows.
                        jibingbean.clear();
                        Gson gson = new Gson();
                        JibingBean jibinbgBean = gson.fromJson(substring, JibingBean.class);
                        // 返回的数据jibinbgBean.getData()可能为null，所以判断一下
                        if (jibinbgBean.getData()!=null){
                            List<JibingBean.DataBean> jibing = jibinbgBean.getData();
                            jibingbean.addAll(jibing);
                        }
                       // Makes the ListView call getCount and getView again against the refilled
                       // shared list.
                       jibingListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initlistener() {

        rljibing_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initview() {

        rljibing_back_iv = (ImageView)findViewById(R.id.rljibing_back_iv);


        jibing_lv = (ListView) findViewById(R.id.jibing_lv);
        // The adapter receives the very list object held in jibingbean; initdata relies on this
        // link to update the rows.
        jibingListAdapter = new MyJibingListAdapter(RLJibingActivity.this, jibingbean);

        jibing_lv.setAdapter(jibingListAdapter);

    }

    /**
     * Adapter showing one row per DataBean of the shared list, using the position as the item id.
     */
    private class MyJibingListAdapter extends BaseAdapter {
        private Context context;
        private List<JibingBean.DataBean> jibingbean;

        public MyJibingListAdapter(Context context, List<JibingBean.DataBean> jibingbean) {
            this.context = context;
            this.jibingbean = jibingbean;
        }

        @Override
        public int getCount() {
            return jibingbean.size();
        }

        @Override
        public Object getItem(int position) {
            return jibingbean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a holder is built once per inflated row and kept in the view's tag,
            // so recycled views get their TextViews back without repeating findViewById.
            JibingHolder jibingHolder = null;
            if(convertView  == null){
                convertView = LayoutInflater.from(context). inflate(R.layout.activity_rljibing,parent,false);
                jibingHolder = new JibingHolder();
                jibingHolder.rljibing_bing_tv = (TextView) convertView.findViewById(R.id.rljibing_bing_tv);
                jibingHolder.rljibing_date_tv = (TextView) convertView.findViewById(R.id.rljibing_date_tv);
                jibingHolder.rljibing_yiyuan_tv = (TextView)convertView.findViewById(R.id.rljibing_yiyuan_tv);
                jibingHolder.rljibing_beizhu_tv = (TextView)convertView.findViewById(R.id.rljibing_beizhu_tv);

                jibingHolder.rljibing_delete_iv = (ImageView) convertView.findViewById(R.id.rljibing_delete_iv);

                convertView.setTag(jibingHolder);

            }
            else{
                jibingHolder = (JibingHolder) convertView.getTag();
            }
            // All four texts are set on every bind, because a recycled view still shows the values
            // of the row it last displayed.
            jibingHolder.rljibing_bing_tv.setText(jibingbean.get(position).getName());
            jibingHolder.rljibing_date_tv.setText(jibingbean.get(position).getDate_time());
            jibingHolder.rljibing_yiyuan_tv.setText(jibingbean.get(position).getHospital());
            jibingHolder.rljibing_beizhu_tv.setText(jibingbean.get(position).getBeizhu());

            // gm_id is captured at bind time and the click listener is replaced on each bind, so a
            // recycled row deletes the record it now shows, not an earlier one.
            final String gm_id = jibingbean.get(position).getGm_id();
            jibingHolder.rljibing_delete_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleterequest(gm_id);
                }
            });

            return convertView;
        }

        /**
         * Posts gm_id and hist_id "3" to delehistString. On a JSON reply it toasts DeleBean's
         * message and calls initdata, so the row disappears only when the server no longer returns
         * it.
         */
        private void deleterequest(String gm_id) {
            final OkHttpClient okhttp = new OkHttpClient.Builder().build();
            FormBody formbody = new FormBody.Builder()

                    .add("gm_id",gm_id)
                    .add("hist_id","3")
                    .build();
            final Request request = new Request.Builder().
                    url(YifuliAppConfig.delehistString).

                    post(formbody).build();
            Call call = okhttp.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    RLJibingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RLJibingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String myresponse = response.body().string();
                    if (!myresponse.contains("{")) {
                        // Same non-JSON check as the read reply, reported through this callback's
                        // onFailure toast.
                        onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                        return;
                    }
                    int start = myresponse.indexOf("{");
                    substring = myresponse.substring(start);
                    RLJibingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            DeleBean deleBean = gson.fromJson(substring, DeleBean.class);
                            Toast.makeText(RLJibingActivity.this, deleBean.getMessage(), Toast.LENGTH_SHORT).show();

                            // Reload after the delete: a fresh read replaces the whole list
                            // instead of removing the row locally.
                            initdata();

                        }
                    });
                }
            });
        }

        /**
         * View references for one inflated row, kept in the row view's tag by getView.
         */
        class JibingHolder{
            TextView rljibing_bing_tv;
            TextView rljibing_date_tv;
            TextView rljibing_yiyuan_tv;
            TextView rljibing_beizhu_tv;
            ImageView rljibing_delete_iv;
        }
    }
}
