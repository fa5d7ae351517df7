/*
 * Drives MainActivity under Robolectric and checks what the user would see: the URL last loaded
 * into the WebView's shadow, which tab icon is selected, the dialogs shown and the intents
 * started. Every test except the permission one builds its activity through Ui.main(). Link
 * routing is tested by calling the WebViewClient's shouldOverrideUrlLoading directly and reading
 * the next started activity. Two tests touch process-wide state: the connectivity shadow is
 * changed before the activity is built, and a subscriber is added to the default EventBus and
 * removed in finally.
 */
package com.rennetec.yifuli.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.activity.home.HealthrecordsActivity;
import com.rennetec.yifuli.activity.home.children.PediatriceChildrenActivity;
import com.rennetec.yifuli.activity.home.doctor.ChineseDoctorActivity;
import com.rennetec.yifuli.activity.home.fujinyaodian.PharmacyActivity;
import com.rennetec.yifuli.activity.home.onlinecliams.OnlineCliamsActivity;
import com.rennetec.yifuli.activity.mine.ModityActivity;
import com.rennetec.yifuli.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Looks the view up on each call, so when a test builds a new activity, as the link loop does,
     * it always gets that activity's own WebView.
     */
    private WebView web(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    @Test
    public void tabLoadsItsPageAndSelectsItself() {
        MainActivity activity = Ui.main();
        assertEquals("http://www.shop.example/mobile/index.php", shadowOf(web(activity)).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.iv_home).isSelected());

        activity.findViewById(R.id.category).performClick();

        assertEquals("http://www.shop.example/mobile/catalog.php", shadowOf(web(activity)).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.iv_category).isSelected());
        assertFalse(activity.findViewById(R.id.iv_home).isSelected());
    }

    @Test
    public void serviceTabShowsCallPanelAndBackReturnsToLastTab() {
        MainActivity activity = Ui.main();
        activity.findViewById(R.id.shop_cart).performClick();
        activity.findViewById(R.id.service).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_service).getVisibility());
        assertEquals(View.GONE, web(activity).getVisibility());
        assertTrue(activity.findViewById(R.id.iv_service).isSelected());

        activity.onBackPressed();

        assertEquals(View.GONE, activity.findViewById(R.id.rl_service).getVisibility());
        assertEquals(View.VISIBLE, web(activity).getVisibility());
        assertTrue(activity.findViewById(R.id.iv_shop).isSelected());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callPanelDialsCustomerService() {
        MainActivity activity = Ui.main();
        activity.findViewById(R.id.service).performClick();
        activity.findViewById(R.id.rl_telephone).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the started intent is read.
        ShadowLooper.idleMainLooper();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400 000 0000", dial.getData().toString());
    }

    @Test
    public void noNetworkShowsAlertAndNotice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = Ui.main();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_network).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void linksOpenTheirNativeScreens() {
        // Each URL is paired by index with the screen it must open in screens, so the two arrays
        // must stay the same length.
        String[] urls = {"http://www.shop.example/mobile/supplier.php?supplier_id=1",
                "http://www.shop.example/mafp.php?act=get_data",
                "http://www.shop.example/mafp.php?act=get_data1",
                "http://www.shop.example/mobile/security.php?act=user_security",
                "http://www.shop.example/online_claims.php?act=get_data",
                "http://www.shop.example/mobile/category.php?id=501"};
        Class<?>[] screens = {PharmacyActivity.class, ChineseDoctorActivity.class, PediatriceChildrenActivity.class,
                ModityActivity.class, OnlineCliamsActivity.class, HealthrecordsActivity.class};
        for (int i = 0; i < urls.length; i++) {
            // A new activity for each URL keeps that run's started-activity queue holding only
            // that URL's intent.
            MainActivity activity = Ui.main();
            WebViewClient client = shadowOf(web(activity)).getWebViewClient();
            // The String overload is called and its return value is ignored; only the started
            // screen is checked.
            client.shouldOverrideUrlLoading(web(activity), urls[i]);
            // The URL is the assertion message, so a failure names the link that was routed
            // wrongly.
            assertEquals(urls[i], screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void deniedLocationIsNotAskedAgainOnEveryResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull(asked); // the first start asks

        controller.pause().resume(); // the user denies: the permission dialog goes and the screen resumes

        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void phoneLinkOnThePageStaysInTheWebView() {
        MainActivity activity = Ui.main();
        // a device from Android 7 on passes a tapped link as a WebResourceRequest
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("tel:400 000 0000"));

        // false lets the WebView keep the load. The home icon staying selected shows that no tab
        // switch happened.
        assertFalse(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), tap));
        assertTrue(activity.findViewById(R.id.iv_home).isSelected());
    }

    public static class UserNames {
        String name;

        @Subscribe
        public void onMessage(MessageEvent event) {
            name = event.getMsg();
        }
    }

    @Test
    public void pageFinishedPostsUserNameFromCookie() {
        MainActivity activity = Ui.main();
        // The login value is percent-encoded, and the assertion below expects it back decoded.
        Ui.login("%E5%BC%A0%E4%B8%89");
        UserNames names = new UserNames();
        EventBus.getDefault().register(names);
        // The subscriber is registered only around this call and is unregistered in finally, so it
        // cannot receive events meant for other tests.
        try {
            shadowOf(web(activity)).getWebViewClient()
                    .onPageFinished(web(activity), "http://www.shop.example/mobile/user.php");
        } finally {
            EventBus.getDefault().unregister(names);
        }
        assertEquals("张三", names.name);
        assertTrue(activity.findViewById(R.id.iv_mine).isSelected());
    }
}
