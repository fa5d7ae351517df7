/*
 * Drives the paediatric screens under Robolectric. PediatriceChildrenActivity is opened through
 * MainActivity's link, its department tags start ChildrenListActivity, and rows of either list
 * open ChildrenDetailsActivity or a booking popup. The texts, marked week-grid cells and popups on
 * those screens are then checked. Every test reuses DoctorJobsTest's static helpers to open
 * screens, fill the booking form and read rows. Tests count PortalServer.bookings() before and
 * after a send to tell stored bookings from refused ones. They restore any YifuliAppConfig URL
 * they swap inside a finally block, because those static fields outlive the test.
 */
package com.rennetec.yifuli.activity.home.children;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

import portal.PortalServer;

import static com.rennetec.yifuli.Ui.idle;
import static com.rennetec.yifuli.Ui.text;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.booking;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.details;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.fillAndSend;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.latestPopup;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.marked;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.open;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.openForm;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.rowTexts;
import static com.rennetec.yifuli.activity.home.doctor.DoctorJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paediatric doctors and their booking, reached from MainActivity's link. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenJobsTest {

    /**
     * This is the link open() hands over together with the target class. DoctorJobsTest uses the
     * same address with a different act value.
     */
    private static final String LINK = "http://www.shop.example/mafp.php?act=get_data1";

    @Before
    public void setUp() {
        Ui.server();
    }

    @Test
    public void departmentsExpertsOnceAndDetailsWithoutFee() {
        PediatriceChildrenActivity screen = open(LINK, PediatriceChildrenActivity.class);
        ListView experts = (ListView) screen.findViewById(R.id.children_listview);
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.children_tfLayout);
        // The expert count only has to reach four, not equal it, because the experts are loaded
        // twice. The idle below lets the second load land before the rows are read.
        Ui.until(() -> experts.getCount() >= 4 && tags.getChildCount() == 4);
        idle(500); // both loads of the experts have answered by now
        // rowTexts reads each position through row(), so all four rows must be laid out as list
        // children at this point.
        assertEquals(Arrays.asList("郑晓雯", "何建华", "徐敏", "高志强"), rowTexts(experts, R.id.children_name));
        // Four tag views appear, but the fourth has empty text. The screen keeps a slot for a
        // department whose name it does not show, like the status "0" entry in the repeated-names
        // test.
        assertEquals(Arrays.asList("小儿内科", "儿童保健", "小儿推拿", ""), texts(tags, R.id.item_tag));

        // a tag opens its department's doctors, selected by name
        tags.getChildAt(0).findViewById(R.id.item_tag).performClick();
        // getNextStartedActivity takes the intent off Robolectric's record of started activities,
        // so the department screen has to be built by hand from it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Unlike the TCM screen, which passes a department id, this tag passes its department by
        // its tag text under name, along with the user name open() logged in with.
        assertEquals("小儿内科", next.getStringExtra("name"));
        assertEquals("zhangsan", next.getStringExtra("username"));
        ChildrenListActivity department = Robolectric.buildActivity(ChildrenListActivity.class, next).setup().get();
        ListView doctors = (ListView) department.findViewById(R.id.children_list_listview);
        // Only two rows are expected here, fewer than the four experts on the first screen.
        Ui.until(() -> doctors.getCount() == 2);
        assertEquals("小儿内科", text(department, R.id.children_list_title_tv));
        assertEquals(Arrays.asList("郑晓雯", "何建华"), rowTexts(doctors, R.id.bq_name));

        ChildrenDetailsActivity details = details(screen, experts, 0, ChildrenDetailsActivity.class);
        assertEquals(Arrays.asList("郑晓雯", "小儿内科", "主任医师", "市儿童医院", "小儿呼吸道感染、哮喘"),
                Arrays.asList(text(details, R.id.details_name), text(details, R.id.details_keshi),
                        text(details, R.id.details_position), text(details, R.id.details_address),
                        text(details, R.id.details_begood)));
        // The paediatric details layout has no fee view at all, so findViewById returns null
        // rather than a hidden view.
        assertNull(details.findViewById(R.id.details_money));
        // As on the TCM details screen, the expand control shows for this doctor and is gone for
        // the second doctor checked below.
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_tv_load).getVisibility());
        assertEquals(Arrays.asList("呼吸道感染", "哮喘", "肺炎"),
                texts((ViewGroup) details.findViewById(R.id.details_tfLayput), R.id.item_tag));
        // marked returns the grid positions drawn in the hui colour: three cells for this expert,
        // and positions 2 and 4 for the second doctor.
        assertEquals(Arrays.asList(0, 1, 10), marked((GridView) details.findViewById(R.id.gv)));

        // The second row of the department list opens the same details activity as the expert
        // rows.
        ChildrenDetailsActivity second = details(department, doctors, 1, ChildrenDetailsActivity.class);
        assertEquals("何建华", text(second, R.id.details_name));
        assertEquals(View.GONE, second.findViewById(R.id.details_tv_load).getVisibility());
        assertEquals(Arrays.asList(2, 4), marked((GridView) second.findViewById(R.id.gv)));
    }

    @Test
    public void departmentListBookingIsStoredAndConfirmed() {
        PediatriceChildrenActivity screen = open(LINK, PediatriceChildrenActivity.class);
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.children_tfLayout);
        Ui.until(() -> tags.getChildCount() == 4);
        tags.getChildAt(0).findViewById(R.id.item_tag).performClick();
        ChildrenListActivity department = Ui.started(screen, ChildrenListActivity.class).get();
        ListView doctors = (ListView) department.findViewById(R.id.children_list_listview);
        Ui.until(() -> doctors.getCount() == 2);

        // Row 1 is the department's second doctor. The form's assertions cover no fee field,
        // unlike the TCM form.
        PopupWindow form = openForm(doctors, 1, R.id.bq_yuyue_bt);
        View v = form.getContentView();
        assertEquals(Arrays.asList("何建华", "小儿内科", "副主任医师", "市儿童医院"),
                Arrays.asList(text(v, R.id.ch_popup_doctorname), text(v, R.id.ch_popup_keshi),
                        text(v, R.id.ch_popup_jibie), text(v, R.id.ch_popup_address)));
        // Counting stored bookings first lets the check below expect exactly one new entry,
        // whatever earlier tests left in PortalServer.
        int before = PortalServer.bookings().size();
        fillAndSend(v, "李小明", "11010519491231002X", "13812345678");

        // Another popup becomes the latest only once the confirmation is shown, so this condition
        // is met after the reply has been handled.
        Ui.until(() -> latestPopup() != form);
        assertEquals(before + 1, PortalServer.bookings().size());
        // yy_time is the date picked by fillAndSend followed directly by the half-day text. The
        // comparison uses map equality, so only the keys and values have to match, not their
        // order.
        assertEquals(booking("zhangsan", "102", "13812345678", "2030/3/5下午", "11010519491231002X", "李小明"),
                PortalServer.bookings().get(before));
        PopupWindow sure = latestPopup();
        // The confirmation's button closes both popups, as the two checks after it show.
        sure.getContentView().findViewById(R.id.ch_sure_popup_bt).performClick();
        assertFalse(sure.isShowing());
        assertFalse(form.isShowing());
    }

    @Test
    public void expertAndDepartmentBookingsAreChecked() throws Exception {
        PediatriceChildrenActivity screen = open(LINK, PediatriceChildrenActivity.class);
        ListView experts = (ListView) screen.findViewById(R.id.children_listview);
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.children_tfLayout);
        Ui.until(() -> experts.getCount() == 4 && tags.getChildCount() == 4);
        // The expert list is checked first, then the department list, and each list has its own
        // booking button id.
        bookingIsChecked(experts, R.id.children_yuyue_bt);
        tags.getChildAt(0).findViewById(R.id.item_tag).performClick();
        ChildrenListActivity department = Ui.started(screen, ChildrenListActivity.class).get();
        ListView doctors = (ListView) department.findViewById(R.id.children_list_listview);
        Ui.until(() -> doctors.getCount() == 2);
        bookingIsChecked(doctors, R.id.bq_yuyue_bt);
    }

    @Test
    public void bookingBeforeTheUserNameIsRefused() {
        // Passing null where open() passes the user name opens the screen without a logged-in
        // user.
        PediatriceChildrenActivity screen = Ui.link(Ui.main(), null, LINK, PediatriceChildrenActivity.class).get();
        ListView experts = (ListView) screen.findViewById(R.id.children_listview);
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.children_tfLayout);
        Ui.until(() -> experts.getCount() == 4 && tags.getChildCount() == 4);
        PopupWindow form = openForm(experts, 0, R.id.children_yuyue_bt);
        int before = PortalServer.bookings().size();
        fillAndSend(form.getContentView(), "李小明", "11010519491231002X", "13812345678");
        // The login toast must show, the form must stay open, and the count must not change.
        refused(form, before, "请先登录");
        tags.getChildAt(0).findViewById(R.id.item_tag).performClick();
        ChildrenListActivity department = Ui.started(screen, ChildrenListActivity.class).get();
        ListView doctors = (ListView) department.findViewById(R.id.children_list_listview);
        Ui.until(() -> doctors.getCount() == 2);
        form = openForm(doctors, 0, R.id.bq_yuyue_bt);
        fillAndSend(form.getContentView(), "李小明", "11010519491231002X", "13812345678");
        // The same before count is reused, since the first refusal must not have stored anything
        // either.
        refused(form, before, "请先登录");
    }

    @Test
    public void errorPagesAndRepeatedDepartmentNames() throws Exception {
        // Both static URLs are saved so that the finally block can put them back for later tests.
        String experts = YifuliAppConfig.childrenString;
        String doctors = YifuliAppConfig.chbqString;
        try {
            // Both requests point at error pages. The empty list asserted below is what these
            // failures are expected to produce.
            YifuliAppConfig.childrenString = Ui.errorPage() + "/children_api.php?act=get_data";
            YifuliAppConfig.chbqString = Ui.errorPage() + "/children_api.php?act=get_unit";
            // This reply repeats one name and includes a status "0" department. It is used only
            // after the error-page steps.
            String repeated = Ui.answering("{\"depart_data\":[{\"name\":\"小儿内科\",\"status\":\"2\"},"
                    + "{\"name\":\"小儿内科\",\"status\":\"2\"},{\"name\":\"新生儿科\",\"status\":\"0\"},"
                    + "{\"name\":\"儿童保健\",\"status\":\"2\"}]}");
            assertEquals(Arrays.asList(), Ui.thrownElsewhere(() -> {
                open(LINK, PediatriceChildrenActivity.class);
                // The department screen is built with only a name extra, so its doctor load also
                // goes to the error page.
                Robolectric.buildActivity(ChildrenListActivity.class, new Intent().putExtra("name", "小儿内科")).setup();
                // Idling inside the wrapped block gives the failed loads time to answer there.
                idle(500);

                YifuliAppConfig.childrenString = repeated;
                ViewGroup tags = (ViewGroup) open(LINK, PediatriceChildrenActivity.class).findViewById(R.id.children_tfLayout);
                Ui.until(() -> tags.getChildCount() > 0);
                // The duplicate name stays as two tags in reply order, and the status "0"
                // department keeps its slot with empty text. Tag indexes therefore line up with
                // the reply's entries.
                assertEquals(Arrays.asList("小儿内科", "小儿内科", "", "儿童保健"), texts(tags, R.id.item_tag));
            }));
        } finally {
            YifuliAppConfig.childrenString = experts;
            YifuliAppConfig.chbqString = doctors;
        }
    }

    /**
     * The row's booking form takes an X in the ID number; a bad ID, a time left from an earlier form, a refusal
     * and an error page each leave the form open with nothing booked.
     */
    private static void bookingIsChecked(ListView list, int button) throws IOException {
        // Every step uses row 0 and the same before count, because no refusal may store a booking.
        PopupWindow form = openForm(list, 0, button);
        View v = form.getContentView();
        // Plain text input is what lets a trailing X be typed into the ID field.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) v.findViewById(R.id.ch_popup_IDnumber)).getInputType());
        int before = PortalServer.bookings().size();
        // This ID differs from the accepted one only in its last character, and it is refused with
        // the input-error toast.
        fillAndSend(v, "李小明", "110105194912310021", "13812345678");
        refused(form, before, "输入错误");
        // Dismissing and reopening gives a fresh form, so the next send tests a form on which no
        // time was picked.
        v.findViewById(R.id.ch_popup_dismiss).performClick();

        form = openForm(list, 0, button);
        v = form.getContentView();
        ((EditText) v.findViewById(R.id.ch_popup_name)).setText("李小明");
        ((EditText) v.findViewById(R.id.ch_popup_IDnumber)).setText("11010519491231002X");
        ((EditText) v.findViewById(R.id.ch_popup_phone)).setText("13812345678");
        // The fields are set one by one because fillAndSend would pick a date and time, and this
        // step needs none picked.
        v.findViewById(R.id.ch_popup_sureyuyue).performClick();
        refused(form, before, "请选择预约时间");

        String url = YifuliAppConfig.childrenwindowString;
        try {
            // This failure reply carries a message, and that message itself is the expected toast.
            YifuliAppConfig.childrenwindowString = Ui.answering("{\"status\":\"fail\",\"message\":\"该时段已约满\"}");
            fillAndSend(v, "李小明", "11010519491231002X", "13812345678");
            refused(form, before, "该时段已约满");
            YifuliAppConfig.childrenwindowString = Ui.errorPage() + "/children_api.php?act=get_appointment";
            fillAndSend(v, "李小明", "11010519491231002X", "13812345678");
            // The expected toast is the exception's string form, so the error-page failure reaches
            // the user as text while the form stays open.
            refused(form, before, "java.io.IOException: HTTP 502: no JSON in reply");
        } finally {
            YifuliAppConfig.childrenwindowString = url;
        }
        // Closing the form leaves the list free for the calling test's next step.
        v.findViewById(R.id.ch_popup_dismiss).performClick();
    }

    /** The toast shows; the form stays open with no confirmation over it and nothing is booked. */
    private static void refused(PopupWindow form, int before, String toast) {
        Ui.toast(toast);
        // Idling after the toast check gives any pending reply time to show a confirmation popup
        // before the popup and count are checked.
        idle(300);
        // assertSame fails if a confirmation popup was shown over the form.
        assertSame(form, latestPopup());
        assertTrue(form.isShowing());
        assertEquals(before, PortalServer.bookings().size());
    }
}
