/*
 * Drives MainActivity's drawer update item against the shared SoapServerStandIn, whose offerUpdate
 * sets the version and package it reports. When nothing is offered, a toast is expected. When a
 * version above MyApplication.localVersion is offered, the test accepts the dialog and starts
 * UpdataService itself from the intent the app queued. It then checks that the downloaded file
 * reaches the installer intent byte for byte, with MyApplication.isUpdating marking the download
 * between the two waits.
 */
package com.lanvavio.locker.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ServerCalls;
import com.lanvavio.locker.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.Phone;
import standin.SoapServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's update item against the stand-in's version file, and UpdataService's download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdataServiceTest {

    private final SoapServerStandIn server = SoapServerStandIn.shared();

    private static void tapUpdateItem() {
        // Signs in directly through ServerCalls, so MainActivity opens for a known account without
        // going through the login screens.
        ServerCalls.signIn("13712340020", "door2026");
        // BaseDrawerActivity shows the update dialog from a worker thread's Looper, and a paused
        // Choreographer gives frames to the main thread only: without frames the dialog's clicks never run.
        ShadowChoreographer.setPaused(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(R.id.updata, 0);
    }

    @Test
    public void noNewVersionWhenTheServerOffersNone() {
        server.offerUpdate(0, null);
        tapUpdateItem();
        Phone.waitUntil(() -> "无新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offeredVersionIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "a newer package".getBytes("UTF-8");
        // localVersion + 1 is newer than the running version, so the offer dialog is expected.
        server.offerUpdate(MyApplication.localVersion + 1, apk);
        tapUpdateItem();
        Phone.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> MyApplication.isUpdating);

        Intent start = shadowOf(MyApplication.getInstance()).getNextStartedService();
        // Robolectric records started services without running them, so the test builds
        // UpdataService from that intent and delivers startCommand with start id 1 itself.
        Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1);
        Phone.waitUntil(() -> !MyApplication.isUpdating);
        Intent install = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data is a file path, and reading that file must give back exactly
        // the bytes that were offered.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
