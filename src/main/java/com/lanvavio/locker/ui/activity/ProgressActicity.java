/*
 * Shows a RoundDialog and changes it from a background thread after three seconds. The thread
 * posts a message whose text the main-thread Handler sets as the dialog title, then sets the
 * dialog's progress to 20.
 */
package com.lanvavio.locker.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.view.RoundDialog;
import com.lanvavio.locker.ui.view.RoundProgressBarWidthNumber;

//直接使用该类，会出现内存泄漏
public class ProgressActicity extends Activity implements RoundDialog.IStopDialog {

    private static final int MSG_PROGRESS_UPDATE = 0x110;
    private RoundProgressBarWidthNumber mProgressBar;
    RoundDialog roundDialog ;

    /**
     * Created while the activity's field initializers run on the main thread, so handleMessage
     * runs there. A what of 0 sets the title from msg.obj, while MSG_PROGRESS_UPDATE is accepted
     * but does nothing.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_PROGRESS_UPDATE:

                    break;
                case 0:
                    roundDialog.setTitle(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_my);

        mProgressBar = (RoundProgressBarWidthNumber) findViewById(R.id.id_progress02);
        roundDialog = new RoundDialog(this,false,true,this);

        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    Message m = new Message();
                    m.what = 0;
                    m.obj = "hehe";
                    mHandler.sendMessage(m);
                    roundDialog.setProgress(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void stopDialog() {

    }
}
