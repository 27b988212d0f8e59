/*
 * Opens a game: it shows the name and icon of the package passed in by intent with a running
 * animation, then asks the presenter to write game data for that package. When the write finishes,
 * successful or not, it launches the app and then asks the presenter to write data to the device.
 * A write failure with an error code shows an error dialog whose confirm closes the screen.
 */
package com.melvivan.utman.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.AssetUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.helper.GlideHelper;
import com.melvivan.utman.helper.ImageOptions;
import com.melvivan.utman.contract.GameDataContract;
import com.melvivan.utman.mvp.model.PackageResourceProvider;
import com.melvivan.utman.presenter.LoadingPresenter;
import com.melvivan.utman.widget.EatBeansView;

/**
 * Route path under which this screen is opened through the router.
 */
@Route(path = "/ui/activity/loading")
public class LoadingActivity extends HjMvpActivity<LoadingPresenter> implements GameDataContract.GameDataView {
    private static final String TAG = "GameStartActivity";

    /**
     * Filled in by LoadingActivity_ViewBinding.
     */
    @BindView(R.id.loading_anim) EatBeansView mEatBeansView;
    @BindView(R.id.app_icon) AppCompatImageView mAivAppIcon;
    @BindView(R.id.app_name) TextView mTvAppName;

    /**
     * Package of the game to open; stays "" without an intent and may become null if the extra is
     * missing.
     */
    private String packageName = "";

    /**
     * Value handed to the animation each time the screen resumes.
     */
    private static final int EAT_BEANS_TIME = 2000;

    @Override
    public LoadingPresenter setPresenter() {
        return new LoadingPresenter(this, new PackageResourceProvider());
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_game_start;
    }

    @Override
    public FragmentActivity getContext() {
        return this;
    }

    @Override
    public void initContentView() {
        if (getIntent() != null) {
            String gameName = getIntent().getStringExtra("loading_game_name");
            // Without a game name the opening text is formatted with an empty string.
            if (!TextUtils.isEmpty(gameName)) {
                mTvAppName.setText(getString(R.string.loading_opening, gameName));
            } else {
                mTvAppName.setText(getString(R.string.loading_opening, ""));
            }

            packageName = getIntent().getStringExtra("loading_game_pkg_name");
        }
    }

    @Override
    public void initOthers() {
        // Icon loading and data writing both use the package read in initContentView.
        getPresenter().loadIcon(this, packageName);

        getPresenter().writeGameData(packageName);
    }

    @Override
    public void onGameDataWriteFinished(boolean isSuccess, String failReason) {
        // A failed write is reported but does not stop the launch.
        if (!isSuccess) {
            Toast.makeText(this, failReason, Toast.LENGTH_SHORT).show();
        }

        // The device write is requested only after the launch attempt, whether or not the launch
        // succeeded.
        boolean ret = AssetUtils.launchApp(this, packageName);
        if (!ret) {
            Toast.makeText(this, R.string.launch_game_fail, Toast.LENGTH_SHORT).show();
        }

        getPresenter().writeDataToDevice();
        Logger.log(TAG, "launch", ret);
    }

    @Override
    public void onIconReady(Drawable drawable) {
        GlideHelper.withActivity(this).load(drawable).apply(new ImageOptions()).into(mAivAppIcon);
    }

    @Override
    public void onGameDataWriteFailure(int errCode) {
        // Any earlier error dialog is removed first so repeated failures show one dialog.
        Fragment errDialog = getSupportFragmentManager().findFragmentByTag("on_write_error");
        if (errDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(errDialog).commitAllowingStateLoss();
        }

        SimpleDialogFragment dialog = getPresenter().createWriteErrorDialog(errCode);
        // Confirming the error dialog closes this screen; other dialog actions do nothing.
        dialog.setListener(new SimpleDialogFragment.NoOpDialogListener() {
            @Override
            public void onConfirm(int reqCode) {
                finish();
            }
        });
        // Committed with state loss so the dialog can still be added if the failure arrives after
        // state is saved.
        getSupportFragmentManager().beginTransaction().add(dialog, "on_write_error").commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation restarts on every resume, not only on the first one.
        mEatBeansView.startAnim(EAT_BEANS_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
