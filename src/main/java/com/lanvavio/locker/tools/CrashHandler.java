/*
 * Installs itself as the process-wide handler for uncaught exceptions; getInstance makes one
 * shared instance lazily, and init must run before any crash because the send needs its context.
 * On a crash it turns the stack trace into text, takes the signed-in user's id or an empty string,
 * stamps the time, hands all three to SendCrashPresenterImpl, pauses, and then passes the crash
 * on.
 */
package com.lanvavio.locker.tools;

import android.content.Context;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.presenter.SendCrashPresenterImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把崩溃信息发送到服务器，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    /**
     * Read when the instance is built, before init installs this one, so it holds the previous
     * handler and passing the crash on does not loop back here.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Context context;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        String userId = MyApplication.getInstance().user == null ? "" : MyApplication.getInstance().user.getId();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        new SendCrashPresenterImpl(context).sendCrash(userId, stack.toString(), time);
        // 发送在子线程中进行，等待3秒后再交给系统结束进程
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Null when no handler was set before; then nothing else handles the crash after the
        // pause.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
