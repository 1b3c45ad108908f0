/*
 * Opens SendTempCodeActivity through BoundLock, generates a code, picks a contact and texts the
 * code, following the path down to the sent SMS and the screen closing. AddressBook answers the
 * contact queries so the pick resolves to one contact with one number. phoneCanText replaces
 * TelephonyManager's static SMS service with a proxy, and ShadowSmsManager records the message
 * that is sent.
 */
package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.lanvavio.locker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import standin.Phone;

/**
 * A temporary code (settings row 4), texted to a contact picked from the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTempCodeActivityTest {
    @Rule
    public final BoundLock bound = new BoundLock();

    /** The phone's address book: one contact with one number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers by URI. The phone-number table yields a number only when the selection asks for
         * contact 7. Every other URI, including the contact URI named by the pick result, yields
         * the same single contact with _ID 7.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The selection must be exactly CONTACT_ID=7 with no spaces; a query using ?
                // arguments, or any other id, gets an empty cursor.
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7").equals(selection)) {
                    phones.addRow(new Object[]{"137 0000 0003"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{7, "王五"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneCanText() {
        // Registering under ContactsContract.AUTHORITY sends the contacts URIs the screen queries
        // to AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // the phone can text: the SMS service SmsManager asks for its subscription (1) and formats (none special)
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1
                        : method.getReturnType() == boolean.class ? (Object) false : null));
    }

    @Test
    public void codeIsTextedToThePickedContact() throws Exception {
        SendTempCodeActivity screen = bound.open(4, SendTempCodeActivity.class);
        Account.tap(screen, R.id.get_pass);
        String code = Account.text(screen, R.id.temp_pass);
        Account.tap(screen, R.id.to_list);
        // The contact list is started for a result, so the test takes the pick intent and feeds
        // back the answer itself.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The address book holds the number with spaces, and the screen shows it with the spaces
        // removed.
        assertEquals("13700000003", Account.text(screen, R.id.phone_num));
        Account.tap(screen, R.id.send);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13700000003", sms.getDestinationAddress());
        // The message text is the failure message, so a failing check shows the SMS that was sent.
        // The isEmpty check stops an empty code from matching any text.
        assertTrue(sms.getText(), !code.isEmpty() && sms.getText().contains("临时密码为：" + code));
        // the radio reports the message sent
        sms.getSentIntent().send(screen, Activity.RESULT_OK, null);
        // The screen is expected to finish once the sent intent reports success.
        Phone.waitUntil(screen::isFinishing);
    }
}
