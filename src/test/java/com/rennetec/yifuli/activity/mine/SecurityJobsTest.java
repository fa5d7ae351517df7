package com.rennetec.yifuli.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.activity.MainActivity;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 to J19: the security menu MainActivity opens, and its three screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    private static final String SECURITY = "http://www.shop.example/mobile/security.php?act=user_security";

    private static final String MINE = "http://www.shop.example/mobile/user.php";

    private MainActivity main;
    private ShadowActivity.IntentForResult opened;
    private ActivityController<ModityActivity> menu;

    @Before
    public void setUp() {
        Ui.server();
    }

    @After
    public void tearDown() {
        if (menu != null) {
            menu.destroy(); // unregisters it from EventBus
        }
    }

    /** As a device does: the link opens the menu, then the page finishes and posts the cookie's user name. */
    private ModityActivity openSecurity(String user) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) main.findViewById(R.id.web_view);
        CookieManager.getInstance().setCookie("http://www.shop.example", "ECS[visit_times]=3");
        CookieManager.getInstance().setCookie("http://www.shop.example", "ECS[username]=" + user);
        shadowOf(web).pushEntryToHistory(MINE); // the user is on the mine page, which holds the link
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, SECURITY);
        shadowOf(web).pushEntryToHistory(SECURITY);
        opened = shadowOf(main).getNextStartedActivityForResult();
        menu = Robolectric.buildActivity(ModityActivity.class, opened.intent).setup();
        client.onPageFinished(web, SECURITY);
        return menu.get();
    }

    private <T extends Activity> T open(int row, Class<T> screen) {
        menu.get().findViewById(row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yifuli.host") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** A field of a stand-in user that no endpoint reads back. */
    private static String held(String user, String field) throws Exception {
        Field users = PortalServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object u = ((Map<?, ?>) users.get(null)).get(user);
        Field f = u.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(u);
    }

    @Test
    public void menuPassesUserNameAndBackMakesMainGoBack() {
        ModityActivity screen = openSecurity("zhangsan");
        assertEquals(100, opened.requestCode);
        int[] rows = {R.id.modity_changepassword_ll, R.id.modity_phonebanding_ll, R.id.modity_paymentpassword_ll};
        Class<?>[] screens = {ChangePasswordActivity.class, BindPhoneActivity.class, PaymentActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("zhangsan", next.getStringExtra("user_name"));
        }

        screen.findViewById(R.id.modity_back_iv).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(100, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) main.findViewById(R.id.web_view);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(MINE, web.getOriginalUrl());
    }

    @Test
    public void changePasswordSucceedsAndStandInHoldsNewOne() throws Exception {
        openSecurity("lisi");
        ChangePasswordActivity screen = open(R.id.modity_changepassword_ll, ChangePasswordActivity.class);
        type(screen, R.id.change_yuanpassword_et, "lisi2024");
        type(screen, R.id.change_newpassword_et, "lisi2025");
        type(screen, R.id.change_surenewpassword_et, "lisi2025");
        screen.findViewById(R.id.change_sure_bt).performClick();

        Ui.toast("密码修改成功");
        assertTrue(screen.isFinishing());
        // the new password is now the old one: changing it back succeeds (and restores the seed)
        assertTrue(post("/security_api.php?act=get_data",
                "user_name=lisi&old_password=lisi2025&password=lisi2024&confirm_password=lisi2024")
                .contains("密码修改成功"));
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() {
        openSecurity("lisi");
        ChangePasswordActivity screen = open(R.id.modity_changepassword_ll, ChangePasswordActivity.class);
        type(screen, R.id.change_yuanpassword_et, "lisi2024");
        type(screen, R.id.change_newpassword_et, "abc123");
        type(screen, R.id.change_surenewpassword_et, "abc124");
        screen.findViewById(R.id.change_sure_bt).performClick();
        Ui.toast("两次输入密码不一致");

        type(screen, R.id.change_yuanpassword_et, "wrong");
        type(screen, R.id.change_surenewpassword_et, "abc123");
        screen.findViewById(R.id.change_sure_bt).performClick();
        Ui.toast("原密码错误");

        assertEquals(2, ShadowToast.shownToastCount()); // the mismatch sent nothing, so drew no reply
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordNetworkFailureToastsOnUiThread() {
        openSecurity("lisi");
        ChangePasswordActivity screen = open(R.id.modity_changepassword_ll, ChangePasswordActivity.class);
        String url = YifuliAppConfig.changepasswordString;
        YifuliAppConfig.changepasswordString = "http://127.0.0.1:1/security_api.php?act=get_data"; // nothing listens
        try {
            type(screen, R.id.change_yuanpassword_et, "lisi2024");
            screen.findViewById(R.id.change_sure_bt).performClick();
            Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            YifuliAppConfig.changepasswordString = url;
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void bindPhoneShowsMaskedPhoneSendsCodeAndRebinds() throws Exception {
        openSecurity("zhangsan");
        BindPhoneActivity screen = open(R.id.modity_phonebanding_ll, BindPhoneActivity.class);
        TextView shown = (TextView) screen.findViewById(R.id.bind_yuanPhone_tv);
        Ui.until(() -> "138****5678".equals(shown.getText().toString()));

        type(screen, R.id.bind_changphone_et, "1390000111");
        type(screen, R.id.bind_code_et, "123456");
        screen.findViewById(R.id.bind_submission_bt).performClick();
        Ui.toast("手机号有误");

        type(screen, R.id.bind_changphone_et, "13900001111");
        Button get = (Button) screen.findViewById(R.id.bind_code_bt);
        get.performClick();
        Ui.toast("验证码已发送");
        assertFalse(get.isEnabled());
        assertTrue(get.getText().toString(), get.getText().toString().endsWith("秒后重新获取"));
        String code = PortalServer.lastSms("13900001111");
        assertNotNull(code);

        type(screen, R.id.bind_code_et, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.bind_submission_bt).performClick();
        Ui.toast("验证码错误");
        assertFalse(screen.isFinishing());

        type(screen, R.id.bind_code_et, code);
        screen.findViewById(R.id.bind_submission_bt).performClick();
        Ui.toast("手机号绑定成功");
        assertTrue(screen.isFinishing());
        assertTrue(post("/security_api.php?act=get_mobile", "user_name=zhangsan").contains("13900001111"));
    }

    @Test
    public void paymentPasswordRefusesMismatchThenIsSet() throws Exception {
        openSecurity("zhangsan");
        PaymentActivity screen = open(R.id.modity_paymentpassword_ll, PaymentActivity.class);
        type(screen, R.id.payment_login_et, "123456");
        type(screen, R.id.payment_pay_et, "778899");
        type(screen, R.id.payment_confrimpay_et, "778890");
        screen.findViewById(R.id.payment_confrim_bt).performClick();
        Ui.toast("两次输入密码不一致");

        type(screen, R.id.payment_confrimpay_et, "778899");
        screen.findViewById(R.id.payment_confrim_bt).performClick();
        Ui.toast("支付密码设置成功");
        assertTrue(screen.isFinishing());
        assertEquals("778899", held("zhangsan", "surplus_password"));
    }
}
