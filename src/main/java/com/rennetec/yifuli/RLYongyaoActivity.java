/*
 * Shows a list fetched from the server for the user name passed in the launching intent, and lets
 * each row be deleted. onCreate binds the views, sets the back handler, then posts a form request.
 * The reply is cut down to its JSON part, parsed with Gson on the UI thread and copied into
 * yongyaobean, which is the same list object the adapter reads. Each row's delete icon posts that
 * row's gm_id, toasts the server's message and calls initdata again, so the list is reloaded from
 * the server rather than edited locally. Network failures and replies without JSON both end in a
 * toast.
 */
package com.rennetec.yifuli;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rennetec.yifuli.bean.DeleBean;
import com.rennetec.yifuli.bean.YongyaoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RLYongyaoActivity extends AppCompatActivity {

    private ImageView rlyongyao_back_iv;
    private ListView yongyao_lv;
    private MyYongyaoListAdapter yongyaoListAdapter;
    private String user_name;
    private String substring;
    /**
     * Created once and never replaced, because the adapter keeps this same reference; initdata
     * only clears and refills it, then notifies the adapter.
     */
    private List<YongyaoBean.DataBean> yongyaobean = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yongyaolistview);
        // From API 19 the status bar is made translucent so that the tint SystemBarTintManager
        // draws in the colour below shows through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));

        // Read from the extra "name" and sent as the username form field of the list request.
        user_name = getIntent().getStringExtra("name");
        Log.i("rl",user_name);
        //初始化控件
        initview();

        //初始化监听
        initlistener();

        //初始化数据
        initdata();


    }

    private void initdata() {

        // A new client is built for each call, posting username with a fixed hist_id of "2";
        // enqueue runs on an OkHttp background thread, so both callbacks switch to the UI thread
        // before touching views.
        OkHttpClient okhttp = new OkHttpClient.Builder().build();
        FormBody formbody = new FormBody.Builder().add("username", user_name).add("hist_id", "2").build();
        Request request = new Request.Builder().url(com.rennetec.yifuli.urlmanager.YifuliAppConfig.histreadString).post(formbody).build();
        Call call = okhttp.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Toasts the exception text; replies that contain no JSON are routed here too.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RLYongyaoActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // A reply with no '{' cannot be parsed, so it goes to onFailure carrying the HTTP
                // status, e.g. "HTTP 500: no JSON in reply".
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Keeps text from the first '{' on, e.g. "ok{"data":[...]}" becomes
                // "{"data":[...]}", so any prefix before the JSON does not reach Gson.
                substring = string.substring(string.indexOf("{"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before parsing, so a reply whose data is null leaves an empty
                        // list instead of the previous rows.
                        yongyaobean.clear();
                        Gson gson = new Gson();
                        YongyaoBean yongyaoBean = gson.fromJson(substring, YongyaoBean.class);
                        if (yongyaoBean.getData()!=null) {
                            List<YongyaoBean.DataBean> data = yongyaoBean.getData();
                            yongyaobean.addAll(data);
                        }
                        // Runs in both cases, so the ListView redraws from whatever the list now
                        // holds.
                        yongyaoListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });



    }

    private void initlistener() {
        rlyongyao_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run before initlistener and initdata: the back icon found here gets the listener, and
     * the adapter set up here is the one initdata's callback notifies.
     */
    private void initview() {

        rlyongyao_back_iv = (ImageView) findViewById(R.id.rlyongyao_back_iv);
        yongyao_lv = (ListView) findViewById(R.id.yongyao_lv);
        yongyaoListAdapter = new MyYongyaoListAdapter(this, yongyaobean);
        yongyao_lv.setAdapter(yongyaoListAdapter);

    }


    /**
     * An inner, non-static class, so it can call the activity's runOnUiThread and initdata and
     * write its substring field.
     */
    private class MyYongyaoListAdapter extends BaseAdapter {
        private Context context;
        private List<YongyaoBean.DataBean> yongyaobean;

        public MyYongyaoListAdapter(Context context, List<YongyaoBean.DataBean> yongyaobean) {
            this.context = context;
            this.yongyaobean = yongyaobean;
        }

        @Override
        public int getCount() {
            // Reads the size from the shared list on each call, so after clear and addAll a
            // notifyDataSetChanged is all the ListView needs.
            return yongyaobean.size();
        }

        @Override
        public Object getItem(int position) {
            return yongyaobean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YongyaoHolder yongyaoHolder = null;
            // Inflates a row only when the ListView has none to recycle; the holder is stored as
            // the view's tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_rlyongyao, parent, false);
                yongyaoHolder = new YongyaoHolder();
                yongyaoHolder.rlyongyao_yao_tv = (TextView) convertView.findViewById(R.id.rlyongyao_yao_tv);
                yongyaoHolder.rlyongyao_beizhu_tv = (TextView) convertView.findViewById(R.id.rlyongyao_beizhu_tv);
                yongyaoHolder.rlyongyao_delete_iv = (ImageView) convertView.findViewById(R.id.rlyongyao_delete_iv);
                convertView.setTag(yongyaoHolder);
            } else {

                yongyaoHolder = (YongyaoHolder) convertView.getTag();
            }
            yongyaoHolder.rlyongyao_yao_tv.setText(yongyaobean.get(position).getName());
            yongyaoHolder.rlyongyao_beizhu_tv.setText(yongyaobean.get(position).getBeizhu());


            // Captured on every bind, and the click listener is replaced each time, because a
            // recycled row view may now show a different item; a row bound at position 2 deletes
            // item 2's gm_id, not the item it was first made for.
            final String gm_id = yongyaobean.get(position).getGm_id();
            yongyaoHolder.rlyongyao_delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deleterequest(gm_id);

                }
            });


            return convertView;
        }

        /**
         * Posts the row's gm_id with the same fixed hist_id as the list request; on a JSON reply
         * it toasts the server message and reloads the whole list through initdata, whatever that
         * message says.
         */
        private void deleterequest(String gm_id) {
            OkHttpClient okhttp = new OkHttpClient.Builder().build();
            FormBody formbody = new FormBody.Builder().add("gm_id", gm_id).add("hist_id", "2").build();
            Request request = new Request.Builder().url(com.rennetec.yifuli.urlmanager.YifuliAppConfig.delehistString).post(formbody).build();
            Call call = okhttp.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RLYongyaoActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }




                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    // Same no-JSON guard and prefix trimming as in initdata; both write the
                    // activity's shared substring field.
                    if (!string.contains("{")) {
                        onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                        return;
                    }
                    substring = string.substring(string.indexOf("{"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            DeleBean deleBean = gson.fromJson(substring, DeleBean.class);
                            Toast.makeText(RLYongyaoActivity.this, deleBean.getMessage(), Toast.LENGTH_SHORT).show();
                            initdata();
                        }
                    });
                }
            });


        }


        /**
         * Caches the three child views of one row layout.
         */
        class YongyaoHolder {
            TextView rlyongyao_yao_tv;
            TextView rlyongyao_beizhu_tv;
            ImageView rlyongyao_delete_iv;
        }
    }
}
