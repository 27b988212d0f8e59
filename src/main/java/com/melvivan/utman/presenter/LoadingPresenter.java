/*
 * Drives the loading screen. It loads the game's icon, writes the game's touch parameters to the
 * connected device and picks the reconnect and error-dialog visuals. writeGameData first installs
 * a mode callback on the ConfigTransfer. It then reads and parses the package's params file on an
 * IO thread and hands a mode-0 ConfigData to the transfer on the main thread. The mode that the
 * transfer reports back decides between success, missing data and failure. The transfer is
 * registered in the constructor and unregistered in onDestroy.
 */
package com.melvivan.utman.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.transfer.ConfigData;
import com.melvivan.utman.drag.transfer.ConfigTransfer;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.mvp.BasePresenter;
import com.melvivan.utman.contract.GameDataContract.GameDataModel;
import com.melvivan.utman.contract.GameDataContract.GameDataView;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.manager.UpgradeHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LoadingPresenter extends BasePresenter<GameDataView, GameDataModel> {

    /**
     * This transfer is registered at construction and unregistered in onDestroy. writeGameData and
     * writeParams both use it.
     */
    private ConfigTransfer dragConfig;

    public LoadingPresenter(GameDataView view, GameDataModel model) {
        super(view, model);

        dragConfig = new ConfigTransfer(view.getContext()).register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dragConfig.unregister();
    }

    /**
     * The model loads the icon on an IO thread, and the drawable reaches the view on the main
     * thread. On failure the error goes to GlobalExceptionHelper and no icon is shown.
     */
    public void loadIcon(Context context, String packageName) {
        addDisposable(getModel().loadIcon(context, packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Drawable>) drawable -> showIcon(drawable), GlobalExceptionHelper.getInstance())
        );
    }

    private void showIcon(Drawable icon) {
        getView().onIconReady(icon);
    }

    public void writeGameData(String packageName) {
        // The callback is installed before the params are sent, so the mode reported after
        // writeParams has a listener. Mode 0 means success and -99 gives the no-touch-data
        // message. Any other code, for example 3, is reported as an exception and also passed to
        // onGameDataWriteFailure.
        dragConfig.setCallback(new ConfigTransfer.DefaultCallback() {
            @Override
            public void onModeChanged(int mode) {
                Logger.log("LoadingPresenter", "beginWriteGameData:%s", mode);
                if (isWriteSuccess(mode)) {
                    getView().onGameDataWriteFinished(true, "");
                } else if (mode == -99) {
                    // -99: no touch data for this game
                    getView().onGameDataWriteFinished(false, getView().getContext().getString(R.string.error_no_touch_data_tips));
                } else {
                    GlobalExceptionHelper.getInstance().reportError(new Exception("写硬件错误,error code:" + mode));
                    getView().onGameDataWriteFailure(mode);
                }
            }
        });
        // subscribeOn moves parseParams to an IO thread, and observeOn brings writeParams back to
        // the main thread. An exception while loading or parsing skips the transfer and goes to
        // onWriteError.
        addDisposable(Observable.just(packageName)
                .subscribeOn(Schedulers.io())
                .map(s -> parseParams(s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ParamsBean>) bean -> writeParams(packageName, bean),
                        (Consumer<Throwable>) throwable -> onWriteError(throwable))
        );
    }

    private boolean isWriteSuccess(int mode) {
        return mode == 0;
    }

    /**
     * If the model returns a null params file, reading .params throws a NullPointerException,
     * which reaches onWriteError.
     */
    private ParamsBean parseParams(String packageName) {
        ParamsFileBean paramsFileBean = getModel().loadParamsFile(getView().getContext(), packageName);
        ParamsBean paramsBean = new com.google.gson.Gson().fromJson(paramsFileBean.params, ParamsBean.class);
        Logger.log("LoadingPresenter", "paramsBean:%s,%s,%s", paramsFileBean.device, paramsFileBean.title, paramsBean);
        return paramsBean;
    }

    private void writeParams(String packageName, ParamsBean paramsBean) {
        // The result of the transfer does not come back from this call. It arrives later through
        // the onModeChanged callback set in writeGameData.
        ConfigData configData = new ConfigData();
        configData.setMode(0);
        configData.setPackageName(packageName);
        configData.setParams(paramsBean);
        dragConfig.transfer(configData);
    }

    private void onWriteError(Throwable throwable) {
        // The user sees the generic touch-data exception text, and the throwable is still
        // reported.
        getView().onGameDataWriteFinished(false, getView().getContext().getString(R.string.touch_data_exception_tips));
        GlobalExceptionHelper.getInstance().reportError(throwable);
    }

    public void writeDataToDevice() {
        // Sets the selected device's type to 0 on an IO thread, and errors go to
        // GlobalExceptionHelper.
        addDisposable(Observable.just(0)
                .map(integer -> prepareDevice(integer))
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Integer>) integer -> onWriteResult(integer),
                        GlobalExceptionHelper.getInstance())
        );
    }

    private static Integer prepareDevice(Integer integer) {
        // When no device is selected, nothing changes and the value passes through as it came in.
        if (HjDeviceManager.getInstance().getSelectedHJDevice() != null)
            HjDeviceManager.getInstance().setDeviceType(HjDeviceManager.getInstance().getSelectedHJDevice(), 0);
        return integer;
    }

    private static void onWriteResult(Integer result) {
    }

    /**
     * Device type 3 maps to the d3 animation. Type 6, any other type and having no selected device
     * all fall back to the k3 animation.
     */
    public int getReconnectIconRes() {
        HJDevice hjDevice = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (hjDevice != null) {
            switch (hjDevice.getDeviceType()) {
                case 6: {
                    return R.drawable.reconnect_k3_gif;
                }
                case 3: {
                    return R.drawable.reconnect_d3_gif;
                }
                default: {
                    return R.drawable.reconnect_k3_gif;
                }
            }
        }
        return R.drawable.reconnect_k3_gif;
    }

    public SimpleDialogFragment createWriteErrorDialog(int mode) {
        // Mode 1 gets its own message only while UpgradeHolder reports an upgrade or another
        // upgrade. For example, mode 1 with no upgrade pending, or mode 2 with one, uses the
        // general message. This branch passes -1 where the other passes the reconnect icon
        // resource.
        if (mode == 1 && (UpgradeHolder.getInstance().hasUpgrade() || UpgradeHolder.getInstance().hasOtherUpgrade())) {
            return SimpleDialogFragment.newInstance(0,
                    getView().getContext().getString(R.string.write_device_error_title),
                    getView().getContext().getString(R.string.write_device_1_error_msg),
                    getView().getContext().getString(R.string.drag_config_text_confirm),
                    "", "",
                    -1,
                    0);
        } else {
            return SimpleDialogFragment.newInstance(0,
                    getView().getContext().getString(R.string.write_device_error_title),
                    getView().getContext().getString(R.string.write_device_error_msg),
                    getView().getContext().getString(R.string.drag_config_text_confirm),
                    "", "",
                    getReconnectIconRes(),
                    0);
        }
    }
}
