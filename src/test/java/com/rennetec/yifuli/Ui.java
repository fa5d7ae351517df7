package com.rennetec.yifuli;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import portal.PortalServer;

import static org.junit.Assert.fail;

/** What the tests share: the stand-in server, waiting for OkHttp's answers, the last toast. */
public final class Ui {

    private Ui() {
    }

    /** Starts the shop-portal stand-in once; call it before a screen reads YifuliAppConfig. */
    public static void server() {
        PortalServer.start();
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
}
