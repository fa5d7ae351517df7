/*
 * Loads the user's records from histreadString with hist_id "5" and shows each one's
 * getBlood_transfusion, date, getBlood_amount with " cc" appended and beizhu text, each with a
 * delete icon. onCreate sets the status bar tint, reads the "name" extra and calls initview,
 * initlistener and initdata in that order. Replies arrive on an OkHttp worker thread; the JSON
 * part is stored in substring and parsed on the UI thread, where the shared list shuxuebean is
 * cleared, refilled and the adapter notified. A delete posts gm_id to delehistString and reloads
 * the list through initdata once the reply arrives.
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
import com.rennetec.yifuli.bean.ShuxueBean;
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

public class RLShuxueActivity extends AppCompatActivity {

    private ImageView rlshuxue_back_iv;
    private ListView shuxue_lv;
    /**
     * Shared with MyShuXueListAdapter by reference; it is replaced in place by clear and addAll,
     * and only on the UI thread.
     */
    private List<ShuxueBean.DataBean> shuxuebean = new ArrayList<>();
    private MyShuXueListAdapter shuXueListAdapter;
    private String user_name;
    /**
     * Passes the JSON text of the latest reply from the worker thread to the posted runnable; the
     * read and delete callbacks both set it.
     */
    private String substring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuxuelistview);

        // FLAG_TRANSLUCENT_STATUS is available from API 19 (KITKAT) onward, so it is added only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        // This extra becomes the username form field sent by initdata.
        user_name = getIntent().getStringExtra("name");
        Log.i("rl",user_name);


        // initview sets up the back icon and the adapter before initlistener and the read reply
        // use them; reversing the order would hit null fields.
        initview();
        initlistener();

        initdata();


    }

    private void initdata() {
        // A new client for each call; hist_id is always "5" in this activity's read and delete
        // requests.
        final OkHttpClient okhttp = new OkHttpClient.Builder().build();
        FormBody formbody = new FormBody.Builder()
                .add("username", user_name)
                .add("hist_id","5")
                .build();
        final Request request = new Request.Builder().
                url(YifuliAppConfig.histreadString).
                post(formbody).build();
        Call call = okhttp.newCall(request);
        // The request runs asynchronously, and its callbacks use runOnUiThread for every Toast and
        // list update.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                RLShuxueActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RLShuxueActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is consumed here in one read; a second string() call on the same
                // response would fail.
                String myresponse = response.body().string();
                if (!myresponse.contains("{")) {
                    // Non-JSON replies go through this callback's onFailure, e.g.
                    // "java.io.IOException: HTTP 502: no JSON in reply" in a toast.
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Leading text up to the first '{' is cut off; for "a{...}", start is 1. A body
                // without any '{' was shown as a failure above.
                int start = myresponse.indexOf("{");
                substring = myresponse.substring(start);
                RLShuxueActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Old rows go first, so a reply whose data is null ends with an empty list
                        // rather than stale entries.
                        shuxuebean.clear();
                        Gson gson = new Gson();
                        ShuxueBean shuxueBean = gson.fromJson(substring, ShuxueBean.class);
                        if (shuxueBean.getData()!=null){
                            List<ShuxueBean.DataBean> shuxue = shuxueBean.getData();
                            shuxuebean.addAll(shuxue);
                        }
                        // Makes the ListView re-query the adapter, which reads the same refilled
                        // list.
                        shuXueListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initlistener() {
        rlshuxue_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initview() {

        rlshuxue_back_iv = (ImageView)findViewById(R.id.rlshuxue_back_iv);


        shuxue_lv = (ListView) findViewById(R.id.shuxue_lv);
        // Adapter and activity share one list object; this is how initdata's changes reach the
        // screen.
        shuXueListAdapter = new MyShuXueListAdapter(RLShuxueActivity.this, shuxuebean);

        shuxue_lv.setAdapter(shuXueListAdapter);

    }

    /**
     * Adapter with one row per ShuxueBean.DataBean; the item id is simply the position.
     */
    private class MyShuXueListAdapter extends BaseAdapter {
        private Context context;
        private List<ShuxueBean.DataBean> shuxuebean;

        public MyShuXueListAdapter(Context context, List<ShuxueBean.DataBean> shuxuebean) {
            this.context = context;
            this.shuxuebean = shuxuebean;
        }

        @Override
        public int getCount() {
            return shuxuebean.size();
        }

        @Override
        public Object getItem(int position) {
            return shuxuebean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated rows keep their holder in the view tag, so recycled rows skip the
            // findViewById lookups.
            ShuxueHolder shuxueHolder = null;
            if(convertView  == null){
                convertView = LayoutInflater.from(context). inflate(R.layout.activity_rlshuxue,parent,false);
                shuxueHolder = new ShuxueHolder();
                shuxueHolder.rlshuxue_yuanyin_tv = (TextView) convertView.findViewById(R.id.rlshuxue_yuanyin_tv);
                shuxueHolder.rlshuxue_date_tv = (TextView) convertView.findViewById(R.id.rlshuxue_date_tv);
                shuxueHolder.rlshuxue_liang_tv = (TextView)convertView.findViewById(R.id.rlshuxue_liang_tv);
                shuxueHolder.rlshuxue_beizhu_tv = (TextView)convertView.findViewById(R.id.rlshuxue_beizhu_tv);

                shuxueHolder.rlshuxue_delete_iv = (ImageView) convertView.findViewById(R.id.rlshuxue_delete_iv);

                convertView.setTag(shuxueHolder);

            }
            else{
                shuxueHolder = (ShuxueHolder) convertView.getTag();
            }
            // Each bind rewrites all fields because recycled rows still show their last record.
            shuxueHolder.rlshuxue_yuanyin_tv.setText(shuxuebean.get(position).getBlood_transfusion());
            shuxueHolder.rlshuxue_date_tv.setText(shuxuebean.get(position).getDate_time());
            // The amount is joined with " cc", e.g. an amount of 400 shows as "400 cc".
            shuxueHolder.rlshuxue_liang_tv.setText(shuxuebean.get(position).getBlood_amount()+" cc");
            shuxueHolder.rlshuxue_beizhu_tv.setText(shuxuebean.get(position).getBeizhu());

            // gm_id is fixed per bind and the listener is replaced each time, so the icon deletes
            // the record now shown in the row.
            final String gm_id = shuxuebean.get(position).getGm_id();
            shuxueHolder.rlshuxue_delete_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleterequest(gm_id);
                }
            });
            return convertView;
        }

        /**
         * Posts gm_id and hist_id "5" to delehistString; a JSON reply is parsed as DeleBean, its
         * message is toasted and initdata reloads the list.
         */
        private void deleterequest(String gm_id) {
            final OkHttpClient okhttp = new OkHttpClient.Builder().build();
            FormBody formbody = new FormBody.Builder()

                    .add("gm_id",gm_id)
                    .add("hist_id","5")
                    .build();
            final Request request = new Request.Builder().
                    url(YifuliAppConfig.delehistString).

                    post(formbody).build();
            Call call = okhttp.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    RLShuxueActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RLShuxueActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String myresponse = response.body().string();
                    if (!myresponse.contains("{")) {
                        // A reply without '{' is reported through the toast in onFailure instead
                        // of being parsed.
                        onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                        return;
                    }
                    int start = myresponse.indexOf("{");
                    substring = myresponse.substring(start);
                    RLShuxueActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            DeleBean deleBean = gson.fromJson(substring, DeleBean.class);
                            Toast.makeText(RLShuxueActivity.this, deleBean.getMessage(), Toast.LENGTH_SHORT).show();
                            // The list is refreshed by a new server read, not by removing the row
                            // locally.
                            initdata();

                        }
                    });
                }
            });
        }

        /**
         * References to one row's views, cached in its tag by getView.
         */
        class ShuxueHolder{
            TextView rlshuxue_beizhu_tv;
            TextView rlshuxue_yuanyin_tv;
            TextView rlshuxue_date_tv;
            TextView rlshuxue_liang_tv;
            ImageView rlshuxue_delete_iv;
        }
    }
}
