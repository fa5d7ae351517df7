/*
 * Robolectric tests for the nearby-pharmacy screen, which MainActivity opens from a supplier link.
 * Each test starts the server, sets the GPS provider on or off on the shadow LocationManager and
 * opens the screen, then feeds it one GPS fix so the list fills with the first page of pharmacies.
 * Tests then page with simulated drags on the refresh layout, type search text, or point
 * YifuliAppConfig.pharmacyString at an error page, and check row counts, names and distances. open
 * sets the shared fields that fix, text, distance and pull read, so it must run first.
 */
package com.rennetec.yifuli.activity.home.fujinyaodian;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.activity.MainActivity;
import com.rennetec.yifuli.urlmanager.YifuliAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PharmacyActivityTest {

    /**
     * Fetched in setUp so that open can set the GPS provider state on its shadow before the screen
     * starts.
     */
    private LocationManager locationManager;
    /**
     * Stays null until open runs, so tearDown only tears down a screen that was actually opened.
     */
    private ActivityController<PharmacyActivity> controller;
    private PharmacyActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Ui.server();
        locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Drives the opened screen through the rest of its lifecycle, in the order Android
            // would.
            controller.pause().stop().destroy();
        }
    }

    /** MainActivity opens the screen from the site's nearby-pharmacy link. */
    private void open(boolean gps) {
        // Set before the link opens the screen, so the provider state is already in place when the
        // screen starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        controller = Ui.link(Ui.main(), null, "http://www.shop.example/mobile/supplier.php?supplier_id=1",
                PharmacyActivity.class);
        activity = controller.get();
        // searchshop_lv is the list that every assertion counts and reads rows from.
        list = (ListView) activity.findViewById(R.id.searchshop_lv);
    }

    /**
     * The device gets a GPS fix at the first pharmacy of the seed (WGS-84; the AMap client hands the app
     * GCJ-02, about 0.5 km off, so that pharmacy is still the nearest).
     */
    private void fix() {
        // Waits for the screen to register a location listener, because a fix simulated before
        // that reaches no one.
        Ui.until(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // the AMap client passes a GPS fix on only when its 2 s interval (less 200 ms) has gone by on the clock
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15345);
        fix.setAccuracy(5);
        fix.setAltitude(12);
        fix.setSpeed(0.5f);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8); // without satellites AMap takes the fix for a mock and drops it
        fix.setExtras(extras);
        // Both timestamps are set to now, so the fix reads as current on the wall clock and on the
        // elapsed-time clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // The fix counts as handled once the first page of rows has arrived.
        Ui.until(() -> list.getAdapter().getCount() > 0);
    }

    private String text(int row, int id) {
        // getView with no recycled view builds a fresh row, and Ui.text reads the given TextView
        // from it.
        return Ui.text(list.getAdapter().getView(row, null, list), id);
    }

    private double distance(int row) {
        String shown = text(row, R.id.searchshop_distance_tv);
        // The label must be "距离", a number, then "km"; on failure the message shows the label that
        // was read.
        assertTrue(shown, shown.startsWith("距离") && shown.endsWith("km"));
        // Strips the two-character prefix and the two-letter unit, so "距离0.52km" gives 0.52.
        return Double.parseDouble(shown.substring(2, shown.length() - 2));
    }

    /** Drags a finger over the refresh layout from y0 to y1. */
    private void pull(float y0, float y1) {
        View smart = activity.findViewById(R.id.searchshop_smart);
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, 50 ms apart. pull(400, 100) goes 400 → 250 → 100, an upward drag
        // that loads more, and pull(100, 400) is a downward drag that refreshes.
        smart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        smart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
        smart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y1, 0));
        smart.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    @Test
    public void fixListsNearestPharmaciesPagesAndRefreshes() {
        open(true);
        fix();

        // The first page holds 10 rows, and the nearest pharmacy to the fix comes first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("安康大药房(湖滨路店)", text(0, R.id.searchshop_name_tv));
        assertEquals("西湖区湖滨路10号", text(0, R.id.searchshop_address_tv));
        // The loading dialog must be dismissed once the first page has arrived.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());

        list.setSelection(9); // scrolled to the end, the user pulls up
        ShadowLooper.idleMainLooper();
        // With the last row visible, the upward drag appends page two.
        pull(400, 100);
        Ui.until(() -> list.getAdapter().getCount() == 20);
        assertEquals("安康大药房(湖滨路店)", text(0, R.id.searchshop_name_tv));
        assertNotEquals(text(0, R.id.searchshop_name_tv), text(10, R.id.searchshop_name_tv));
        // Across both pages, each row is no farther than the row after it.
        for (int i = 1; i < 20; i++) {
            assertTrue("row " + i, distance(i - 1) <= distance(i));
        }
        // Kept to check later that page two, loaded again after the refresh, starts with the same
        // row.
        String eleventh = text(10, R.id.searchshop_name_tv);

        list.setSelection(0); // back at the top, the user pulls down
        ShadowLooper.idleMainLooper();
        pull(100, 400);
        // The refresh replaces both pages with page one only.
        Ui.until(() -> list.getAdapter().getCount() == 10);
        assertEquals("安康大药房(湖滨路店)", text(0, R.id.searchshop_name_tv));

        // the next page after the refresh is page two again
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        pull(400, 100);
        Ui.until(() -> list.getAdapter().getCount() == 20);
        // A matching eleventh row shows that paging restarted at page two and did not go on to
        // page three.
        assertEquals(eleventh, text(10, R.id.searchshop_name_tv));
    }

    @Test
    public void typingListsOnlyMatchingPharmacies() {
        open(true);
        fix();

        Ui.type(activity, R.id.searchshop_et, "安康");

        // Exactly two seeded names contain "安康", listed in this order.
        Ui.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("安康大药房(湖滨路店)", text(0, R.id.searchshop_name_tv));
        assertEquals("安康大药房(文化路店)", text(1, R.id.searchshop_name_tv));
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        // GPS is off, so the screen never receives a fix.
        open(false);

        // with no GPS, no cell and no Wi-Fi the AMap client reports its failure (error 13) after about 20 s
        Ui.until(() -> {
            // Each poll moves the main looper clock on by one second, so the client's delayed
            // failure report can come due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return "请打开GPS定位!".equals(ShadowToast.getTextOfLatestToast());
        });
        // The failure leaves the list empty and no dialog showing.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadMoreAfterSearchGoesOnWithTheSearch() {
        open(true);
        fix();
        list.setSelection(9); // the list has gone on to page two before the search
        ShadowLooper.idleMainLooper();
        pull(400, 100);
        Ui.until(() -> list.getAdapter().getCount() == 20);
        // The search starts from page two, so a reset back to page one of the results is visible.
        Ui.type(activity, R.id.searchshop_et, "大药房");
        // The wait also checks the tenth row, so it cannot pass while the old, unfiltered 10 rows
        // are still shown.
        Ui.until(() -> list.getAdapter().getCount() == 10 && text(9, R.id.searchshop_name_tv).contains("大药房"));

        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        pull(400, 100);
        // Only 15 pharmacies match, so loading more adds 5 rows.
        Ui.until(() -> list.getAdapter().getCount() == 15);
        for (int i = 0; i < 15; i++) {
            assertTrue(text(i, R.id.searchshop_name_tv), text(i, R.id.searchshop_name_tv).contains("大药房"));
        }
    }

    @Test
    public void errorPageLeavesListAndCrashesNothing() throws Exception {
        open(true);
        fix();
        // The field is static and shared with later tests, so it is saved here and restored in
        // finally.
        String url = YifuliAppConfig.pharmacyString;
        YifuliAppConfig.pharmacyString = Ui.errorPage() + "/map.php?act=get_data";
        List<Throwable> crashes;
        try {
            // Ui.thrownElsewhere returns the throwables it collected while running the block; the
            // assertion below requires that list to be empty.
            crashes = Ui.thrownElsewhere(() -> {
                Ui.type(activity, R.id.searchshop_et, "安康");
                list.setSelection(9);
                ShadowLooper.idleMainLooper();
                pull(400, 100);
                // The error reply is logged under the tag "TAG", so the test waits for that log
                // line.
                Ui.until(() -> ShadowLog.getLogsForTag("TAG").stream()
                        .anyMatch(log -> "HTTP 502: no JSON in reply".equals(log.msg)));
            });
        } finally {
            YifuliAppConfig.pharmacyString = url;
        }
        assertEquals(crashes.toString(), 0, crashes.size());
        // The failed requests leave the 10 rows of the first page in place.
        assertEquals(10, list.getAdapter().getCount());
    }
}
