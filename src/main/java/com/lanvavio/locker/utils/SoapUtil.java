package com.lanvavio.locker.utils;

import ab.http.soap.AbSoapClient;
import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;
import android.os.Handler;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.entity.ConfigEntity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;

/**
 * 调用服务器的SOAP服务
 */
public class SoapUtil {

    /**
     * 失败码：无法连接服务器、服务器响应失败、其他错误
     */
    public static final int CONNECT_FAILURE = 600;
    public static final int RESPONSE_FAILURE = 602;
    public static final int OTHER_FAILURE = 900;

    private static SoapUtil instance;
    private Context context;

    private SoapUtil(Context context) {
        this.context = context;
    }

    public static SoapUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SoapUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 地址取自设置：http://serverIP:serverPort/service。请求在子线程中执行，结果回到主线程。
     */
    public void call(final String service, final String namespace, final String method, final AbSoapParams params, final AbSoapListener listener) {
        ConfigEntity config = MyApplication.getInstance().configEntity;
        final String url = "http://" + config.getServerIP() + ":" + config.getServerPort() + "/" + service;
        final Handler handler = new Handler(context.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final String content = AbSoapClient.call(url, namespace, method, params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(200, content);
                        }
                    });
                } catch (MalformedURLException | ConnectException e) {
                    fail(handler, listener, CONNECT_FAILURE, e);
                } catch (IOException e) {
                    fail(handler, listener, RESPONSE_FAILURE, e);
                } catch (Exception e) {
                    fail(handler, listener, OTHER_FAILURE, e);
                }
            }
        }.start();
    }

    private void fail(Handler handler, final AbSoapListener listener, final int code, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, e.toString(), e);
            }
        });
    }
}
