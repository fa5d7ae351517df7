/*
 * Robolectric tests for the account-security menu and its change-password, bind-phone and
 * payment-password screens, run against PortalServer. openSecurity opens the menu from the
 * security link for a given user and keeps MainActivity, the start-for-result record and the
 * menu's controller in fields. Each test follows a menu row to its screen, types into fields and
 * clicks, then checks the toasts, whether the screen finished, and what PortalServer holds
 * afterwards. Tests that point a YifuliAppConfig URL at an error page or at a port where nothing
 * listens restore it in finally, because those static fields outlive the test.
 */
package com.rennetec.yifuli.activity.mine;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.activity.MainActivity;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The security menu MainActivity opens, and its three screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    /**
     * The link that opens the security menu.
     */
    private static final String SECURITY = "http://www.shop.example/mobile/security.php?act=user_security";

    /**
     * The page that holds the link, pushed into the WebView history so that going back has
     * somewhere to land.
     */
    private static final String MINE = "http://www.shop.example/mobile/user.php";

    /**
     * The toast text expected when a request receives the error page instead of JSON.
     */
    private static final String NO_JSON = "HTTP 502: no JSON in reply";

    private MainActivity main;
    private ShadowActivity.IntentForResult opened;
    /**
     * Null until openSecurity runs, so tearDown only destroys a menu that was opened.
     */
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
        main = Ui.main();
        // the user is on the mine page, which holds the link
        shadowOf((WebView) main.findViewById(R.id.web_view)).pushEntryToHistory(MINE);
        menu = Ui.link(main, user, SECURITY, ModityActivity.class);
        // The menu is started for a result; assertSame checks that the recorded start is the same
        // intent the controller launched.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertSame(menu.getIntent(), opened.intent);
        return menu.get();
    }

    /** A field of a stand-in user that no endpoint reads back. */
    private static String held(String user, String field) throws Exception {
        // Reads PortalServer's static users map by reflection, then the named field of that user's
        // record. An unknown user gives null, and the getClass call then throws.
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
        // MainActivity starts the menu with request code 100.
        assertEquals(100, opened.requestCode);
        int[] rows = {R.id.modity_changepassword_ll, R.id.modity_phonebanding_ll, R.id.modity_paymentpassword_ll};
        Class<?>[] screens = {ChangePasswordActivity.class, BindPhoneActivity.class, PaymentActivity.class};
        // rows[i] opens screens[i], and each screen must receive the user name as "user_name".
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("zhangsan", next.getStringExtra("user_name"));
        }

        screen.findViewById(R.id.modity_back_iv).performClick();

        assertTrue(screen.isFinishing());
        // The back arrow finishes the menu with result code 100.
        assertEquals(100, shadowOf(screen).getResultCode());
        // Hands the menu's result back to MainActivity as the system would, then runs the work
        // this posts.
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) main.findViewById(R.id.web_view);
        // Exactly one goBack call, which leaves the WebView on the pushed MINE entry.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(MINE, web.getOriginalUrl());
    }

    @Test
    public void changePasswordSucceedsAndStandInHoldsNewOne() throws Exception {
        ChangePasswordActivity screen = Ui.follow(openSecurity("lisi"), R.id.modity_changepassword_ll, ChangePasswordActivity.class);
        // "lisi2024" is lisi's seeded password.
        Ui.type(screen, R.id.change_yuanpassword_et, "lisi2024");
        Ui.type(screen, R.id.change_newpassword_et, "lisi2025");
        Ui.type(screen, R.id.change_surenewpassword_et, "lisi2025");
        screen.findViewById(R.id.change_sure_bt).performClick();

        Ui.toast("密码修改成功");
        assertTrue(screen.isFinishing());
        // the new password is now the old one: changing it back succeeds (and restores the seed)
        assertTrue(Ui.post("/security_api.php?act=get_data",
                "user_name", "lisi", "old_password", "lisi2025", "password", "lisi2024", "confirm_password", "lisi2024")
                .contains("密码修改成功"));
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() {
        ChangePasswordActivity screen = Ui.follow(openSecurity("lisi"), R.id.modity_changepassword_ll, ChangePasswordActivity.class);
        Ui.type(screen, R.id.change_yuanpassword_et, "lisi2024");
        Ui.type(screen, R.id.change_newpassword_et, "abc123");
        Ui.type(screen, R.id.change_surenewpassword_et, "abc124");
        screen.findViewById(R.id.change_sure_bt).performClick();
        // The two new passwords differ, so the screen refuses before anything is sent.
        Ui.toast("两次输入密码不一致");

        // The new password stays "abc123" and the confirmation now matches it, so only the wrong
        // old password remains for the server to refuse.
        Ui.type(screen, R.id.change_yuanpassword_et, "wrong");
        Ui.type(screen, R.id.change_surenewpassword_et, "abc123");
        screen.findViewById(R.id.change_sure_bt).performClick();
        Ui.toast("原密码错误");

        assertEquals(2, ShadowToast.shownToastCount()); // the mismatch sent nothing, so drew no reply
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordNetworkFailureAndErrorPageToastOnUiThread() throws Exception {
        ChangePasswordActivity screen = Ui.follow(openSecurity("lisi"), R.id.modity_changepassword_ll, ChangePasswordActivity.class);
        String url = YifuliAppConfig.changepasswordString;
        YifuliAppConfig.changepasswordString = "http://127.0.0.1:1/security_api.php?act=get_data"; // nothing listens
        try {
            Ui.type(screen, R.id.change_yuanpassword_et, "lisi2024");
            screen.findViewById(R.id.change_sure_bt).performClick();
            // Any toast text is accepted here; the test only needs the failed connection to show
            // something.
            Ui.until(() -> ShadowToast.getTextOfLatestToast() != null);

            // The second click sends the same fields again, this time to the error page.
            YifuliAppConfig.changepasswordString = Ui.errorPage() + "/security_api.php?act=get_data";
            screen.findViewById(R.id.change_sure_bt).performClick();
            Ui.toast(NO_JSON);
        } finally {
            YifuliAppConfig.changepasswordString = url;
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void bindPhoneShowsMaskedPhoneSendsCodeAndRebinds() throws Exception {
        BindPhoneActivity screen = Ui.follow(openSecurity("zhangsan"), R.id.modity_phonebanding_ll, BindPhoneActivity.class);
        TextView shown = (TextView) screen.findViewById(R.id.bind_yuanPhone_tv);
        // The bound number is shown with its middle four digits hidden: only the first three and
        // the last four remain.
        Ui.until(() -> "138****5678".equals(shown.getText().toString()));

        // Ten digits, one short of a mobile number, so the screen rejects it as 手机号有误.
        Ui.type(screen, R.id.bind_changphone_et, "1390000111");
        Ui.type(screen, R.id.bind_code_et, "123456");
        screen.findViewById(R.id.bind_submission_bt).performClick();
        Ui.toast("手机号有误");

        Ui.type(screen, R.id.bind_changphone_et, "13900001111");
        Button get = (Button) screen.findViewById(R.id.bind_code_bt);
        get.performClick();
        Ui.toast("验证码已发送");
        // After sending, the code button is disabled and shows a countdown ending in 秒后重新获取.
        assertFalse(get.isEnabled());
        assertTrue(get.getText().toString(), get.getText().toString().endsWith("秒后重新获取"));
        // The code PortalServer sent to the new number; the test reads it from the server.
        String code = PortalServer.lastSms("13900001111");
        assertNotNull(code);

        // Picks a code that is sure to differ from the real one, so the wrong-code path is taken.
        Ui.type(screen, R.id.bind_code_et, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.bind_submission_bt).performClick();
        Ui.toast("验证码错误");
        assertFalse(screen.isFinishing());

        Ui.type(screen, R.id.bind_code_et, code);
        screen.findViewById(R.id.bind_submission_bt).performClick();
        Ui.toast("手机号绑定成功");
        assertTrue(screen.isFinishing());
        // PortalServer now returns the new number for zhangsan.
        assertTrue(Ui.post("/security_api.php?act=get_mobile", "user_name", "zhangsan").contains("13900001111"));
    }

    /** Waits for the screen's n-th toast and checks its text. */
    private static void nthToast(int n, String text) {
        // Waiting for at least n toasts and then asserting exactly n catches any extra toast.
        Ui.until(() -> ShadowToast.shownToastCount() >= n);
        assertEquals(n, ShadowToast.shownToastCount());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneErrorPagesAndNetworkFailureAreShownAsFailures() throws Exception {
        String mobile = YifuliAppConfig.yuanPhoneString;
        String code = YifuliAppConfig.changePhoneString;
        String submit = YifuliAppConfig.submissionString;
        YifuliAppConfig.yuanPhoneString = Ui.errorPage() + "/security_api.php?act=get_mobile";
        YifuliAppConfig.changePhoneString = Ui.errorPage() + "/security_api.php?act=get_code";
        YifuliAppConfig.submissionString = Ui.errorPage() + "/security_api.php?act=get_mobilecode";
        try {
            BindPhoneActivity screen = Ui.follow(openSecurity("zhangsan"), R.id.modity_phonebanding_ll, BindPhoneActivity.class);
            // The get_mobile request goes to the error page as soon as the screen opens, so this
            // is the first toast.
            nthToast(1, NO_JSON);
            Ui.type(screen, R.id.bind_changphone_et, "13900001111");
            screen.findViewById(R.id.bind_code_bt).performClick();
            nthToast(2, NO_JSON);
            Ui.type(screen, R.id.bind_code_et, "123456");
            screen.findViewById(R.id.bind_submission_bt).performClick();
            nthToast(3, NO_JSON);

            YifuliAppConfig.submissionString = "http://127.0.0.1:1/security_api.php?act=get_mobilecode"; // nothing listens
            screen.findViewById(R.id.bind_submission_bt).performClick();
            // The fourth toast's text is not checked, only that the failed connection showed one.
            Ui.until(() -> ShadowToast.shownToastCount() == 4);
            assertFalse(screen.isFinishing());
        } finally {
            YifuliAppConfig.yuanPhoneString = mobile;
            YifuliAppConfig.changePhoneString = code;
            YifuliAppConfig.submissionString = submit;
        }
    }

    @Test
    public void paymentPasswordRefusesMismatchThenIsSet() throws Exception {
        PaymentActivity screen = Ui.follow(openSecurity("zhangsan"), R.id.modity_paymentpassword_ll, PaymentActivity.class);
        Ui.type(screen, R.id.payment_login_et, "123456");
        Ui.type(screen, R.id.payment_pay_et, "778899");
        Ui.type(screen, R.id.payment_confrimpay_et, "778890");
        screen.findViewById(R.id.payment_confrim_bt).performClick();
        Ui.toast("两次输入密码不一致");

        Ui.type(screen, R.id.payment_confrimpay_et, "778899");
        screen.findViewById(R.id.payment_confrim_bt).performClick();
        Ui.toast("支付密码设置成功");
        assertTrue(screen.isFinishing());
        // The payment password is checked on the server record, since no endpoint returns it.
        assertEquals("778899", held("zhangsan", "surplus_password"));
    }

    @Test
    public void paymentPasswordErrorPageIsShownAsFailure() throws Exception {
        PaymentActivity screen = Ui.follow(openSecurity("zhangsan"), R.id.modity_paymentpassword_ll, PaymentActivity.class);
        String url = YifuliAppConfig.paymentPWString;
        // Points the payment-password request at the error page; the URL is restored in finally.
        YifuliAppConfig.paymentPWString = Ui.errorPage() + "/security_api.php?act=get_spassword";
        try {
            Ui.type(screen, R.id.payment_login_et, "123456");
            Ui.type(screen, R.id.payment_pay_et, "778899");
            Ui.type(screen, R.id.payment_confrimpay_et, "778899");
            screen.findViewById(R.id.payment_confrim_bt).performClick();
            Ui.toast(NO_JSON);
        } finally {
            YifuliAppConfig.paymentPWString = url;
        }
        assertFalse(screen.isFinishing());
    }
}
