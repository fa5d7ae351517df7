/*
 * Counts down on a button: each tick disables it and shows whole seconds left, and the finish puts
 * back the label captured at construction and re-enables it. Nothing happens until the caller
 * calls start().
 */
package com.rennetec.yifuli.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {
    private Button mButton;
    private CharSequence mText;

    /**
     * @param button            倒计时的按钮
     * @param millisInFuture    总时长
     * @param countDownInterval 间隔
     */
    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mButton = button;
        this.mText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        // Integer division floors, so 59,999 ms left shows 59.
        mButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mButton.setText(mText);
        mButton.setEnabled(true);
    }
}
