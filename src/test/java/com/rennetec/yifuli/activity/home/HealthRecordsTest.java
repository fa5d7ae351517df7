/*
 * Tests the health-records flow end to end under Robolectric. Each test reaches
 * HealthrecordsActivity through MainActivity's category link using menu(), then follows rows into
 * the archive, habit-list and habit-add screens. Records are put in and read back with Ui.post on
 * the same API paths that the error tests point YifuliAppConfig at, so the assertions cover both
 * what a screen shows and what was stored. Replies arrive asynchronously and are awaited with
 * Ui.until conditions. YifuliAppConfig URL fields are static and are always restored in finally,
 * and ShadowToast is reset before toasts are counted.
 */
package com.rennetec.yifuli.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.activity.MainActivity;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health-records screens, reached from MainActivity's link as the app does. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {

    /**
     * The category link that MainActivity routes to HealthrecordsActivity.
     */
    private static final String LINK = "http://www.shop.example/mobile/category.php?id=501";
    /**
     * Path prefix of the habit API. get_blood adds a record and get_record reads one kind's
     * records.
     */
    private static final String BLOOD = "/mobile/blood_api.php?act=";

    // per kind of habit record: HabitsActivity's row, the list, its refresh layout
    private static final int[] ROWS = {R.id.habits_bloodpressure_ll, R.id.habits_bloodsugar_ll,
            R.id.habits_motion_ll, R.id.habits_sleep_ll};
    /**
     * Indexed by kind from 0 to 3, in step with ROWS.
     */
    private static final int[] LISTS = {R.id.one_lv, R.id.sugar_lv, R.id.yundong_lv, R.id.shui_lv};
    private static final int[] REFRESH = {R.id.one_refresh, R.id.sugar_refresh, R.id.yundong_refresh, R.id.shui_refresh};
    /**
     * The form field that carries each kind's time. addRecord sends kind k as re_id k + 1, so kind
     * 1 goes as re_id 2 with its time in sugar_time.
     */
    private static final String[] TIME_FIELDS = {"measurement_time", "sugar_time", "motion_time", "celiang_time"};

    /**
     * Set by menu(). JUnit makes a new instance for each test, so these values only live for one
     * test; the menu test uses them to hand the result back to MainActivity.
     */
    private MainActivity main;
    private WebView web;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        // Must run before any menu() or Ui.post call in the test.
        Ui.server();
    }

    /** MainActivity opens the menu from the link; then the page finishes and the cookie's user name is posted. */
    private HealthrecordsActivity menu(String user) {
        main = Ui.main();
        web = (WebView) main.findViewById(R.id.web_view);
        // the web engine's part: its history holds the page shown
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // The activity Ui.link returns must be the one MainActivity started for result with
        // request code 100. The back test later feeds that same request intent to receiveResult.
        HealthrecordsActivity menu = Ui.link(main, user, LINK, HealthrecordsActivity.class).get();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(menu.getIntent(), started.intent);
        return menu;
    }

    /** Opens a list chooser and picks its item. */
    private static void choose(Activity activity, int chooser, int item) {
        activity.findViewById(chooser).performClick();
        // clickOnItem picks by position, so the item numbers callers pass are list indices
        // starting at 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Opens the date/time picker and turns its wheels to the values given (see Ui.pickTime). */
    private static void pickTime(Activity activity, int chooser, int... wheels) {
        activity.findViewById(chooser).performClick();
        Ui.pickTime(ShadowDialog.getLatestDialog(), wheels);
    }

    private static void addRecord(String user, int kind, String time) throws IOException {
        // Adds one record straight through the API. For example, kind 2 is sent with re_id 3 and
        // its time in motion_time.
        Ui.post(BLOOD + "get_blood", "username", user, "re_id", String.valueOf(kind + 1), TIME_FIELDS[kind], time);
    }

    /** Waits until the kind's list holds n rows and returns what its first row shows. */
    private static String listed(Activity habits, int kind, int n) {
        // The list view may not exist until its page is built, so the null check comes before the
        // adapter count is read.
        Ui.until(() -> habits.findViewById(LISTS[kind]) != null
                && ((ListView) habits.findViewById(LISTS[kind])).getAdapter().getCount() == n);
        ListView list = (ListView) habits.findViewById(LISTS[kind]);
        StringBuilder shown = new StringBuilder();
        // Builds row 0 from the adapter with no view to reuse, then joins the text of every
        // TextView under it with single spaces, in the order Ui.views gives them. The tests
        // compare that joined string.
        for (View view : Ui.views(list.getAdapter().getView(0, null, list))) {
            if (view instanceof TextView) {
                shown.append(shown.length() == 0 ? "" : " ").append(((TextView) view).getText());
            }
        }
        return shown.toString();
    }

    private static void pullDown(View layout) {
        // All four events share this down time, and the event time grows by i * 20, so the up
        // event is at now + 60 ms.
        long now = SystemClock.uptimeMillis();
        // A drag at x 20 that goes down at y 5, moves to 60 and then 300, and lifts at 300: 295
        // pixels of travel, expected to trigger the refresh.
        float[] ys = {5, 60, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], 20, ys[i], 0);
            layout.dispatchTouchEvent(event);
            // Events from obtain are returned to the pool once dispatched.
            event.recycle();
        }
    }

    // the menu
    @Test
    public void menuOpensItsScreensWithTheUserNameAndBackGivesResult100() {
        HealthrecordsActivity menu = menu("health_menu");
        int[] rows = {R.id.health_jibeninformation_ll, R.id.health_habits_ll, R.id.health_psathistory_ll};
        Class<?>[] screens = {JiBenInformationActivity.class, HabitsActivity.class, PstHistoryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("health_menu", next.getStringExtra("user_name"));
        }
        for (int row : new int[]{R.id.health_report_ll, R.id.health_reportjiedu_ll}) {
            ShadowToast.reset();
            menu.findViewById(row).performClick();
            assertEquals("功能待开发，尽情期待！", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(menu).getNextStartedActivity());
        }

        // Only ACTION_DOWN is dispatched, so the screen must act on the down event alone.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(menu.isFinishing());
        assertEquals(100, shadowOf(menu).getResultCode());
        // Robolectric does not pass a finished activity's result to the caller by itself, so it is
        // handed to MainActivity here with the request intent saved by menu().
        shadowOf(main).receiveResult(started.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("http://www.shop.example/mobile/index.php", web.copyBackForwardList().getCurrentItem().getUrl());
    }

    // the basic archive
    @Test
    public void archiveIsReadFilledWithPickersSavedAndReadBack() throws IOException {
        // The archive is stored with a name and a phone number before the screen opens, so the
        // screen's first read must fill both fields. The choosers, picker and typed fields are
        // then saved, and a second screen must read every value back.
        Ui.post("/mobile/archives_api.php?act=get_data", "username", "health_archive", "name", "王芳", "tel", "13900001111");
        HealthrecordsActivity menu = menu("health_archive");
        JiBenInformationActivity archive = Ui.follow(menu, R.id.health_jibeninformation_ll, JiBenInformationActivity.class);
        Ui.until(() -> "王芳".equals(Ui.text(archive, R.id.jiben_name_et)));
        assertEquals("13900001111", Ui.text(archive, R.id.jiben_tel_et));

        choose(archive, R.id.jiben_sexchoose_iv, 1);
        choose(archive, R.id.jiben_wenhua_iv, 4);
        choose(archive, R.id.jiben_marry_iv, 0);
        choose(archive, R.id.jiben_bloodtype_iv, 3);
        choose(archive, R.id.jiben_rh_iv, 1);
        choose(archive, R.id.jiben_yibao_iv, 0);
        // The wheels are year, month and day. The field is expected back as 1990-05-17, so the
        // month is written with two digits.
        pickTime(archive, R.id.jiben_birth_iv, 1990, 5, 17);
        Ui.type(archive, R.id.jiben_IDnumber_et, "110101199005170021");
        Ui.type(archive, R.id.jiben_nation_et, "汉族");
        Ui.type(archive, R.id.jiben_work_et, "市第一中学");
        Ui.type(archive, R.id.jiben_job_et, "教师");
        archive.findViewById(R.id.jiben_save_iv).performClick();
        Ui.toast("保存成功");
        assertTrue(archive.isFinishing());

        JiBenInformationActivity again = Ui.follow(menu, R.id.health_jibeninformation_ll, JiBenInformationActivity.class);
        // The wait depends only on the birth date. The loop below then reads the other fields
        // without waiting, so one reply must fill them all.
        Ui.until(() -> "1990-05-17".equals(Ui.text(again, R.id.jiben_birth_et)));
        int[] fields = {R.id.jiben_name_et, R.id.jiben_sex_et, R.id.jiben_IDnumber_et, R.id.jiben_nation_et,
                R.id.jiben_tel_et, R.id.jiben_wenhua_et, R.id.jiben_work_et, R.id.jiben_job_et, R.id.jiben_marry_et,
                R.id.jiben_bloodtype_et, R.id.jiben_rh_et, R.id.jiben_yibao_et};
        // Index-aligned with fields. Each chooser's item index from above comes back as its label:
        // sex item 1 is the second entry and education item 4 is the sixth.
        String[] saved = {"王芳", "女", "110101199005170021", "汉族", "13900001111", "本科", "市第一中学", "教师", "已婚",
                "AB型", "否", "城镇职工医保"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(saved[i], Ui.text(again, fields[i]));
        }
    }

    @Test
    public void archiveWithoutNameIsRefusedAndTheScreenStays() throws IOException {
        HealthrecordsActivity menu = menu("health_noname");
        JiBenInformationActivity archive = Ui.follow(menu, R.id.health_jibeninformation_ll, JiBenInformationActivity.class);
        choose(archive, R.id.jiben_sexchoose_iv, 0);
        archive.findViewById(R.id.jiben_save_iv).performClick();

        Ui.toast("请填写姓名");
        assertFalse(archive.isFinishing());
        // Reads the archive straight from the API. An empty sex shows that the chosen value was
        // never stored.
        assertTrue(Ui.post("/mobile/archives_api.php?act=get_archives", "username", "health_noname").contains("\"sex\":\"\""));
    }

    @Test
    public void archiveErrorPageIsShownAsFailure() throws IOException {
        HealthrecordsActivity menu = menu("health_error");
        String read = YifuliAppConfig.jibenreadString;
        YifuliAppConfig.jibenreadString = Ui.errorPage() + "/mobile/archives_api.php?act=get_archives";
        try {
            JiBenInformationActivity archive = Ui.follow(menu, R.id.health_jibeninformation_ll, JiBenInformationActivity.class);
            Ui.toast(NO_JSON);
            assertFalse(archive.isFinishing());
        } finally {
            YifuliAppConfig.jibenreadString = read;
        }
    }

    // the habit lists
    @Test
    public void eachKindIsListedAndPullingDownReloadsIt() throws IOException {
        for (int kind = 0; kind < 4; kind++) {
            // Kind 0 gets 2024-03-01 08:00 and kind 3 gets 2024-03-04 08:00.
            addRecord("health_habits", kind, "2024-03-0" + (kind + 1) + " 08:00");
        }
        HabitsActivity habits = Ui.follow(menu("health_habits"), R.id.health_habits_ll, HabitsActivity.class);
        for (int kind = 0; kind < 4; kind++) {
            habits.findViewById(ROWS[kind]).performClick();
            assertTrue(listed(habits, kind, 1).startsWith("2024-03-0" + (kind + 1) + " 08:00"));

            addRecord("health_habits", kind, "2024-04-0" + (kind + 1) + " 21:30");
            pullDown(habits.findViewById(REFRESH[kind]));

            // The April record must come first, so each list must put the newest record at the
            // top.
            assertTrue(listed(habits, kind, 2).startsWith("2024-04-0" + (kind + 1) + " 21:30"));
        }
    }

    /** The receivers registered; only the add screen's forms register any. */
    private static List<BroadcastReceiver> receivers(Activity activity) {
        List<BroadcastReceiver> found = new ArrayList<>();
        // Collects from the whole application, not only from this activity, so any receiver still
        // registered by another screen is counted too.
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            found.add(wrapper.broadcastReceiver);
        }
        return found;
    }

    /** Fills the form on the add screen's tab of that kind. */
    private static void fill(Activity add, int kind) {
        switch (kind) {
            case 0:
                // The wheels are year, month, day, hour and minute, which give the time 2024-05-06
                // 07:30 in the first expected row below.
                pickTime(add, R.id.bloodpressure_choose_iv, 2024, 5, 6, 7, 30);
                Ui.type(add, R.id.bloodpressure_shousuo_et, "120");
                Ui.type(add, R.id.bloodpressure_shuzhang_et, "80");
                Ui.type(add, R.id.bloodpressure_xinlv_et, "72");
                break;
            case 1:
                pickTime(add, R.id.bloodsugar_choose_iv, 2024, 5, 6, 12, 0);
                // Item 2 of the measuring-period chooser must show as the period in the second
                // expected row.
                choose(add, R.id.bloodsugar_celiang_iv, 2);
                Ui.type(add, R.id.bloodsugar_sugar_et, "6.1");
                break;
            case 2:
                pickTime(add, R.id.motion_choose_iv, 2024, 5, 6, 18, 0);
                choose(add, R.id.motion_fangshi_iv, 0);
                // The duration picker takes hours and minutes, so 1 and 15 are listed as 01:15.
                pickTime(add, R.id.motion_shichang_iv, 1, 15);
                break;
            default:
                pickTime(add, R.id.sleep_choose_iv, 2024, 5, 7, 6, 45);
                Ui.type(add, R.id.sleep_sleephour_et, "7");
                Ui.type(add, R.id.sleep_xlcs_et, "1");
                Ui.type(add, R.id.sleep_zmcs_et, "2");
        }
    }

    // adding a habit record
    @Test
    public void aRecordAddedOnEachTabIsListedAfterwards() {
        // For each kind, a new add screen is opened, that kind's tab is clicked, the form is
        // filled and saved. Afterwards a new habits screen must list exactly one record per kind
        // with every field in place.
        HealthrecordsActivity menu = menu("health_add");
        HabitsActivity habits = Ui.follow(menu, R.id.health_habits_ll, HabitsActivity.class);
        for (int kind = 0; kind < 4; kind++) {
            habits.findViewById(R.id.habits_add_iv).performClick();
            ActivityController<HabitsAddActivity> add = Ui.started(habits, HabitsAddActivity.class);
            ViewGroup tabs = (ViewGroup) ((ViewGroup) add.get().findViewById(R.id.add_tab)).getChildAt(0);
            tabs.getChildAt(kind).performClick();
            // Runs the work the tab click posted before the form's choosers are clicked.
            ShadowLooper.idleMainLooper();
            fill(add.get(), kind);
            // each form the pager keeps a view of submits on save and toasts its answer
            int forms = receivers(add.get()).size();
            ShadowToast.reset();
            add.get().findViewById(R.id.add_save_iv).performClick();
            // If fewer toasts than registered forms ever appear, this wait never succeeds.
            Ui.until(() -> ShadowToast.shownToastCount() == forms);
            assertTrue(add.get().isFinishing());
            // Destroying the screen lets go of its receivers. Without it, the next loop's app-wide
            // count would include this screen's forms.
            add.pause().stop().destroy();
        }

        HabitsActivity again = Ui.follow(menu, R.id.health_habits_ll, HabitsActivity.class);
        // Each string is the row's TextViews joined by spaces. The blood-pressure row ends in a
        // space because its remark text is empty.
        String[] rows = {"2024-05-06 07:30 血压 120 /80 心率 72 备注 ", "2024-05-06 12:00 血糖值 6.1 测量时段 饭后",
                "2024-05-06 18:00 运动方式 跑步 运动时长 01:15", "2024-05-07 06:45 睡眠时长 7小时 醒来1次 做梦2次"};
        for (int kind = 0; kind < 4; kind++) {
            again.findViewById(ROWS[kind]).performClick();
            assertEquals(rows[kind], listed(again, kind, 1));
        }
    }

    @Test
    public void blankHabitFormIsRefusedAndTheScreenStays() throws IOException {
        HabitsActivity habits = Ui.follow(menu("health_blank"), R.id.health_habits_ll, HabitsActivity.class);
        HabitsAddActivity add = Ui.follow(habits, R.id.habits_add_iv, HabitsAddActivity.class);
        add.findViewById(R.id.add_save_iv).performClick();

        Ui.toast("请选择测量时间");
        assertFalse(add.isFinishing());
        for (int kind = 1; kind <= 4; kind++) {
            assertTrue(Ui.post(BLOOD + "get_record", "username", "health_blank", "re_id", "" + kind).contains("\"data\":[]"));
        }
    }

    /**
     * The toast text every error-page case expects: the request's IOException for a 502 reply with
     * no JSON.
     */
    private static final String NO_JSON = "java.io.IOException: HTTP 502: no JSON in reply";

    /** A host whose every page is an empty 502 reply, sent only once the latch is counted down. */
    private static String held(CountDownLatch answer) throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler blocks on the server's thread, so no reply is sent until the test
                // counts the latch down.
                answer.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then replies anyway.
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits, without running it, until another thread has posted work to the main thread. */
    private static void posted() throws InterruptedException {
        // Gives up after ten seconds and sleeps 20 ms between checks so other threads can post.
        // The posted work is left for the caller to run by idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // Habit lists: back on the screen only the default page shows; an error page is a failure, even once the screen is gone
    @Test
    public void habitListsComeBackToOnePageAndShowAnErrorPageAsAFailure() throws Exception {
        // In the first half, the screen shows the fourth kind and is then taken through stop and
        // restart. In the second half, each kind toasts the failure once. A screen is then
        // destroyed while its reply is still held, and that late reply must not add a toast.
        HealthrecordsActivity menu = menu("health_return");
        menu.findViewById(R.id.health_habits_ll).performClick();
        ActivityController<HabitsActivity> habits = Ui.started(menu, HabitsActivity.class);
        habits.get().findViewById(ROWS[3]).performClick();
        Ui.until(() -> habits.get().findViewById(LISTS[3]) != null);
        habits.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(habits.get().findViewById(LISTS[0]).isShown());
        // isShown needs the view and all its ancestors to be visible, so a hidden page makes it
        // false even though the view still exists.
        assertFalse(habits.get().findViewById(LISTS[3]).isShown());

        String url = YifuliAppConfig.healthreadString;
        YifuliAppConfig.healthreadString = Ui.errorPage() + BLOOD + "get_record";
        try {
            ShadowToast.reset();
            HabitsActivity failing = Ui.follow(menu, R.id.health_habits_ll, HabitsActivity.class);
            for (int kind = 0; kind < 4; kind++) {
                failing.findViewById(ROWS[kind]).performClick();
                // Copied into a final local for the lambda, so kind 0 waits for 1 toast and kind 3
                // waits for 4.
                int shown = kind + 1;
                Ui.until(() -> ShadowToast.shownToastCount() == shown);
                assertEquals(NO_JSON, ShadowToast.getTextOfLatestToast());
            }

            CountDownLatch answer = new CountDownLatch(1);
            YifuliAppConfig.healthreadString = held(answer) + BLOOD + "get_record";
            menu.findViewById(R.id.health_habits_ll).performClick();
            // Destroyed while its request is still blocked by the latch.
            Ui.started(menu, HabitsActivity.class).pause().stop().destroy();
            // Runs the main-thread work left by the destroy before the reply is released.
            ShadowLooper.idleMainLooper();
            answer.countDown();
            // Waits until the reply's result is posted, and the idle below then runs it. The count
            // must stay at the 4 toasts from the loop.
            posted();
            ShadowLooper.idleMainLooper();
            assertEquals(4, ShadowToast.shownToastCount());
        } finally {
            YifuliAppConfig.healthreadString = url;
        }
    }

    // Habit forms: an error page is a failure and the screen stays; the forms let go of their receivers with their views
    @Test
    public void habitFormsReleaseTheirReceiversAndShowAnErrorPageAsAFailure() throws IOException {
        HabitsActivity habits = Ui.follow(menu("health_forms"), R.id.health_habits_ll, HabitsActivity.class);
        habits.findViewById(R.id.habits_add_iv).performClick();
        ActivityController<HabitsAddActivity> add = Ui.started(habits, HabitsAddActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) add.get().findViewById(R.id.add_tab)).getChildAt(0);
        String url = YifuliAppConfig.healthString;
        YifuliAppConfig.healthString = Ui.errorPage() + BLOOD + "get_blood";
        try {
            for (int tab : new int[]{1, 3}) {
                tabs.getChildAt(tab).performClick();
                ShadowLooper.idleMainLooper();
                // Taken again after each tab switch, so the wait matches however many forms are
                // registered at that moment.
                int forms = receivers(add.get()).size();
                ShadowToast.reset();
                add.get().findViewById(R.id.add_save_iv).performClick();
                Ui.until(() -> ShadowToast.shownToastCount() == forms);
                assertEquals(NO_JSON, ShadowToast.getTextOfLatestToast());
            }
        } finally {
            YifuliAppConfig.healthString = url;
        }
        assertFalse(add.get().isFinishing());
        add.pause().stop().destroy();
        // Counted across the whole application, so zero means every form's receiver was
        // unregistered.
        assertEquals(0, receivers(add.get()).size());
    }
}
