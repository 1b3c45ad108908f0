/*
 * Uploads device logs one at a time. Every two seconds, run looks up the first row with
 * uploadState 0, marks it 1 in the database and posts it to a Handler. The Handler's thread calls
 * the presenter's updateLog and saves state 1 again. The runner is also the presenter's listener,
 * and a successful upload sends a LOG_UPLOADED broadcast through the stored context.
 */
package thread;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.dto.DeviceLogDto;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.presenter.DeviceLogPresenterImpl;
import com.lanvavio.locker.presenter.IDeviceLogPresenter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class UpdateLogRunner implements Runnable,DeviceLogPresenterImpl.DeviceLogListener {

	public static final int UPLOAD_LOG_SINGLE = 0x01;

	private Context context;

	IDeviceLogPresenter deviceLogPresenter;
	
	/**
	 * Bound to the Looper of the thread that constructs the runner, so the presenter's updateLog
	 * runs there rather than on the polling thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_LOG_SINGLE:
				DeviceLogEntity deviceLog = (DeviceLogEntity)msg.obj;
				deviceLogPresenter.updateLog(deviceLog);
				// Sets and saves the same state 1 that updateLog already stored before queuing the
				// row.
				deviceLog.setUploadState(1);
				try {
					MyApplication.getInstance().db.saveOrUpdate(deviceLog);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public UpdateLogRunner(Context context) {
		this.context = context;
		this.deviceLogPresenter = new DeviceLogPresenterImpl(context, this);
	}

	public void run() {
		while (true) {
			updateLog();
			
			try {
				Thread.currentThread().sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	private void updateLog() {
		try{
			MyApplication application = MyApplication.getInstance();
			DeviceLogEntity deviceLog = application.db.findFirst(Selector.from(DeviceLogEntity.class).where("uploadState", "=", 0));
			if (deviceLog != null) {
				// State 1 is saved before the row is queued, so the next pass does not queue it
				// again while the handler is still busy.
				deviceLog.setUploadState(1);
				application.db.saveOrUpdate(deviceLog);
				Message msg = handler.obtainMessage();
				msg.what = UPLOAD_LOG_SINGLE;
				msg.obj = deviceLog;
				handler.sendMessage(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onUploadSuccess() {
		sendLogUploadedBroadcast();
	}

	@Override
	public void onUploadFaild(String message) {
		
	}

    @Override
    public void onGetLogSuccess(List<DeviceLogDto> deviceLogDtoList) {
        
    }

    @Override
    public void onGetLogFaild(String message) {
        
    }
    
    private void sendLogUploadedBroadcast(){
    	Intent intent = new Intent();
    	intent.setAction("LOG_UPLOADED");
    	context.sendBroadcast(intent);
    }

}
