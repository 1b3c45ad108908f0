/*
 * Turns raw notification bytes from a Bluetooth lock into protocol events. dealRes stitches
 * incoming bytes into 20-byte frames that start 0x55 0xAA, keeping a partial frame in the count
 * and data fields between calls, and hands a copy of each full frame to parseResult. parseResult
 * switches on the command byte at index 2 and either calls a listener on the shared
 * MyBlueToothManager or a helper that checks the sum at index 3, decrypts bytes 4 to 19 and reads
 * fields. Log records need two frames in order: command 49 builds logEntity and command 55 adds
 * the user id and saves it, which may also refresh the device's stored power level.
 */
package com.lanvavio.locker.tools;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.utils.CipherUtils;
import com.lanvavio.locker.utils.HexUtil;
import com.lanvavio.locker.utils.NumberUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;
import java.util.zip.CRC32;

public class ResUtil
{

	/**
	 * Fixed frame length; a frame is parsed once this many bytes, header included, are held.
	 */
	static int BUFFER_ROOM = 20;
	Context context;

	/**
	 * Bytes of the current frame gathered so far; it survives between dealRes calls, so a frame
	 * split over several notifications is rebuilt.
	 */
	int count = 0;
	byte[] data;
	MyBlueToothManager myBlueToothManager;
	/**
	 * Record built by a command 49 frame and completed by the next command 55 frame; it is not
	 * cleared after saving.
	 */
	DeviceLogEntity logEntity;

	public ResUtil(Context context)
	{
		this.count = 0;
		data = new byte[BUFFER_ROOM];
		myBlueToothManager = MyBlueToothManager.getInstance();
		this.context = context;
	}

	/**
	 * Bytes before a 0x55 are skipped; a byte other than 0xAA right after it drops the partial
	 * frame and is itself discarded, not tried as a new start.
	 */
	public void dealRes(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		// 帧头为 0x55 0xAA，凑满 BUFFER_ROOM 字节后解析
		byte[] res = characteristic.getValue();
		for (int i = 0; i < res.length; i++)
		{
			if (count <= BUFFER_ROOM)
			{
				if (count == 0)
				{
					if (res[i] == 0x55)
					{
						data[count] = res[i];
						count++;
					}
				} else if (count == 1)
				{
					if (res[i] == (byte) 0xAA)
					{
						data[count] = res[i];
						count++;
					} else
					{
						count = 0;
					}
				} else
				{
					data[count] = res[i];
					count++;
					if (count == BUFFER_ROOM)
					{
						// count is reset before parsing, and a copy is passed because data is
						// refilled by the bytes that follow.
						count = 0;
						parseResult(gatt, getCopyData(data));
					}
				}
			}
		}
	}

	private byte[] getCopyData(byte[] data)
	{
		byte[] newData = new byte[data.length];
		for (int i = 0; i < data.length; i++)
		{
			newData[i] = data[i];
		}
		return newData;
	}

	/**
	 * Returns the current device only while its connect state equals 2; otherwise, or with no
	 * current device, null.
	 */
	private DeviceEntity getConnectedDevice()
	{
		DeviceEntity tmp = MyApplication.getInstance().currentDeviceEntity;
		if (tmp != null)
		{
			if (tmp.getConnectState() != 2)
			{
				tmp = null;
			}
		}
		return tmp;
	}

	/**
	 * Command 16: with a valid sum, byte 10 is the lock state and bytes 11 to 19 a nine-byte key,
	 * and deleteSync runs before the listener hears of it. A bad sum disconnects instead.
	 */
	private void praseSyncData(byte[] res, BluetoothGatt gatt)
	{
		if (checkSum(res))
		{
			int lockState = res[10] & 0xff;
			byte[] newKey = new byte[9];
			System.arraycopy(res, 11, newKey, 0, 9);

			myBlueToothManager.deleteSync();

			myBlueToothManager.mySyncTimeListener.onSync(lockState, newKey, gatt);
		} else
		{
			myBlueToothManager.disConnect();
		}

	}

