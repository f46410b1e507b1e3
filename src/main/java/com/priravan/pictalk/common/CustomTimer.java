package com.priravan.pictalk.common;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.priravan.pictalk.async.ModShotAsync;

/**
 * Shows a per-second countdown in a TextView. When it ends, it hides the view and sends modShot
 * with params 0 to 4.
 */
public class CustomTimer {
    public TextView mTextView;
    public long mTime;
    public long mDecrTime;
    public CountDownTimer countDownTimer;

    public String[] mParams;

    public CustomTimer() {
    }

    /**
     * time is in seconds. params needs at least five entries, which are read on finish.
     */
    public CustomTimer(TextView textView, long time, String[] params) {
        mTextView = textView;
        mTime = time;
        mDecrTime = time;
        mParams = params;
    }

    public void setTimer() {
        countDownTimer = new CountDownTimer(mTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division already truncates, so 4999 ms left shows 4.
                int decr = (int) Math.floor(millisUntilFinished / 1000);
                mTextView.setText(String.valueOf(decr));
            }

            @Override
            public void onFinish() {
                mTextView.setText("");
                mTextView.setVisibility(View.GONE);

                //네트워크 진입
                ModShotAsync msa = new ModShotAsync();

                msa.modShot(mParams[0], mParams[1], mParams[2], mParams[3], mParams[4]);
            }
        };
    }

    /**
     * This version clears countDownTimer on finish, so start() does nothing until a timer is set
     * again.
     */
    public void setTimer(TextView textView, long time, String[] params){
        mTextView = textView;
        mTime = time;
        mDecrTime = time;
        mParams = params;

        countDownTimer = new CountDownTimer(mTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int decr = (int) Math.floor(millisUntilFinished / 1000);
                mTextView.setText(String.valueOf(decr));
            }

            @Override
            public void onFinish() {
                mTextView.setText("");
                mTextView.setVisibility(View.GONE);
                //네트워크 진입
                ModShotAsync msa = new ModShotAsync();
                msa.modShot(mParams[0],mParams[1],mParams[2],mParams[3],mParams[4]);

                countDownTimer = null;
            }
        };
    }

    public void start() {
        if (countDownTimer != null && mTextView != null) {
            // A countdown starts only when the view is not already shown, so a visible one is
            // never restarted.
            if (!mTextView.isShown()) {
                mTextView.setVisibility(View.VISIBLE);
                countDownTimer.start();
            }
        }
    }
}
