/*
 * Shows a list of firmware versions passed in by intent and lets the user confirm one for writing
 * to the selected device. Each tapped row opens a confirm dialog, and onConfirm either shows a
 * FirmwareUpdateDialog or starts OadActivity with the chosen bean. While the screen is open it
 * takes part in an EventBus exchange: on creation it may post a fetch request chosen by its title,
 * and a later "fw_list_refresh" event reloads the list off the main thread and swaps it in on the
 * UI thread. The tapped firmware and its index are kept across recreation so that a confirm
 * arriving after a restart still has a bean to act on.
 */
package com.melvivan.utman.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.FwVersionWeakRecord;
import com.melvivan.utman.firmware.FirmwareUpdateDialog;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists firmware versions and lets the user pick one to write to the device.
 *
 * @see OadActivity
 */
public class FwSelectActivity extends AppCompatActivity implements SimpleDialogFragment.DialogResultListener {
    private static final String TAG = FwSelectActivity.class.getSimpleName();

    /**
     * Tag of the confirm dialog; any earlier dialog under this tag is removed before a new one is
     * shown, so taps do not stack dialogs.
     */
    private static final String TAG_FW_SELECT = "com.melvivan_fw_select";
    private static final String TAG_FW_UPDATE = "com.melvivan.fw_select_write";
    private static final String EXTRA_TITLE = "com.melvivan.dev_fw_select_title";
    private static final String EXTRA_FW_LIST = "com.melvivan.dev_fw_list";
    /**
     * Saved-state keys for the tapped firmware and index, because a restored confirm dialog can
     * call onConfirm on a recreated activity.
     */
    private static final String STATE_SELECTED_FW = "com.melvivan.fw_select_selected_fw";
    private static final String STATE_SELECTED_INDEX = "com.melvivan.fw_select_selected_index";
    /**
     * Request code handed to the confirm dialog and matched in onConfirm and onChecked; other
     * codes are ignored.
     */
    private static final int REQ_FW_SELECT = 2;

    private RecyclerView mFwListV;
    private TextView mEmptyTV;

    /**
     * Chip type from the start intent, default 0; non-zero is passed as a true flag when reloading
     * the list, and only 0 leads to an upgrade record in onConfirm.
     */
    private int mChip559Type;
    /**
     * -1 until a row is tapped; it is only logged, while mSelectedFw is what gets written.
     */
    private int mSelectedFwIndex = -1;
    /**
     * The firmware of the last tapped row, kept so that a later list swap does not change it.
     */
    private HistoryFwBean mSelectedFw;
    /**
     * Set from the confirm dialog's check box; when true, confirming goes through
     * FirmwareUpdateDialog instead of OadActivity.
     */
    private boolean mFwUpdateWayChanged;
    private SimpleTextRvAdapter mAdapter;

    /**
     * Firmware beans, index-aligned with mItemList; null or empty shows the empty text.
     */
    private ArrayList<HistoryFwBean> mMenuItems;
    private ArrayList<SimpleTextRvAdapter.Item> mItemList;

    /**
     * The title also decides which fetch request onCreate posts, and chipType is read back under
     * the same extra key.
     */
    public static void start(Context context, ArrayList<HistoryFwBean> list, String title, int chipType) {
        Intent intent = new Intent(context, FwSelectActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_FW_LIST, list);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra("com.melvivan.utman.oad.IS_CHIP559", chipType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the fetch request below is posted, so a refresh it triggers can reach
        // onFwInfoRefreshRequest.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_select);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        mMenuItems = getIntent().getParcelableArrayListExtra(EXTRA_FW_LIST);
        mChip559Type = getIntent().getIntExtra("com.melvivan.utman.oad.IS_CHIP559", 0);
        if (savedInstanceState != null) {
            mSelectedFw = savedInstanceState.getParcelable(STATE_SELECTED_FW);
            mSelectedFwIndex = savedInstanceState.getInt(STATE_SELECTED_INDEX, -1);
        }

        Toolbar toolbar = findViewById(R.id.common_tool_bar);
        toolbar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.action_fw_select) : title);
        toolbar.setNavigationOnClickListener(view -> finish());

        // The title is compared against two string resources; any other title posts no fetch
        // request and the intent list is shown as is.
        if (TextUtils.equals(title, getString(R.string.dev_fw_ver_change))) {
            EventBus.getDefault().post(new EventMessage("com.melvivan.fetch_fw_list_info", 0));
        } else if (TextUtils.equals(title, getString(R.string.dev_fw_compat_write))) {
            EventBus.getDefault().post(new EventMessage("com.melvivan.fetch_usb_compat_fw_info", 0));
        }

        mFwListV = findViewById(R.id.fw_list_container);
        mEmptyTV = findViewById(R.id.empty_desc);

