/*
 * Shows one user's blood-sugar records in a pull-to-refresh list. When its view is created, the
 * fragment reads the user name from the host activity's intent, binds an adapter to its own record
 * list and sends an asynchronous form POST. The reply is parsed with Gson on the UI thread and
 * appended to that list. A pull-to-refresh empties the list and sends the same request again. The
 * fragment and its adapter share one list object, so any change to it appears only after
 * notifyDataSetChanged.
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
import com.rennetec.yifuli.bean.HealthXueTangBean;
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
 * 描述:血糖的fragment
 */
public class SugarFragment  extends Fragment {

    private ListView sugar_lv;
    /**
     * Backing rows for the list view. The adapter holds this same object, so the list is only
     * filled and cleared here and is never reassigned.
     */
    private List<HealthXueTangBean.DataBean> healthXueTangBeen = new ArrayList<>();
    private MySugarListAdapter sugarListAdapter;
    /**
     * Holds the reply from its first '{' onward. It is written on the network thread and read by
     * the UI Runnable.
     */
    private String healthxuetang_substring;
    private String user_name;
    private SmartRefreshLayout sugar_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.fragment_sugar, null);
        sugar_lv = (ListView) inflate.findViewById(R.id.sugar_lv);
        sugar_refresh = (SmartRefreshLayout) inflate.findViewById(R.id.sugar_refresh);

        sugar_refresh.setRefreshHeader(new ClassicsHeader(getContext()));
        sugar_refresh.setRefreshFooter(new ClassicsFooter(getContext()));


        // The name comes from the host activity's intent extra "user_name", not from fragment
        // arguments, so whoever starts that activity must supply it.
        Intent intent = getActivity().getIntent();
        //拿到姓名
        user_name = intent.getStringExtra("user_name");
        Log.i("two", user_name);

        // initlistener creates sugarListAdapter, which the reply's Runnable and the refresh
        // listener both call notifyDataSetChanged on.
        initlistener();
        initsmart();
        initdata();
        return inflate;
    }

    private void initlistener() {
        // The adapter keeps a reference to this list rather than a snapshot, so later addAll and
        // clear calls show through it.
        sugarListAdapter = new MySugarListAdapter(getContext(), healthXueTangBeen);
        sugar_lv.setAdapter(sugarListAdapter);
    }


    private void initsmart() {
        sugar_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The rows are cleared, a new request starts, and the indicator closes at once.
                // The adapter is told now that the list is empty, and the fresh rows appear later
                // when the reply's Runnable appends them.
                healthXueTangBeen.clear();
                initdata();
                sugarListAdapter.notifyDataSetChanged();
                refreshlayout.finishRefresh();
            }
        });
    }


    private void initdata() {
        // Each request builds its own client with default settings.
        OkHttpClient okhttp= new OkHttpClient.Builder()
                .build();
        // Sends the user name from the intent and re_id "2". YundongFragment posts re_id "3" to
        // the same URL and parses into a different bean.
        FormBody formbody = new FormBody.Builder()
                .add("username",user_name)
                .add("re_id","2")
                .build();
        Request request = new Request.Builder()
                .url(YifuliAppConfig.healthreadString)
                .post(formbody)
                .build();
        Call call = okhttp.newCall(request);
        // enqueue runs both callbacks on an OkHttp background thread. Every list and UI change
        // below therefore goes through runOnUiThread; a callback that fires once the fragment is
        // detached is dropped.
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
                String healthxuetang= response.body().string();
                // Parsing starts at the first '{', dropping anything the server sends before the
                // JSON object. A reply with no '{' at all (an error page) is shown as a failure. The
                // result is kept in a field so the Runnable can read it.
                if (!healthxuetang.contains("{")) {
                    // Reusing onFailure sends the status through the same toast. For example, a
                    // 502 reply carrying an HTML page shows "java.io.IOException: HTTP 502: no
                    // JSON in reply".
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Example: a body of abc{"data":[]} becomes {"data":[]}. Only the leading text is
                // dropped; anything after the object is kept.
                healthxuetang_substring = healthxuetang.substring(healthxuetang.indexOf("{"));
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson healeh_xuetanggson = new Gson();
                        HealthXueTangBean healthXueTangBean = healeh_xuetanggson.fromJson(healthxuetang_substring, HealthXueTangBean.class);
                        // A reply whose data is missing or null leaves the list unchanged and
                        // skips the redraw.
                        if (healthXueTangBean.getData() != null) {
                            List<HealthXueTangBean.DataBean> data = healthXueTangBean.getData();
                            healthXueTangBeen.addAll(data);
                            sugarListAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        });

    }

    /**
     * 描述:创建内部适配器
     */
    private   class MySugarListAdapter extends BaseAdapter{
        /**
         * The same list object as the fragment's healthXueTangBeen, not a copy.
         */
        private List<HealthXueTangBean.DataBean> healthXueTangBeen;
        private  Context context;

        public MySugarListAdapter(Context context, List<HealthXueTangBean.DataBean> healthXueTangBeen) {

            this.context=context;
            this.healthXueTangBeen=healthXueTangBeen;
        }

        @Override
        public int getCount() {
            return healthXueTangBeen.size();
        }

        @Override
        public Object getItem(int i) {
            return healthXueTangBeen.get(i);

        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids are not stable across a refresh.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SugarHolder sugarHolder;
            // A row is inflated only when no recycled view is offered. After that, the holder
            // stored in the view's tag saves three findViewById lookups on each bind.
            if(view==null){
                view=LayoutInflater.from(context).inflate(R.layout.habits_item_sugar,viewGroup,false);
                sugarHolder=new SugarHolder();
                sugarHolder.habtissugar_time_tv=(TextView)view.findViewById(R.id.habtissugar_time_tv);
                sugarHolder.habitssugar_number_tv=(TextView)view.findViewById(R.id.habitssugar_number_tv);
                sugarHolder.habitssugar_meal_tv=(TextView)view.findViewById(R.id.habitssugar_meal_tv);
                view.setTag(sugarHolder);
            }else{
                sugarHolder=(SugarHolder)view.getTag();
            }
            // Each row shows the record's time, value and measurement section, read fresh from the
            // shared list by position.
            sugarHolder.habtissugar_time_tv.setText(healthXueTangBeen.get(i).getSugar_time());
            sugarHolder.habitssugar_number_tv.setText(healthXueTangBeen.get(i).getSugar_value());
            sugarHolder.habitssugar_meal_tv.setText(healthXueTangBeen.get(i).getMeasurement_section());
            return view;
        }

        class SugarHolder{
            TextView habtissugar_time_tv;
            TextView habitssugar_number_tv;
            TextView habitssugar_meal_tv;
        }


    }


}
