/*
 * Tests the past-history menu with its six add screens and six list screens under Robolectric.
 * PstHistoryActivity is started directly with a user_name extra. ADDS and LISTS describe each
 * record kind as data, so one loop per test covers every kind, and the server tells kinds apart by
 * hist_id "1" to "6". Records are put in with seed and read back with held through Ui.post on the
 * history API. The error test swaps YifuliAppConfig's static URLs for Ui.errorPage() and restores
 * them in finally.
 */
package com.rennetec.yifuli.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.rennetec.yifuli.R;
import com.rennetec.yifuli.RLYongyaoActivity;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Past history, run from the menu as HealthrecordsActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class PstHistoryActivityTest {

    /** An add screen: its icon on the menu, its save icon, its fields (the main one first), its chooser. */
    private static final class Add {
        /**
         * The kind's id, sent as hist_id.
         */
        final String histId;
        /**
         * choose is 0 when the screen has no chooser. Android resource ids are never 0, so 0 can
         * only mean none.
         */
        final int icon, save, choose;
        final Class<? extends Activity> screen;
        /**
         * ids and texts are index-aligned. ids[0] is the main field that the refusal test leaves
         * empty.
         */
        final int[] ids;
        final String[] texts;
        /**
         * The stored record expected after saving, written the way text() renders it: key=value
         * pairs in the server's order, without gm_id.
         */
        final String held;

        Add(String histId, int icon, Class<? extends Activity> screen, int save, int choose, String held, int[] ids,
            String... texts) {
            this.histId = histId;
            this.icon = icon;
            this.screen = screen;
            this.save = save;
            this.choose = choose;
            this.held = held;
            this.ids = ids;
            this.texts = texts;
        }
    }

    /**
     * The held strings include what the chooser yields. For kinds 3 to 5, the date picker set to
     * 2019 and 3 gives date_time=2019-03. For kind 6, list item 1 gives the relationship value.
     */
    private static final Add[] ADDS = {
            new Add("1", R.id.past_guominadd_iv, AddGuoMinActivity.class, R.id.guomin_save_iv, 0,
                    "name=青霉素 beizhu=皮疹", new int[]{R.id.yao_et, R.id.note_et}, "青霉素", "皮疹"),
            new Add("2", R.id.past_yongyaoadd_iv, AddYongyaoActivity.class, R.id.yongyao_save_iv, 0,
                    "name=阿司匹林 beizhu=每日一片", new int[]{R.id.yongyao_yao_et, R.id.yongyao_note_et}, "阿司匹林", "每日一片"),
            new Add("3", R.id.past_jibingadd_iv, AddJibingActivity.class, R.id.jibing_save_iv, R.id.jibing_choose_iv,
                    "name=高血压 date_time=2019-03 hospital=市人民医院 beizhu=服药控制",
                    new int[]{R.id.jibing_bing_et, R.id.jibing_yiyuan_et, R.id.jibing_note_et}, "高血压", "市人民医院", "服药控制"),
            new Add("4", R.id.past_shoushuadd_iv, AddShoushuActivity.class, R.id.shoushu_save_iv, R.id.shoushu_choose_iv,
                    "name=阑尾切除 date_time=2019-03 hospital=中心医院 beizhu=恢复良好",
                    new int[]{R.id.shoushu_name_et, R.id.shoushu_yiyuan_et, R.id.shoushu_note_et}, "阑尾切除", "中心医院", "恢复良好"),
            new Add("5", R.id.past_shuxueadd_iv, AddShuxueActivity.class, R.id.shuxue_save_iv, R.id.shuxue_choose_iv,
                    "blood_transfusion=外伤失血 date_time=2019-03 blood_amount=400 beizhu=无反应",
                    new int[]{R.id.shuxue_et, R.id.shuxue_liang_et, R.id.shuxue_note_et}, "外伤失血", "400", "无反应"),
            new Add("6", R.id.past_yichuanadd_iv, AddYichuanActivity.class, R.id.yichuan_save_iv, R.id.yichuan_choose_iv,
                    "relationship=兄弟姐妹 name=糖尿病 beizhu=哥哥", new int[]{R.id.yichuan_name_et, R.id.yichuan_note_et}, "糖尿病", "哥哥"),
    };

    /** A list: its row on the menu, its screen, the ids its row shows in the order of the server's fields. */
    private static final class Listed {
        final String histId;
        final int row, list, delete;
        final Class<? extends Activity> screen;
        /**
         * shown, fields and each record are index-aligned: record[i] is sent under fields[i] and
         * is expected in the view shown[i].
         */
        final int[] shown;
        final String[] fields;
        /**
         * Two records per kind. The list test deletes the first and expects the second to remain.
         */
        final String[][] records;

        Listed(String histId, int row, Class<? extends Activity> screen, int list, int delete, int[] shown, String[] fields,
               String[]... records) {
            this.histId = histId;
            this.row = row;
            this.screen = screen;
            this.list = list;
            this.delete = delete;
            this.shown = shown;
            this.fields = fields;
            this.records = records;
        }
    }

    /**
     * Some second records have an empty remark, which must show as an empty TextView.
     */
    private static final Listed[] LISTS = {
            new Listed("1", R.id.guomin_rl, RLGuominActivity.class, R.id.guomin_lv, R.id.rlguomin_delete_iv,
                    new int[]{R.id.rlguomin_yao_tv, R.id.rlguomin_beizhu_tv}, new String[]{"name", "beizhu"},
                    new String[]{"青霉素", "皮疹"}, new String[]{"海鲜", "轻微"}),
            new Listed("2", R.id.yongyao_rl, RLYongyaoActivity.class, R.id.yongyao_lv, R.id.rlyongyao_delete_iv,
                    new int[]{R.id.rlyongyao_yao_tv, R.id.rlyongyao_beizhu_tv}, new String[]{"name", "beizhu"},
                    new String[]{"阿司匹林", "每日一片"}, new String[]{"二甲双胍", ""}),
            new Listed("3", R.id.jibing_rl, RLJibingActivity.class, R.id.jibing_lv, R.id.rljibing_delete_iv,
                    new int[]{R.id.rljibing_bing_tv, R.id.rljibing_date_tv, R.id.rljibing_yiyuan_tv, R.id.rljibing_beizhu_tv},
                    new String[]{"name", "date_time", "hospital", "beizhu"},
                    new String[]{"高血压", "2019-03", "市人民医院", "服药"}, new String[]{"胃炎", "2012-11", "中医院", "已愈"}),
            new Listed("4", R.id.shoushu_rl, RLShoushuActivity.class, R.id.shoushu_lv, R.id.rlshoushu_delete_iv,
                    new int[]{R.id.rlshoushu_name_tv, R.id.rlshoushu_date_tv, R.id.rlshoushu_yiyuan_tv, R.id.rlshoushu_beizhu_tv},
                    new String[]{"name", "date_time", "hospital", "beizhu"},
                    new String[]{"阑尾切除", "2018-07", "中心医院", "良好"}, new String[]{"骨折固定", "2010-02", "骨科医院", ""}),
            new Listed("5", R.id.shuxue_rl, RLShuxueActivity.class, R.id.shuxue_lv, R.id.rlshuxue_delete_iv,
                    new int[]{R.id.rlshuxue_yuanyin_tv, R.id.rlshuxue_date_tv, R.id.rlshuxue_liang_tv, R.id.rlshuxue_beizhu_tv},
                    new String[]{"blood_transfusion", "date_time", "blood_amount", "beizhu"},
                    new String[]{"外伤失血", "2015-06", "400", "无反应"}, new String[]{"手术备血", "2020-01", "200", "发热"}),
            new Listed("6", R.id.yichuan_rl, RLYichuanActivity.class, R.id.yichuan_lv, R.id.rlyichuan_delete_iv,
                    new int[]{R.id.rlyichuan_guanxi_tv, R.id.rlyichuan_name_tv, R.id.rlyichuan_beizhu_tv},
                    new String[]{"relationship", "name", "beizhu"},
                    new String[]{"父母", "糖尿病", "父亲"}, new String[]{"兄弟姐妹", "高血压", "姐姐"}),
    };

    @Before
    public void server() {
        // Must run before any seed call or screen in the test.
        Ui.server();
    }

    @Test
    public void kindRowOpensItsListOrTheNoRecordsPopup() throws IOException {
        seed("lisi", "1", new String[]{"name", "beizhu"}, new String[]{"青霉素", "皮疹"}, new String[]{"海鲜", ""});
        PstHistoryActivity menu = menu("lisi");

        menu.findViewById(R.id.yongyao_rl).performClick();
        // popup() stays null until the reply creates the popup window, so it is checked before
        // isShowing.
        Ui.until(() -> popup() != null && popup().isShowing());
        View content = popup().getContentView();
        assertEquals("确定", Ui.text(content, R.id.tv_yes));
        content.findViewById(R.id.tv_yes).performClick();
        assertFalse(popup().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.findViewById(R.id.guomin_rl).performClick();
        Intent list = Ui.next(menu);
        assertEquals(RLGuominActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("lisi", list.getStringExtra("name"));
    }

    @Test
    public void eachAddScreenSavesItsFieldsAndCloses() throws IOException {
        PstHistoryActivity menu = menu("zhangsan");
        for (Add add : ADDS) {
            Activity screen = Ui.follow(menu, add.icon, add.screen);
            for (int i = 0; i < add.ids.length; i++) {
                Ui.type(screen, add.ids[i], add.texts[i]);
            }
            if (add.choose != 0) {
                screen.findViewById(add.choose).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Some kinds use a list dialog and others a date picker. Item 1 and the pair
                // (2019, 3) produce the values in ADDS' held strings.
                if (dialog instanceof AlertDialog) {
                    shadowOf((AlertDialog) dialog).clickOnItem(1);
                } else {
                    Ui.pickTime(dialog, 2019, 3);
                }
            }
            // Counted before the save, so exactly one new toast is allowed.
            int toasts = ShadowToast.shownToastCount();
            screen.findViewById(add.save).performClick();
            Ui.until(screen::isFinishing);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
            // All kinds share one user. hist_id keeps them apart, so each lookup finds only this
            // kind's single record.
            List<Map<String, String>> held = held("zhangsan", add.histId);
            assertEquals(add.screen.getSimpleName(), 1, held.size());
            assertEquals(add.held, text(held.get(0)));
        }
    }

    @Test
    public void saveWithoutTheMainFieldShowsTheRefusalAndStaysOpen() throws IOException {
        PstHistoryActivity menu = menu("wangwu");
        for (Add add : ADDS) {
            Activity screen = Ui.follow(menu, add.icon, add.screen);
            for (int i = 1; i < add.ids.length; i++) {
                Ui.type(screen, add.ids[i], add.texts[i]);
            }
            int toasts = ShadowToast.shownToastCount();
            screen.findViewById(add.save).performClick();
            Ui.until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(add.histId.equals("5") ? "请填写输血原因" : "请填写名称", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            assertEquals(add.texts[1], Ui.text(screen, add.ids[1]));
            assertTrue(held("wangwu", add.histId).isEmpty());
        }
    }

    @Test
    public void eachListShowsTheUsersRecordsAndDeletesOne() throws IOException {
        for (Listed kind : LISTS) {
            // Two records per kind for one user, plus one record for another user. That record
            // must survive every delete made below.
            seed("xiaoming", kind.histId, kind.fields, kind.records);
        }
        seed("lisi", "1", new String[]{"name", "beizhu"}, new String[]{"花粉", "别人的"});
        PstHistoryActivity menu = menu("xiaoming");
        for (Listed kind : LISTS) {
            Activity screen = Ui.follow(menu, kind.row, kind.screen);
            ListView list = (ListView) screen.findViewById(kind.list);
            // rows() lays the list out so its child views exist before they are read.
            Ui.until(() -> rows(list) == 2);
            for (int r = 0; r < 2; r++) {
                for (int i = 0; i < kind.shown.length; i++) {
                    // the transfusion row shows the amount with " cc"
                    String want = kind.records[r][i] + (kind.shown[i] == R.id.rlshuxue_liang_tv ? " cc" : "");
                    // getChildAt(r) is the r-th laid-out row. This only works while both rows fit
                    // in the 1920-pixel height.
                    assertEquals(want, Ui.text(list.getChildAt(r), kind.shown[i]));
                }
            }

            // Deleting the first row must leave the second one first, both on screen and in
            // storage.
            list.getChildAt(0).findViewById(kind.delete).performClick();
            Ui.until(() -> rows(list) == 1);
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            assertEquals(kind.records[1][0], Ui.text(list.getChildAt(0), kind.shown[0]));
            List<Map<String, String>> held = held("xiaoming", kind.histId);
            assertEquals(1, held.size());
            assertEquals(kind.records[1][0], held.get(0).get(kind.fields[0]));
        }
        assertTrue(held("lisi", "1").stream().anyMatch(r -> "花粉".equals(r.get("name"))));
    }

    @Test
    public void errorPageIsShownAsFailureOnTheMenuAListAndAnAddScreen() throws IOException {
        // Both history URLs point at the error page. Reading from the menu row, opening a list
        // screen directly and saving an add screen must each toast the failure. Nothing may be
        // started, and the add screen must not finish.
        String read = YifuliAppConfig.histreadString, add = YifuliAppConfig.histaddString;
        YifuliAppConfig.histreadString = Ui.errorPage() + "/mobile/history_api.php?act=get_record";
        YifuliAppConfig.histaddString = Ui.errorPage() + "/mobile/history_api.php?act=get_history";
        try {
            PstHistoryActivity menu = menu("zhaoliu");
            failure(() -> menu.findViewById(R.id.guomin_rl).performClick());
            assertNull(shadowOf(menu).getNextStartedActivity());

            // Built directly with the extra name, the key under which the menu passes the user to
            // list screens.
            Intent intent = new Intent(menu, RLGuominActivity.class);
            intent.putExtra("name", "zhaoliu");
            failure(() -> Robolectric.buildActivity(RLGuominActivity.class, intent).setup());

            Activity screen = Ui.follow(menu, R.id.past_guominadd_iv, AddGuoMinActivity.class);
            Ui.type(screen, R.id.yao_et, "青霉素");
            failure(() -> screen.findViewById(R.id.guomin_save_iv).performClick());
            assertFalse(screen.isFinishing());
        } finally {
            YifuliAppConfig.histreadString = read;
            YifuliAppConfig.histaddString = add;
        }
    }

    @Test
    public void leavingTheMenuBeforeTheAnswerShowsNoPopup() {
        // The back icon is clicked before the reply to the row click is handled. Once that reply
        // runs, no popup may exist.
        PstHistoryActivity menu = menu("zhouqi");
        menu.findViewById(R.id.yongyao_rl).performClick();
        menu.findViewById(R.id.psthistoyy_back_iv).performClick();
        Ui.until(() -> !shadowOf(Looper.getMainLooper()).isIdle()); // the answer is posted; until runs it
        assertNull(popup());
    }

    // runs the action and waits for its toast: the error page shown as the request's failure
    private static void failure(Runnable action) {
        // Counted before the action, so any new toast ends the wait.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        Ui.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("java.io.IOException: HTTP 502: no JSON in reply", ShadowToast.getTextOfLatestToast());
    }

    // the menu as HealthrecordsActivity starts it
    private static PstHistoryActivity menu(String user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PstHistoryActivity.class);
        // The menu reads the user from user_name, while its list screens receive it as name.
        intent.putExtra("user_name", user);
        return Robolectric.buildActivity(PstHistoryActivity.class, intent).setup().get();
    }

    private static PopupWindow popup() {
        // The latest popup window anywhere in the app, or null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int rows(ListView list) {
        // Measures and lays the list out at exactly 1080×1920 so the ListView creates views for
        // its rows. The child count then equals the record count only while every row fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    private static String text(Map<String, String> record) {
        StringBuilder text = new StringBuilder();
        // Gson fills Map fields with a LinkedTreeMap, which keeps the JSON order. So {gm_id,
        // name:a, beizhu:b} becomes "name=a beizhu=b".
        for (Map.Entry<String, String> e : record.entrySet()) {
            if (!e.getKey().equals("gm_id")) {
                text.append(text.length() == 0 ? "" : " ").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return text.toString();
    }

    /**
     * Gson target for a reply. Only the data array is read, and any other keys are ignored.
     */
    private static class Read {
        List<Map<String, String>> data;
    }

    // what the stand-in holds for this user and kind
    private static List<Map<String, String>> held(String user, String histId) throws IOException {
        String answer = Ui.post("/mobile/history_api.php?act=get_record", "username", user, "hist_id", histId);
        List<Map<String, String>> data = new Gson().fromJson(answer, Read.class).data;
        // A reply without data leaves the field null, which becomes an empty list so callers can
        // use isEmpty.
        return data == null ? new ArrayList<>() : data;
    }

    private static void seed(String user, String histId, String[] fields, String[]... records) throws IOException {
        // Posts one request per record: username, hist_id, then each field name followed by its
        // value at the same index. For example, fields {name, beizhu} with record {a, b} add name,
        // a, beizhu, b.
        for (String[] record : records) {
            List<String> form = new ArrayList<>(Arrays.asList("username", user, "hist_id", histId));
            for (int i = 0; i < fields.length; i++) {
                form.addAll(Arrays.asList(fields[i], record[i]));
            }
            // toArray(new String[0]) turns the list into the varargs array Ui.post takes.
            Ui.post("/mobile/history_api.php?act=get_history", form.toArray(new String[0]));
        }
    }
}
