/*
 * Shows an AlertDialog with a title, a round progress bar and a cancel button, and can advance the
 * bar on a countdown timer. Each constructor stores its optional callback and tick interval before
 * calling init. init shows the dialog, finds its views and builds the timer from those fields, and
 * the timer starts only when isTimerStart is true. The cancel button tells IStopDialog and then
 * closes the dialog through dismiss, which also stops the timer.
 */
package com.lanvavio.locker.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvavio.locker.R;

/**
 * Progress dialog driven by a countdown timer. Each tick adds 4 until the bar reaches 99 or more,
 * and then the cancel button is shown.
 */
public class RoundDialog {
    AlertDialog alertDialog;
    TextView title;
    RoundProgressBarWidthNumber mProgressBar;
    TextView cancelBtn;
    Context context;
    private TimeCount time;
    /**
     * Tick interval in ms; the constructors that take timeCount overwrite it before init reads it.
     */
    private int timeCountPer = TIMECOUNTPER;
    /**
     * Total timer run of 100 000 ms, and onFinish does nothing when it ends.
     */
    private static final int TIMECOUNTALL = 1000 * 100;
    private static final int TIMECOUNTPER = 500;

    public RoundDialog(Context context, boolean cancelEnable, boolean isTimerStart) {
        init(context, cancelEnable);
        if (isTimerStart) {
            time.start();
        }
    }

    public RoundDialog(Context context, boolean cancelEnable, boolean isTimerStart, IStopDialog iStopDialog) {
        this.iStopDialog = iStopDialog;
        init(context, cancelEnable);
        if (isTimerStart) {
            time.start();
        }
    }

    public RoundDialog(Context context, boolean cancelEnable, boolean isTimerStart, int timeCount) {
        this.timeCountPer = timeCount;
        init(context, cancelEnable);
        if (isTimerStart) {
            time.start();
        }
    }

    public RoundDialog(Context context, boolean cancelEnable, boolean isTimerStart, IStopDialog iStopDialog, int timeCount) {
        this.timeCountPer = timeCount;
        this.iStopDialog = iStopDialog;
        init(context, cancelEnable);
        if (isTimerStart) {
            time.start();
        }
    }

    private void init(Context context, boolean cancelEnable) {
        this.context = context;
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(cancelEnable);
        // The dialog is shown before setContentView because AlertDialog builds its own layout when
        // shown and would replace one set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.round_dialog);
        title = (TextView) window.findViewById(R.id.title_dialog);
        mProgressBar = (RoundProgressBarWidthNumber) window.findViewById(R.id.progress);
        cancelBtn = (TextView) window.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(cancelClick);
        //总共100秒,每隔timeCountPer毫秒走一次
        time = new TimeCount(TIMECOUNTALL, timeCountPer);
    }

    /**
     * Initialised with the other fields before any constructor body runs, so init never attaches a
     * null listener. iStopDialog must be set before the button is clicked.
     */
    View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iStopDialog.stopDialog();
            dismiss();
        }
    };

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
        }

        /**
         * Starting from 0, 25 ticks reach 100 and the 26th shows cancel, which at 500 ms is 12.5 s
         * after the first tick. A 5000 ms interval allows about 20 ticks in 100 s, so the bar
         * stops near 80 and the timer never reveals cancel.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            int progress = mProgressBar.getProgress();
            // Stops the timer and reveals cancel once progress reaches 99 or more.
            if (progress >= 99) {
                time.cancel();
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                progress = progress + 4;
                mProgressBar.setProgress(progress);
            }
        }
    }

    public void setTitle(int title) {
        this.title.setText(title);
    }

    public void setTitle(String str) {
        this.title.setText(str);
    }

    /**
     * Only moves the bar back: 30 over a current 50 is applied, while 70 is ignored.
     */
    public void setProgress(int progress) {
        int currentProgress = mProgressBar.getProgress();
        if (progress < currentProgress) {
            mProgressBar.setProgress(progress);
        }
    }

    public void setCancelBtn(int visibility) {
        cancelBtn.setVisibility(visibility);
    }

    public void setPositiveButton(String sure, View.OnClickListener listener) {

    }

    public void setNegativeButton(String text, View.OnClickListener listener) {

    }

    /**
     * Cancels the timer first so that no later tick touches the closed dialog's views.
     */
    public void dismiss() {
        time.cancel();
        alertDialog.dismiss();
    }

    IStopDialog iStopDialog;

    public void setiStopDialog(IStopDialog iStopDialog) {
        this.iStopDialog = iStopDialog;
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    public interface IStopDialog {
        void stopDialog();
    }
}
