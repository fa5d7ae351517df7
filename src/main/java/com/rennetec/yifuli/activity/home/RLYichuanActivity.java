/*
 * Shows a list of records fetched for the user name passed in the starting intent, and lets each
 * row be deleted on the server. onCreate tints the system bars, builds the views and adapter, then
 * calls initdata, which posts the user name to the read endpoint. The read callback strips any
 * text before the JSON, parses it with Gson on the UI thread, refills the shared list and notifies
 * the adapter. A row's delete icon posts that row's gm_id to the delete endpoint, toasts the
 * server's message and calls initdata again. The substring field carries reply text from the
 * network thread to the UI runnable for both requests.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Context;
import android.graphics.Color;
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
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.DeleBean;
import com.rennetec.yifuli.bean.YichuanBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RLYichuanActivity extends AppCompatActivity {
    private ListView yichuan_lv;
    /**
     * Backing list shared by reference with the adapter, so the adapter sees changes made here
     * once notifyDataSetChanged runs; it is only changed inside runnables posted to the UI thread.
     */
    private List<YichuanBean.DataBean> yichuanbean=new ArrayList<>();
    private MyYiChuanListAdapter yiChuanListAdapter;
    /**
     * Holds the JSON part of the latest reply. It is written on OkHttp's callback thread and read
     * by the runnable posted to the UI thread, and both the read and the delete callbacks write
     * it.
     */
    private String substring;
    private String user_name;
    private ImageView rlyichuan_back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yichuanlistview);
        // The translucent status bar flag needs KitKat or later; the tint manager then colors the
        // area behind the status and navigation bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        // The user name comes from the "name" extra and is sent as the username form field, so it
        // must be set before initdata runs.
        user_name = getIntent().getStringExtra("name");
        Log.i("rl",user_name);
        // initview must come first: initlistener uses the back icon, and the reply handler in
        // initdata notifies the adapter created there.
        initview();
        initlistener();
        initdata();
    }

    /**
     * Builds a new client on each call and enqueues the POST, so the method returns at once and
     * the list is filled later on the UI thread. The hist_id value is the same one deleterequest
     * sends.
     */
    private void initdata() {
        OkHttpClient okhttp = new OkHttpClient.Builder().build();
        RequestBody formbody = new FormBody.Builder().add("username", user_name)
                .add("hist_id","6")
                .build();
        Request request = new Request.Builder().url(YifuliAppConfig.histreadString).post(formbody).build();
        Call call = okhttp.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RLYichuanActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String string = response.body().string();
                // A reply with no "{" is routed to onFailure, so the user sees a toast with the
                // HTTP code instead of Gson failing on non-JSON text.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Drops everything before the first brace: for a reply such as ok{"data":[]} the
                // index is 2, and the kept text starts at the brace.
                substring = string.substring(string.indexOf("{"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll lets initdata run again after a delete without
                        // duplicating rows. A null data array leaves the list empty.
                        yichuanbean.clear();
                        Gson gson = new Gson();
                        YichuanBean yichuanBean = gson.fromJson(substring, YichuanBean.class);
                        if (yichuanBean.getData()!=null) {
                            List<YichuanBean.DataBean> data = yichuanBean.getData();
                            yichuanbean.addAll(data);
                        }
                        yiChuanListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initlistener() {
        rlyichuan_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initview() {
        rlyichuan_back_iv = findViewById(R.id.rlyichuan_back_iv);
        yichuan_lv = findViewById(R.id.yichuan_lv);
        yiChuanListAdapter = new MyYiChuanListAdapter(RLYichuanActivity.this,yichuanbean);
        yichuan_lv.setAdapter(yiChuanListAdapter);
    }
    /**
     * Adapter over the activity's own list; a row's position doubles as its item id.
     */
    private class MyYiChuanListAdapter extends BaseAdapter{
        private Context context;
        private List<YichuanBean.DataBean> yichuanbean;

        public MyYiChuanListAdapter(Context context, List<YichuanBean.DataBean> yichuanbean) {
            this.context = context;
            this.yichuanbean = yichuanbean;
        }

        @Override
        public int getCount() {
            return yichuanbean.size();
        }

        @Override
        public Object getItem(int i) {
            return yichuanbean.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            YiChuanHolder yiChuanHolder=null;
            // Only a freshly inflated row looks up its child views; a recycled row gets its holder
            // back from the view's tag.
            if (view==null){
                view = LayoutInflater.from(context).inflate(R.layout.activity_rlyichuan, viewGroup,false);
                yiChuanHolder = new YiChuanHolder();
                yiChuanHolder.rlyichuan_guanxi_tv = view.findViewById(R.id.rlyichuan_guanxi_tv);
                yiChuanHolder.rlyichuan_name_tv = view.findViewById(R.id.rlyichuan_name_tv);
                yiChuanHolder.rlyichuan_beizhu_tv = view.findViewById(R.id.rlyichuan_beizhu_tv);
                yiChuanHolder.rlyichuan_delete_iv = view.findViewById(R.id.rlyichuan_delete_iv);
                view.setTag(yiChuanHolder);
            }else {
                yiChuanHolder = (YiChuanHolder) view.getTag();
            }
            yiChuanHolder.rlyichuan_guanxi_tv.setText(yichuanbean.get(i).getRelationship());
            yiChuanHolder.rlyichuan_name_tv.setText(yichuanbean.get(i).getName());
            yiChuanHolder.rlyichuan_beizhu_tv.setText(yichuanbean.get(i).getBeizhu());
            // The listener is set on every bind, because a recycled row would otherwise keep the
            // delete target of the row it showed before. The gm_id is captured separately for each
            // bind.
            final String gm_id = yichuanbean.get(i).getGm_id();
            yiChuanHolder.rlyichuan_delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleterequest(gm_id);
                }
            });
            return  view;
        }

        /**
         * Posts the id with the same hist_id as the read request. On a JSON reply it shows the
         * server's message and reloads the list, whatever the message says.
         */
        private void deleterequest(String gm_id) {
            OkHttpClient okhttp = new OkHttpClient.Builder().build();
            RequestBody formbody = new FormBody.Builder().add("gm_id",gm_id)
                    .add("hist_id","6")
                    .build();
            Request request = new Request.Builder().url(YifuliAppConfig.delehistString).post(formbody).build();
            Call call = okhttp.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RLYichuanActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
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
                            Toast.makeText(RLYichuanActivity.this,deleBean.getMessage(),Toast.LENGTH_SHORT).show();
                            // Reloading from the server, rather than removing the row locally,
                            // keeps the list in step with what the server holds.
                            initdata();
                        }
                    });
                }
            });
        }

        class YiChuanHolder{
            TextView rlyichuan_guanxi_tv,rlyichuan_name_tv,rlyichuan_beizhu_tv;
            ImageView rlyichuan_delete_iv;
        }
    }
}
