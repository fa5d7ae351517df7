/*
 * Lists pharmacies near the device using a server search that is paged and filtered by the name
 * typed in the search box. onCreate tints the bars, starts an AMap location client, wires the
 * views and refresh listeners, and shows a progress dialog. The first successful fix stores
 * latitude and longitude, sends the first page request from a background thread and stops
 * location, and the handler then dismisses the dialog. request() posts the position, the filter
 * text and the current page, appends the results and advances page. Pull-to-refresh clears the
 * list and starts again at page 0, and load-more asks for the next page. Every text change runs
 * pharmacyrequest(), which replaces the list with page 0 for the new text and sets page to 1.
 */
package com.rennetec.yifuli.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.adapter.MySearchShopListAdapter;
import com.rennetec.yifuli.bean.SearchShopBean;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;
import com.rennetec.yifuli.utils.IsGpsWork;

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
 * Describe：附近药店
 */

public class PharmacyActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText searchshop_et;
    private ImageView searchshop_search,searchshop_back;
    private ListView searchshop_lv;
    /**
     * Backing list for the adapter. It is changed only on the UI thread, in the refresh listener
     * and in the runOnUiThread blocks of both request methods, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<SearchShopBean.DataBean> listdata = new ArrayList<>();
    private MySearchShopListAdapter searchShopListAdapter;
    private SmartRefreshLayout searchshop_smart;


    /**
     * Next page to request. It starts at 0, goes up by one after each parsed reply to request(),
     * returns to 0 on pull-to-refresh, and is set to 1 after a text search loads page 0.
     */
    private int page = 0;
    private boolean flag;

    /**
     * Both coordinates stay 0.0 until the first successful fix, so a search typed before then is
     * sent with position 0.0, 0.0.
     */
    private double currentLon;//经度
    private double currentLat;//纬度
    private LatLonPoint latLonPoint;
    private ProgressDialog progressDialog = null;
    /**
     * Starts empty and is changed only by pharmacyrequest, so refresh and load-more keep using the
     * last text typed.
     */
    private String edittext = "";

    private ImmersionBar mImmersionBar;
    /**
     * The value of msg.what that the location thread posts to the handler so it dismisses the
     * progress dialog.
     */
    private static final int MESSAGETYPE_01 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy);

       //修改状态栏颜色
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        //设置底部导航颜色
        tintManager.setNavigationBarTintEnabled(true);
        //设置状态栏颜色
        tintManager.setTintColor(Color.parseColor("#00ACC2"));

        // No page is requested here; the first request is sent from the location listener once a
        // position is known.
        getCurrentLocation();

            initview();

            initdata();

        // The four-argument show makes an indeterminate dialog that cannot be cancelled. It is
        // dismissed by the handler after the first request is queued, or directly when GPS is off
        // or the fix fails.
        progressDialog = ProgressDialog.show(this, "请稍等...", "正在加载数据...", true);

    }

    private void initdata() {

        searchshop_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh clears the list and restarts at page 0. request() is asynchronous, so
                // the notify and finishRefresh below run at once on the cleared list, and the new
                // rows arrive later through request()'s own notify.
                listdata.clear();
                page = 0;
                request();
                searchShopListAdapter.notifyDataSetChanged();
                refreshlayout.finishRefresh();

            }
        });
        searchshop_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page already points past the last page loaded, so no increment is needed here.
                // The footer is closed right away, before the reply arrives.
                request();

                searchShopListAdapter.notifyDataSetChanged();
                refreshlayout.finishLoadmore();
            }
        });
    }

    private void initview() {
        searchshop_back = (ImageView)findViewById(R.id.searchshop_back);
        searchshop_back.setOnClickListener(this);
        searchshop_et = (EditText)findViewById(R.id.searchshop_et);
        searchshop_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit, down to a single typed character, sends its own page-0 search.
                // Replies can arrive in any order, and whichever arrives last fills the list.
                pharmacyrequest();
            }
        });

        searchshop_search = (ImageView)findViewById(R.id.searchshop_search);
        searchshop_search.setOnClickListener(this);
        searchshop_lv = (ListView)findViewById(R.id.searchshop_lv);
        // The adapter is given listdata, which the request callbacks fill later.
        searchShopListAdapter = new MySearchShopListAdapter(this,listdata);
        searchshop_lv.setAdapter(searchShopListAdapter);
        searchshop_smart = (SmartRefreshLayout)findViewById(R.id.searchshop_smart);
        searchshop_smart.setRefreshHeader(new ClassicsHeader(this));
        searchshop_smart.setRefreshFooter(new ClassicsFooter(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.searchshop_back:
                finish();
                break;
        }
    }

    //初始化AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    AMapLocationClient mLocationClient;
    //初始化定位
    private void getCurrentLocation(){
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        //设置定位间隔为2秒
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**定义定位回调监听器 */
    public AMapLocationListener mLocationListener = new AMapLocationListener()
    {
        @Override
        public void onLocationChanged(AMapLocation amapLocation){

            // The GPS check runs on every callback before the fix is read. When GPS is off it only
            // shows a toast and dismisses the dialog, and location keeps running until onPause.
            if(!IsGpsWork.isGpsEnabled(getApplicationContext())) {
                Toast.makeText(PharmacyActivity.this, "请打开GPS定位!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else {
                if (amapLocation != null) {
                    // An error code of 0 means success. Any other code is logged with its info,
                    // and the dialog is dismissed without sending a request.
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        int locationType = amapLocation.getLocationType();
                        currentLat = amapLocation.getLatitude();
                        currentLon = amapLocation.getLongitude();

                        latLonPoint = new LatLonPoint(currentLat, currentLon);

                        Log.i("TAG--经纬度", "currentLat : " + currentLat + " currentLon : " + currentLon);
                        float accuracy = amapLocation.getAccuracy();

                        // request() only enqueues an OkHttp call, so this thread ends quickly and
                        // the dialog closes once the call is queued, not when results arrive. An
                        // exception thrown while building the call is swallowed, and the dialog
                        // still closes.
                        new Thread() {
                            @Override
                            public void run() {

                                try {
                                    request();
                                } catch (Exception e) {
                                }

                                Message msg = new Message();
                                msg.what = MESSAGETYPE_01;
                                // The handler was created while the activity was being constructed
                                // on the main thread, so handleMessage, and the dismiss in it, run
                                // there.
                                handler.sendMessage(msg);
                            }
                        }.start();

                        // Stopping after one fix keeps further callbacks from sending more
                        // requests while the screen stays in front.
                        mLocationClient.stopLocation();
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        progressDialog.dismiss();
                    }
                }
            }
        }
    };

    private Handler handler = new Handler(){

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGETYPE_01:
                    progressDialog.dismiss();
                    break;

                default:
                    break;
            }
        };

    };

    private void request() {

        OkHttpClient okhttpclient = new OkHttpClient.Builder().build();
        // The position, the current filter and the page are sent as form fields. page is read when
        // this body is built, so an increment from an earlier reply that lands later does not
        // change this request.
        FormBody formBody = new FormBody.Builder().add("lat", String.valueOf(currentLat)).add("lng", String.valueOf(currentLon)).add("find_name", edittext).add("page",""+page).build();
        Log.i("TAG经纬度", String.valueOf(currentLat) + "---" + String.valueOf(currentLon));
        Request request = new Request.Builder().url(YifuliAppConfig.pharmacyString).post(formBody).build();
        Call call = okhttpclient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; the list and page stay as they were.
                String errorMsg = e.getMessage();
                Log.e("TAG", errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                if (!string.contains("{")) {
                    // A reply with no '{' is passed to onFailure, which only logs it.
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                // Parsing runs on the OkHttp thread; only the list and page updates move to the UI
                // thread.
                String substring = string.substring(string.indexOf("{"));
                Log.e("TAG", "string" + substring);
                Gson gson = new Gson();
                final SearchShopBean searchShopBean = gson.fromJson(substring, SearchShopBean.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                     // page advances for every parsed reply, even when getData() is null, so an
                     // empty answer still moves the next load-more on by one page.
                     page++;
                        if (searchShopBean.getData() != null) {
                            List<SearchShopBean.DataBean> data = searchShopBean.getData();
                            listdata.addAll(data);
                            searchShopListAdapter.notifyDataSetChanged();

                        }

                    }
                });



            }
        });


    }
    private void pharmacyrequest() {

        // The trimmed text is saved so that later refresh and load-more requests keep filtering by
        // it.
        edittext = searchshop_et.getText().toString().trim();

        OkHttpClient okhttpclient = new OkHttpClient.Builder().build();
        // This always asks for page 0, whatever the page field holds.
        FormBody formBody = new FormBody.Builder().add("lat", String.valueOf(currentLat)).add("lng", String.valueOf(currentLon)).add("find_name", edittext).add("page", "0").build();
        Request request = new Request.Builder().url(YifuliAppConfig.pharmacyString).post(formBody).build();
        Call call = okhttpclient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                if (!string.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                String substring = string.substring(string.indexOf("{"));
                Gson gson = new Gson();

                final SearchShopBean searchShopBean = gson.fromJson(substring, SearchShopBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (searchShopBean.getData() != null) {
                            listdata.clear();
                            // Page 0 is now on screen, so the next load-more asks for page 1. A
                            // reply with null data leaves both the list and page unchanged.
                            page = 1;
                            List<SearchShopBean.DataBean> data = searchShopBean.getData();
                            listdata.addAll(data);
                            searchShopListAdapter.notifyDataSetChanged();
                        }
                    }
                });


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLocationClient != null){
            //销毁定位
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //开始定位
        if(mLocationClient != null){
            mLocationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop on pause and start again only through onStart, which runs after the
        // activity was stopped, not after a pause alone.
        if(mLocationClient != null){
            mLocationClient.stopLocation();
        }
    }
}
