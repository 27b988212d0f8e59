/*
 * HjMvpActivity creates the MainPresenter before the layout exists. initContentView then wires the
 * views, the game grid and a chain of pre-launch checks, and initOthers starts the presenter's
 * loading. The presenter reports back through the MainView methods (device, notices, game items,
 * upgrade prompts). The HjDeviceManager service callbacks redraw the device header. onDestroy
 * removes the item callbacks and receivers that initContentView set up.
 */
package com.melvivan.utman;

import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.utman.adapter.MainActivityGameAdapter;
import com.melvivan.utman.adapter.NoticeMarqueeAdapter;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.beans.NoticeList;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.contract.MainContract;
import com.melvivan.utman.drag.DragInterceptor;
import com.melvivan.utman.helper.AppBarColorListener;
import com.melvivan.utman.helper.FirmwareCheckHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.helper.PermissionRequestHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.strategy.V2D3Strategy;
import com.melvivan.utman.mvp.model.RemoteDataSource;
import com.melvivan.utman.presenter.MainPresenter;
import com.melvivan.utman.ui.activity.UserInfoActivity;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.widget.DeviceImageView;
import com.stx.xmarqueeview.XMarqueeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the device and its status, the notices, the game list (with adding and hiding a
 * game, and a tap on a game starting it), the upgrade prompts, and the way to the screens only
 * this one leads to (device info, tutorial, about, the account).
 */
