/*
 * Reads the user's records from histreadString with hist_id "4" and lists them, each with a delete
 * icon. onCreate applies the status bar tint, reads the "name" extra, then runs initview,
 * initlistener and initdata in that order. The activity and MyShoushuListAdapter share the list
 * shoushubean: initdata's reply clears and refills it on the UI thread and then notifies the
 * adapter. Deleting posts the row's gm_id to delehistString, toasts the server's message and calls
 * initdata again, so the screen always reflects a fresh server read after a delete.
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
import com.rennetec.yifuli.bean.ShoushuBean;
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

public class RLShoushuActivity extends AppCompatActivity {

    private ImageView rlshoushu_back_iv;
    private ListView shoushu_lv;
    /**
     * Same list instance the adapter reads; it is changed only in runnables posted to the UI
     * thread, because an adapter's data must not change off the main thread.
     */
    private List<ShoushuBean.DataBean> shoushubean = new ArrayList<>();
    private MyShoushuListAdapter shoushuListAdapter;
    private String user_name;
    /**
     * Holds the JSON part of the latest reply between the worker-thread callback and the UI
     * runnable it posts; both the read and the delete callbacks assign it.
     */
    private String substring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoushulistview);

        // The translucent status flag needs API 19 (KITKAT); below that only the tint manager
        // calls take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        // The username form field of every read comes from this extra.
        user_name = getIntent().getStringExtra("name");
        Log.i("rl",user_name);


        // initview must run first: it assigns rlshoushu_back_iv and shoushuListAdapter, which
        // initlistener and the read reply then use.
        initview();
        initlistener();

        initdata();


    }

    private void initdata() {
        // Each request builds its own client; hist_id is the fixed value "4" both here and in
        // deleterequest.
        final OkHttpClient okhttp = new OkHttpClient.Builder().build();
        FormBody formbody = new FormBody.Builder()
                .add("username", user_name)
                .add("hist_id","4")
                .build();
        final Request request = new Request.Builder().
                url(YifuliAppConfig.histreadString).
                post(formbody).build();
        Call call = okhttp.newCall(request);
        // Callbacks arrive on an OkHttp worker thread, so both paths post their UI work with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RLShoushuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RLShoushuActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; the full text is kept in myresponse for the
                // checks below.
                String myresponse = response.body().string();
                if (!myresponse.contains("{")) {
                    // A reply without '{' is routed to this callback's onFailure and shows, for a
                    // 404 reply, "java.io.IOException: HTTP 404: no JSON in reply".
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Anything before the first '{' is skipped; for "ok{...}", start is 2. A body with
                // no '{' was shown as a failure above.
                int start = myresponse.indexOf("{");
                substring = myresponse.substring(start);
                RLShoushuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Previous rows are removed before the new data is added, so a reply with
                        // null data shows an empty list.
                        shoushubean.clear();
                        Gson gson = new Gson();
                        ShoushuBean shoushuBean = gson.fromJson(substring, ShoushuBean.class);
                        if (shoushuBean.getData()!=null){
                            List<ShoushuBean.DataBean> shoushu = shoushuBean.getData();
                            shoushubean.addAll(shoushu);
                        }
                        // Tells the ListView to rebuild its rows from the refilled list.
                        shoushuListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initlistener() {

        rlshoushu_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initview() {

        rlshoushu_back_iv = (ImageView)findViewById(R.id.rlshoushu_back_iv);


        shoushu_lv = (ListView) findViewById(R.id.shoushu_lv);
        // Handing over the same list object is what lets initdata's clear and addAll reach the
        // ListView.
        shoushuListAdapter = new MyShoushuListAdapter(RLShoushuActivity.this, shoushubean);

        shoushu_lv.setAdapter(shoushuListAdapter);

    }

    /**
     * BaseAdapter with one row per ShoushuBean.DataBean and the position used as the item id.
     */
    private class MyShoushuListAdapter extends BaseAdapter {
        private Context context;
        private List<ShoushuBean.DataBean> shoushubean;

        public MyShoushuListAdapter(Context context, List<ShoushuBean.DataBean> shoushubean) {
            this.context = context;
            this.shoushubean = shoushubean;
        }

        @Override
        public int getCount() {
            return shoushubean.size();
        }

        @Override
        public Object getItem(int position) {
            return shoushubean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is made when a row is first inflated and stored with setTag; recycled
            // rows read it back with getTag.
            ShoushuHolder shoushuHolder = null;
            if(convertView  == null){
                convertView = LayoutInflater.from(context). inflate(R.layout.activity_rlshoushu,parent,false);
                shoushuHolder = new ShoushuHolder();
                shoushuHolder.rlshoushu_name_tv = (TextView) convertView.findViewById(R.id.rlshoushu_name_tv);
                shoushuHolder.rlshoushu_date_tv = (TextView) convertView.findViewById(R.id.rlshoushu_date_tv);
                shoushuHolder.rlshoushu_yiyuan_tv = (TextView)convertView.findViewById(R.id.rlshoushu_yiyuan_tv);
                shoushuHolder.rlshoushu_beizhu_tv = (TextView)convertView.findViewById(R.id.rlshoushu_beizhu_tv);

                shoushuHolder.rlshoushu_delete_iv = (ImageView) convertView.findViewById(R.id.rlshoushu_delete_iv);

                convertView.setTag(shoushuHolder);

            }
            else{
                shoushuHolder = (ShoushuHolder) convertView.getTag();
            }
            // Every field is rewritten on each bind so that a recycled row never keeps another
            // record's text.
            shoushuHolder.rlshoushu_name_tv.setText(shoushubean.get(position).getName());

            shoushuHolder.rlshoushu_date_tv.setText(shoushubean.get(position).getDate_time());
            shoushuHolder.rlshoushu_yiyuan_tv.setText(shoushubean.get(position).getHospital());
            shoushuHolder.rlshoushu_beizhu_tv.setText(shoushubean.get(position).getBeizhu());

            // Capturing gm_id per bind and replacing the listener each time ties the delete icon
            // to the record currently shown in that row.
            final String gm_id = shoushubean.get(position).getGm_id();
            shoushuHolder.rlshoushu_delete_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleterequest(gm_id);
                }
            });

            return convertView;
        }

        /**
         * Sends gm_id and hist_id "4" to delehistString, toasts DeleBean's message from the reply
         * and then reloads the list through initdata.
         */
        private void deleterequest(String gm_id) {
            final OkHttpClient okhttp = new OkHttpClient.Builder().build();
            FormBody formbody = new FormBody.Builder()

                    .add("gm_id",gm_id)
                    .add("hist_id","4")
                    .build();
            final Request request = new Request.Builder().
                    url(YifuliAppConfig.delehistString).

                    post(formbody).build();
            Call call = okhttp.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    RLShoushuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RLShoushuActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String myresponse = response.body().string();
                    if (!myresponse.contains("{")) {
                        // A reply without JSON is shown as a failure through the toast in
                        // onFailure above.
                        onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                        return;
                    }
                    int start = myresponse.indexOf("{");
                    substring = myresponse.substring(start);
                    RLShoushuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Gson gson = new Gson();
                            DeleBean deleBean = gson.fromJson(substring, DeleBean.class);
                            Toast.makeText(RLShoushuActivity.this, deleBean.getMessage(), Toast.LENGTH_SHORT).show();

                            // The list is re-read from the server rather than edited locally, so a
                            // failed delete leaves the row in place after the reload.
                            initdata();

                        }
                    });
                }
            });
        }

        /**
         * Row view references cached in the row's tag; the field order here does not affect
         * binding.
         */
        class ShoushuHolder{
            TextView rlshoushu_beizhu_tv;
            TextView rlshoushu_name_tv;
            TextView rlshoushu_date_tv;
            TextView rlshoushu_yiyuan_tv;
            ImageView rlshoushu_delete_iv;
        }
    }
}
