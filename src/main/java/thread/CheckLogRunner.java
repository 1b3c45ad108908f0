/*
 * Polls the local database every five seconds for the first device log whose uploadState is 2. It
 * hands that row, through a Handler message, to a device-log presenter's checkLog. The polling
 * runs on whatever thread executes run, while checkLog runs on the thread whose Looper the Handler
 * was bound to.
 */
package thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.presenter.DeviceLogPresenterImpl;
import com.lanvavio.locker.presenter.IDeviceLogPresenter;
import com.lidroid.xutils.db.sqlite.Selector;

public class CheckLogRunner implements Runnable {

	public static final int CHECK_LOG_SINGLE = 0x01;

	private Context context;

	IDeviceLogPresenter deviceLogPresenter;
	
	/**
	 * Handler() binds to the Looper of the constructing thread, so that thread must have one, and
	 * checkLog runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_LOG_SINGLE:
				DeviceLogEntity deviceLog = (DeviceLogEntity)msg.obj;
				deviceLogPresenter.checkLog(deviceLog);
				break;
			}
		}
	};

	public CheckLogRunner(Context context) {
		this.context = context;
		this.deviceLogPresenter = new DeviceLogPresenterImpl(context, null);
	}

	public void run() {
		while (true) {
			CheckLog();
			
			try {
				Thread.currentThread().sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void CheckLog() {
		try {
			MyApplication application = MyApplication.getInstance();
			// Nothing here changes the row's state, so the same row is queued again on every pass
			// until something else updates it.
			DeviceLogEntity deviceLog = application.db.findFirst(Selector.from(DeviceLogEntity.class).where("uploadState", "=", 2));
			if (deviceLog != null) {
				Message msg = handler.obtainMessage();
				msg.what = CHECK_LOG_SINGLE;
				msg.obj = deviceLog;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
