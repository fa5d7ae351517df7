/*
 * Lists the records returned by YifuliAppConfig.histreadString for hist_id "1", for the user named
 * in the "name" extra, and lets each row be deleted through YifuliAppConfig.delehistString. In
 * onCreate, initview creates the adapter over the guominbean list, initlistener wires the back
 * icon, and initdata starts the fetch. The activity and the adapter hold the same list instance,
 * so initdata clears and refills that list and then calls notifyDataSetChanged to redraw. A delete
 * shows the server's message and then calls initdata again to reload the list.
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
import com.rennetec.yifuli.bean.GuoMinBean;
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

/*
*   过敏史记录查看界面
* */
public class RLGuominActivity extends AppCompatActivity {

    private ImageView rlguomin_back_iv;
    private ListView guomin_lv;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and never
     * reassigned. It is changed only inside Runnables on the UI thread, where the adapter reads
     * it.
     */
    private List<GuoMinBean.DataBean> guominbean = new ArrayList<GuoMinBean.DataBean>();
    private MyGuoMinListAdapter guoMinListAdapter;
    private String user_name;
    /**
     * Shared by the callbacks of initdata and deleterequest, each of which writes it on the worker
     * thread and reads it in its posted Runnable.
     */
    private String substring;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guominlistview);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#8CB9CB"));
        user_name = getIntent().getStringExtra("name");
        Log.i("rl", user_name);

        // initview must come before initdata, because initdata's reply handler calls
        // notifyDataSetChanged on the adapter that initview creates.
        initview();
        initlistener();
        initdata();
    }

    /**
     * Sends the same username and hist_id "1" form as the guomin row in PstHistoryActivity and
     * rebuilds the list from the reply.
     */
    private void initdata() {
        OkHttpClient okhttp = new OkHttpClient.Builder()
                .build();
        FormBody formbody = new FormBody.Builder()
                .add("username", user_name)
                .add("hist_id", "1")
                .build();
        Request request = new Request.Builder()
                .url(YifuliAppConfig.histreadString)
                .post(formbody)
                .build();
        Call call = okhttp.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RLGuominActivity.this,
                                e.toString(), Toast.LENGTH_SHORT).show();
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
                        // The list is cleared before parsing. When the reply has null data, the
                        // screen ends up with no rows rather than keeping the old ones.
                        guominbean.clear();
                        Gson gson = new Gson();
                        GuoMinBean guoMinBean = gson.fromJson(substring, GuoMinBean.class);
                        if (guoMinBean.getData() != null) {
                            List<GuoMinBean.DataBean> data = guoMinBean.getData();
                            guominbean.addAll(data);
                        }
                        guoMinListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initlistener() {
        rlguomin_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initview() {
        rlguomin_back_iv = (ImageView) findViewById(R.id.rlguomin_back_iv);
        guomin_lv = (ListView) findViewById(R.id.guomin_lv);
        // The adapter keeps this exact list reference, which is why initdata refills it and does
        // not replace it.
        guoMinListAdapter = new MyGuoMinListAdapter(this, guominbean);
        guomin_lv.setAdapter(guoMinListAdapter);

    }

    /**
     * Draws one row per entry in the shared list, with a name, a beizhu text and a delete icon.
     */
    private class MyGuoMinListAdapter extends BaseAdapter {
        private Context context;
        private List<GuoMinBean.DataBean> guominbean;

        public MyGuoMinListAdapter(Context context, List<GuoMinBean.DataBean> guominbean) {
            this.context = context;
            this.guominbean = guominbean;
        }

        @Override
        public int getCount() {
            return guominbean.size();
        }

        @Override
        public Object getItem(int i) {
            return guominbean.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id; no stable ids are used.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // View-holder reuse: a new row view is inflated only when the ListView has none to
            // recycle, and recycled views get their holder back from the tag.
            GuoMinHolder guoMinHolder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.activity_rlguomin, viewGroup, false);
                guoMinHolder = new GuoMinHolder();

                guoMinHolder.rlguomin_yao_tv = (TextView) view.findViewById(R.id.rlguomin_yao_tv);
                guoMinHolder.rlguomin_beizhu_tv = (TextView) view.findViewById(R.id.rlguomin_beizhu_tv);
                guoMinHolder.rlguomin_delete_iv = (ImageView) view.findViewById(R.id.rlguomin_delete_iv);

                view.setTag(guoMinHolder);
            } else {
                guoMinHolder = (GuoMinHolder) view.getTag();
            }
            guoMinHolder.rlguomin_yao_tv.setText(guominbean.get(i).getName());
            guoMinHolder.rlguomin_beizhu_tv.setText(guominbean.get(i).getBeizhu());
            // Captured as final for the click listener. Because the listener is reset on every
            // bind, a recycled row always deletes the entry it currently shows.
            final String gm_id = guominbean.get(i).getGm_id();
            Log.i("del", gm_id);
            // 点击删除
            guoMinHolder.rlguomin_delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleterequest(gm_id);
                }
            });

            return view;
        }

        // 删除
        private void deleterequest(String gm_id) {
            OkHttpClient okhttp = new OkHttpClient.Builder()
                    .build();
            FormBody formbody = new FormBody.Builder()
                    .add("gm_id", gm_id)
                    .add("hist_id", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(YifuliAppConfig.delehistString)
                    .post(formbody)
                    .build();
            Call call = okhttp.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RLGuominActivity.this,
                                    e.toString(), Toast.LENGTH_SHORT).show();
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
                            // The server's message is shown whatever it says, and the list is then
                            // fetched again, so the rows always reflect the server's state and not
                            // a local removal.
                            Toast.makeText(RLGuominActivity.this, deleBean.getMessage(), Toast.LENGTH_SHORT).show();
                            initdata();
                        }
                    });
                }
            });
        }

        class GuoMinHolder {
            TextView rlguomin_yao_tv;
            TextView rlguomin_beizhu_tv;
            ImageView rlguomin_delete_iv;
        }
    }
}
