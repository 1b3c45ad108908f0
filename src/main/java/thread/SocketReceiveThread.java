/*
 * Keeps one shared socket to the configured server and loops forever on this thread. While
 * Connected is true, it reads lines and prints them. When Connected is false, it checks that Wi-Fi
 * or mobile data is up, reconnects, and sends the stored message. Connected is a static volatile
 * flag written both by this loop and by a broadcast receiver, so a CHANGE_SETTINGS broadcast with
 * cmd 1 forces a reconnect on the next pass.
 */
package thread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.lanvavio.locker.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketReceiveThread extends Thread{
	private BufferedReader br;
	int nullCount;
	private SocketReceiveThread socketThread;
	private Context context;
	private boolean isSendMsg = true;
	private PrintWriter bw = null;
	private static String message;
	
	public static Socket OneSocket = null;
	public static int Run = 0;
	/**
	 * Starts true, so the first pass tries to read before any reader exists. The resulting
	 * exception lands in the outer catch, which clears the flag and sends the next pass into the
	 * connect branch.
	 */
	public static volatile boolean Connected=true;
	private boolean isStartTimer = false;
	private long startTime;
	
	private Handler handler;
	
	public SocketReceiveThread(Context context, String _message){
		this.context = context.getApplicationContext();
		this.message = _message;
		if(dataReceiver == null){
			dataReceiver = new DataReceiver();
			
		}
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("CHANGE_SETTINGS");
		this.context.registerReceiver(dataReceiver, mFilter);
		
		handler = new Handler();
	}
	/**
	 * 判断网络是否可用
	 */
	private boolean isNetWork() {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean isWifiConn = wifiInfo != null && wifiInfo.isConnected();
		boolean isMobileConn = mobileInfo != null && mobileInfo.isConnected();

		return isWifiConn || isMobileConn;
	}
	
	//定义receiver  
    DataReceiver dataReceiver;
	private class DataReceiver extends BroadcastReceiver {  
      @Override  
      public void onReceive(Context context, Intent intent) {  
          // Any other value, including the -1 returned when the extra is absent, leaves the
          // connection as it is.
          int cmd = intent.getIntExtra("cmd", -1);  
          if(cmd == 1){
        	  Connected = false;
          }
      }  
    }
	
	
	public void run(){
		while(true){
			//初始化Socket，包括连接、通信
			 try{
				if(Connected){
					String content = br.readLine();
			    	if(content!=null){
					   parseContent(content);
				    }else{
				    	nullCount ++;
					    // A null from readLine means end of stream. After 100 nulls in total, the
					    // socket is closed and the flag cleared so that the next pass reconnects.
					    // The count is not reset by a line that does arrive.
					    if(nullCount == 100){
					    	Connected = false;
					    	nullCount = 0;
					    	OneSocket.close();
					    }
				    }
				}else{
					//确认网络可用
					if(isNetWork()){
						try {
							if (OneSocket != null) {
								OneSocket.close();
							}
							OneSocket = new Socket();
							
							String IPAdree=MyApplication.getInstance().configEntity.getServerIP();
							int Port=MyApplication.getInstance().configEntity.getSocketPort();
							SocketAddress sockaddr=new InetSocketAddress(IPAdree, Port);
							
							// Waits at most 2000 ms. A timeout or refusal goes to the catch below,
							// which clears the flag, closes the new socket and starts the next
							// pass.
							OneSocket.connect(sockaddr,2000); //建立连接
							
							br = new BufferedReader(new InputStreamReader(OneSocket.getInputStream()));
					        Connected = OneSocket.isConnected();
					        SocketSendService.sendMessage(OneSocket, message);
						} catch (Exception e) {// 重新连接
							e.printStackTrace();
							Connected = false;
							OneSocket.close();
							continue;
						}
					}else{
						System.out.println("未联网");
					}
				}
			 }catch(Exception e){
				 e.printStackTrace();
				 Connected = false;
				 try {
					OneSocket.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			 }
			
			
		}

		
	}
	
	private void parseContent(String content){
		System.out.println(content);
		
	}
}
