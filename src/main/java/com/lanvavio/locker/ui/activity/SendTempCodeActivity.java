/*
 * Builds a one-time code for the current device and sends it to a phone number by SMS. The
 * get-password button computes the code with getTmpKey and fills both the code field and the
 * message template. The contacts button opens the system picker, and onActivityResult copies the
 * chosen contact's number into the phone field. The send button checks both fields, then sendMsg
 * registers one-shot receivers for the sent and delivered broadcasts before handing each message
 * part to SmsManager.
 */
package com.lanvavio.locker.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.tools.SendUtil;
import com.lanvavio.locker.utils.CipherUtils;
import com.lanvavio.locker.utils.HexUtil;
import com.lanvavio.locker.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Date;

public class SendTempCodeActivity extends BaseActivity {

    @Bind(R.id.temp_pass)
    EditText password;                                                               //临时密码
    @Bind(R.id.phone_num)
    EditText phoneNum;                                                               //手机号码
    @Bind(R.id.get_pass)
    Button getPass;                                                                  //获取密码
    @Bind(R.id.to_list)
    Button btnList;                                                                  //获取联系人
    @Bind(R.id.msg_content)
    EditText msg;                                                                    //短信内容
    @Bind(R.id.send)
    CircularProgressButton btnSend;                                                                    //发送短信
    /**
     * Holds the name at index 0 and the phone number at index 1 of the last picked contact.
     */
    String[] contact;                                                                //联系人
    private static final int PICK_CONTACT = 1;
    private static final String MSG2="【示例科技】您的临时密码为：";                            //短信内容
    private static final String MSG3="有效期为5分钟";
    /**
     * Cleared when a send starts and set again by the sent-result receiver, so taps in between are
     * ignored.
     */
    boolean isClickable=true;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp_code);
        ButterKnife.bind(this);
        // Indeterminate mode makes progress 50 show a spinner; later the code uses 100 after a
        // successful send, -1 after a failure and 0 to reset.
        btnSend.setIndeterminateProgressMode(true);
        setNavigation();
        initDevice(false);
        setListener();
    }

    private void setListener() {
        getPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass= SendTempCodeActivity.getTmpKey(deviceEntity);                                        //获取临时密码
                password.setText(pass);                                                  //显示临时密码
                // The message is MSG2, then the code, a comma and MSG3. The send button refuses an
                // empty message field.
                msg.setText(MSG2+pass+","+MSG3);
            }
        });
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listClick();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone number is reported before an empty message, and a send starts
                // only when both fields are filled and none is pending.
                if(phoneNum.getText().toString().equals(""))
                    Toast.makeText(SendTempCodeActivity.this, "手机号码不能为空",Toast.LENGTH_SHORT).show();
                else if(msg.getText().toString().equals(""))
                    Toast.makeText(SendTempCodeActivity.this,"短信内容不能为空,请点击“生成密码”按钮",Toast.LENGTH_SHORT).show();
                else if(isClickable){
                    isClickable=false;
                    btnSend.setProgress(50);
                    sendMsg();
                }
            }
        });
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                finish();
            }
        });
        if (tvToolBar != null) {
            tvToolBar.setText("临时密码");
        }
    }

    public void listClick() {
        // The picker's result comes back to onActivityResult under request code PICK_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    /**
     * Returns {name, number} for the first row at the picked contact URI, using that row's _ID to
     * query the phone table. Either entry becomes "" when reading it throws, and the method
     * returns null if the contact query yields no cursor.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // 取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            try {
                contact[0] = cursor.getString(nameFieldColumnIndex);
            } catch (Exception e) {
                contact[0] = "";
            }
            // 取得联系人ID
            String ContactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            // The contact ID is joined into the selection text. For a contact with several
            // numbers, only the first row is read.
            Cursor phone = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                            + ContactId, null, null);
            if (phone != null) {
                phone.moveToFirst();
            }
            try {
                // 取得电话号码
                contact[1] = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            } catch (Exception e) {
                contact[1] = "";
            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    private void sendMsg() {
        // The same action string names the PendingIntent and the receiver's filter, which is how
        // the sent result reaches this receiver.
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        PendingIntent sendIntent = PendingIntent.getBroadcast(this, 0, sentIntent,
                0);
        // register the Broadcast Receivers
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                btnSend.setEnabled(true);
                // Result codes other than those listed leave the progress at 50, but the receiver
                // still resets isClickable and unregisters.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        btnSend.setProgress(100);
                        // On success the button shows its done state and the activity closes one
                        // second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        // A failure shows the error state for one second, then returns the button
                        // to idle so the user can send again.
                        btnSend.setProgress(-1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnSend.setProgress(0);
                            }
                        }, 1000);
                        break;
                }
                isClickable=true;
                // Each receiver unregisters itself after its first broadcast, so every sendMsg
                // call registers a fresh pair.
                unregisterReceiver(this);
            }
        }, new IntentFilter(SENT_SMS_ACTION));
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        PendingIntent backIntent = PendingIntent.getBroadcast(this, 0,
                deliverIntent, 0);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                Toast.makeText(SendTempCodeActivity.this, "收信人已经成功接收", Toast.LENGTH_SHORT).show();
                unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED_SMS_ACTION));
        SmsManager manager=SmsManager.getDefault();
        // divideMessage splits the text into SMS-sized parts, and each part goes to the same
        // number with the same sent and delivered intents.
        ArrayList<String> list=manager.divideMessage(msg.getText().toString());
        for(String text:list){
            manager.sendTextMessage(phoneNum.getText().toString(), null, text, sendIntent, backIntent);
        }
    }
    /**
     * Concatenates the device UUID bytes, the MAC and IMEI bytes held by MyApplication, four time
     * bytes and the first two key bytes, then returns CipherUtils.encryptCRC32 of the result. It
     * reads deviceEntity as passed in, which for this screen is the field inherited from
     * BaseActivity.
     */
    public static String getTmpKey(final DeviceEntity deviceEntity){
        byte[] byteUUID = SendUtil.getUUIDBytes(deviceEntity.getUuId());
        byte[] byteMac = SendUtil.getMacBytes(MyApplication.getInstance().MAC);
        byte[] byteImei = SendUtil.getImeIBytesDesc(MyApplication.getInstance().IMEI);
        byte[] byteUTC = new byte[4];
        // The time is whole minutes since the epoch plus 480 minutes (8 hours), e.g. 3,600,000 ms
        // gives 60 + 480 = 540. Only the first four of the eight bytes from longToByte8Desc are
        // kept.
        System.arraycopy(NumberUtil.longToByte8Desc((new Date().getTime()) / 1000 / 60 + 60 * 8), 0, byteUTC, 0, byteUTC.length);

        // The device key is read as hex and must decode to at least two bytes, or indexing
        // byteId[1] fails. For example, a key starting "0A1B" gives highId 0x0A and lowID 0x1B.
        byte[] byteId = HexUtil.hexStringToBytes(deviceEntity.getKey());
        byte highId = byteId[0];
        byte lowID = byteId[1];

        byte[] byteData = SendUtil.mergeArray(byteUUID, byteMac, byteImei, byteUTC);
        // The two key bytes are appended after the merged data, high byte first.
        return CipherUtils.encryptCRC32(SendUtil.appandByte(SendUtil.appandByte(byteData, highId),lowID));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    contact = getPhoneContacts(contactData);
                    // Spaces are stripped from the picked number, so "123 456" becomes "123456".
                    phoneNum.setText(contact[1].replace(" ",""));
                }
                break;
        }
    }
}
