/*
 * Renders one lock device as a card and turns its state into the action the card offers. The
 * constructor inflates the card layout and caches its child views. fillData then binds a
 * DeviceEntity: it wires the open-time spinner to persist changes, picks the action button's
 * color, icon and click target from the connection state, and picks battery text and icon from the
 * power level. The connection branch calls setAnimations, which cycles hint texts under a fade
 * that restarts itself each time it ends. Taps and saved open-time changes are reported through
 * OnCardItemClickListener.
 */
package com.lanvavio.locker.ui.view.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lidroid.xutils.exception.DbException;

public class DeviceCardItem extends FrameLayout {
    private TextView deviceNameTv;
    private TextView deviceMacTv;
    private TextView deviceStateTv;
    private TextView imageNumTv;
    private TextView hintTv;
    private TextView batteryTv;
    private ImageView batteryIv;
    private TextView likeNumTv;
    public ImageButton actionBtn;
    /**
     * Default hint list. setAnimations replaces it with a shake-dependent list before any hint is
     * shown from it.
     */
    String[] connectHints = new String[]{"轻触以连接", "摇动以连接并开锁"};
    /**
     * Null until setAnimations runs; connectHints is also replaced there.
     */
    String[] openHints;
    private View topLayout;
    private View bottomLayout;
    private Spinner openTimeSp;
    private DeviceEntity deviceEntity;
    OnCardItemClickListener listener;

    /**
     * Implemented by the card's owner. Connect taps carry the whole entity, open taps carry only
     * its open-time index, and onOpenTimeChanged follows a successful save.
     */
    public interface OnCardItemClickListener {
        void onClickConnBtn(View v, DeviceEntity deviceEntity);

        void onClickOpenBtn(View v, int openTime);

        void onOpenTimeChanged();

        void onLockOpened();
    }

    public DeviceCardItem(Context context, OnCardItemClickListener listener) {
        this(context, null, listener);
    }

    public DeviceCardItem(Context context, AttributeSet attrs, OnCardItemClickListener listener) {
        this(context, attrs, 0, listener);
    }

    public DeviceCardItem(Context context, AttributeSet attrs, int defStyleAttr, OnCardItemClickListener listener) {
        super(context, attrs, defStyleAttr);
        this.listener = listener;
        // Inflates card_item with this frame as parent, so every findViewById below searches the
        // inflated children.
        inflate(context, R.layout.card_item, this);
        deviceNameTv = (TextView) findViewById(R.id.card_device_name);
        deviceMacTv = (TextView) findViewById(R.id.card_device_mac);
        deviceStateTv = (TextView) findViewById(R.id.card_device_state);
        hintTv = (TextView) findViewById(R.id.tv_lock_hint);
        batteryTv = (TextView) findViewById(R.id.card_tv_battery);
        batteryIv = (ImageView) findViewById(R.id.card_pic_battery);
        topLayout = findViewById(R.id.card_top_layout);
        bottomLayout = findViewById(R.id.card_bottom_layout);
        openTimeSp = (Spinner) findViewById(R.id.sp_openLockTime);
        actionBtn = (ImageButton) findViewById(R.id.card_action_btn);
    }

