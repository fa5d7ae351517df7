/*
 * Robolectric tests for the online-claims menu that MainActivity opens from a claims link, which
 * also finishes MainActivity. The tests follow each menu row to its screen and check the URL that
 * screen's WebView last loaded. They check that the back key and the back arrow both finish the
 * menu, and that back starts MainActivity on the index page. The last test taps each of the ten
 * explanation pictures and checks that the same drawable resource is shown full size.
 */
package com.rennetec.yifuli.activity.home.onlinecliams;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.Ui;
import com.rennetec.yifuli.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineCliamsActivityTest {

    @Before
    public void setUp() {
        Ui.server();
    }

    /** MainActivity opens the claims menu from the site's online-claims link and finishes itself. */
    private OnlineCliamsActivity open() {
        MainActivity main = Ui.main();
        OnlineCliamsActivity menu = Ui.link(main, null, "http://www.shop.example/online_claims.php?act=get_data",
                OnlineCliamsActivity.class).get();
        // Opening the menu must finish MainActivity, which is why leaving the menu has to start
        // MainActivity again.
        assertTrue(main.isFinishing());
        return menu;
    }

    private String loaded(Activity screen, int web) {
        // The shadow records the URL most recently passed to the WebView.
        return shadowOf((WebView) screen.findViewById(web)).getLastLoadedUrl();
    }

    @Test
    public void menuOpensClaimPagesAndExplanationAndGoesBackToMain() {
        OnlineCliamsActivity menu = open();

        // Only the path is checked; the query string that follows it is ignored.
        assertTrue(loaded(Ui.follow(menu, R.id.online_selfcliams_ll, SelfCliamsActivity.class), R.id.self_web)
                .contains("/apiClaim/startClaim?"));
        assertTrue(loaded(Ui.follow(menu, R.id.online_onlinepart_ll, OnlinepartActivity.class), R.id.onlinepart_web)
                .contains("/apiClaim/myClaimFileList?"));
        assertTrue(loaded(Ui.follow(menu, R.id.online_cliamquery_ll, CliamqueryActivity.class), R.id.cliamquery_web)
                .contains("/apiClaim/myClaim?"));
        assertTrue(loaded(Ui.follow(menu, R.id.online_onlineconsulting_ll, ConSultingActivity.class), R.id.consult_web)
                .contains("/apiQuestion/myQuestion?"));
        Ui.follow(menu, R.id.online_explain_ll, ExplianActivity.class);

        // A back press is a down event followed by an up event.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
        // Leaving the menu starts a new MainActivity, which loads the site's index page.
        MainActivity main = Ui.started(menu, MainActivity.class).get();
        assertEquals("http://www.shop.example/mobile/index.php",
                shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());

        // A second menu checks that the back arrow finishes the menu and starts MainActivity too.
        OnlineCliamsActivity again = open();
        Ui.follow(again, R.id.online_back_iv, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void eachExplanationPictureOpensFullSize() {
        ExplianActivity explian = Ui.follow(open(), R.id.online_explain_ll, ExplianActivity.class);
        int[] pictures = {R.id.explian_lpfw_iv, R.id.explian_yewuliucheng_iv, R.id.explian_shoujifuwu_iv,
                R.id.explian_lipeiwufu_iv, R.id.explian_tongjifuwu_iv, R.id.explian_zixunfuwu_iv,
                R.id.explian_fuwushixiao_iv, R.id.explian_shoujian_iv, R.id.explian_fuwuzhibiao_iv,
                R.id.explian_fuwuzhibiaotwo_iv};
        Set<Integer> shown = new HashSet<>();
        for (int picture : pictures) {
            // The resource id that the small picture's drawable was created from.
            int tapped = shadowOf(((ImageView) explian.findViewById(picture)).getDrawable()).getCreatedFromResId();
            SecondActivity second = Ui.follow(explian, picture, SecondActivity.class);
            // The tapped picture's id travels to SecondActivity as the int extra "address"; 0 is
            // the default when the extra is missing.
            assertEquals(tapped, second.getIntent().getIntExtra("address", 0));
            ImageView full = (ImageView) second.findViewById(R.id.second_iv);
            assertEquals(tapped, shadowOf(full.getDrawable()).getCreatedFromResId());
            shown.add(tapped);
        }
        // Ten distinct ids mean that no two pictures open the same image.
        assertEquals(10, shown.size());
    }
}
