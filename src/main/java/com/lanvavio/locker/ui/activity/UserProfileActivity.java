/*
 * Shows the current user's id and name, a list of account actions and a logout button, behind a
 * background reveal that starts at a location passed in the intent. onCreate fills in the user
 * data, prepares the reveal and builds the action list. The content stays invisible until the
 * reveal view reports its finished state through onStateChange, which then shows the content and
 * slides it into place. Row taps are dispatched by position in onItemClick. The name pop-up calls
 * back into setUserName to refresh the displayed name.
 */
package com.lanvavio.locker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.adapter.BaseRecyclerAdapter;
import com.lanvavio.locker.ui.adapter.LockActionAdapter;
import com.lanvavio.locker.ui.view.EditUserNamePopWindow;
import com.lanvavio.locker.ui.view.ListViewDecoration;
import com.lanvavio.locker.ui.view.RevealBackgroundView;

import java.util.ArrayList;
import java.util.List;

public class UserProfileActivity extends BaseActivity implements RevealBackgroundView.OnStateChangeListener, BaseRecyclerAdapter.OnItemClickListener
        , EditUserNamePopWindow.IChangeUserName{

    /**
     * Intent extra key that carries the reveal start location from startUserProfileFromLocation to
     * setupRevealBackground.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    /**
     * Duration in ms of the slide animations.
     */
    private static final int USER_OPTIONS_ANIMATION_DURATION = 300;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();


    @Bind(R.id.vRevealBackground)
    RevealBackgroundView vRevealBackground;
    @Bind(R.id.ivUserProfilePhoto)
    ImageView ivUserProfilePhoto;
    @Bind(R.id.vUserDetails)
    View vUserDetails;

    @Bind(R.id.btn_logout)
    Button btnLogout;

    @Bind(R.id.vUserStats)
    View vUserStats;
    @Bind(R.id.vUserProfileRoot)
    View vUserProfileRoot;

    @Bind(R.id.tv_user_id)
    TextView tvUserId;

    @Bind(R.id.tv_user_name)
    TextView tvUsername;

    @Bind(R.id.action_list)
    RecyclerView actionList;

    private LinearLayoutManager mLayoutManager;
    private LockActionAdapter actionAdapter;
    private List<String> actionData;


    private int avatarSize;

    /**
     * The int array is stored as an extra and later used as the point where the reveal begins.
     */
    public static void startUserProfileFromLocation(int[] startingLocation, Activity startingActivity) {
        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        setTitle("我的");
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        setupUserProfileGrid();
        setupRevealBackground(savedInstanceState);
        setNavigation();

        setRecyclerView();
    }

    /**
     * Builds a vertical list whose rows are the action labels, with this activity receiving row
     * taps through onItemClick.
     */
    private void setRecyclerView(){
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        actionList.setLayoutManager(mLayoutManager);
        actionList.addItemDecoration(new ListViewDecoration());
        actionData = new ArrayList<>();
        actionAdapter = new LockActionAdapter(this, actionData);
        actionAdapter.setOnItemClickListener(this);
        actionList.setAdapter(actionAdapter);
        initData();
    }

    /**
     * The order of these labels must match the case numbers in onItemClick: index 0 opens the name
     * editor, 1 opens general settings, 2 opens the password screen and 3 opens gesture password
     * settings.
     */
    private void initData(){
        actionData.add("修改昵称");
        actionData.add("通用设置");
        actionData.add("修改密码");
        actionData.add("手势密码");
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupUserProfileGrid() {
        // Both values are read from the application's current user, so this screen expects a user
        // to be set when it opens.
        tvUserId.setText(MyApplication.getInstance().user.getId());
        tvUsername.setText(MyApplication.getInstance().user.getName());
        new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
    }

    @OnClick(R.id.btn_logout)
    public void logout(){
        // Clears the verified flag and the in-memory user, removes the stored password entry,
        // calls killAll, and only then starts the login screen from this activity.
        MyApplication.getInstance().isVerfied = false;
        MyApplication.getInstance().user = null;
        MyApplication.getInstance().sharedPreferenceConfig.remove("password");
        MyApplication.getInstance().killAll();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * On a fresh start the reveal plays from the intent's location. When saved state exists, the
     * reveal jumps straight to its finished frame instead of replaying.
     */
    protected void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        //初次执行动画
        if (savedInstanceState == null) {
            vRevealBackground.setBackgroundColor(Color.WHITE);
            vRevealBackground.setFillPaintColor(ContextCompat.getColor(this, R.color.bg_color));
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            // The reveal waits for the first pre-draw pass, when the view has its size. The
            // listener removes itself so the reveal starts only once, and returning true lets that
            // frame draw.
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                            // A launch without the extra starts the reveal at {0, 0}.
                            vRevealBackground.startFromLocation(startingLocation == null ? new int[]{0, 0} : startingLocation);

                            return true;
                        }
                    });
        } else {
            vRevealBackground.setToFinishedFrame();
        }
    }

    @Override
    public void onStateChange(int state) {
        // While the reveal is running, the content is INVISIBLE rather than GONE, so it keeps its
        // laid-out size. animateUserProfileHeader depends on those heights and widths to place the
        // views away from their final positions.
        if (state == RevealBackgroundView.STATE_FINISHED) {
            vUserProfileRoot.setVisibility(View.VISIBLE);
            actionList.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
            animateUserProfileHeader();
        } else {
            vUserProfileRoot.setVisibility(View.INVISIBLE);
            actionList.setVisibility(View.INVISIBLE);
            btnLogout.setVisibility(View.INVISIBLE);
        }
    }

    private void animateUserProfileHeader() {
        // Each view is shifted up by its own height and then animated back to 0; for example, a
        // 200 px header starts at -200. The list is shifted left by its width, and the logout
        // button 300 px down.
        vUserProfileRoot.setTranslationY(-vUserProfileRoot.getHeight());
        ivUserProfilePhoto.setTranslationY(-ivUserProfilePhoto.getHeight());
        vUserDetails.setTranslationY(-vUserDetails.getHeight());
        vUserStats.setAlpha(0f);
        actionList.setTranslationX(-actionList.getWidth());
        btnLogout.setTranslationY(300);

        vUserProfileRoot.animate().translationY(0) .setDuration(USER_OPTIONS_ANIMATION_DURATION) .setInterpolator(INTERPOLATOR);
        // Start delays stagger the header: the root starts at 0 ms, the photo at 100 ms and the
        // details at 200 ms, each moving for 300 ms. The stats fade in over 200 ms starting at 400
        // ms, overlapping the last 100 ms of the details slide.
        ivUserProfilePhoto.animate() .translationY(0) .setDuration(USER_OPTIONS_ANIMATION_DURATION).setStartDelay(100).setInterpolator(INTERPOLATOR);
        vUserDetails.animate()   .translationY(0) .setDuration(USER_OPTIONS_ANIMATION_DURATION) .setStartDelay(200).setInterpolator(INTERPOLATOR);
        vUserStats.animate().alpha(1f) .setDuration(200) .setStartDelay(400) .setInterpolator(INTERPOLATOR) .start();
        actionList.animate().translationX(0).setDuration(USER_OPTIONS_ANIMATION_DURATION) .setInterpolator(INTERPOLATOR);
        btnLogout.animate().translationY(0) .setDuration(USER_OPTIONS_ANIMATION_DURATION) .setInterpolator(INTERPOLATOR);

    }

    @Override
    public void onItemClick(View view, int position, Object model) {
        switch (position){
            case 0:
                // This activity is passed twice; because it also implements IChangeUserName, the
                // pop-up can call setUserName.
                new EditUserNamePopWindow(this, this);
                break;
            case 1:
                startActivity(new Intent(this, CommonSettingsActivity.class));

                break;
            case 2:
                startActivity(new Intent(this, NewCodeActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, GesturePasswordSettingsActivity.class));
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Object model) {

    }

    @Override
    public void setUserName() {
        // The name is re-read from the application's current user rather than passed in, so the
        // pop-up must update that user before calling this method.
        tvUsername.setText(MyApplication.getInstance().user.getName());
    }

}