    public void fillData(final DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
        deviceNameTv.setText(deviceEntity.getName());
        deviceMacTv.setText(deviceEntity.getMac());

        // The stored open time is used directly as the spinner position, and a selection is saved
        // back as that position, so the value stays an index into the spinner's entries.
        openTimeSp.setSelection(deviceEntity.getOpenTime());
        // A new listener is set on every bind and captures this call's entity, so a reused card
        // writes to the device it now shows.
        openTimeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deviceEntity.setOpenTime(position);
                try {
                    // The entity is saved before the owner is notified. If saveOrUpdate throws,
                    // the in-memory entity already holds the new position but onOpenTimeChanged is
                    // never called.
                    MyApplication.getInstance().db.saveOrUpdate(deviceEntity);
                    listener.onOpenTimeChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // States 0 and 1 both offer connecting and differ only in color and label, while state 2
        // offers opening with the stored open time. Any other value leaves the button, label and
        // hint as the previous bind set them.
        switch (deviceEntity.getConnectState()) {
            case 0:
                actionBtn.setBackground(ContextCompat.getDrawable(getContext(), R.color.red2));
                actionBtn.setImageResource(R.drawable.action_bluetooth);
                actionBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickConnBtn(v, deviceEntity);
                    }
                });
                deviceStateTv.setText("不在范围内");
                setAnimations(1);
                break;
            case 1:
                actionBtn.setBackground(ContextCompat.getDrawable(getContext(), R.color.blue_header));
                actionBtn.setImageResource(R.drawable.action_bluetooth);
                actionBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickConnBtn(v, deviceEntity);
                    }
                });
                deviceStateTv.setText("在附近");
                setAnimations(1);
                break;
            case 2:
                actionBtn.setBackground(ContextCompat.getDrawable(getContext(), R.color.green_normal));
                actionBtn.setImageResource(R.drawable.action_locked);
                actionBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getOpenTime is read at click time, so a spinner change made after
                        // binding is the one used.
                        listener.onClickOpenBtn(v, deviceEntity.getOpenTime());
                    }
                });
                deviceStateTv.setText("已连接");
                setAnimations(2);
                break;
        }

        // Only exact multiples of ten from 0 to 100 match. 0 shows a low-power label; 10–20,
        // 30–50, 60–80 and 90–100 map to four rising icons. A value such as 45 keeps the previous
        // text and icon.
        switch (deviceEntity.getPower()) {
            case 0:
                batteryTv.setText("低电量");
                batteryIv.setImageResource(R.drawable.battery0);
                break;
            case 10:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery1);
                break;
            case 20:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery1);
                break;
            case 30:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery2);
                break;
            case 40:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery2);
                break;
            case 50:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery2);
                break;
            case 60:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery3);
                break;
            case 70:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery3);
                break;
            case 80:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery3);
                break;
            case 90:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery4);
                break;
            case 100:
                batteryTv.setText(deviceEntity.getPower() + "%");
                batteryIv.setImageResource(R.drawable.battery4);
                break;
        }
    }

    /**
     * State 1 cycles the connect hints and state 2 the open hints; fillData passes only these two
     * values.
     */
    private void setAnimations(final int state) {
        // Detaches the animation left by an earlier bind so that only the new one drives the hint.
        hintTv.setAnimation(null);
        // With shake on, connecting cycles two hints and opening shows one. With shake off each
        // list has one entry, so the same text simply fades over and over.
        if (MyApplication.getInstance().configEntity.isShakeEnable()) {
            connectHints = new String[]{"轻触以连接", "摇动以连接并开锁"};
            openHints = new String[]{"摇动以开锁"};
        } else {
            connectHints = new String[]{"轻触以连接"};
            openHints = new String[]{"点击以开锁"};
        }
        switch (state) {
            case 1:
                hintTv.setText(connectHints[0]);
                break;
            case 2:
                hintTv.setText(openHints[0]);
                break;
        }
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {

            // The position belongs to this listener instance, so each setAnimations call starts
            // from the first hint.
            int index = 0;

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (state) {
                    case 1:
                        index++;
                        // With two connect hints, index goes from 0 to 1 and shows the second
                        // hint, then reaches 2, which equals the length, and wraps to 0. The
                        // arrays are read from the fields on each end, so lists replaced by a
                        // later setAnimations call take effect.
                        if (index == connectHints.length) {
                            index = 0;
                        }
                        hintTv.setText(connectHints[index]);
                        break;
                    case 2:
                        index++;
                        if (index == openHints.length) {
                            index = 0;
                        }
                        hintTv.setText(openHints[index]);
                        break;
                }
                // Resetting and restarting here keeps the 3 s fade looping without a repeat count.
                animation.reset();
                animation.setAnimationListener(this);
                animation.start();

            }
        });
        hintTv.setAnimation(animation);
        animation.start();
    }

    public View getTopLayout() {
        return topLayout;
    }

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    /**
     * Only the stored entity is replaced. The views and click listeners keep the entity captured
     * by the last fillData call.
     */
    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }

}
