/*
 * Holds constant web addresses for the app's mobile pages and login, plus a tel: URI for the
 * service line. pharmacyString, unlike the others, is not final and can be reassigned at run time.
 */
package com.rennetec.yifuli;

public class YifuliAppConfig  {
    public final static String URL_HOME = "http://www.pharmacy-shop.example/mobile/index.php";
    public final static String URL_CATEGORY = "http://www.pharmacy-shop.example/mobile/catalog.php";
    public final static String URL_SHOP = "http://www.pharmacy-shop.example/mobile/flow.php";
    public final static String URL_MINE = "http://www.pharmacy-shop.example/mobile/user.php";

    public final static String URL_LOGIN = "http://www.pharmacy-shop.example/mobile/user.php?act=login";

    public final static String URL_SERVICE = "tel:400 000 0000";

    public static String pharmacyString="http://www.pharmacy-shop.example/map.php?act=get_data";//查询全部药店信息
}
