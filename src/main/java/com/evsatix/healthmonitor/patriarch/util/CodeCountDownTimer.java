/*
 * Wraps a CountDownTimer around one TextView, keeping the label it had at construction to put back
 * at the end.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "send code" button: it shows the seconds left and takes no taps until the
 * time is up, then gets its own text back.
 */
public class CodeCountDownTimer extends CountDownTimer {
    private TextView button;
    private CharSequence text;

    public CodeCountDownTimer(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Clickable is set false on every tick, so taps are blocked once ticking has started.
        button.setClickable(false);
        // Whole seconds come from integer division, so 59999 ms shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setClickable(true);
        button.setText(text);
    }
}
