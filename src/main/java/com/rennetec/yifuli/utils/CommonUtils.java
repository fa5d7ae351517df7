/*
 * Reads an EditText's content as a trimmed String; trim also drops control characters below space,
 * not only spaces.
 */
package com.rennetec.yifuli.utils;

import android.widget.EditText;

public class CommonUtils {

    /**
     * 获取输入框中去掉首尾空格的文字，不会返回null
     */
    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