	/**
	 * Broadcasts an Intent with action CONN_SYNC and no extras through the stored context.
	 */
	private void sendConnSyncBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction("CONN_SYNC");
		context.sendBroadcast(intent);

	}

	/**
	 * Status byte 4: 1 reports the finger id from byte 11; the signed codes -15, -14 and -13 go
	 * out as their unsigned values 241, 242 and 243; any other status is ignored.
	 */
	private void parseAddFingerRes(byte[] res)
	{
		byte code = res[4];
		switch (code)
		{
		case 1:
			int fingerID = res[11] & 0xff;
			myBlueToothManager.myNewFingerListener.onCreateFingerPrint(fingerID);
			break;
		case -15:
			myBlueToothManager.myNewFingerListener.onError(241, "请放置手指");
			break;
		case -14:
			myBlueToothManager.myNewFingerListener.onError(242, "图像质量差");
			break;

		case -13:
			myBlueToothManager.myNewFingerListener.onError(243, "指纹存储已满");
			break;
		default:
			break;
		}

	}

	/**
	 * Bytes 4 to 19 become a 32-character hex string; with a bad sum nothing is reported.
	 */
	private void parseUUID(byte[] res)
	{
		if (checkSum(res))
		{
			byte[] uuidByte = new byte[16];
			System.arraycopy(res, 4, uuidByte, 0, 16);
			String uuid = HexUtil.encodeHexStr(uuidByte);
			myBlueToothManager.myBindDeviceListener.onSaveUUID(uuid);
		}

	}

	/**
	 * A frame with a valid sum is sent back unchanged; otherwise a reply with command 76 and one
	 * zero byte is sent.
	 */
	private void checkAndSendKey(byte[] res)
	{
		if (checkSum(res))
		{
			myBlueToothManager.sendSingleData(res);

		} else
		{
			myBlueToothManager.sendSingleData((byte) 76, new byte[1], false);

		}

	}

	/**
	 * No sum check here; bytes 4 to 19 become a 32-character hex key, then the send timer is
	 * cancelled.
	 */
	public void saveKey(byte[] res)
	{
		byte[] keyBytes = new byte[16];
		System.arraycopy(res, 4, keyBytes, 0, 16);
		String keyStr = HexUtil.encodeHexStr(keyBytes);

		myBlueToothManager.myBindDeviceListener.onSaveKey(keyStr);

		myBlueToothManager.cancelSendTimer();

	}

	private void parseLogRecord(byte[] res)
	{
		if (checkSum(res))
		{
			// Command 49. The frame is copied before decryptAES overwrites bytes 4 to 19 in place,
			// so the acknowledgement sent at the end is the frame as received.
			byte[] rawFrame = new byte[20];
			System.arraycopy(res, 0, rawFrame, 0, res.length);
			decryptAES(res);
			int year = res[4] & 0xff;
			int month = res[5] & 0xff;
			int day = res[6] & 0xff;
			int hour = res[7] & 0xff;
			int min = res[8] & 0xff;
			int sec = res[9] & 0xff;

			// Date takes years since 1900 and a zero-based month, so a year byte y becomes y + 100
			// and month byte 1 becomes 0.
			Date time = new Date(year + 2000 - 1900, month - 1, day, hour, min, sec);

			int lockState = res[10] & 0xff;

			int fingerId = res[11] & 0xff;

			// Bytes 12 to 19 are reversed before conversion, so byte 19 lands first in snByte.
			byte[] snByte = new byte[8];
			for (int i = 0; i < snByte.length; i++)
			{
				snByte[7 - i] = res[i + 12];
			}
			long snLong = NumberUtil.byte8ToLong(snByte);

			logEntity = new DeviceLogEntity();

			logEntity.setDeviceId(String.valueOf(snLong));
			logEntity.setActionTime(time);
			logEntity.setAction(lockState);
			// Serial text followed by the finger number: serial 123 and finger 5 give "1235".
			logEntity.setFingerId(String.valueOf(snLong) + fingerId);
			logEntity.setActionType(0);

			myBlueToothManager.sendByte(rawFrame);

		}

	}

	/**
	 * Command 55: completes the record left by the last command 49 frame, saves it and
	 * acknowledges with the undecrypted frame; with no record only the acknowledgement is sent.
	 */
	private void parseLogUserId(byte[] res)
	{
		if (checkSum(res))
		{
			byte[] rawFrame = new byte[20];
			System.arraycopy(res, 0, rawFrame, 0, res.length);
			decryptAES(res);
			byte[] userIdByte = new byte[11];
			for (int i = 0; i < userIdByte.length; i++)
			{
				userIdByte[i] = res[i + 4];
			}

			String userId = "";

			byte[] newUserIdBytes = new byte[0];
			// Zero bytes are dropped anywhere in the 11-byte field, not just at its end; an
			// all-zero field leaves userId empty.
			for (byte b : userIdByte)
			{
				if (b != 0)
				{
					newUserIdBytes = SendUtil.appandByte(newUserIdBytes, b);
				}
			}
			if (newUserIdBytes.length != 0)
			{
				userId = new String(newUserIdBytes);
			}

			if (logEntity != null)
			{
				logEntity.setUserId(userId);

				try
				{
					MyApplication.getInstance().db.saveOrUpdate(logEntity);
					updatePower(logEntity);
				} catch (DbException e)
				{
					e.printStackTrace();
				}

			}

			myBlueToothManager.sendByte(rawFrame);
		}

	}

	private void dealNotify()
	{
		myBlueToothManager.mLogListener.onReceiveLog();
	}

	/**
	 * Byte 19 decides: 0 means the account was accepted; 1 cancels the send timer and asks for a
	 * temporary password; other values do nothing.
	 */
	private void parseUserID(byte[] res)
	{
		int isDoubleVerify = res[19] & 0xff;

		if (isDoubleVerify == 0)
		{
			myBlueToothManager.myBindDeviceListener.onError(66, "用户账户接收成功");
		} else if (isDoubleVerify == 1)
		{
			// 提示需要输入临时密码
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myBindDeviceListener.onError(66, "需要临时密码");
			myBlueToothManager.myBindDeviceListener.onNeedTmpKey();
		}
	}

	/**
	 * The sum is kept in a byte, so it wraps modulo 256. Example: 0x55 + 0xAA wraps to 0xFF; with
	 * command 0x10 and all other bytes zero the sum is 0x0F, which byte 3 must hold.
	 */
	private boolean checkSum(byte[] res)
	{
		byte sum = 0;
		for (int i = 0; i < res.length; i++)
		{
			if (i != 3)
			{
				sum += res[i];
			}
		}
		if (sum == res[3])
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * mLogListener is told only when isUpdatedPower actually stored a new level.
	 */
	private void updatePower(DeviceLogEntity deviceLog)
	{
		if (isUpdatedPower(deviceLog))
		{
			dealNotify();
		}

	}

	/**
	 * Actions 0xE0 to 0xEA encode power in tens: 0xE3 stores 30, 0xEA stores 100. The device whose
	 * sn equals the log's device id changes only if it has no power time yet or the log is newer.
	 * Any exception is printed and yields false.
	 */
	public static boolean isUpdatedPower(DeviceLogEntity deviceLog)
	{
		boolean isUpdate = false;
		if (deviceLog.getAction() >= 0xe0 && deviceLog.getAction() <= 0xea)
		{
			try
			{
				DeviceEntity device = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class).where("sn", "=", deviceLog.getDeviceId()));

				if (device.getPowerTime() == null || deviceLog.getActionTime().compareTo(device.getPowerTime()) > 0)
				{
					device.setPower(10 * (deviceLog.getAction() - 0xe0));
					device.setPowerTime(deviceLog.getActionTime());
					MyApplication.getInstance().db.saveOrUpdate(device);
					isUpdate = true;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return isUpdate;

	}

	/**
	 * Switches on the signed byte at index 2; many listener codes are its unsigned value, e.g.
	 * -128 is 0x80 and reported as 128, -104 as 152. Replies such as 73, 96 and -128 cancel the
	 * send timer; others, such as 64, 65, 67 and 71, leave it running.
	 */
	public void parseResult(final BluetoothGatt gatt, byte[] res)
	{
		byte flag = res[2];

		switch (flag)
		{
		case 66:
			parseUserID(res);
			break;
		case 112:// wifi
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myWifiListener.onWifiSet();
			break;
		case -80:
			myBlueToothManager.cancelSendTimer();
			// The listener gets the decrypted frame, or null when decryption fails.
			myBlueToothManager.myFingerListListener.onGetFingerList(decryptAES(res));
			break;
		case 64:
			myBlueToothManager.myBindDeviceListener.onError(64, "获取设备UUID");
			parseUUID(res);
			break;
		case 68:
			myBlueToothManager.myBindDeviceListener.onError(68, "获取密钥");
			checkAndSendKey(res);
			break;
		case 67:
			myBlueToothManager.myBindDeviceListener.onError(67, "授权码接收成功");
			break;
		case 65:
			myBlueToothManager.myBindDeviceListener.onError(65, "绑定验证正确");
			break;
		case 73:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myBindDeviceListener.onError(73, "绑定验证错误");
			break;
		case 74:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myBindDeviceListener.onError(74, "用户账户校验错误");
			break;
		case 75:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myBindDeviceListener.onError(75, "授权码校验错误");
			break;
		case 79:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myBindDeviceListener.onError(79, "MAC和IMEI校验错误");
			break;
		case 72:
			// Byte 4 picks the reason; any other value reports an empty string.
			String errorStr = "";
			switch (res[4])
			{
			case 1:
				errorStr = "手机已被注册";
				break;
			case 2:
				errorStr = "存储已满";
				break;
			case 3:
				errorStr = "未通过验证";
				break;
			case 4:
				errorStr = "其他原因";
				break;
			default:
				break;
			}
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myBindDeviceListener.onError(72, errorStr);
			break;
		case 71:
			myBlueToothManager.myBindDeviceListener.onError(71, "MAC和IMEI校验正确");
			break;
		case 96:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myNewPasswordListener.onEditPwdSuccess();
			break;
		case 104:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myNewPasswordListener.onError(104, "设置新开锁密码失败");
			break;
		case 105:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myNewPasswordListener.onError(105, "uuid验证错误");
			break;
		case 106:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myNewPasswordListener.onError(106, "mac和imei验证错误");
			break;
		case 111:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myNewPasswordListener.onError(111, "时间和开锁密码验证错误");
			break;
		case 120:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myWifiListener.onError(120, "wifi设置失败");
			break;
		case 121:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myWifiListener.onError(121, "uuid验证错误");
			break;
		case 122:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myWifiListener.onError(122, "mac和imei校验错误");
			break;
		case 123:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myWifiListener.onError(123, "sid和wifi类型校验错误");
			break;
		case 127:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myWifiListener.onError(127, "wifi密码校验错误");
			break;
		case -128:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myLockActionListener.onError(128, "开锁成功");
			myBlueToothManager.myLockActionListener.onOpen();

			// 收到开锁成功的回复
			break;
		case -120:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myLockActionListener.onError(136, "开锁失败，请重新尝试");
			// 收到开锁失败的回复
			break;
		case -119:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myLockActionListener.onError(137, "uuid验证错误");
			// uuid验证失败回复
			break;
		case -113:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myLockActionListener.onError(143, "mac和imei验证错误");
			break;
		case 49:
			parseLogRecord(res);
			break;
		case 16:
			praseSyncData(res, gatt);
			// 需要同步key的操作
			break;
		case 24:
			myBlueToothManager.disConnect();
			break;
		case 32:
			// disConnTimer is stopped before byte 4 decides what follows.
			myBlueToothManager.disConnTimer.cancel();
			myBlueToothManager.disConnTimer.purge();
			switch (res[4])
			{
			// 0xFF: during a log check only isCheckDeviceLog is cleared and the link stays up;
			// otherwise the link is closed.
			case -1:
				if (myBlueToothManager.isCheckDeviceLog)
				{
					myBlueToothManager.isCheckDeviceLog = false;
				} else
				{
					myBlueToothManager.disConnect();
				}
				break;
			case 2:
				// new Handler() uses the calling thread's Looper, so endConversation runs there
				// 1000 ms later.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						myBlueToothManager.endConversation();
					}
				}, 1000);
				break;
			default:
				break;
			}
			break;
		case -112:
			myBlueToothManager.cancelSendTimer();
			break;
		// Commands 0xF4 to 0xFF all carry phone-list entries and share one decrypting branch.
		case -12:
		case -11:
		case -10:
		case -9:
		case -8:
		case -7:
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		case -1:
			myBlueToothManager.myPhoneListListener.onGetPhone(decryptAES(res));
			break;
		case -104:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myPhoneListListener.onError(152, "验证失败");
			break;
		case -103:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myPhoneListListener.onError(153, "uuid验证错误");
			break;
		case -97:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myPhoneListListener.onError(159, "mac和imei校验错误");
			break;
		case -96:

			myBlueToothManager.cancelSendTimer();
			// Byte 4 equal to 0 means the delete succeeded; any other value counts as failure.
			if (res[4] == 0)
			{
				myBlueToothManager.myPhoneListListener.onDeletePhone();
			} else
			{
				myBlueToothManager.myPhoneListListener.onDeleteFaild();
			}

			break;
		case -88:

			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myPhoneListListener.onDeleteFaild();

			break;
		case 80:
			parseAddFingerRes(res);
			break;
		case 88:
			myBlueToothManager.myNewFingerListener.onError(88, "注册指纹失败");
			break;
		case 89:
			myBlueToothManager.myNewFingerListener.onError(89, "uuid验证错误");
			break;
		case 95:
			myBlueToothManager.myNewFingerListener.onError(95, "校验错误");
			break;

		case -64:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myFingerListListener.onDeleteFiger();
			break;

		case -56:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myFingerListListener.onDeleteFaild();
			break;
		case -72:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myFingerListListener.onError(184, "验证失败");
			break;
		case -71:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myFingerListListener.onError(185, "uuid验证错误");
			break;
		case -65:
			myBlueToothManager.cancelSendTimer();
			myBlueToothManager.myFingerListListener.onError(191, "mac和imei校验错误");
			break;
		// At index 2 these values are enrollment steps, apart from the same values read from byte
		// 4 in parseAddFingerRes.
		case -15:
			myBlueToothManager.myNewFingerListener.wait4Finger();

			break;
		case -14:
			myBlueToothManager.myNewFingerListener.getImageSuccess();

			break;
		case -13:
			myBlueToothManager.myNewFingerListener.createFingerModelSuccess();

			break;
		case 55:
			parseLogUserId(res);
			break;
		default:
			break;
		}

	}

	/**
	 * Compares CRC32 values, not bytes, so different arrays with equal CRCs also count as equal.
	 */
	public static boolean compareBytes(byte[] byte1, byte[] byte2)
	{
		CRC32 crc1 = new CRC32();
		CRC32 crc2 = new CRC32();
		crc1.update(byte1);
		crc2.update(byte2);

		return crc1.getValue() == crc2.getValue();
	}

	/**
	 * Decrypts bytes 4 to 19 with lastKey when no device is current, else with that device's new
	 * key, writes the result back into the same array and returns it. On failure it returns null
	 * and the array keeps its encrypted bytes.
	 */
	private byte[] decryptAES(byte[] value)
	{
		byte[] orgData = new byte[16];
		System.arraycopy(value, 4, orgData, 0, 16);
		byte[] newData;

		if (MyApplication.getInstance().currentDeviceEntity == null)
		{
			newData = CipherUtils.decryptAES(orgData, MyApplication.getInstance().lastKey);
		} else
		{
			newData = CipherUtils.decryptAES(orgData, MyApplication.getInstance().currentDeviceEntity.getNewKeyBytes());
		}

		if (newData == null)
		{
			value = null;
		} else
		{
			System.arraycopy(newData, 0, value, 4, 16);
		}

		return value;
	}

	/**
	 * newKey[0] is a bitmask over the first eight bytes of the stored key: for each set bit i,
	 * byte i becomes the negation of newKey[i + 1], since ~x + 1 is -x. Example: mask 0x05 changes
	 * bytes 0 and 2, and a value of 0x03 gives 0xFD. Only the new key bytes are set; the key
	 * string is unchanged.
	 */
	public static void setNewKey(byte[] newKey, DeviceEntity deviceEntity)
	{

		byte[] orgKey = HexUtil.hexStringToBytes(deviceEntity.getKey());
		// 逐个0和1去查找，一样就不改，不同再计算

		for (int i = 0; i < 8; i++)
		{
			if ((newKey[0] & (1 << i)) != 0)
			{
				orgKey[i] = (byte) (~newKey[i + 1] + 1);
			}
		}

		deviceEntity.setNewKeyBytes(orgKey);
	}

}
