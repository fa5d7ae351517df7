/*
 * Asks the system LocationManager whether the GPS provider is enabled, stores that answer in a
 * static field and returns it, so each call queries the system again.
 */
package com.rennetec.yifuli;

import android.content.Context;
import android.location.LocationManager;

public class IsGpsWork {

    private static boolean isOpen;

    /**
     * 判断GPS是否开启
     * @return true 表示开启
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        isOpen = lm
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return isOpen;
    }

}
