/*
 * Seeds WifiManager's scan with one network, opens WIFIActivity through BoundLock, and drives the
 * drop-down list, the password field and the connect button. Success is judged by the toast, by
 * what bound.lock received, by the SSID saved under the lock's address and by the name shown on
 * screen.
 */
package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.LockStandIn;
import standin.Phone;

/**
 * The gateway's Wi-Fi (settings row 3): a network picked from the scan, sent to the lock, remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class WIFIActivityTest {
    @Rule
    public final BoundLock bound = new BoundLock();

    @Test
    public void pickedNetworkIsSentToTheLockAndRemembered() {
        WifiManager wifi = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412)));
        WIFIActivity screen = bound.open(3, WIFIActivity.class);
        Account.tap(screen, R.id.drop);
        ListView networks = BoundLock.popup().findViewById(R.id.wifi_list);
        // performItemClick needs a row view, so the adapter builds the view for position 0, the
        // only scanned network.
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        Account.type(screen, R.id.password, "pass1234");
        Account.tap(screen, R.id.connect);

        Phone.waitUntil(() -> "WIFI设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("HomeNet", bound.lock.wifiSsid());
        assertEquals("pass1234", bound.lock.wifiPassword());
        // The saved key is LockStandIn.ADDRESS followed by SSID, tying the network to that lock; a
        // missing key gives the empty default, and the check fails.
        assertEquals("HomeNet", MyApplication.getInstance().sharedPreferenceConfig.getString(LockStandIn.ADDRESS + "SSID", ""));
        assertEquals("HomeNet", Account.text(screen, R.id.tv_wifi_name));
    }
}