public class MainActivity extends HjMvpActivity<MainPresenter> implements MainContract.MainView,
        SimpleDialogFragment.DialogResultListener, HjDeviceManager.ServiceListener {

    /**
     * Passed to SimpleDialogFragment and checked again in onConfirm. It tells the firmware
     * prompt's result apart from any other dialog's.
     */
    private static final int REQ_FW_UPGRADE = 1;

    private Toolbar mToolbar;
    private AppBarLayout mAppBar;
    private View mHeader;
    private DeviceImageView mDeviceImage;
    private TextView mDeviceName;
    private TextView mDeviceStatus;
    private ImageView mBrandIcon;
    private XMarqueeView mNoticeMarquee;
    private RecyclerView mRcvGames;

    private MainActivityGameAdapter mGameAdapter;
    private MainGameItemHelper mItemHelper;
    private DragInterceptor mDragInterceptor;

    /**
     * Called by HjMvpActivity before setContentView. This ensures getPresenter() is already
     * non-null when initContentView hands it to the click listeners and the adapter.
     */
    @Override
    public MainPresenter setPresenter() {
        return new MainPresenter(this, new RemoteDataSource());
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_main;
    }

    /**
     * Runs after the layout is set and bound, so every findViewById here finds its view.
     */
    @Override
    public void initContentView() {
        mToolbar = findViewById(R.id.main_toolbar);
        mAppBar = findViewById(R.id.main_app_bar);
        mHeader = findViewById(R.id.main_header);
        mDeviceImage = findViewById(R.id.main_device_image);
        mDeviceName = findViewById(R.id.main_device_name);
        mDeviceStatus = findViewById(R.id.main_device_status);
        mBrandIcon = findViewById(R.id.main_brand_icon);
        mNoticeMarquee = findViewById(R.id.main_notice_marquee);
        mRcvGames = findViewById(R.id.main_rcv_games);

        mToolbar.inflateMenu(R.menu.main_activity);
        // The method reference reports true for the four handled items and false for anything
        // else.
        mToolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        mAppBar.addOnOffsetChangedListener(new AppBarColorListener(mDeviceImage, mHeader));
        mDeviceImage.setOnClickListener(v -> getPresenter().openDeviceInfo());
        mDeviceName.setOnClickListener(v -> getPresenter().openDeviceInfo());

        // The grid starts with only the "add" tile. It shows before the presenter delivers any
        // games, and showMainItems later rebuilds the list with this tile at the end.
        List<MainMultiDataWrapper> items = new ArrayList<>();
        items.add(MainMultiDataWrapper.createAddItem());
        mGameAdapter = new MainActivityGameAdapter(getPresenter(), items);
        mRcvGames.setLayoutManager(new GridLayoutManager(this, 3));
        // Turning off nested scrolling stops the grid from taking part in nested scrolling with
        // the collapsing app bar.
        mRcvGames.setNestedScrollingEnabled(false);
        mGameAdapter.bindToRecyclerView(mRcvGames);

        // The helper acts as both the item animator and the click and long-click listener, so taps
        // and animations on the tiles go through one object.
        mItemHelper = new MainGameItemHelper(this, mGameAdapter);
        mRcvGames.setItemAnimator(mItemHelper);
        mGameAdapter.setOnItemChildClickListener(mItemHelper);
        mGameAdapter.setOnItemChildLongClickListener(mItemHelper);
        // Before a game starts: its firmware must support it, the permissions must be granted,
        // then the key map's floating window is readied for it.
        mDragInterceptor = new DragInterceptor(this);
        mItemHelper.addCallback(new FirmwareCheckHelper(this));
        mItemHelper.addCallback(new PermissionRequestHelper(this));
        // The interceptor is kept in a field, unlike the other two callbacks, because onDestroy
        // must unregister its receivers.
        mItemHelper.addCallback(mDragInterceptor);
    }

    /**
     * Runs after initContentView, so the views these calls will fill already exist.
     */
    @Override
    public void initOthers() {
        getPresenter().showDeviceBrandIcon();
        getPresenter().loadAppsAndPermissions(this);
        getPresenter().upgradeAppAndFirmware();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, which destroys the presenter through HjMvpActivity.
        mNoticeMarquee.stopFlipping();
        mItemHelper.clearCallbacks();
        mDragInterceptor.unregisterReceivers();
        super.onDestroy();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_action_device_info:
                getPresenter().openDeviceInfo();
                return true;
            case R.id.main_action_tutorial:
                getRouter().build("/ui/activity/tutorial").navigation();
                return true;
            case R.id.main_action_about:
                getRouter().build("/ui/activity/about").navigation();
                return true;
            case R.id.main_action_account:
                // Signed in once a user id is stored; the user info screen reads the rest from
                // the preferences.
                String userId = (String) PreferenceHelper.getInstance(this).get(UserInfoActivity.SPKEY_USER_ID, "");
                getRouter().build(TextUtils.isEmpty(userId) ? "/ui/activity/login" : "/ui/activity/user_info")
                        .navigation();
                return true;
            default:
                return false;
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public void showDevice(HJDevice device) {
        // A null device shows the "none" text and blanks the status line. onServiceDisconnected
        // uses this path.
        if (device == null) {
            mDeviceName.setText(R.string.main_device_none);
            mDeviceStatus.setText("");
        } else {
            mDeviceName.setText(device.getName());
            // The firmware version is turned into a string before being formatted into the
            // resource text.
            mDeviceStatus.setText(getString(R.string.main_device_firmware, String.valueOf(device.getFirmwareVersion())));
        }
    }

    @Override
    public void showDeviceStatus(V2D3Strategy strategy) {
        // Writes the same status view that showDevice fills, so whichever call comes last wins.
        mDeviceStatus.setText(getString(R.string.main_device_phone_mode, strategy.getPhoneType()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showMainItems(List items) {
        // Copies the presenter's list before appending the "add" tile, so the presenter's own list
        // is not changed. For example, four games become five tiles, with "add" at index 4.
        List<MainMultiDataWrapper> data = new ArrayList<>(items);
        data.add(MainMultiDataWrapper.createAddItem());
        mGameAdapter.setNewData(data);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNotice(HjNetData<NoticeList> notices) {
        // Any missing piece hides the marquee: a null response, a response that is not OK, null
        // data, or a null or empty list. Only a non-empty list makes it visible.
        if (notices == null || !notices.isOK() || notices.getData() == null
                || notices.getData().getNoticeList() == null || notices.getData().getNoticeList().isEmpty()) {
            mNoticeMarquee.setVisibility(View.GONE);
            return;
        }
        mNoticeMarquee.setVisibility(View.VISIBLE);
        mNoticeMarquee.setAdapter(new NoticeMarqueeAdapter(notices.getData().getNoticeList()));
    }

    /**
     * Closes the prompt shown under this tag, before a new check may show another.
     */
    @Override
    public void showMessage(String tag) {
        // A missing tag gives null, which fails the instanceof check, so nothing happens.
        // dismissAllowingStateLoss still works after the state has been saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * The app upgrade prompt; it reads the upgrade from UpgradeHolder.
     */
    @Override
    public void showUpgrade(Upgrade upgrade) {
        // The router returns a plain Object. The instanceof check skips a null result or a
        // non-dialog result. The "MainPresenter_app" tag is the one showMessage can later close.
        Object fragment = getRouter().build("/ui/fragment/upgrade").navigation(this);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), "MainPresenter_app");
        }
    }

    /**
     * The firmware upgrade prompt; confirming opens the device info screen, where it is done.
     */
    @Override
    public void showUpgradeDetail(Upgrade upgrade) {
        // The request code comes back in onConfirm. The "MainPresenter_firm" tag lets showMessage
        // close this dialog.
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(REQ_FW_UPGRADE,
                getString(R.string.main_fw_upgrade_title),
                getString(R.string.main_fw_upgrade_message, upgrade.getConfig().getVersion()),
                getString(R.string.main_fw_upgrade_go), null);
        dialog.show(getSupportFragmentManager(), "MainPresenter_firm");
    }

    @Override
    public void showFirmwareProgress(int imageRes) {
        // The brand icon doubles as the firmware progress display; each call swaps in the image
        // resource the presenter chooses.
        mBrandIcon.setImageResource(imageRes);
    }

    /**
     * The device service the presenter binds is there: show the device it holds.
     */
    @Override
    public void onServiceConnected() {
        // Reads the selected device from the manager singleton on each connect, so the header
        // follows whatever device the service holds at that moment.
        showDevice(HjDeviceManager.getInstance().getSelectedHJDevice());
    }

    @Override
    public void onServiceDisconnected() {
        showDevice(null);
    }

    /**
     * Only the firmware prompt acts on confirm. onCancel and onChecked ignore every request code.
     */
    @Override
    public void onConfirm(int requestCode) {
        if (requestCode == REQ_FW_UPGRADE) {
            getPresenter().openDeviceInfo();
        }
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onChecked(int requestCode, boolean checked) {
    }
}
