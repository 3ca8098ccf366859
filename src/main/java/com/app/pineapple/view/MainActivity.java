/*
 * Runs the main screen: a three-page ViewPager kept in step with a bottom bar, plus a left drawer
 * showing the user's score, avatar and links to other screens. On creation it starts
 * UpdateCommentService, asks for location updates, and fires DataRequest calls. Their replies
 * return as EventBus events, which the onEventMainThread methods store through SPUtils and then
 * show. EventBus and the download-complete receiver are registered in onResume and released in
 * onPause, so this activity gets no events while paused. Leaving needs two back presses within 2.5
 * seconds.
 */
package com.app.pineapple.view;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.common.IntentKeys;
import com.app.common.SPKeys;
import com.app.common.cache.BitmapCache;
import com.app.common.event.CheckUpdateEvent;
import com.app.common.event.GetFullScoreEvent;
import com.app.common.event.GetUserInfoFinishEvent;
import com.app.common.event.NotifyTipsEvent;
import com.app.common.event.SendLocationEvent;
import com.app.common.model.AppInfo;
import com.app.common.model.UserInfo;
import com.app.common.util.SPUtils;
import com.app.common.util.UpdateUtil;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.receiver.DownloadReceiver;
import com.app.pineapple.service.UpdateCommentService;
import com.app.pineapple.view.fragment.HotFragment;
import com.app.pineapple.view.fragment.NewFragment;
import com.app.pineapple.view.fragment.RecommendFragment;
import com.app.pineapple.widget.PineBottomBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private ViewPager mViewPager;

    private DrawerLayout mDrawerLayout;

    private View mLeftDrawerView;

    private RequestQueue mRequestQueue;

    private TextView mUserPoints;

    private TextView mRedTips;

    private TextView mToolBarTips;

    private ImageView mUserAvatar;

    /**
     * Created on the first back press and cancelled in onDestroy so its thread stops.
     */
    private Timer backTimer;

    private Context mContext;

    private PineBottomBar mBottomBar;

    private DataRequest mDataRequest;

    private DownloadReceiver mDownloadReceiver;

    /**
     * True during the 2.5 second window after a first back press. The timer task sets it back to
     * false.
     */
    private boolean isClose = false;

    /**
     * The pending reset task, kept so a second back press can cancel it.
     */
    TimerTask backTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        mDataRequest = DataRequest.getInstance(mContext);
        mRequestQueue = mDataRequest.getRequestQueue();
        initTopBar();
        initWidget();
        Intent intent = new Intent(mContext, UpdateCommentService.class);
        startService(intent);
        // Registers this activity for location fixes, which arrive in
        // onLocationChanged(AMapLocation). The registration is removed in onDestroy.
        init();
        initUserData();
    }

    private void init() {
        LocationManagerProxy mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestLocationData("lbs", 1, -1, this);
        // GPS is switched off after the request, leaving the network-based provider named in the
        // call.
        mLocationManagerProxy.setGpsEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        notifyTip();
        // A fresh receiver is registered on each resume and unregistered on each pause, so only
        // one registration is live at a time.
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
    }

    /**
     * Replies come back as CheckUpdateEvent and GetFullScoreEvent and are handled by the
     * subscribers below.
     */
    private void initUserData() {
        //检查更新
        mDataRequest.checkUpdate();
        //获取全色数
        mDataRequest.getFullColor();
    }

    private void updateUserInfo() {
        // Shows "100" when no score is stored, after a fixed label prefix.
        String userScore = SPUtils.getString(mContext, SPKeys.APP_USER_SCORE, "100");
        mUserPoints.setText("积分:" + userScore);
        // USER_ICON is written by both the user-info and send-location replies, so the avatar
        // shows whichever reply stored it last.
        String userIcon = SPUtils.getString(mContext, SPKeys.USER_ICON);
        ImageLoader imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        // The same drawable is used while loading and on failure.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mUserAvatar, R.drawable.booo1, R.drawable.booo1);
        imageLoader.get(userIcon, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // Keeps only one drawer open: if the left drawer is open and a different drawer
                // has just opened, the left one is closed.
                if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
                    if (drawerView != mLeftDrawerView) {
                        mDrawerLayout.closeDrawer(mLeftDrawerView);
                    }
                }
                // Opening the left drawer refreshes the user info, which returns as
                // GetUserInfoFinishEvent. It also clears the toolbar badge both on screen and in
                // preferences, then re-reads both badge flags.
                if (drawerView == mLeftDrawerView) {
                    mDataRequest.getUserInfo();
                    mToolBarTips.setVisibility(View.GONE);
                    SPUtils.putBoolean(getApplication(), SPKeys.NEW_COMMENT_TITLE_SHOW_TIPS, false);
                    notifyTip();
                }
                super.onDrawerOpened(drawerView);
            }
        };
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Assigned after the toggle is built; the drawer callback only reads it once a drawer
        // actually opens.
        mLeftDrawerView = (View) findViewById(R.id.drawer_view);
        mToolBarTips = (TextView) findViewById(R.id.toolbar_tip);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_name);
        toolbar.setBackgroundResource(R.color.default_actionbar);

        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserPoints = (TextView) findViewById(R.id.user_points);
        Button mManagerBtn = (Button) findViewById(R.id.manager);
        Button mLocationBtn = (Button) findViewById(R.id.location);
        Button mSettingBtn = (Button) findViewById(R.id.setting);
        mRedTips = (TextView) findViewById(R.id.tip);
        mManagerBtn.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
    }

    /**
     * Mirrors two preference flags onto two badges: NEW_COMMENT_SHOW_TIPS drives the drawer badge
     * and NEW_COMMENT_TITLE_SHOW_TIPS the toolbar badge. Both are hidden when unset.
     */
    private void notifyTip() {
        if (SPUtils.getBoolean(mContext, SPKeys.NEW_COMMENT_SHOW_TIPS, false)) {
            mRedTips.setVisibility(View.VISIBLE);
        } else {
            mRedTips.setVisibility(View.GONE);
        }
        if (SPUtils.getBoolean(mContext, SPKeys.NEW_COMMENT_TITLE_SHOW_TIPS, false)) {
            mToolBarTips.setVisibility(View.VISIBLE);
        } else {
            mToolBarTips.setVisibility(View.GONE);
        }
    }

    private void initWidget() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBottomBar = (PineBottomBar) findViewById(R.id.bottom_bar);
        // The page order (new, hot, recommend) must match indices 0, 1 and 2, which the bottom bar
        // listeners and checkItem use.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(NewFragment.newInstance());
        fragments.add(HotFragment.newInstance());
        fragments.add(RecommendFragment.newInstance());

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), null,
                fragments);
        mViewPager.setAdapter(tabPagerAdapter);
        // Sync runs both ways: a swipe marks the bar item, and a bar tap switches the page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mBottomBar.checkItem(position);
            }
        });
        mBottomBar.setNewButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        mBottomBar.setHotButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        mBottomBar.setFindButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
        mViewPager.setCurrentItem(0);
        mBottomBar.checkItem(0);
    }

    @Override
    public void onClick(View v) {
        // The manager entry also clears the drawer badge flag and refreshes both badges. The
        // location entry opens LocationActivity in picker mode.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.manager:
                startActivity(new Intent(mContext, UserManagerActivity.class));
                closeDrawer();
                SPUtils.putBoolean(mContext, SPKeys.NEW_COMMENT_SHOW_TIPS, false);
                notifyTip();
                break;
            case R.id.location:
                intent = new Intent(mContext, LocationActivity.class);
                intent.putExtra(IntentKeys.SHOW_LOCATION, LocationActivity.TYPE_SLIVER);
                startActivity(intent);
                closeDrawer();
                break;
            case R.id.setting:
                startActivity(new Intent(mContext, SettingActivity.class));
                closeDrawer();
                break;
            default:
                break;
        }
    }

    private void closeDrawer() {
        // new Handler() binds to the main thread's looper, so the drawers close on that thread 500
        // ms after the click, once the new screen has been started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawers();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the back timer ends its background thread if a back press created it.
        LocationManagerProxy.getInstance(this).removeUpdates(this);
        if (backTimer != null) {
            backTimer.cancel();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Confirming starts a download of the
     * given Android package path; its completion broadcast is caught by the receiver registered in
     * onResume.
     */
    private void showDialog(final AppInfo appInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage(appInfo.getContent());
        builder.setTitle("更新");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateUtil.startDownload(mContext, appInfo.getAndroidPath());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Subscribe
    public void onEventMainThread(CheckUpdateEvent event) {
        // A failed check shows nothing.
        if (event.isSuccess) {
            showDialog(event.appInfo);
        }
    }

    @Subscribe
    public void onEventMainThread(GetFullScoreEvent event) {
        if (event.isSuccess) {
            // Only a successful reply overwrites the stored count; on failure the previous value
            // stays.
            SPUtils.putInt(mContext, SPKeys.APP_FULL_COLOR_COUNT, event.fullScore);
        }
    }

    /**
     * 获取用户信息
     */
    @Subscribe
    public void onEventMainThread(GetUserInfoFinishEvent event) {
        // On success four fields are stored and then read back by updateUserInfo to refresh the
        // drawer. On failure a short toast is shown.
        if (event.isSuccess) {
            UserInfo userInfo = event.userInfo;
            SPUtils.putString(mContext, SPKeys.APP_USER_NAME, userInfo.getName());
            SPUtils.putString(mContext, SPKeys.APP_USER_SCORE, userInfo.getScore());
            SPUtils.putString(mContext, SPKeys.USER_RANGE, userInfo.getRange());
            SPUtils.putString(mContext, SPKeys.USER_ICON, userInfo.getLevelicon());
            updateUserInfo();
        } else {
            Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(NotifyTipsEvent event) {
        // The flag is also persisted, so notifyTip keeps the toolbar badge visible on later
        // resumes until the left drawer is opened.
        mToolBarTips.setVisibility(View.VISIBLE);
        SPUtils.putBoolean(getApplication(), SPKeys.NEW_COMMENT_TITLE_SHOW_TIPS, true);
    }

    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are used. They are stored as strings, for example 39.9
        // becomes "39.9", under the keys LocationActivity reads, and then sent through
        // DataRequest.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            SPUtils.putString(mContext, SPKeys.USER_LOCATION_LATITUDE, geoLat.toString());
            SPUtils.putString(mContext, SPKeys.USER_LOCATION_LONGITUDE, geoLng.toString());
            mDataRequest.sendLocation();
        }
    }

    /**
     * 注册设备，保存服务器分配的uid
     */
    @Subscribe
    public void onEventMainThread(SendLocationEvent event) {
        // A failed reply leaves the previously stored uid, IM account and icon unchanged.
        if (event.isSuccess) {
            SPUtils.putString(mContext, SPKeys.USER_UID, event.accessInfo.getUid());
            SPUtils.putString(mContext, SPKeys.USER_IM_ACCOUNT, event.accessInfo.getImAccount());
            SPUtils.putString(mContext, SPKeys.USER_ICON, event.accessInfo.getLevelicon());
        }
    }

    /**
     * Left empty; location handling happens in onLocationChanged(AMapLocation).
     */
    public void onLocationChanged(Location location) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void onProviderEnabled(String provider) {

    }

    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast and schedules the reset for 2.5 s. A press at
        // 1.2 s exits. A press at 3 s instead finds isClose reset and starts a new window.
        if (backTimer == null) {
            backTimer = new Timer();
        }
        if (isClose) {
            if (backTimer != null) {
                backTimer.cancel();
                backTask.cancel();
            }
            super.onBackPressed();
        } else {
            isClose = true;
            // A task runs once, so each window gets a new one.
            backTask = new TimerTask() {
                @Override
                public void run() {
                    isClose = false;
                }
            };
            backTimer.schedule(backTask, 2500);
            Toast.makeText(this, "再点击将退出", Toast.LENGTH_SHORT).show();
        }
    }
}
