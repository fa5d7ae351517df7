/*
 * Hosts the shop's mobile web pages in a WebView under a native five-tab bottom bar, and keeps the
 * highlighted tab, the bar's visibility and the WebView height matched to whichever page is
 * loaded. A tab click goes through isShowNoNet, which loads a page, shows the native
 * customer-service panel, or shows the offline panel with a dialog. Then lastSelected records the
 * old tab and setSelected highlights the new one. The nested WebViewClient does three jobs after
 * each page: it reads the user name and id from cookies and posts them on the default EventBus, it
 * hides the page's own nav bar through the shared static Url script, and it sends certain
 * addresses to native activities. The fields current and lastSelect let the back key leave the
 * service panel for the previous tab before falling back to web history.
 */
package com.rennetec.yifuli.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.activity.home.HealthrecordsActivity;
import com.rennetec.yifuli.activity.home.children.PediatriceChildrenActivity;
import com.rennetec.yifuli.activity.home.doctor.ChineseDoctorActivity;
import com.rennetec.yifuli.activity.home.fujinyaodian.PharmacyActivity;
import com.rennetec.yifuli.activity.home.onlinecliams.OnlineCliamsActivity;
import com.rennetec.yifuli.event.IDEvent;
import com.rennetec.yifuli.event.MessageEvent;
import com.rennetec.yifuli.utils.DialogUtils;
import com.rennetec.yifuli.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView mWebView;
    private LinearLayout mLlHome, mLlService, mLlCategory, mLlShop, mLlMine;
    private RelativeLayout mRlService, mRlTel, mRlNoNetWork;
    private TextView mTvHome, mTvService, mTvCategory, mTvShop, mTvMine;
    private ImageView mIvHome, mIvService, mIvCategory, mIvShop, mIvMine;
    private LinearLayout mLlNavi;

    /**
     * Index (0 to 4) of the tab that was highlighted just before the latest tab click. It stays -1
     * until lastSelected finds a selected icon, and only onBackPressed reads it.
     */
    private int lastSelect = -1;
    /**
     * Index of the tab last passed to setSelected with a value from 0 to 4. A value of 1 means the
     * service panel is showing, which onBackPressed checks before anything else.
     */
    private int current = 0;

    private long mExitTime;

    /**
     * Becomes true after the first pass through initPermission, so the permission dialog is
     * requested at most once per activity instance even though onResume runs repeatedly.
     */
    private boolean flag;

    private boolean goBack = false;

    private int screenHeightPixels;//屏幕高度
    private int statusHeight;//状态栏高度
    /**
     * Read from the nav bar's layout params rather than measured, so it is available in onCreate
     * before any layout pass.
     */
    private int heightNav;//导航高度

    /**
     * These addresses are matched with String.equals in shouldOverrideUrlLoading, so an extra
     * query parameter or a trailing slash will not match.
     */
    String pharmacyUrl = "http://www.shop.example/mobile/supplier.php?supplier_id=1";//附近药店
    String chinesedoctorUrl = "http://www.shop.example/mafp.php?act=get_data";//中医会诊
    String childrenUrl = "http://www.shop.example/mafp.php?act=get_data1";//儿科会诊
    String securityUrl = "http://www.shop.example/mobile/security.php?act=user_security";
    String onlinecliamsUrl = "http://www.shop.example/online_claims.php?act=get_data";
    String yaozhuangguanUrl = "http://www.shop.example/mobile/category.php?id=501";//药妆馆

    /**
     * Script shared by both JavaScript runners. It is assigned only when one of the three
     * top-level pages finishes and is never reset, so every later page finish re-runs the last
     * assigned script. Before the first top-level page, it is the empty string.
     */
    static String Url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run first, because every later step dereferences the view fields it fills.
        initView();

        //设置初始状态
        mIvHome.setSelected(true);
        // Matches the home page that is loaded a few lines below, so the bar is correct before any
        // page finishes.
        mTvHome.setTextColor(getResources().getColor(R.color.colorNavTextColor));
        //设置监听
        initEvent();

        //loadingDailog初始化
        new LoadingDailog.Builder(this);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        //禁用密码保存
        webSettings.setSavePassword(false);
        // An inner class, so its callbacks call setSelected, the height setters and startActivity
        // on this activity directly.
        final MyWebViewClient webViewClient = new MyWebViewClient(this);
        mWebView.setWebViewClient(webViewClient);//不能调到手机默认浏览器
        // Goes through the same path as the home tab, so a device that starts offline shows the
        // offline panel and dialog instead of a blank page.
        isShowNoNet("http://www.shop.example/mobile/index.php");
        //获取当前设备的高度像素
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeightPixels = dm.heightPixels ;
        statusHeight = getStatusHeight(this);
        //navi
        RelativeLayout.LayoutParams paramsNav = (RelativeLayout.LayoutParams) mLlNavi.getLayoutParams();
        heightNav = paramsNav.height;

        // The second call overwrites the first, so the starting height leaves room for the nav
        // bar. For example, screen 1920, status bar 72 and nav 150 give 1698. onPageFinished picks
        // the full height later for the top-level pages.
        setWebViewHeightAll();
        setWebViewHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //动态申请权限
        initPermission();
    }

    /**
     * 动态申请定位权限
     */
    private void initPermission() {
        // Runtime permissions exist only from API 23. On older platforms they are granted at
        // install, so the method only marks flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //申请权限（只申请一次，用户拒绝后回到页面时不再立即重复申请）
                if (!flag) {
                    // Asks for coarse and fine location together in one system dialog, under
                    // request code 1.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                // Set whether or not the request was sent, so a later resume with permission still
                // missing returns without asking again.
                flag=true;
                return;
            }else {
                flag=true;
            }
        }else {
            flag=true;
        }
    }

    /**
     * 设置主界面WebView高度
     */
    private void setWebViewHeightAll() {
        RelativeLayout.LayoutParams paramsWebView = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Screen height minus status bar, with no room left for the native nav bar. For example,
        // 1920 - 72 gives 1848. It is used for the three top-level pages whose own nav bar is
        // hidden.
        paramsWebView.height = screenHeightPixels -  statusHeight;
        mWebView.setLayoutParams(paramsWebView);
    }

    /**
     * 设置WebView
     */
    private void setWebViewHeight() {
        RelativeLayout.LayoutParams paramsWebView = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // For example, 1920 - 150 - 72 gives 1698 pixels, which keeps the WebView clear of the
        // native nav bar on all other pages.
        paramsWebView.height = screenHeightPixels - heightNav - statusHeight;
        mWebView.setLayoutParams(paramsWebView);
    }

    private int getStatusHeight(Context context) {

        int statusHeight = 0;
        Resources resources = context.getResources();
        // Looks up the platform's status bar dimension by name. Resource id 0 means it was not
        // found, and the height then stays 0, so both WebView heights treat the status bar as
        // absent.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    private int dip2px(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }


    /**
     * 网络状态提醒
     */
    private void showNoNet() {
        // The offline panel stays up until a later successful load, the service tab, or a
        // connected back press hides it.
        mRlNoNetWork.setVisibility(View.VISIBLE);
        DialogUtils.showAlertDialog(this, "网络提醒", "请检查您当前的网络", false,
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * 设置监听
     */
    private void initEvent() {
        mLlHome.setOnClickListener(this);
        mLlService.setOnClickListener(this);
        mLlCategory.setOnClickListener(this);
        mLlShop.setOnClickListener(this);
        mLlMine.setOnClickListener(this);
        // The telephone row shares onClick with the tabs and opens the dial confirmation.
        mRlTel.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mLlHome = (LinearLayout) findViewById(R.id.home);
        mLlService = (LinearLayout) findViewById(R.id.service);
        mLlCategory = (LinearLayout) findViewById(R.id.category);
        mLlShop = (LinearLayout) findViewById(R.id.shop_cart);
        mLlMine = (LinearLayout) findViewById(R.id.mine);

        mTvHome = (TextView) findViewById(R.id.tv_home);
        mTvService = (TextView) findViewById(R.id.tv_service);
        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mTvShop = (TextView) findViewById(R.id.tv_shop);
        mTvMine = (TextView) findViewById(R.id.tv_mine);

        mIvHome = (ImageView) findViewById(R.id.iv_home);
        mIvService = (ImageView) findViewById(R.id.iv_service);
        mIvCategory = (ImageView) findViewById(R.id.iv_category);
        mIvShop = (ImageView) findViewById(R.id.iv_shop);
        mIvMine = (ImageView) findViewById(R.id.iv_mine);

        mRlService = (RelativeLayout) findViewById(R.id.rl_service);
        mRlTel = (RelativeLayout) findViewById(R.id.rl_telephone);

        mRlNoNetWork = (RelativeLayout) findViewById(R.id.rl_no_network);
        mLlNavi = (LinearLayout) findViewById(R.id.ll_nav);
    }

    @Override
    public void onClick(View v) {
        // Each tab calls lastSelected before setSelected because lastSelected reads the icons'
        // current selected state. Reversing the order would record the new tab as the previous
        // one.
        switch (v.getId()) {
            case R.id.home:
                isShowNoNet("http://www.shop.example/mobile/index.php");
                lastSelected();
                setSelected(0);
                break;
            case R.id.service:
                // The tel: string acts only as a marker here. isShowNoNet recognises it and shows
                // the native service panel instead of loading anything.
                isShowNoNet("tel:400 000 0000");
                lastSelected();
                setSelected(1);
                break;
            case R.id.category:
                isShowNoNet("http://www.shop.example/mobile/catalog.php");
                lastSelected();
                setSelected(2);
                break;
            case R.id.shop_cart:
                isShowNoNet("http://www.shop.example/mobile/flow.php");
                lastSelected();
                setSelected(3);
                break;
            case R.id.mine:
                isShowNoNet("http://www.shop.example/mobile/user.php");
                lastSelected();
                setSelected(4);
                break;
            case R.id.rl_telephone://dial tel
                //将电话号码生成一个Uri
                Uri parses = Uri.parse("tel:400 000 0000");
                // Always true for this literal, so the dialog is always built.
                if(parses.getScheme().equals("tel")){
                    //切割字符串
                    String phone ="tel:400 000 0000".substring("tel:400 000 0000".indexOf(":")+1,"tel:400 000 0000".length());
                    //定义一个AlertDialog对象
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(phone).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //打开拨号界面
                            Intent intent = new Intent(Intent.ACTION_DIAL,parses);
                            startActivity(intent);
                        }
                    }).create().show();
                }
                break;
        }
    }

    /**
     * Webview显示某网址
     *
     * @param url 地址
     */
    private void isShowNoNet(String url) {
        // Checked before connectivity, so the service panel opens even offline, and its branch
        // also hides the offline panel.
        if (url.equals("tel:400 000 0000")) {//联系客服
            mRlService.setVisibility(View.VISIBLE);
            mRlNoNetWork.setVisibility(View.GONE);
        } else if (NetworkUtils.isConnected(MainActivity.this)) {//有网络，正常显示
            // The offline panel is hidden as soon as the load starts, not when the page finishes.
            mWebView.loadUrl(url);
            mRlNoNetWork.setVisibility(View.GONE);
        } else {//无网络，弹窗提示
            showNoNet();
        }
    }

    private void lastSelected() {
        // Icons are checked in bar order and the first selected one wins. If none is selected,
        // lastSelect keeps its previous value.
        if (mIvHome.isSelected()) {
            lastSelect = 0;
        } else if (mIvService.isSelected()) {
            lastSelect = 1;
        } else if (mIvCategory.isSelected()) {
            lastSelect = 2;
        } else if (mIvShop.isSelected()) {
            lastSelect = 3;
        } else if (mIvMine.isSelected()) {
            lastSelect = 4;
        }
    }

    private void setSelected(int i) {
        // Every call starts by resetting to WebView mode, so only the service branch below brings
        // the panel back.
        mRlService.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mIvService.setSelected(false);
        mTvService.setTextColor(getResources().getColor(R.color.colorNavTextColor2));
        // For an index from 0 to 4, exactly one tab ends up highlighted. Any other value, such as
        // lastSelect's initial -1, clears all highlights, shows the WebView and leaves current
        // unchanged.
        if (i == 0) {
            current = 0;
            mIvHome.setSelected(true);
            mTvHome.setTextColor(getResources().getColor(R.color.colorNavTextColor));
        } else {
            mIvHome.setSelected(false);
            mTvHome.setTextColor(getResources().getColor(R.color.colorNavTextColor2));
        }
        if (i == 1) {
            current = 1;
            mIvService.setSelected(true);
            mTvService.setTextColor(getResources().getColor(R.color.colorNavTextColor));
            mRlService.setVisibility(View.VISIBLE);
            // The service tab is the only one that hides the WebView, so the native panel replaces
            // the page without unloading it.
            mWebView.setVisibility(View.GONE);
        } else {
            mIvService.setSelected(false);
            mTvService.setTextColor(getResources().getColor(R.color.colorNavTextColor2));
        }
        if (i == 2) {
            current = 2;
            mIvCategory.setSelected(true);
            mTvCategory.setTextColor(getResources().getColor(R.color.colorNavTextColor));
        } else {
            mIvCategory.setSelected(false);
            mTvCategory.setTextColor(getResources().getColor(R.color.colorNavTextColor2));
        }
        if (i == 3) {
            current = 3;
            mIvShop.setSelected(true);
            mTvShop.setTextColor(getResources().getColor(R.color.colorNavTextColor));
        } else {
            mIvShop.setSelected(false);
            mTvShop.setTextColor(getResources().getColor(R.color.colorNavTextColor2));
        }
        if (i == 4) {
            current = 4;
            mIvMine.setSelected(true);
            mTvMine.setTextColor(getResources().getColor(R.color.colorNavTextColor));
        } else {
            mIvMine.setSelected(false);
            mTvMine.setTextColor(getResources().getColor(R.color.colorNavTextColor2));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //结果码100，返回上一页
        if (resultCode == 100) {
            mWebView.goBack();
        }
    }

    public class MyWebViewClient extends WebViewClient {
        private String strUTF8;
        private final Activity activity;

        public MyWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (NetworkUtils.isConnected(MainActivity.this)) {
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            String CookieStr = cookieManager.getCookie(url);
            if (!TextUtils.isEmpty(CookieStr)) {
                // Every entry after the first keeps the space that follows each ';', which is why
                // the names below are compared with a leading space.
                String[] cookie = CookieStr.split(";");
                for (int i = 0; i < cookie.length; i++) {
                    String s = cookie[i];
                    // Splits at the first '='. For example, " ECS[user_id]=42" gives the name "
                    // ECS[user_id]" and the value "42".
                    int index = s.indexOf("=");
                    if (" ECS[username]".equals(s.substring(0, index))) {//读取cookie中的用户名
                        Log.i("onPageFinished: ", "获取到的value:" + s.substring(index + 1));
                        String substring = s.substring(index + 1);
                        try {
                            // The cookie value is URL-encoded. For example, "Tom%20Lee" decodes to
                            // "Tom Lee". If decoding throws, the previous strUTF8 is what gets
                            // posted below.
                            strUTF8 = URLDecoder.decode(substring, "UTF-8");
							Log.i("onPageFinished: ", "获取到的value:" + strUTF8);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        MessageEvent messageEvent=new MessageEvent(strUTF8);
                        // Posted after every page finish that carries the cookie, so subscribers
                        // such as ModityActivity's receiveMessage get the name again each time,
                        // but only while they are registered.
                        EventBus.getDefault().post(messageEvent);
                    }
                    if (" ECS[user_id]".equals(s.substring(0, index))) {//读取cookie中的用户id
                        String user_id=s.substring(index + 1);
                        // Unlike the user name, the id is posted as it appears in the cookie,
                        // without URL decoding.
                        IDEvent iDEvent=new IDEvent(user_id);

                        EventBus.getDefault().post(iDEvent);
                    }
                }

            }


            super.onPageFinished(view, url);
            //隐藏网页自带的导航栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (url.equals("http://www.shop.example/mobile/index.php") || url.equals("http://www.shop.example/mobile/catalog.php") || url.equals("http://www.shop.example/mobile/user.php")) {
                    Url = "javascript:document.getElementsByClassName(\"v_nav\")[0].hidden = true";
                }
                // Runs after every page finish, not only on the three top-level pages, using
                // whatever Url currently holds.
                callEvaluateJavascript(mWebView);

            } else {
                if (url.equals("http://www.shop.example/mobile/index.php") || url.equals("http://www.shop.example/mobile/catalog.php") || url.equals("http://www.shop.example/mobile/user.php")) {
                    Url = "javascript:document.getElementsByClassName(\"v_nav\")[0].hidden = true";
                }
                callMethod(mWebView);
            }

            // Only the three top-level pages, whose own nav bar is hidden above, get the taller
            // WebView.
            if (url.equals("http://www.shop.example/mobile/index.php") || url.equals("http://www.shop.example/mobile/catalog.php") || url.equals("http://www.shop.example/mobile/user.php")) {
                setWebViewHeightAll();
            } else {
                setWebViewHeight();
            }

            // On the login page the native bar is hidden, so tab clicks cannot interrupt it.
            if (url.equals("http://www.shop.example/mobile/user.php?act=login")) {
                mLlNavi.setVisibility(View.GONE);
            } else {
                mLlNavi.setVisibility(View.VISIBLE);
            }

            // Keeps the highlight in step with links followed inside the page. Only these four
            // exact addresses change it, other pages keep the current tab, and lastSelect is left
            // untouched.
            if (url.equals("http://www.shop.example/mobile/index.php")) {
                setSelected(0);
            } else if (url.equals("http://www.shop.example/mobile/catalog.php")) {
                setSelected(2);
            } else if (url.equals("http://www.shop.example/mobile/flow.php")) {
                setSelected(3);
            } else if (url.equals("http://www.shop.example/mobile/user.php")) {
                setSelected(4);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Highlights the tab when navigation starts, before the page finishes and
            // onPageFinished applies the same mapping again.
            if (url.equals("http://www.shop.example/mobile/index.php")) {
                setSelected(0);
            } else if (url.equals("http://www.shop.example/mobile/catalog.php")) {
                setSelected(2);
            } else if (url.equals("http://www.shop.example/mobile/flow.php")) {
                setSelected(3);
            } else if (url.equals("http://www.shop.example/mobile/user.php")) {
                setSelected(4);
            }
            if (url.equals("http://www.shop.example/mobile/index.php")) {
                Log.d("shouldOverride", "URL_HOME");
            } else if (url.equals("http://www.shop.example/mobile/catalog.php")) {
                Log.d("shouldOverride", "URL_CATEGORY");
            } else if (url.equals("http://www.shop.example/mobile/flow.php")) {
                Log.d("shouldOverride", "URL_SHOP");
            } else if (url.equals("http://www.shop.example/mobile/user.php")) {
                Log.d("shouldOverride", "URL_MINE");
            }
            // None of these branches returns true, so the WebView also loads the matched page
            // behind the native screen. The branches that call finish end this activity together
            // with its web history.
            if (url.equals(pharmacyUrl)) {
                startActivity(new Intent(MainActivity.this, PharmacyActivity.class));
            }
            if (url.equals(chinesedoctorUrl)) {
                startActivity(new Intent(MainActivity.this, ChineseDoctorActivity.class));
                MainActivity.this.finish();
            }
            if (url.equals(childrenUrl)) {
                startActivity(new Intent(MainActivity.this, PediatriceChildrenActivity.class));
                MainActivity.this.finish();
            }
            if (url.equals(securityUrl)) {
                //安全中心
                startActivityForResult(new Intent(MainActivity.this, com.rennetec.yifuli.activity.mine.ModityActivity.class), 100);
            }
            if (url.equals(onlinecliamsUrl)) {
                startActivity(new Intent(MainActivity.this, OnlineCliamsActivity.class));
                MainActivity.this.finish();
            }

            if (url.equals(yaozhuangguanUrl)) {
                startActivityForResult(new Intent(MainActivity.this, HealthrecordsActivity.class), 100);

            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and later, super's default implementation passes the URL string to the
            // older overload. Both methods therefore run, the native-screen redirects still
            // happen, and the tab is highlighted twice.
            if (request.getUrl().toString().equals("http://www.shop.example/mobile/index.php")) {
                setSelected(0);
            } else if (request.getUrl().toString().equals("http://www.shop.example/mobile/catalog.php")) {
                setSelected(2);
            } else if (request.getUrl().toString().equals("http://www.shop.example/mobile/flow.php")) {
                setSelected(3);
            } else if (request.getUrl().toString().equals("http://www.shop.example/mobile/user.php")) {
                setSelected(4);
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * 按键事件交给默认实现处理
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void callEvaluateJavascript(WebView mWebView) {
        // The returned value is ignored, so the script is run only for its effect on the page.
        mWebView.evaluateJavascript(Url, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    private void callMethod(WebView mWebView) {
        // A javascript: URL passed to loadUrl runs in the current page instead of navigating away.
        mWebView.loadUrl(Url);
    }

    @Override
    public void onBackPressed() {
        // Leaving the service panel returns to the previously highlighted tab without touching web
        // history, because the WebView was only hidden, never reloaded.
        if (current == 1) {
            setSelected(lastSelect);
        } else if (mWebView.canGoBack()) {
            // Goes back in history whether or not the device is online. The connectivity check
            // only decides whether the offline panel is shown over the previous page.
            if (NetworkUtils.isConnected(this)) {
                mRlNoNetWork.setVisibility(View.GONE);
                mWebView.goBack();
            } else {
                mRlNoNetWork.setVisibility(View.VISIBLE);
                mWebView.goBack();
            }
        } else {
            // With no web history left, the default behaviour finishes the activity.
            super.onBackPressed();
        }
    }

}
