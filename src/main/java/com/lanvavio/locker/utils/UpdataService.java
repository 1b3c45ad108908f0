/*
 * Downloads the new APK from the configured server into the app's download folder on a background
 * thread, then asks the system to install it from the main thread through the handler. The worker
 * thread and the handler share apkFile, which onStartCommand sets before it starts the thread.
 * After success or failure alike, the handler clears MyApplication.isUpdating and stops the
 * service.
 */
package com.lanvavio.locker.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.entity.ConfigEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并请求系统安装
 */
public class UpdataService extends Service {

    private static final ConfigEntity config = MyApplication.getInstance().configEntity;
    /**
     * Built once when the class loads, from the config's IP and port, so later changes to those
     * settings do not reach these URLs while the process lives.
     */
    private static final String updataPath = "http://" + config.getServerIP() + ":" + config.getServerPort() + "/";
    /**
     * 版本文件地址，根元素的文本是服务器上的版本号
     */
    public static String updataVar = updataPath + "version.xml";
    private static final String updataApk = updataPath + "Lock.apk";

    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 2;

    private File apkFile;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the service, the
     * main thread; handleMessage therefore runs there, not on the download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWN_OK) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }
            // Reached for DOWN_ERROR too, so a failed download also clears the updating flag and
            // ends the service.
            MyApplication.isUpdating = false;
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File dir = new File(MyApplication.getInstance().localPath + MyApplication.downPath);
        dir.mkdirs();
        apkFile = new File(dir, "Lock.apk");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(updataApk).openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    // Sent only after both streams are closed, so the installer opens a complete
                    // file.
                    handler.sendEmptyMessage(DOWN_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a connect or read timeout of 10 s, ends here and
                    // skips the install.
                    handler.sendEmptyMessage(DOWN_ERROR);
                }
            }
        }.start();
        // The system does not recreate the service if it kills the process mid-download.
        return START_NOT_STICKY;
    }
}
