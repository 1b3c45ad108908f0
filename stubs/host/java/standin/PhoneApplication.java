package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lanvavio.locker.MyApplication;

/**
 * The host's part of the phone, not the app: under Robolectric it gives the phone what a phone has (an IMEI, a
 * Bluetooth address, the permissions the manifest asks for) before MyApplication reads them, starts the SOAP server
 * stand-in on this machine and points the settings at it. robolectric.properties names it for every test and the start.
 */
public class PhoneApplication extends MyApplication {
    public static final String IMEI = "860000000000001";
    public static final String BLUETOOTH_ADDRESS = "AA:BB:CC:DD:EE:01";

    @Override
    public void init() {
        shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId(IMEI);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(BLUETOOTH_ADDRESS);
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.VIBRATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoapServerStandIn server = SoapServerStandIn.shared();
        server.forget(); // each phone (each test) starts in a world of its own: one lock's records must not carry over
        super.init();
        configEntity.setServerIP("127.0.0.1");
        configEntity.setServerPort(String.valueOf(server.getHttpPort()));
        configEntity.setSocketPort(server.getSocketPort());
    }
}
