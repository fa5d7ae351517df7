/*
 * Shows a list of nearby pharmacies from a server, filtered by a search box and paged with
 * pull-to-refresh and load-more. onCreate starts a location client. The first good fix stores
 * latitude and longitude, sends the first page request and stops locating, and the handler then
 * closes the loading dialog. request() posts position, filter text and page, then appends the
 * reply and advances page. pharmacyrequest() runs on every edit to the same endpoint, always asks
 * for page 0 and replaces the list. Replies are parsed on OkHttp's thread and applied to listdata
 * on the UI thread.
 */
package com.rennetec.yifuli.activity.home.fujinyaodian;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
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

public class PharmacyActivity extends AppCompatActivity implements View.OnClickListener{

    private ImmersionBar mImmersionBar;
    private ImageView  searchshop_back;
    private EditText searchshop_et;
    private ImageView searchshop_search;
    private ListView searchshop_lv;
    private MySearchShopListAdapter searchShopListAdapter;
    /**
     * Backing list handed to the adapter in initview; rows change by mutating this same list and
     * then calling notifyDataSetChanged.
     */
    private List<SearchShopBean.DataBean> listdata= new ArrayList<>();
    private SmartRefreshLayout searchshop_smart;
    /**
     * Index of the next page request() asks for: it starts at 0, each parsed request() reply adds
     * one, and a search reply sets it to 1 because that reply already holds page 0.
     */
    private int page=0;
    /**
     * Stay 0.0 until the first successful location fix, so a request sent before that posts 0.0
     * for both coordinates.
     */
    private double currentLat;
    private double currentLon;
    private LatLonPoint   latLonPoint;
    /**
     * Trimmed search text set by pharmacyrequest() and also sent by request(), so refresh and
     * load-more keep the active filter; it starts empty.
     */
    private String edittext = "";
    private boolean flag;
    private static final int MESSAGETYPE_01 = 0x01;
    private ProgressDialog progressDialog = null;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * looper; the background thread in the location listener posts MESSAGETYPE_01 here to close
     * the loading dialog from the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MESSAGETYPE_01:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy);
        //改变状态栏的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#00ACC2"));
        // Location starts before the views exist; its callback later calls request(), which relies
        // on the adapter built in initview, and dismisses progressDialog, which is created at the
        // end of onCreate.
        getCurrentLocation();
        initview();
        initdata();

        // Indeterminate dialog shown until the first location result; it is closed when GPS is
        // off, on a location error, or through the handler once the first request is sent.
        progressDialog = ProgressDialog.show(PharmacyActivity.this, "请稍等...", "正在加载数据...", true);
    }

    private void initdata() {
        searchshop_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts over by clearing rows and rewinding to page 0; request() only
                // enqueues the call, so the adapter is notified here with the empty list and new
                // rows arrive later in request()'s UI callback.
                listdata.clear();
                page=0;
                request();
                searchShopListAdapter.notifyDataSetChanged();
                refreshlayout.finishRefresh();
            }
        });
        searchshop_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load more sends the current page, which the previous reply already advanced; for
                // example, after the first reply page is 1, so this asks for page 1 and appends it
                // when the reply comes.
                request();;
                searchShopListAdapter.notifyDataSetChanged();
                refreshlayout.finishLoadmore();
            }
        });
    }

    /**
     * 查找控件
     */
    private void initview() {

        //顶部布局
        searchshop_back= (ImageView) findViewById(R.id.searchshop_back);
        searchshop_back.setOnClickListener(this);
        searchshop_et= (EditText) findViewById(R.id.searchshop_et);
        searchshop_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, each typed or deleted character included, sends a new page 0 search
                // with the trimmed text; replies are applied in whatever order they arrive.
                pharmacyrequest();
            }
        });
        searchshop_search= (ImageView) findViewById(R.id.searchshop_search);
        searchshop_search.setOnClickListener(this);
        searchshop_lv= (ListView) findViewById(R.id.searchshop_lv);
        searchShopListAdapter = new MySearchShopListAdapter(this, listdata);
        searchshop_lv.setAdapter(searchShopListAdapter);
        searchshop_smart= (SmartRefreshLayout) findViewById(R.id.searchshop_smart);
        searchshop_smart.setRefreshHeader(new ClassicsHeader(this));
        searchshop_smart.setRefreshFooter(new ClassicsFooter(this));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Only the back icon has a case here; it closes the screen.
            case R.id.searchshop_back:
                finish();
                break;

        }

    }
    //获取当前位置
    AMapLocationClient mLocationClient;

    public AMapLocationClientOption mLocationOption;

    /**
     * Sets high-accuracy mode with a 2000 ms interval, but the listener stops the client after its
     * first successful fix, so each start normally yields one fix.
     */
    private void getCurrentLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        /*设置定位参数*/
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            // GPS state is checked before the fix: with GPS off the user gets a toast, the dialog
            // closes, and no request is made even if a location came in.
            if(!IsGpsWork.isGpsEnabled(getApplicationContext())){
                Toast.makeText(PharmacyActivity.this,"请打开GPS定位!",Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
            else if (amapLocation != null) {
                // An error code of 0 marks success; any other code is only logged and closes the
                // dialog.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    currentLat = amapLocation.getLatitude();//获取纬度
                    currentLon = amapLocation.getLongitude();//获取经度
                    latLonPoint = new LatLonPoint(currentLat, currentLon);
                    Log.i("TAG--经纬度", "currentLat : " + currentLat + " currentLon : " + currentLon);
                    amapLocation.getAccuracy();//获取精度信息
                    // request() only enqueues an OkHttp call, so this thread ends quickly and the
                    // dialog closes once the request is sent, not when its reply arrives; an
                    // exception while building the request is swallowed and the dialog still
                    // closes.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                request();

                            } catch (Exception e) {
                            }
                            Message message = new Message();
                            message.what = MESSAGETYPE_01;
                            handler.sendMessage(message);
                        }
                    }.start();

                    // Stopping here means one automatic request per location start; onStart
                    // restarts the client, so coming back to this screen gives another fix and
                    // another request() with the current page.
                    mLocationClient.stopLocation();
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    progressDialog.dismiss();
                }
            }
        }
    };
   private void request()
   {
       OkHttpClient okhttpclient=new OkHttpClient.Builder().build();
       FormBody body=new FormBody.Builder()
               .add("lat",String.valueOf(currentLat))
               .add("lng",String.valueOf(currentLon))
               .add("find_name",edittext)
               .add("page",page+"")
               .build();
       Log.i("TAG经纬度",currentLat+"---"+currentLon);
       Request request=new Request.Builder()
               .url(YifuliAppConfig.pharmacyString)
               .post(body)
               .build();
       final Call call=okhttpclient.newCall(request);
       call.enqueue(new Callback() {
           @Override
           public void onFailure(Call call, IOException e) {
               String message = e.getMessage();
               Log.e("TAG", message);
           }

           @Override
           public void onResponse(Call call, Response response) throws IOException {
               String str = response.body().string();
               // A reply without any '{' cannot hold a JSON object, so it becomes an IOException
               // carrying the HTTP status and goes to onFailure for logging.
               if (!str.contains("{")) {
                   onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                   return;
               }
               // Everything before the first '{' is dropped; for example, a reply "ok{...}"
               // becomes "{...}" before Gson parses it.
               String string = str.substring(str.indexOf("{"));//得到json的开始位置
               Log.e("TAG","string"+string);
               Gson pasrsejson = new Gson();
               final SearchShopBean searchShopBean = pasrsejson.fromJson(string, SearchShopBean.class);
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // page advances on every parsed reply, even when getData() is null and
                       // nothing is appended; the list is changed here on the UI thread because
                       // the adapter reads listdata there.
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
    private void pharmacyrequest()
    {
          // The filter is kept in edittext so later request() calls from refresh and load-more
          // send the same text.
          edittext = searchshop_et.getText().toString().trim();
        OkHttpClient okhttpclient=new OkHttpClient.Builder().build();
        final FormBody body=new FormBody.Builder()
                .add("lat",String.valueOf(currentLat))
                .add("lng",String.valueOf(currentLon))
                .add("find_name",edittext)
                .add("page","0")
                .build();
        Request request=new Request.Builder()
                .url(YifuliAppConfig.pharmacyString)
                .post(body)
                .build();
        final Call call=okhttpclient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                if (!str.contains("{")) {
                    onFailure(call, new IOException("HTTP " + response.code() + ": no JSON in reply"));
                    return;
                }
                String string = str.substring(str.indexOf("{"));//得到json的开始位置
                Gson pasrsejson = new Gson();
                final SearchShopBean searchShopBean = pasrsejson.fromJson(string, SearchShopBean.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // With a null data list nothing changes, page included.
                        if (searchShopBean.getData() != null)
                        {
                            // Replaces rather than appends, and sets page to 1 because this reply
                            // holds page 0, so the next load-more continues with page 1.
                            listdata.clear();
                            page=1;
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
        //销毁定位客户端，释放资源
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Restarts locating each time the screen becomes visible, paired with stopLocation in
        // onPause; on the first start the client is already running from onCreate.
        if(mLocationClient != null){
            mLocationClient.startLocation();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停时停止定位
        if(mLocationClient != null){
            mLocationClient.stopLocation();
        }
    }
}
