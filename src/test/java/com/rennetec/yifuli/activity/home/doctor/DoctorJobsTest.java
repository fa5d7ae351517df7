/*
 * Drives the TCM doctor screens under Robolectric. ChineseDoctorActivity is reached through
 * MainActivity's link, its department tags start ListActivity with a department id, and rows of
 * either list open DetailsActivity or a booking popup. The public static helpers at the end are
 * also imported by ChildrenJobsTest. They find rows by visible child position, read texts from
 * rows or tag groups, drive the date and time pickers on the booking form, and build the expected
 * booking map. Tests compare PortalServer.bookings() sizes before and after a send to tell stored
 * bookings from refused ones. Any YifuliAppConfig URL a test swaps is restored in a finally block,
 * because those static fields outlive the test.
 */
package com.rennetec.yifuli.activity.home.doctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.activity.MainActivity;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import portal.PortalServer;

import static com.rennetec.yifuli.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TCM doctors and their booking, reached from MainActivity's link. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {

    /**
     * This is the link passed to open(). ChildrenJobsTest uses the same address with a different
     * act value.
     */
    private static final String LINK = "http://www.shop.example/mafp.php?act=get_data";

    @Before
    public void setUp() {
        Ui.server();
    }

    @Test
    public void departmentsExpertsAndDetails() {
        ChineseDoctorActivity screen = open(LINK, ChineseDoctorActivity.class);
        ListView experts = (ListView) screen.findViewById(R.id.chinese_listview);
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.chinese_tfLayout);
        // Both the tag group and the expert list must show four entries before texts or rowTexts
        // read them.
        Ui.until(() -> experts.getCount() == 4 && tags.getChildCount() == 4);
        // The fourth tag view is present but shows empty text.
        assertEquals(Arrays.asList("中医内科", "针灸推拿", "中医妇科", ""), texts(tags, R.id.item_tag));
        assertEquals(Arrays.asList("陈立方", "周静", "吴国平", "林秀英"), rowTexts(experts, R.id.doctor_name));

        // a tag opens its department's doctors
        tags.getChildAt(0).findViewById(R.id.item_tag).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // This tag passes its department by id rather than by name, unlike the paediatric screen.
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("zhangsan", next.getStringExtra("username"));
        ListActivity department = Robolectric.buildActivity(ListActivity.class, next).setup().get();
        ListView doctors = (ListView) department.findViewById(R.id.list_listview);
        Ui.until(() -> doctors.getCount() == 2);
        // The title shows the department's name, although the intent was only checked for id and
        // user name.
        assertEquals("中医内科", text(department, R.id.list_title_tv));
        assertEquals(Arrays.asList("陈立方", "周静"), rowTexts(doctors, R.id.bq_name));

        // a row opens the details: a long intro gets the expand/collapse control
        DetailsActivity details = details(screen, experts, 0, DetailsActivity.class);
        // Only the image path's suffix is checked, so whatever address precedes it can vary.
        assertTrue(details.getIntent().getStringExtra("header").endsWith("/images/doctor/1.jpg"));
        // The fee here carries a currency sign and a space. The booking popup in the next test
        // shows it without the sign.
        assertEquals(Arrays.asList("陈立方", "中医内科", "主任中医师", "市中医院", "¥ 50元"),
                Arrays.asList(text(details, R.id.details_name), text(details, R.id.details_keshi),
                        text(details, R.id.details_position), text(details, R.id.details_address),
                        text(details, R.id.details_money)));
        assertTrue(text(details, R.id.details_introduce).startsWith("从事中医内科临床工作三十余年"));
        assertEquals(Arrays.asList("脾胃病", "失眠", "慢性咳嗽"),
                texts((ViewGroup) details.findViewById(R.id.details_tfLayput), R.id.item_tag));
        // These are the grid positions drawn in the hui colour for the first expert.
        assertEquals(Arrays.asList(0, 2, 11), marked((GridView) details.findViewById(R.id.gv)));
        TextView intro = (TextView) details.findViewById(R.id.details_introduce);
        View load = details.findViewById(R.id.details_tv_load);
        assertEquals(View.VISIBLE, load.getVisibility());
        // The first click collapses the intro to three lines and the second lifts the limit to
        // Integer.MAX_VALUE, so the control toggles and the intro starts expanded.
        load.performClick();
        assertEquals(3, intro.getMaxLines());
        load.performClick();
        assertEquals(Integer.MAX_VALUE, intro.getMaxLines());

        // the department list's rows open details too; a short intro has no control
        DetailsActivity second = details(department, doctors, 1, DetailsActivity.class);
        assertEquals("周静", text(second, R.id.details_name));
        assertEquals("¥ 30元", text(second, R.id.details_money));
        assertEquals(View.GONE, second.findViewById(R.id.details_tv_load).getVisibility());
        // The second doctor marks different cells, so the grid follows the doctor shown.
        assertEquals(Arrays.asList(1, 3, 8), marked((GridView) second.findViewById(R.id.gv)));
    }

    @Test
    public void rowBookingIsStoredAndConfirmed() {
        ChineseDoctorActivity screen = open(LINK, ChineseDoctorActivity.class);
        ListView experts = (ListView) screen.findViewById(R.id.chinese_listview);
        Ui.until(() -> experts.getCount() == 4);

        // Row 1 is the second expert. Its popup shows the fee in plain yuan, without the currency
        // sign used on the details screen.
        PopupWindow form = openForm(experts, 1, R.id.doctor_yuyue_bt);
        View v = form.getContentView();
        assertEquals(Arrays.asList("周静", "中医内科", "副主任中医师", "市中医院", "30元"),
                Arrays.asList(text(v, R.id.ch_popup_doctorname), text(v, R.id.ch_popup_keshi),
                        text(v, R.id.ch_popup_jibie), text(v, R.id.ch_popup_address), text(v, R.id.ch_popup_money)));
        int before = PortalServer.bookings().size();
        // fillAndSend picks the date and half-day before setting the text fields, because the send
        // also checks that a time was chosen.
        fillAndSend(v, "王小红", "11010519491231002X", "13912345678");

        // Another popup becomes the latest only once the confirmation shows, so this condition
        // marks the reply as handled.
        Ui.until(() -> latestPopup() != form);
        PopupWindow sure = latestPopup();
        assertTrue(sure.isShowing());
        assertEquals(before + 1, PortalServer.bookings().size());
        // Map equality ignores insertion order, so the stored booking only has to carry the same
        // six key and value pairs.
        assertEquals(booking("zhangsan", "2", "13912345678", "2030/3/5下午", "11010519491231002X", "王小红"),
                PortalServer.bookings().get(before));
        // Pressing the confirmation's button closes both the confirmation and the form beneath it.
        sure.getContentView().findViewById(R.id.ch_sure_popup_bt).performClick();
        assertFalse(sure.isShowing());
        assertFalse(form.isShowing());
    }

    @Test
    public void invalidPhoneIsRefusedAndNothingSent() {
        ChineseDoctorActivity screen = open(LINK, ChineseDoctorActivity.class);
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.chinese_tfLayout);
        Ui.until(() -> tags.getChildCount() == 4);
        // Tag 1 opens a department with a single doctor, so the form belongs to row 0 of a one-row
        // list.
        tags.getChildAt(1).findViewById(R.id.item_tag).performClick();
        ListActivity department = Ui.started(screen, ListActivity.class).get();
        ListView doctors = (ListView) department.findViewById(R.id.list_listview);
        Ui.until(() -> doctors.getCount() == 1);

        PopupWindow form = openForm(doctors, 0, R.id.bq_yuyue_bt);
        assertEquals("吴国平", text(form.getContentView(), R.id.ch_popup_doctorname));
        int before = PortalServer.bookings().size();
        // The phone has ten digits instead of eleven; every other field matches an accepted
        // booking.
        fillAndSend(form.getContentView(), "王小红", "11010519491231002X", "1391234567");

        // The toast is checked at once. The idle that follows gives any stray reply time to appear
        // before the popup and count checks.
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        Ui.idle(500);
        assertSame(form, latestPopup());
        assertTrue(form.isShowing());
        assertEquals(before, PortalServer.bookings().size());
    }

    @Test
    public void departmentsMissingRepeatedOrErrorPage() throws Exception {
        String url = YifuliAppConfig.doctorString;
        try {
            // The departments request goes to an error page, and the empty list asserted below is
            // the expected outcome.
            YifuliAppConfig.doctorString = Ui.errorPage() + "/doctor_api.php?act=get_data";
            assertEquals(Arrays.asList(), Ui.thrownElsewhere(() -> open(LINK, ChineseDoctorActivity.class)));

            // A reply with an empty data array and no depart_data key yields no tags at all.
            YifuliAppConfig.doctorString = Ui.answering("{\"data\":[]}");
            ChineseDoctorActivity none = open(LINK, ChineseDoctorActivity.class);
            // A fixed idle replaces a wait here, since zero tags gives no count that could be
            // reached.
            Ui.idle(500);
            assertEquals(0, ((ViewGroup) none.findViewById(R.id.chinese_tfLayout)).getChildCount());

            // Two departments share a name but have ids 1 and 5, and a third has id 3.
            YifuliAppConfig.doctorString = Ui.answering("{\"depart_data\":["
                    + "{\"depart_id\":\"1\",\"name\":\"中医内科\",\"status\":\"1\"},"
                    + "{\"depart_id\":\"5\",\"name\":\"中医内科\",\"status\":\"1\"},"
                    + "{\"depart_id\":\"3\",\"name\":\"中医妇科\",\"status\":\"1\"}],\"data\":[]}");
            ChineseDoctorActivity screen = open(LINK, ChineseDoctorActivity.class);
            ViewGroup tags = (ViewGroup) screen.findViewById(R.id.chinese_tfLayout);
            Ui.until(() -> tags.getChildCount() > 0);
            // The duplicate name is kept as two tags, in reply order.
            assertEquals(Arrays.asList("中医内科", "中医内科", "中医妇科"), texts(tags, R.id.item_tag));
            tags.getChildAt(2).findViewById(R.id.item_tag).performClick();
            // The third tag starts ListActivity with its own id "3", so a click goes by tag
            // position and not by looking up the name.
            assertEquals("3", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
        } finally {
            YifuliAppConfig.doctorString = url;
        }
    }

    @Test
    public void expertBookingChecksFormAndReply() throws Exception {
        ChineseDoctorActivity screen = open(LINK, ChineseDoctorActivity.class);
        ListView experts = (ListView) screen.findViewById(R.id.chinese_listview);
        Ui.until(() -> experts.getCount() == 4);
        bookingChecks(experts, R.id.doctor_yuyue_bt);
    }

    @Test
    public void departmentListErrorPageAndBookingChecks() throws Exception {
        // The intent carries what a tag click sends (title, id and user name), so ListActivity can
        // be tested without the expert screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("title", "中医内科").putExtra("id", "1").putExtra("username", "zhangsan");
        String url = YifuliAppConfig.bqString;
        // Only the department-doctors URL is swapped. It is restored before the second build, so
        // that build gets the normal two doctors.
        YifuliAppConfig.bqString = Ui.errorPage() + "/doctor_api.php?act=get_unit";
        try {
            assertEquals(Arrays.asList(), Ui.thrownElsewhere(() -> Robolectric.buildActivity(ListActivity.class, intent).setup()));
        } finally {
            YifuliAppConfig.bqString = url;
        }
        ListActivity screen = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        ListView doctors = (ListView) screen.findViewById(R.id.list_listview);
        Ui.until(() -> doctors.getCount() == 2);
        bookingChecks(doctors, R.id.bq_yuyue_bt);
    }

    @Test
    public void bookingBeforeTheUserNameIsRefused() {
        // Passing null where open() passes the user name opens the screen as if nobody were logged
        // in.
        ChineseDoctorActivity screen = Ui.link(Ui.main(), null, LINK, ChineseDoctorActivity.class).get();
        ListView experts = (ListView) screen.findViewById(R.id.chinese_listview);
        Ui.until(() -> experts.getCount() == 4);
        int before = PortalServer.bookings().size();
        fillAndSend(openForm(experts, 0, R.id.doctor_yuyue_bt).getContentView(), "王小红", "11010519491231002X", "13912345678");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ListActivity department = Robolectric.buildActivity(ListActivity.class,
                new Intent().putExtra("title", "中医内科").putExtra("id", "1")).setup().get();
        ListView doctors = (ListView) department.findViewById(R.id.list_listview);
        Ui.until(() -> doctors.getCount() == 2);
        // Resetting the toast record makes the next assertion see the department form's toast and
        // not the expert form's earlier one.
        ShadowToast.reset();
        fillAndSend(openForm(doctors, 0, R.id.bq_yuyue_bt).getContentView(), "王小红", "11010519491231002X", "13912345678");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Idling before the count check gives any late reply time to store a booking if one had
        // been sent.
        Ui.idle(500);
        assertEquals(before, PortalServer.bookings().size());
    }

    /** A bad name and card, a refused and an error-page reply, then a new form with no time picked: nothing is booked. */
    private static void bookingChecks(ListView list, int button) throws IOException {
        // One count taken at the start covers every send in this method.
        int before = PortalServer.bookings().size();
        PopupWindow form = openForm(list, 0, button);
        View v = form.getContentView();
        // An empty name with an ID ending in a digit is refused with the input-error toast.
        fillAndSend(v, "", "123456789012345678", "13912345678");
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        String url = YifuliAppConfig.windowString;
        try {
            // Both replies are tried through the same form v, and fillAndSend picks the date and
            // time again each time.
            YifuliAppConfig.windowString = Ui.answering("{\"status\":\"fail\",\"message\":\"该时段已约满\"}");
            fillAndSend(v, "王小红", "11010519491231002X", "13912345678");
            Ui.toast("该时段已约满");
            YifuliAppConfig.windowString = Ui.errorPage() + "/doctor_api.php?act=get_appointment";
            fillAndSend(v, "王小红", "11010519491231002X", "13912345678");
            // The expected text is the exception's string form.
            Ui.toast("java.io.IOException: HTTP 502: no JSON in reply");
        } finally {
            YifuliAppConfig.windowString = url;
        }
        // After both failures the form is still the latest popup and still showing, so neither
        // reply produced a confirmation.
        assertSame(form, latestPopup());
        assertTrue(form.isShowing());
        v.findViewById(R.id.ch_popup_dismiss).performClick();

        // A new form from row 1 starts with no time picked, even though row 0's form had one.
        v = openForm(list, 1, button).getContentView();
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) v.findViewById(R.id.ch_popup_IDnumber)).getInputType());
        ((TextView) v.findViewById(R.id.ch_popup_name)).setText("王小红");
        ((TextView) v.findViewById(R.id.ch_popup_IDnumber)).setText("11010519491231002X");
        ((TextView) v.findViewById(R.id.ch_popup_phone)).setText("13912345678");
        // The fields are set directly and no picker is used, so the send brings the time-selection
        // toast.
        v.findViewById(R.id.ch_popup_sureyuyue).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        Ui.idle(500);
        assertEquals(before, PortalServer.bookings().size());
    }

    // ---- helpers, shared with the paediatrics test ----

    /** MainActivity follows the link to the screen, then the page finishes with the login cookie. */
    public static <T extends Activity> T open(String link, Class<T> screen) {
        MainActivity main = Ui.main();
        T opened = Ui.link(main, "zhangsan", link, screen).get();
        // This assertion ties every caller to MainActivity finishing once it has handed over to
        // the screen.
        assertTrue(main.isFinishing());
        return opened;
    }

    /** Clicks a row and opens the details screen it starts. */
    public static <T extends Activity> T details(Activity from, ListView list, int position, Class<T> screen) {
        // The row view is passed with position as both the position and the id arguments.
        list.performItemClick(row(list, position), position, position);
        return Ui.started(from, screen).get();
    }

    /** Clicks the booking button of a row and returns the form popup it shows. */
    public static PopupWindow openForm(ListView list, int position, int button) {
        // The popup from before the click is kept so that assertNotSame proves the click opened a
        // new popup, rather than leaving an earlier form as the latest.
        PopupWindow before = latestPopup();
        row(list, position).findViewById(button).performClick();
        PopupWindow form = latestPopup();
        assertNotSame(before, form);
        assertTrue(form.isShowing());
        return form;
    }

    /** Picks 2030/3/5 and the afternoon in the pickers, fills the form and presses the booking button. */
    public static void fillAndSend(View form, String name, String card, String phone) {
        form.findViewById(R.id.ch_popup_date).performClick();
        // The date button is expected to have shown a DatePickerDialog as the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March, and the date field then reads
        // 2030/3/5.
        date.updateDate(2030, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets anything the positive button posted run before the time
        // button is clicked and the date text is read.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.ch_popup_time).performClick();
        // Item 1 of the time list must be the afternoon entry that the next assertion expects.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("2030/3/5", text(form, R.id.ch_popup_date));
        assertEquals("下午", text(form, R.id.ch_popup_time));
        ((TextView) form.findViewById(R.id.ch_popup_name)).setText(name);
        ((TextView) form.findViewById(R.id.ch_popup_IDnumber)).setText(card);
        ((TextView) form.findViewById(R.id.ch_popup_phone)).setText(phone);
        // The send comes last, so every check the form makes sees the date, time and all three
        // text fields already set.
        form.findViewById(R.id.ch_popup_sureyuyue).performClick();
    }

    public static PopupWindow latestPopup() {
        // This is Robolectric's record of the most recently shown PopupWindow. It stays the same
        // after that popup is dismissed, which is why callers check isShowing separately.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static Map<String, String> booking(String... values) {
        // values must hold at least six entries in this key order. A shorter array throws
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        String[] keys = {"username", "doc_id", "mobile", "yy_time", "card", "patient_name"};
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /** The week-grid cells the details screen marks. */
    public static List<Integer> marked(GridView grid) {
        // A cell counts as marked when its background colour equals this resource colour, read
        // without a theme.
        int hui = RuntimeEnvironment.getApplication().getResources().getColor(R.color.hui);
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter with no recycled view, so cells that are
            // not on screen are checked too.
            View cell = grid.getAdapter().getView(i, null, grid);
            // A background of another drawable type or another colour leaves the cell unmarked.
            if (cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() == hui) {
                cells.add(i);
            }
        }
        return cells;
    }

    public static View row(ListView list, int position) {
        // Converts an adapter position into a child index. ViewGroup.getChildAt returns null when
        // the position has no laid-out row.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each position is read through row(), so every row must be laid out as a child of the
        // list.
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    public static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        // Children are read in layout order, so four tag views give four strings, including empty
        // ones.
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(text(group.getChildAt(i), id));
        }
        return texts;
    }
}
