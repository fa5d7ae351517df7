/*
 * Validates an 18-character ID in three gates, returning false at the first failure: a shape
 * regex, a strict yyyyMMdd birth date in characters 6 to 13 that is neither in the future nor
 * before the start of 1900, and a weighted checksum over the first 17 digits.
 */
package com.rennetec.yifuli.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IDCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 校验18位身份证号：前17位数字，出生日期有效，最后一位校验码正确
     * @param IDStr 身份证号
     * @return true 表示有效
     * @throws ParseException 出生日期不是有效日期
     */
    public static boolean IDCardValidate(String IDStr) throws ParseException {
        if (!IDStr.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        // 出生日期
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        // Lenient parsing is off, so an impossible month or day throws ParseException instead of
        // rolling over.
        Date birthday = format.parse(IDStr.substring(6, 14));
        Calendar earliest = Calendar.getInstance();
        earliest.clear();
        earliest.set(1900, Calendar.JANUARY, 1);
        if (birthday.after(new Date()) || birthday.before(earliest.getTime())) {
            return false;
        }
        // 校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (IDStr.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 indexes CHECK_CODES; a remainder of 2 expects X, and lower-case x passes
        // through toUpperCase.
        return Character.toUpperCase(IDStr.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
