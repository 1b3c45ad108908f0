/*
 * Base screen with a left navigation drawer that holds each subclass layout. setContentView
 * inflates the subclass layout into the drawer frame, binds views, then wires the menu and its
 * header, whose click opens the user profile. The update menu item fetches a version number over
 * HTTP on a worker thread. It then either shows an update dialog on that thread or posts a message
 * to the main-thread handler for a toast, and confirming starts UpdataService. Back must be
 * pressed twice within two seconds to close every activity.
 */
package com.lanvavio.locker.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDimen;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.utils.UpdataService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaseDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    @Nullable
    @Bind(R.id.drawerLayout)
    DrawerLayout drawerLayout;

    @Bind(R.id.vNavigation)
    NavigationView vNavigation;

    private ImageView ivMenuUserProfilePhoto;

    private TextView tvUserName;

    @BindDimen(R.dimen.global_menu_avatar_size)
    int avatarSize;

    /**
     * Screen position passed to UserProfileActivity: setupHeader moves x to the header's
     * horizontal center, and y is the header's top.
     */
    private int[] startingLocation = new int[2];

    public static ProgressDialog myDialog = null;

    @Override
    public void setContentView(int layoutResID) {
        //设置内容
        super.setContentViewWithoutInject(R.layout.activity_drawer);
        //将内容加入布局
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.flContentRoot);
        // BaseActivity's bind is skipped until the child layout is inflated into flContentRoot
        // (attached, since attachToRoot is true). That lets one bindViews call find both the
        // drawer views and the subclass's own views. setNavigation and setupHeader need
        // vNavigation, so they come after binding.
        LayoutInflater.from(this).inflate(layoutResID, viewGroup, true);

        //注解
        bindViews();

        setNavigation();
        setupHeader();
    }

    private void setNavigation() {
        vNavigation.setNavigationItemSelectedListener(this);
    }


    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // drawerLayout is bound as optional; if the layout has no drawer, this click
                    // throws NullPointerException.
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    private void setupHeader() {
        /**
         * 获取header
         */
        View headerView = vNavigation.getHeaderView(0);
        ivMenuUserProfilePhoto = (ImageView) headerView.findViewById(R.id.ivMenuUserProfilePhoto);
        tvUserName = (TextView) headerView.findViewById(R.id.tv_username);
        // With no user set, the name shows as empty.
        setUserName(MyApplication.getInstance().user == null ? "" : MyApplication.getInstance().user.getName());
        headerView.findViewById(R.id.vGlobalMenuHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGlobalMenuHeaderClick(v);
            }
        });

        headerView.getLocationOnScreen(startingLocation);
        // Moves x from the header's left edge to its middle: a left of 0 and a width of 600 gives
        // 300.
        startingLocation[0] += headerView.getWidth() / 2;
    }

    public void setUserName(String name) {
        // tvUserName exists only after setupHeader, so calling this before setContentView throws
        // NullPointerException.
        tvUserName.setText(name);
    }

    /**
     * Drawer头部"用户信息"点击事件
     * @param v
     */
    public void onGlobalMenuHeaderClick(final View v) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        // The 200 ms delay gives the drawer time to close before the profile screen starts.
        // overridePendingTransition(0, 0) turns off the default activity animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UserProfileActivity.startUserProfileFromLocation(startingLocation, BaseDrawerActivity.this);
                overridePendingTransition(0, 0);
            }
        }, 200);

    }


    public void setDrawerLockMode(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode);
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        View actionView = menuItem.getActionView();
        // Only the update item is handled. Every selection closes the drawer and returns true, so
        // the item shows as selected.
        switch (id) {

            case R.id.updata:
                // isUpdating becomes true when the user confirms an update; while it is true, taps
                // only show this toast.
                if(MyApplication.isUpdating){
                    Toast.makeText(this, "正在更新中", Toast.LENGTH_LONG).show();
                }else{
                    new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Fetching and parsing block, so they run here off the main thread.
                            MyApplication.serverVersion = getVersionxml(UpdataService.updataVar);
                            // The dialog appears only when the server number is strictly greater
                            // (local 3 and server 4, not 4 and 4). Looper.prepare gives this
                            // worker thread its own message queue so it can create and show the
                            // dialog. Looper.loop then keeps it serving the dialog until the
                            // dismiss listener quits it. Each tap starts a new thread, so prepare
                            // runs once per thread.
                            if (MyApplication.localVersion < MyApplication.serverVersion) {

                                // 更新提示
                                Looper.prepare();
                                AlertDialog updateDialog = new AlertDialog.Builder(BaseDrawerActivity.this).create();
                                // 设置对话框标题
                                updateDialog.setTitle("发现新版本");
                                // 设置对话框消息
                                updateDialog.setMessage("是否更新？");
                                // 添加选择按钮并注册监听
                                updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
                                updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
                                // Quitting the looper once the dialog closes lets this thread end.
                                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Looper.myLooper().quit();
                                    }
                                });
                                // 显示对话框
                                updateDialog.show();
                                Looper.loop();

                            } else {

                                // Message 1 means no newer version. handler was created on the
                                // main thread, so its toast runs there.
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, including an unreachable server, posts what 2; the
                            // handler tells the user the check failed.
                            Message message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
                }
                break;
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }

    /**
     * Both buttons also dismiss the dialog, which quits the worker's looper. The positive button
     * starts UpdataService and sets isUpdating so further update taps only toast.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:

                    // 启动更新服务
                    Intent intent = new Intent(BaseDrawerActivity.this, UpdataService.class);
                    startService(intent);
                    MyApplication.isUpdating = true;
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it is tied to the main
     * looper. what 1 toasts no new version, what 2 a failed check, and other values are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(BaseDrawerActivity.this, "无新版本", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(BaseDrawerActivity.this, "检查更新失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Takes the whole text of the root element as the version: a root whose text is 12 gives 12.
     * Whitespace or other text around the number makes parseInt throw NumberFormatException,
     * which, like parse errors, propagates to the caller.
     */
    public int getVersionxml(String path) throws Exception {
        // 拿到服务区地址，获取inputstream

        InputStream is = getInputStreamFromURL(path);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 不解析DOCTYPE和外部实体
        try {
            // Refuses DOCTYPE declarations; if the parser lacks that feature, entity references
            // are at least left unexpanded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder db = factory.newDocumentBuilder();
        // A null stream from getInputStreamFromURL makes parse throw IllegalArgumentException.
        // Closing the stream releases the connection, whether or not parsing succeeds.
        Document document;
        try {
            document = db.parse(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        Element rootElement = document.getDocumentElement();

        String versionCode = rootElement.getTextContent();
        return Integer.parseInt(versionCode);

    }

    // 访问http远程资源
    public InputStream getInputStreamFromURL(String urlstr) {
        // Returns null instead of throwing on a malformed URL or an I/O failure, including an HTTP
        // error status, since getInputStream throws IOException for those. Connecting and reading
        // each time out after 10 seconds.
        InputStream is = null;
        try {
            URL url = new URL(urlstr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);

            urlConnection.connect();

            is = urlConnection.getInputStream();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A press more than 2000 ms after the last hint shows the hint again and restarts the
            // window. A second press 1500 ms after the hint calls killAll; one 2500 ms after only
            // warns again. Returning true consumes the key, so default back handling never
            // finishes the activity.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().killAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a name changed while this screen was in the background shows on
        // return; with no user set, the name is shown as empty.
        tvUserName.setText(MyApplication.getInstance().user == null ? "" : MyApplication.getInstance().user.getName());
    }
}
