/*
 * Loads a list of sleep records for the user name carried by the host activity's intent and shows
 * them in a pull-to-refresh list. onCreateView finds the views, sets the header and footer,
 * creates the adapter over the shared list, wires refresh and starts the first load. initdata
 * posts username and re_id to the read endpoint. Its callback keeps the JSON part of the reply in
 * a field, and a UI-thread runnable parses it with Gson, appends the records and notifies the
 * adapter. Pull-to-refresh clears the list and calls initdata again, so the data reappears when
 * that reply arrives.
 */
package com.rennetec.yifuli.activity.home;

import android.content.Context;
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
import com.rennetec.yifuli.bean.HealthSleepBean;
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

public class ShuiFragment extends Fragment {
    private ListView shui_lv;
    /**
     * Shared by reference with the adapter. Only the refresh listener clears it, and each reply
     * appends to it.
     */
    private List<HealthSleepBean.DataBean> healthSleepBeen=new ArrayList<>();
    private MyShuiListAdapter shuiListAdapter;
    private String healthsleep_substring;
    private String user_name;
    private SmartRefreshLayout shui_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.fragment_shui, null);
        shui_lv = inflate.findViewById(R.id.shui_lv);
        shui_refresh = inflate.findViewById(R.id.shui_refresh);
        shui_refresh.setRefreshHeader(new ClassicsHeader(getContext())); //设置 Header
        shui_refresh.setRefreshFooter(new ClassicsFooter(getContext())); //设置 Footer
        // Reads the "user_name" extra from the host activity's intent, not from fragment
        // arguments.
        user_name = getActivity().getIntent().getStringExtra("user_name");
        Log.i("si",user_name);
        // initlistener creates the adapter, so it has to run before initdata, whose reply handler
        // calls notifyDataSetChanged on it.
        initlistener();
        initsmart();
        initdata();
        return inflate;
    }

    private void initsmart() {
        shui_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing is required because the reply handler only appends; without it every
                // pull would add the same records again. initdata is asynchronous, so the notify
                // below shows the empty list and finishRefresh stops the header before the new
                // data arrives.
                healthSleepBeen.clear();
                initdata();
                shuiListAdapter.notifyDataSetChanged();
                refreshlayout.finishRefresh();
            }
        });
    }

    private void initlistener() {
        shuiListAdapter = new MyShuiListAdapter(getContext(),healthSleepBeen);
        shui_lv.setAdapter(shuiListAdapter);
    }

    /**
     * Enqueues the request and returns at once. The getActivity checks in the callbacks skip the
     * UI work when the fragment was detached while the request was in flight.
     */
    private void initdata() {
        OkHttpClient okhttp = new OkHttpClient.Builder().build();
        RequestBody formbody = new FormBody.Builder().add("username", user_name)
                .add("re_id","4")
                .build();
        Request request = new Request.Builder().url(YifuliAppConfig.healthreadString).post(formbody).build();
        Call call = okhttp.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getContext is checked again because the runnable runs later, and by then
                        // the fragment may have been detached.
                        if (getContext() == null) return;
                        Toast.makeText(getContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // Text before the first "{" is stripped so Gson gets only the JSON object; a reply
                // with no "{" (an error page) is shown as a failure. The result goes into a field
                // that the UI-thread runnable reads.
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Keeps only the text from the first brace on. For a reply such as ok{"data":[]},
                // the index is 2 and Gson receives {"data":[]}.
                healthsleep_substring = string.substring(string.indexOf("{"));
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson healeh_sleepgson = new Gson();
                        HealthSleepBean healthSleepBean = healeh_sleepgson.fromJson(healthsleep_substring, HealthSleepBean.class);
                        // A null data array leaves both the list and the adapter untouched.
                        if (healthSleepBean.getData()!=null) {
                            List<HealthSleepBean.DataBean> data = healthSleepBean.getData();
                            healthSleepBeen.addAll(data);
                            shuiListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
    private class MyShuiListAdapter extends BaseAdapter{
        private Context context;
        private List<HealthSleepBean.DataBean> healthSleepBeen;

        public MyShuiListAdapter(Context context, List<HealthSleepBean.DataBean> healthSleepBeen) {
            this.context = context;
            this.healthSleepBeen = healthSleepBeen;
        }

        @Override
        public int getCount() {
            return healthSleepBeen.size();
        }

        @Override
        public Object getItem(int i) {
            return healthSleepBeen.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ShuiHolder shuiHolder=null;
            // Child views are looked up only for a newly inflated row; recycled rows reuse the
            // holder stored in the tag.
            if (view==null){
                view = LayoutInflater.from(context).inflate(R.layout.habits_item_sleep, viewGroup, false);
                shuiHolder = new ShuiHolder();
                shuiHolder.habtissleep_time_tv = view.findViewById(R.id.habtissleep_time_tv);
                shuiHolder.habitssleep_hour_tv = view.findViewById(R.id.habitssleep_hour_tv);
                shuiHolder.habitssleep_sleep_tv = view.findViewById(R.id.habitssleep_sleep_tv);
                shuiHolder.habitssleep_dream_tv = view.findViewById(R.id.habitssleep_dream_tv);
                view.setTag(shuiHolder);
            }else {
                shuiHolder = (ShuiHolder) view.getTag();
            }
            // Values are joined with unit text, so a sleep time of 7 shows as 7小时 and a wake count
            // of 2 as 醒来2次.
            shuiHolder.habtissleep_time_tv.setText(healthSleepBeen.get(i).getCeliang_time());
            shuiHolder.habitssleep_hour_tv.setText(healthSleepBeen.get(i).getSleep_time()+"小时");
            shuiHolder.habitssleep_sleep_tv.setText("醒来"+healthSleepBeen.get(i).getWake_frequency()+"次");
            shuiHolder.habitssleep_dream_tv.setText("做梦"+healthSleepBeen.get(i).getDream_frequency()+"次");
            return view;
        }
        class ShuiHolder{
            TextView habtissleep_time_tv,habitssleep_hour_tv,habitssleep_sleep_tv,habitssleep_dream_tv;
        }
    }
}
