// Stand-in for the Bluetooth lock (a device these machines lack), for the host: it plays one lock on
// Robolectric's Bluetooth shadows and speaks the lock protocol from the state it keeps.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.UserDeviceIMEIEntity;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the lock device, for the host: under Robolectric it plays one Bluetooth lock on the framework's
 * Bluetooth shadows (ShadowBluetoothAdapter scans, ShadowBluetoothDevice/ShadowBluetoothGatt connections), so the
 * app's own Bluetooth code runs end to end. It advertises while in range and not connected, offers the notify
 * (0003cdd1-...) and write (0003cdd2-...) characteristics, reads every frame the app writes and answers as the lock
 * does, 20 ms later over the air: 20-byte frames 55 AA cmd sum payload, payloads of the protected commands in one
 * AES-128 block under the session key (device key with the bytes its 0x10 reply's mask picks replaced; a sync with no
 * code, from a phone still binding, gets an all-zero mask). It keeps its own state (bound phones, finger slots, keypad
 * password, Wi-Fi, records of openings and battery reports not yet fetched) and refuses what a lock refuses: a wrong
 * bind code or serial (0x49), a wrong authorisation code (0x4B), a wrong UUID or an unknown phone in a command (that
 * command's error reply, e.g. 0x89 / 0x8F for opening), an unknown phone's sync (0x18). It keeps its own
 * implementations of AES, the checksum and the CRC code, independent of the app's.
 */
public class LockStandIn {
    public static final String NAME = "CT-Lock01";
    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    /** 18 digits: the app accepts only such serials (MainUtils.isSN). */
    public static final String SERIAL = "100000000000100001";
    public static final String BIND_CODE = "123456";

    private static final UUID SERVICE = UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131");
    private static final UUID NOTIFY = UUID.fromString("0003cdd1-0000-1000-8000-00805f9b0131");
    private static final UUID WRITE = UUID.fromString("0003cdd2-0000-1000-8000-00805f9b0131");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Set<Integer> PROTECTED = new HashSet<>(Arrays.asList(0x81, 0x87, 0x51, 0x57, 0xB1, 0xB7,
            0xC1, 0xC7, 0x91, 0x97, 0xA1, 0xA2, 0xA7, 0x61, 0x62, 0x67, 0x71, 0x72, 0x77));

    private final Random random = new Random();
    private final byte[] uuid = new byte[16];
    private final byte[] key = new byte[16];
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "lock radio");
        thread.setDaemon(true);
        return thread;
    });
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private boolean inRange;

    // what the lock keeps
    private final List<BoundPhone> phones = new ArrayList<>();
    private final TreeSet<Integer> fingers = new TreeSet<>();
    private final List<String> openings = new ArrayList<>();
    private final List<byte[][]> records = new ArrayList<>();
    private String password = "";
    private String wifiSsid = "";
    private String wifiPassword = "";
    private boolean open;
    private int holdOpen;

    // the link and the command in progress
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private byte[] mask;
    private byte[] session;
    private boolean uuidOk;
    private BoundPhone caller;
    private String newSsid;
    private final Map<String, byte[][]> awaiting = new HashMap<>();
    // binding in progress
    private boolean codeOk;
    private BoundPhone binding;
    private boolean needAuth;
    private boolean held;
    private byte[] keyFrame;

    private static class BoundPhone {
        String userId;
        byte[] mac;
        long imei;
    }

    public LockStandIn() {
        random.nextBytes(uuid);
        random.nextBytes(key);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        // notify first: its descriptor write then comes before the app's first write
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(write);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(this::onConnectGatt);
    }

    /** Scans find the lock (it advertises every second while not connected) and connections reach it. */
    public synchronized void putInRange() {
        if (!inRange) {
            inRange = true;
            main.post(this::advertise);
        }
    }

    /**
     * The phone walks away: advertising stops, an open link drops once the frames already sent have arrived; runs the
     * main looper so the app sees it.
     */
    public void leaveRange() {
        BluetoothGatt linked;
        synchronized (this) {
            inRange = false;
            linked = gatt;
        }
        if (linked != null) {
            try {
                radio.schedule(() -> null, 20, TimeUnit.MILLISECONDS).get(); // frames on the air arrive first
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ((ShadowBluetoothGatt) Shadow.extract(linked)).notifyDisconnection(ADDRESS);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The state after this phone (PhoneApplication's address and IMEI) bound the lock for userId: the lock knows the
     * phone, and the app's tables hold the lock (DEVICE) and the link of user, phone and lock (USER_DEVICE_IMEI).
     */
    public DeviceEntity boundTo(String userId) throws Exception {
        synchronized (this) {
            BoundPhone phone = new BoundPhone();
            phone.userId = userId;
            phone.mac = macBytes(PhoneApplication.BLUETOOTH_ADDRESS);
            phone.imei = Long.parseLong(PhoneApplication.IMEI);
            phones.add(phone);
        }
        DeviceEntity lock = new DeviceEntity();
        lock.setUuId(hex(uuid));
        lock.setKey(hex(key));
        lock.setMac(ADDRESS);
        lock.setName(NAME);
        lock.setSn(SERIAL);
        UserDeviceIMEIEntity link = new UserDeviceIMEIEntity();
        link.setMac(ADDRESS);
        link.setImei(PhoneApplication.IMEI);
        link.setUserId(userId);
        MyApplication.getInstance().db.saveOrUpdate(lock);
        MyApplication.getInstance().db.saveOrUpdate(link);
        return lock;
    }

    /** The lock notes its battery level; the report goes to the phone with the other records. */
    public synchronized void reportBattery(int percent) {
        records.add(record(0xE0 + percent / 10, 0, ""));
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized boolean isConnected() {
        return gatt != null;
    }

    /** Who opened the lock, in order. */
    public synchronized List<String> openings() {
        return new ArrayList<>(openings);
    }

    /** Records not yet fetched by a phone. */
    public synchronized int pendingRecords() {
        return records.size();
    }

    public synchronized List<String> phones() {
        List<String> ids = new ArrayList<>();
        for (BoundPhone phone : phones) {
            ids.add(phone.userId);
        }
        return ids;
    }

    public synchronized Set<Integer> fingerSlots() {
        return new TreeSet<>(fingers);
    }

    public synchronized String password() {
        return password;
    }

    public synchronized String wifiSsid() {
        return wifiSsid;
    }

    public synchronized String wifiPassword() {
        return wifiPassword;
    }

    private void advertise() {
        synchronized (this) {
            if (!inRange) {
                return;
            }
            main.postDelayed(this::advertise, 1000);
            if (gatt != null) {
                return;
            }
        }
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(adapter.getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    private synchronized void onConnectGatt(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        if (gatt != null) {
            dropLink(gatt); // the phone let go of its earlier link
        }
        final ShadowBluetoothGatt link = Shadow.extract(newGatt);
        final BluetoothGattCallback appCallback = link.getGattCallback();
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notifyChar);
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    dropLink(g);
                }
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                setNotifying(Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                onFrame(c.getValue().clone());
                appCallback.onCharacteristicWrite(g, c, status);
            }
        });
        gatt = newGatt;
        app = appCallback;
        main.post(() -> link.notifyConnection(ADDRESS));
    }

    private synchronized void setNotifying(boolean on) {
        notifying = on;
    }

    private synchronized void dropLink(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        gatt = null;
        notifying = false;
        session = null;
        uuidOk = false;
        caller = null;
        codeOk = false;
        binding = null;
    }

    // ---- frames from the phone

    private synchronized void onFrame(byte[] f) {
        if (f.length != 20 || f[0] != 0x55 || f[1] != (byte) 0xAA || f[3] != sum(f)) {
            return; // "IDL001", the "CCC" heartbeat
        }
        int cmd = f[2] & 0xFF;
        byte[] p = Arrays.copyOfRange(f, 4, 20);
        if (PROTECTED.contains(cmd)) {
            p = aes(Cipher.DECRYPT_MODE, p);
            if (p == null) {
                return;
            }
        }
        switch (cmd) {
            case 0x10:
                sync(p);
                break;
            case 0x41:
                codeOk = text(p, 0, 8).equals(BIND_CODE) && le(p, 8) == Long.parseLong(SERIAL);
                send(codeOk ? 0x41 : 0x49, null, false);
                break;
            case 0x42:
                if (codeOk) {
                    binding = new BoundPhone();
                    binding.userId = text(p, 0, 16);
                    needAuth = !phones.isEmpty();
                    byte[] r = new byte[16];
                    r[15] = (byte) (needAuth ? 1 : 0);
                    send(0x42, r, false);
                }
                break;
            case 0x47:
                if (binding != null) {
                    binding.mac = Arrays.copyOfRange(p, 0, 6);
                    binding.imei = le(p, 8);
                    held = needAuth;
                    if (!held) {
                        sendKeys();
                    }
                }
                break;
            case 0x43:
                if (binding != null && needAuth) {
                    if (knownCode(text(p, 0, 16).getBytes(StandardCharsets.US_ASCII)) != null) {
                        needAuth = false;
                        send(0x43, null, false);
                        if (held) {
                            sendKeys();
                        }
                    } else {
                        send(0x4B, null, false);
                    }
                }
                break;
            case 0x44:
                if (binding != null && Arrays.equals(f, keyFrame)) {
                    phones.remove(find(binding.mac, binding.imei));
                    phones.add(binding);
                    binding = null;
                    codeOk = false;
                }
                break;
            case 0x20:
                close();
                break;
            case 0x31:
            case 0x37:
                acknowledge(f);
                break;
            case 0x81:
            case 0x51:
            case 0xB1:
            case 0xC1:
            case 0x91:
            case 0xA1:
            case 0x61:
            case 0x71:
                uuidOk = Arrays.equals(p, uuid);
                caller = null;
                break;
            case 0x87:
            case 0x57:
            case 0xB7:
            case 0xC7:
            case 0x97:
            case 0xA2:
            case 0x62:
            case 0x72:
                command(cmd, p);
                break;
            case 0xA7:
                if (caller != null) {
                    BoundPhone gone = null;
                    for (BoundPhone phone : phones) {
                        if (phone.userId.equals(text(p, 0, 16))) {
                            gone = phone;
                        }
                    }
                    byte[] r = new byte[16];
                    r[0] = (byte) (phones.remove(gone) ? 0 : 1);
                    send(0xA0, r, false);
                }
                break;
            case 0x67:
                if (caller != null) {
                    password = text(p, 6, 10);
                    send(0x60, null, false);
                }
                break;
            case 0x73:
                if (caller != null) {
                    newSsid = text(p, 0, 15);
                }
                break;
            case 0x77:
                if (caller != null && newSsid != null) {
                    wifiSsid = newSsid;
                    wifiPassword = text(p, 0, 16);
                    send(0x70, null, false);
                }
                break;
            default:
                break;
        }
    }

    private void sync(byte[] p) {
        byte[] code = Arrays.copyOfRange(p, 8, 16);
        byte[] r = new byte[16];
        System.arraycopy(now(), 0, r, 0, 6);
        r[6] = (byte) (open ? 1 : 0);
        if (Arrays.equals(code, new byte[8])) {
            send(0x10, r, false); // a phone with no key yet (binding): no key mask for it
            return;
        }
        if (knownCode(code) == null) {
            send(0x18, null, false);
            return;
        }
        if (session == null) {
            mask = new byte[9];
            random.nextBytes(mask);
            mask[0] = (byte) (1 + random.nextInt(255));
            session = key.clone();
            for (int i = 0; i < 8; i++) {
                if ((mask[0] & (1 << i)) != 0) {
                    session[i] = (byte) -mask[i + 1];
                }
            }
        }
        System.arraycopy(mask, 0, r, 7, 9);
        send(0x10, r, false);
    }

    private void sendKeys() {
        send(0x47, null, false);
        send(0x40, uuid, false);
        keyFrame = send(0x44, key, false);
    }

    /** The second frame of a phone's command: its address and IMEI, then the command itself. */
    private void command(int cmd, byte[] p) {
        int family = cmd & 0xF0;
        boolean plainFail = family == 0xA0 || family == 0xC0;
        caller = find(Arrays.copyOfRange(p, 0, 6), le(p, 8));
        if (!uuidOk || caller == null) {
            int error = plainFail ? family | 0x08
                    : !uuidOk ? family | 0x09
                    : family == 0x60 || family == 0x70 ? family | 0x0A : family | 0x0F;
            caller = null;
            send(error, null, false);
            return;
        }
        switch (cmd) {
            case 0x87:
                open = true;
                holdOpen = p[6];
                openings.add(caller.userId);
                records.add(record(1, 0, caller.userId));
                send(0x80, null, false);
                break;
            case 0x57:
                int slot = 1;
                while (fingers.contains(slot)) {
                    slot++;
                }
                byte[] r = new byte[16];
                if (slot > 128) {
                    r[0] = (byte) 0xF3;
                } else {
                    send(0xF1, null, false);
                    send(0xF2, null, false);
                    send(0xF3, null, false);
                    fingers.add(slot);
                    r[0] = 1;
                    r[7] = (byte) slot;
                }
                send(0x50, r, false);
                break;
            case 0xB7:
                byte[] bitmap = new byte[16];
                for (int finger : fingers) {
                    bitmap[(finger - 1) / 8] |= 1 << ((finger - 1) % 8);
                }
                send(0xB0, bitmap, true);
                break;
            case 0xC7:
                boolean removed = false;
                for (int s = p[6] & 0xFF; s <= (p[7] & 0xFF); s++) {
                    removed |= fingers.remove(s);
                }
                send(removed ? 0xC0 : 0xC8, null, false);
                break;
            case 0x97:
                for (int i = 0; i < phones.size(); i++) {
                    byte[] id = new byte[16];
                    byte[] ascii = phones.get(i).userId.getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(ascii, 0, id, 0, Math.min(11, ascii.length));
                    send(0xF4 + i, id, true);
                }
                send(0x90, null, false);
                break;
            default:
                break; // 0xA2, 0x62, 0x72: the rest follows
        }
    }

    private void close() {
        if (open && holdOpen == 0) {
            open = false;
        }
        byte[] r = new byte[16];
        if (records.isEmpty()) {
            r[0] = (byte) 0xFF;
            send(0x20, r, false);
            return;
        }
        r[0] = 2;
        send(0x20, r, false);
        awaiting.clear();
        for (byte[][] record : records) {
            send(0x31, record[0], true);
            awaiting.put(hex(send(0x37, record[1], true)), record);
        }
    }

    /** The phone echoes each record frame; a record is fetched once its second frame (0x37) came back. */
    private void acknowledge(byte[] f) {
        byte[][] record = awaiting.remove(hex(f));
        if (record != null) {
            records.remove(record);
        }
    }

    private byte[][] record(int action, int finger, String userId) {
        byte[] event = new byte[16];
        System.arraycopy(now(), 0, event, 0, 6);
        event[6] = (byte) action;
        event[7] = (byte) finger;
        System.arraycopy(leBytes(Long.parseLong(SERIAL)), 0, event, 8, 8);
        byte[] who = new byte[16];
        byte[] ascii = userId.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, who, 0, Math.min(11, ascii.length));
        return new byte[][]{event, who};
    }

    private byte[] send(int cmd, byte[] payload, boolean encrypt) {
        byte[] f = new byte[20];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) cmd;
        if (payload != null) {
            System.arraycopy(encrypt ? aes(Cipher.ENCRYPT_MODE, payload) : payload, 0, f, 4, 16);
        }
        f[3] = sum(f);
        final BluetoothGatt link = gatt;
        if (link != null && notifying) {
            // over the air: the phone gets the frame a moment after its own write returned
            radio.schedule(() -> {
                synchronized (this) {
                    if (gatt == link) {
                        notifyChar.setValue(f);
                        app.onCharacteristicChanged(link, notifyChar, f);
                    }
                }
            }, 20, TimeUnit.MILLISECONDS);
        }
        return f;
    }

    // ---- the lock's own arithmetic

    /** The phone whose 8-character CRC code (UUID, its address, IMEI, minute, key[0..1]) this is, within 5 minutes. */
    private BoundPhone knownCode(byte[] code) {
        long minute = System.currentTimeMillis() / 60000 + 480;
        for (BoundPhone phone : phones) {
            for (long m = minute - 5; m <= minute + 1; m++) {
                CRC32 crc = new CRC32();
                crc.update(uuid);
                crc.update(phone.mac);
                crc.update(leBytes(phone.imei));
                crc.update(leBytes(m), 0, 4);
                crc.update(key, 0, 2);
                byte[] expected = String.format(Locale.US, "%08X", crc.getValue()).getBytes(StandardCharsets.US_ASCII);
                if (Arrays.equals(Arrays.copyOf(expected, code.length), code)) {
                    return phone;
                }
            }
        }
        return null;
    }

    private BoundPhone find(byte[] mac, long imei) {
        for (BoundPhone phone : phones) {
            if (Arrays.equals(phone.mac, mac) && phone.imei == imei) {
                return phone;
            }
        }
        return null;
    }

    private byte[] aes(int mode, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(session, "AES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte sum(byte[] f) {
        byte s = 0;
        for (int i = 0; i < f.length; i++) {
            if (i != 3) {
                s += f[i];
            }
        }
        return s;
    }

    private static byte[] now() {
        Calendar c = Calendar.getInstance();
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    private static long le(byte[] p, int from) {
        return ByteBuffer.wrap(p, from, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    private static byte[] leBytes(long value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
    }

    private static String text(byte[] p, int from, int length) {
        int end = from;
        while (end < from + length && p[end] != 0) {
            end++;
        }
        return new String(p, from, end - from, StandardCharsets.US_ASCII);
    }

    private static byte[] macBytes(String mac) {
        byte[] bytes = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
