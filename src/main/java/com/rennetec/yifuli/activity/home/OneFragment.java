/*
 * Shows a user's saved readings (systolic and diastolic pressure, heart rate, note and time) in a
 * pull-to-refresh list. onCreateView reads the user name from the host activity's intent, attaches
 * an adapter over the shared healthXueYaBeen list, installs the refresh listener and starts the
 * first load. initdata posts the user name and a fixed re_id of "1" to
 * YifuliAppConfig.healthreadString, strips any text before the first "{", parses the rest as
 * HealthXueYaBean on the UI thread and appends its data rows. The adapter holds the same list
 * object, so appending to the field and calling notifyDataSetChanged is enough to show new rows.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.HealthXueYaBean;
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

public class OneFragment extends Fragment {
    private ListView one_lv;
    private SmartRefreshLayout one_refresh;
    private MyHabitsListAdapter oneListAdapter;

    /**
     * Backing list shared by reference with the adapter; it is cleared in onRefresh and appended
     * to in the UI-thread Runnable of initdata.
     */
    private List<HealthXueYaBean.DataBean> healthXueYaBeen = new ArrayList<>();
    private String user_name;
    private String healthxueya_substring;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.fragment_one,null);
        one_lv = inflate.findViewById(R.id.one_lv);
        one_refresh = inflate.findViewById(R.id.one_refresh);

        one_refresh.setRefreshHeader(new ClassicsHeader(getContext()));
        one_refresh.setRefreshFooter(new ClassicsFooter(getContext()));

        Intent intent = getActivity().getIntent();
        user_name = intent.getStringExtra("user_name");
        Log.i("one",user_name);
        initlistener();
        initsmart();
        initdata();
        return inflate;
    }

    private void initlistener() {
        // The adapter gets the same list reference, not a copy, which is what lets clear and
        // addAll on the field update the rows.
        oneListAdapter = new MyHabitsListAdapter(getContext(), healthXueYaBeen);
        one_lv.setAdapter(oneListAdapter);
    }

    private void initsmart() {
        one_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Order matters: the list is cleared first, and notifyDataSetChanged shows it
                // empty at once; finishRefresh closes the header before the asynchronous reply,
                // and the rows reappear only when the reply's own notify runs.
                healthXueYaBeen.clear();
                initdata();
                oneListAdapter.notifyDataSetChanged();
                refreshlayout.finishRefresh();
            }
        });

    }

    private void initdata() {
        // A new client is built for every load, including each pull-to-refresh.
        OkHttpClient okhttp = new OkHttpClient.Builder().build();

        // Only the user name and the constant re_id "1" are sent.
        FormBody formbody = new FormBody.Builder()
                .add("username",user_name)
                .add("re_id","1")
                .build();

        Request request = new Request.Builder()
                .url(YifuliAppConfig.healthreadString)
                .post(formbody)
                .build();

        Call call = okhttp.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Callback runs on a background thread; toasts must be shown on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // getContext() is null once the fragment is detached, and the error toast
                        // is then skipped.
                        if (getContext() == null) return;
                        Toast.makeText(getContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!body.contains("{")) {
                    // A reply without any "{" is routed through onFailure with the HTTP code, so
                    // it appears as an error toast.
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Keeps the text from the first brace on, so a reply of x{"data":[...]} becomes
                // {"data":[...]}.
                healthxueya_substring = body.substring(body.indexOf("{"));

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson healeh_xueyagson = new Gson();
                        HealthXueYaBean healthXueYaBean = healeh_xueyagson.fromJson(healthxueya_substring, HealthXueYaBean.class);
                        // When the reply has no data array the list is left as it was, so right
                        // after a refresh it stays empty.
                        if (healthXueYaBean.getData()!=null){
                            List<HealthXueYaBean.DataBean> data = healthXueYaBean.getData();

                            // Rows are appended, not replaced, so onRefresh must clear the list
                            // first or every refresh would duplicate all rows.
                            healthXueYaBeen.addAll(data);
                            oneListAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        });

    }

    private class MyHabitsListAdapter extends BaseAdapter {

        private Context context;

        private List<HealthXueYaBean.DataBean> healthXueYaBeen;

        public MyHabitsListAdapter(Context context, List<HealthXueYaBean.DataBean> healthXueYaBeen) {
            this.context = context;
            this.healthXueYaBeen = healthXueYaBeen;
        }

        @Override
        public int getCount() {
            return healthXueYaBeen.size();
        }

        @Override
        public Object getItem(int position) {
            return healthXueYaBeen.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position; it is not tied to any record.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HabitsHolder habitsHolder=null;
            // Rows are recycled: a new row is inflated only when no old view is handed in, and
            // otherwise the holder stored in its tag is reused, which skips the findViewById
            // lookups.
            if (convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.habits_item,parent,false);
                habitsHolder=new HabitsHolder();

                habitsHolder.xueya= (TextView) convertView.findViewById(R.id.xueya);
                habitsHolder.shuzhangya= (TextView) convertView.findViewById(R.id.shuzhangya);
                habitsHolder.xinlv= (TextView) convertView.findViewById(R.id.xinlv);

                habitsHolder.habtisitem_note_tv= (TextView) convertView.findViewById(R.id.habtisitem_note_tv);
                habitsHolder.habtisitem_time_tv= (TextView) convertView.findViewById(R.id.habtisitem_time_tv);

                convertView.setTag(habitsHolder);

            }else {
                habitsHolder = (HabitsHolder) convertView.getTag();
            }

            habitsHolder.xueya.setText(healthXueYaBeen.get(position).getSystolic_pressure());
            // The slash is prepended so that the two views read together as, for example,
            // "120/80".
            habitsHolder.shuzhangya.setText("/"+healthXueYaBeen.get(position).getDiastolic_pressure());
            habitsHolder.xinlv.setText(healthXueYaBeen.get(position).getHeart_rate());

            habitsHolder.habtisitem_note_tv.setText(healthXueYaBeen.get(position).getBeizhu());
            habitsHolder.habtisitem_time_tv.setText(healthXueYaBeen.get(position).getMeasurement_time());
            return convertView;

        }

        /**
         * Holds one row's text views; it is stored as the row view's tag.
         */
        class HabitsHolder {
            TextView xueya,shuzhangya,xinlv,habtisitem_note_tv, habtisitem_time_tv;
        }
    }
}
