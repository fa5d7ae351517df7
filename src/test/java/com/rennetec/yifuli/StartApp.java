/*
 * Robolectric test that starts PortalServer, launches MainActivity through the package's launch
 * intent, and draws the decor view into target/start.png. It then prints the URL the web view last
 * loaded and the label of each bottom tab whose icon is selected.
 */
package com.rennetec.yifuli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennetec.yifuli.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity as the launcher does, with the shop-portal stand-in running,
 * saves what the screen shows to target/start.png and prints the page and the selected tab.
 * Run by the README's start command; the plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("shop-portal stand-in: " + PortalServer.start());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // visible attaches the window so the decor view is laid out with a width and height to
        // draw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        // Runs tasks already posted to the main looper so startup work finishes before the
        // capture.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view; a zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory; if target does not exist, FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        WebView web = (WebView) activity.findViewById(R.id.web_view);
        System.out.println("page asked for: " + shadowOf(web).getLastLoadedUrl());
        // Parallel arrays: index i pairs a tab's icon with its label, so both must keep the same
        // order.
        int[] icons = {R.id.iv_home, R.id.iv_service, R.id.iv_category, R.id.iv_shop, R.id.iv_mine};
        int[] names = {R.id.tv_home, R.id.tv_service, R.id.tv_category, R.id.tv_shop, R.id.tv_mine};
        for (int i = 0; i < icons.length; i++) {
            // Each selected icon is printed, so zero or several tab lines can appear.
            if (activity.findViewById(icons[i]).isSelected()) {
                System.out.println("selected tab: " + ((TextView) activity.findViewById(names[i])).getText());
            }
        }
        System.out.println("screen picture: target/start.png");
    }
}