        mFwListV.setLayoutManager(new WrapContentLinearLayoutManager(this));
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate so the bus stops delivering refresh events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SELECTED_FW, mSelectedFw);
        outState.putInt(STATE_SELECTED_INDEX, mSelectedFwIndex);
    }

    /**
     * ASYNC delivery runs this on a background thread, so the firmware load happens off the UI
     * thread and only the list swap and view update are posted back.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFwInfoRefreshRequest(EventMessage event) {
        if (TextUtils.equals(event.getAction(), "com.melvivan.fw_list_refresh")) {
            Logger.log(TAG, "onFwInfoRefreshRequest");

            HJDevice hjDevice = HjDeviceManager.getInstance().getSelectedHJDevice();
            // With no selected device the current list stays on screen.
            if (hjDevice == null) {
                return;
            }

            ArrayList<HistoryFwBean> list = FirmwareUtils.loadHistoryFirmware(this,
                    FirmwareUtils.getDeviceCode(hjDevice), false,
                    mChip559Type != 0);

            // mMenuItems is replaced on the UI thread, the same thread the click listener reads it
            // from, so a tap never sees rows from one list and beans from another.
            runOnUiThread(() -> {
                mMenuItems = list;
                initData();
            });
        }
    }

    /**
     * Builds one text row per bean as version, a space, then tag, e.g. version "1.2.3" and tag
     * "beta" give "1.2.3 beta". The first call creates the adapter and its click listener; later
     * calls only hand the new rows to the same adapter.
     */
    private void initData() {
        ArrayList<SimpleTextRvAdapter.Item> itemList = new ArrayList<>();
        // the selection listener reads the current list, not the one it was created with
        mItemList = itemList;
        // A null or empty list still reaches the adapter as an empty row list, so stale rows from
        // a previous list are cleared.
        if (null != mMenuItems && mMenuItems.size() > 0) {
            mEmptyTV.setVisibility(View.GONE);
            for (HistoryFwBean fw : mMenuItems) {
                itemList.add(new SimpleTextRvAdapter.Item(fw.getVersion() + " " + fw.getTag()));
            }
        } else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }

        if (mAdapter == null) {
            mAdapter = new SimpleTextRvAdapter(this, itemList, 12, DensityUtil.dp2px(18.0F));
            mFwListV.setAdapter(mAdapter);
            // The listener is created once and reads mMenuItems and mItemList at tap time, which
            // lets it follow later list swaps.
            mAdapter.setOnItemClickListener(index -> {
                Logger.log(TAG, "on item selected:%d(%s)", index, mMenuItems.get(index).getVersion());
                // Showing a dialog after state is saved would make the fragment commit throw, so
                // taps in that window are ignored.
                if (!getSupportFragmentManager().isStateSaved()) {
                    clearFragmentByTag(TAG_FW_SELECT);
                    mSelectedFwIndex = index;
                    mSelectedFw = mMenuItems.get(index);

                    // The dialog title embeds the row text and its message is the firmware
                    // description.
                    SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(REQ_FW_SELECT,
                            getString(R.string.device_fw_ver_change_dialog_title, mItemList.get(index).getText()),
                            mMenuItems.get(index).getDesc(), null, null, "");
                    fragment.show(getSupportFragmentManager(), TAG_FW_SELECT);
                }
            });
        } else {
            mAdapter.setItems(itemList);
        }
    }

    /**
     * Removes the fragment under the tag if present, committing with state loss so it also works
     * after state is saved; does nothing when no fragment has that tag.
     */
    private void clearFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfirm(int reqCode) {
        switch (reqCode) {
            case REQ_FW_SELECT:
                HJDevice hjDevice = HjDeviceManager.getInstance().getSelectedHJDevice();
                // Without a selected device nothing is written and no record is stored.
                if (hjDevice == null) {
                    ToastUtils.show(this, getString(R.string.dev_info_invalid_device_desc), 0);
                    return;
                }

                // Reads the bean saved at tap time rather than indexing mMenuItems, which a
                // refresh may have replaced since.
                String fwVer = mSelectedFw.getVersion();
                Logger.log(TAG, "onConfirm, fw change:%s(%d); way changed:%b.",
                        fwVer, mSelectedFwIndex, mFwUpdateWayChanged);

                if (mFwUpdateWayChanged || DeviceBrandUtils.isSpecialDevice()) {
                    showFwUpdateDialog(fwVer);
                } else {
                    OadActivity.startWithBean(this, mSelectedFw, mChip559Type);
                }

                // Looks up records for the device's current firmware version and device code, and
                // inserts one only when none exist, so repeated confirms on the same version add
                // no duplicates.
                if (mChip559Type == 0) {
                    // 记录升级动作
                    String devCode = FirmwareUtils.getDeviceCode(hjDevice);
                    List<FwVersionWeakRecord> records = HjDbManager.get().db().fwDao()
                            .getRecord(hjDevice.getFirmwareVersion().toString(), devCode);
                    Logger.log(TAG, "jdoe, execute fw select, records:%s.", records);

                    if (records == null || records.size() == 0) {
                        FwVersionWeakRecord record = new FwVersionWeakRecord();
                        record.setVersion(hjDevice.getFirmwareVersion().toString());
                        record.setDevice(devCode);
                        // The add time is stored as milliseconds since the epoch written out as a
                        // decimal string.
                        record.setDateAdd(Long.toString(Calendar.getInstance().getTimeInMillis()));
                        HjDbManager.get().db().fwDao().insert(record);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Any earlier update dialog is removed first so only one is shown.
     */
    private void showFwUpdateDialog(String ver) {
        clearFragmentByTag(TAG_FW_UPDATE);

        FirmwareUpdateDialog dialog = FirmwareUpdateDialog.newInstance(ver, false);
        dialog.show(getSupportFragmentManager(), TAG_FW_UPDATE);
    }

    @Override
    public void onChecked(int reqCode, boolean isChecked) {
        switch (reqCode) {
            case REQ_FW_SELECT:
                mFwUpdateWayChanged = isChecked;
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancel(int reqCode) {

    }
}
