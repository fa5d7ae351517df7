/*
 * Two regex checks; isMobileNum also requires the second digit to be 3 to 9, so a number starting
 * 12 fails.
 */
package com.rennetec.yifuli.utils;

public class PhoneUtils {

    /**
     * 判断是否为手机号：11位，以1开头
     */
    public static boolean isMobileNum(String mobiles) {
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 判断是否为合法姓名：2到10个汉字，中间可以有·
     */
    public static boolean isLegalName(String name) {
        return name.matches("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,8}[\\u4e00-\\u9fa5]$");
    }
}
