package com.rennetec.yifuli;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.rennetec.yifuli.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting for OkHttp's answers, the last toast, the ways between screens. */
public final class Ui {

    private Ui() {
    }

    /** Starts the shop-portal stand-in once; call it before a screen reads YifuliAppConfig. */
    public static void server() {
        PortalServer.start();
    }

    private static String errorHost;

    /**
     * A host whose every page is a plain-text "502 Bad Gateway" error page, with no JSON in it, as a broken
     * gateway answers; point a YifuliAppConfig URL at it (and back after).
     */
    public static synchronized String errorPage() throws IOException {
        if (errorHost == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] page = "502 Bad Gateway".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                exchange.sendResponseHeaders(502, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            });
            server.start();
            errorHost = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return errorHost;
    }

    /** A host that answers every request with this JSON. */
    public static String answering(String json) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What other threads (OkHttp's) throw while the steps run and their answers settle. */
    public static List<Throwable> thrownElsewhere(Runnable steps) {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            steps.run();
            idle(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        return thrown;
    }

    /** Idles the main looper for this long, for answers that are waited for by time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles the main looper until the condition holds; OkHttp answers on its own threads. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MainActivity as the launcher starts it, with the location permissions it asks for granted. */
    public static MainActivity main() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sets the shop's cookies as the site does at login, ECS[username] not first (MainActivity reads it after a "; "). */
    public static void login(String user) {
        CookieManager.getInstance().setCookie("http://www.shop.example", "ECS[visit_times]=2");
        CookieManager.getInstance().setCookie("http://www.shop.example", "ECS[username]=" + user);
    }

    /** Follows a link on MainActivity's page as a device does: user's cookies (if any), link, started screen, page finished. */
    public static <T extends Activity> ActivityController<T> link(MainActivity main, String user, String link,
                                                                 Class<T> screen) {
        if (user != null) {
            login(user);
        }
        WebView web = (WebView) main.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, link)) {
            shadowOf(web).pushEntryToHistory(link); // the WebView goes on to the link's page
        }
        ActivityController<T> opened = started(main, screen);
        client.onPageFinished(web, link);
        return opened;
    }

    /** The intent the activity starts next, waiting for it: some screens start one only after the server's answer. */
    public static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and sets up the screen the activity starts next, checking that it is that screen. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        Intent next = next(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Clicks the view and returns the screen it starts (see started). */
    public static <T extends Activity> T follow(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return started(from, screen).get();
    }

    /** What the TextView with this id under parent shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What the activity's TextView with this id shows. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types the text into the activity's EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The view and all views under it, in tree order. */
    public static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** Turns the TimePickerView stand-in's wheels (one value for each, in order) and submits; the dialog closes. */
    public static void pickTime(Dialog dialog, int... wheels) {
        List<NumberPicker> pickers = new ArrayList<>();
        Button submit = null;
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof NumberPicker) {
                pickers.add((NumberPicker) view);
            } else if (view instanceof Button && "确定".equals(((Button) view).getText().toString())) {
                submit = (Button) view;
            }
        }
        assertEquals(wheels.length, pickers.size());
        for (int i = 0; i < wheels.length; i++) {
            pickers.get(i).setValue(wheels[i]);
        }
        if (submit == null) {
            fail("no submit button");
        }
        submit.performClick();
        assertFalse(dialog.isShowing());
    }

    /** The stand-in's answer to a form POST to its path, the form given as name, value, name, value... */
    public static String post(String path, String... pairs) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("yifuli.host") + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        return answer.toString("UTF-8");
    }
}
