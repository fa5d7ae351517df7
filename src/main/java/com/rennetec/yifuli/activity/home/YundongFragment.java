/*
 * Lists one user's exercise records with pull-to-refresh. When its view is built, the fragment
 * takes the user name from the hosting activity's intent, attaches an adapter to its own record
 * list and posts a form request off the main thread. The JSON reply is turned into
 * HealthMotionBean on the UI thread and its entries are appended to that list. Pulling down clears
 * the list and repeats the request. The fragment and its adapter work on one shared list, so rows
 * change on screen only after notifyDataSetChanged.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.rennetec.yifuli.bean.HealthMotionBean;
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

/**
 * 描述:运动的fragment
 */
public class YundongFragment extends Fragment {
    private ListView yundong_lv;
    /**
     * Rows shown by the list. The adapter points at this very object, so it is only cleared and
     * appended to, never reassigned.
     */
    private List<HealthMotionBean.DataBean> healthMotionBeen = new ArrayList<>();
    private MyYundongListAdapter yundongListAdapter;
    /**
     * The reply cut to start at its first '{'. It is set on the network thread and consumed by the
     * UI Runnable.
     */
    private String healthmotion_substring;
    private String user_name;
    private SmartRefreshLayout yundong_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.fragment_yundong, null);
        yundong_lv = (ListView) inflate.findViewById(R.id.yundong_lv);
        yundong_refresh = (SmartRefreshLayout) inflate.findViewById(R.id.yundong_refresh);

        yundong_refresh.setRefreshHeader(new ClassicsHeader(getContext()));
        yundong_refresh.setRefreshFooter(new ClassicsFooter(getContext()));

        // user_name is read from the host activity's intent extra "user_name", so it depends on
        // how that activity was started.
        Intent intent = getActivity().getIntent();
        //拿到姓名
        user_name = intent.getStringExtra("user_name");
        Log.i("san", user_name);
        // yundongListAdapter is created in initlistener. Both the refresh listener and the reply's
        // Runnable rely on it already existing.
        initlistener();
        initsmart();
        initdata();
        return inflate;
    }

    private void initlistener() {
        // The adapter receives the fragment's own list reference, so it sees every later clear and
        // addAll.
        yundongListAdapter = new MyYundongListAdapter(getContext(), healthMotionBeen);
        yundong_lv.setAdapter(yundongListAdapter);
    }


    private void initsmart() {
        yundong_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing, requesting and finishing the refresh all happen in one pass. The
                // indicator closes before the reply arrives, and the new rows are appended
                // afterwards by the callback.
                healthMotionBeen.clear();
                initdata();
                yundongListAdapter.notifyDataSetChanged();
                refreshlayout.finishRefresh();
            }
        });
    }


    private void initdata() {
        // A fresh client with default settings is built for every request.
        OkHttpClient okhttp= new OkHttpClient.Builder()
                .build();
        // Posts the user name and re_id "3" to the same URL that SugarFragment calls with re_id
        // "2".
        FormBody formbody = new FormBody.Builder()
                .add("username",user_name)
                .add("re_id","3")
                .build();
        Request request = new Request.Builder()
                .url(YifuliAppConfig.healthreadString)
                .post(formbody)
                .build();
        Call call = okhttp.newCall(request);
        // Callbacks arrive on an OkHttp worker thread, so list and view changes are posted with
        // runOnUiThread. A callback that arrives once the fragment is detached is dropped.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String healthmotion= response.body().string();
                // Anything before the first '{' is cut off before Gson sees the text. A body with
                // no '{' (an error page) is shown as a failure. The result is stored
                // in a field so the UI Runnable can reach it.
                if (!healthmotion.contains("{")) {
                    // The status code travels through the normal failure toast. For example, a 404
                    // HTML page shows "java.io.IOException: HTTP 404: no JSON in reply".
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Example: xyz{"data":[]} becomes {"data":[]}. Text after the closing brace is not
                // removed.
                healthmotion_substring = healthmotion.substring(healthmotion.indexOf("{"));

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson healeh_motiongson = new Gson();
                        HealthMotionBean healthMotionBean = healeh_motiongson.fromJson(healthmotion_substring, HealthMotionBean.class);
                        // When the parsed data is null, nothing is appended and the adapter is not
                        // notified.
                        if (healthMotionBean.getData() != null) {
                            List<HealthMotionBean.DataBean> data = healthMotionBean.getData();
                            healthMotionBeen.addAll(data);
                            yundongListAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
    }

    /**
     * 描述:创建内部适配器
     */
    private class MyYundongListAdapter extends BaseAdapter{
        /**
         * Refers to the fragment's healthMotionBeen, not a copy.
         */
        private List<HealthMotionBean.DataBean> healthMotionBeen;
        private Context context;

        public MyYundongListAdapter(Context context, List<HealthMotionBean.DataBean> healthMotionBeen) {

            this.context=context;
            this.healthMotionBeen=healthMotionBeen;
        }

        @Override
        public int getCount() {
            return healthMotionBeen.size();
        }

        @Override
        public Object getItem(int i) {
            return healthMotionBeen.get(i);

        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so an id names a slot, not a record.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            YundongHolder yundongHolder;
            // A view is inflated only when none is recycled. Its YundongHolder, kept in the tag,
            // makes later binds skip findViewById.
            if(view==null){
                view=LayoutInflater.from(context).inflate(R.layout.habits_item_motion,viewGroup,false);
                yundongHolder=new YundongHolder();
                yundongHolder.habtismotion_time_tv=(TextView)view.findViewById(R.id.habtismotion_time_tv);
                yundongHolder.habitsmotion_hour_tv=(TextView)view.findViewById(R.id.habitsmotion_hour_tv);
                yundongHolder.habitsmotion_motion_tv=(TextView)view.findViewById(R.id.habitsmotion_motion_tv);
                view.setTag(yundongHolder);
            }else{
                yundongHolder=(YundongHolder)view.getTag();
            }
            // Each row fills time, ydsc and movement mode from the shared list at this position.
            yundongHolder.habtismotion_time_tv.setText(healthMotionBeen.get(i).getMotion_time());
            yundongHolder.habitsmotion_hour_tv.setText(healthMotionBeen.get(i).getYdsc());
            yundongHolder.habitsmotion_motion_tv.setText(healthMotionBeen.get(i).getMovement_mode());

            return view;
        }

        //创建缓存类
        class YundongHolder{
            TextView habtismotion_time_tv;
            TextView habitsmotion_hour_tv;
            TextView habitsmotion_motion_tv;
        }
    }

}
