/*
 * Writes a ConfigData to the selected device and reports the outcome to a TransferCallback.
 * transfer looks up the game id in the database and writes through the device's V2D3Strategy on an
 * io thread. It then delivers the returned code, or -1 on error, to onModeChanged on the main
 * thread. After register, a local broadcast receiver parses read replies for a game id, looks up
 * the name and calls onGameName. Both chains are kept in one CompositeDisposable, which unregister
 * clears before removing the receiver.
 */
package com.melvivan.utman.drag.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.drag.transfer.packet.ReplyData;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.strategy.NProStrategy;
import com.melvivan.utman.hjdevice.strategy.V2D3Strategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ConfigTransfer {

    private Context context;
    private TransferCallback callback;
    private ConfigReceiver receiver = new ConfigReceiver();
    private CompositeDisposable disposables;

    private class ConfigReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the read action leads to a name lookup; mode defaults to 0 when the extra is
            // absent.
            if ("ACTION_TOUCH_MAP_READ_".equals(intent.getAction())) {
                int mode = intent.getIntExtra("EXTRA_NO_", 0);
                byte[] params = intent.getByteArrayExtra("EXTRA_PARAMS_");
                int gameId;
                if (params != null) {
                    ReplyParser parser = new ReplyParser(params);
                    ReplyData data = parser.parse();
                    gameId = data.getGameId();
                    queryGameName(mode, gameId);
                } else {
                    // Without a params payload the game id 0 is used, which ends up as the
                    // game_other string.
                    queryGameName(mode, 0);
                }
            }
        }
    }

    public ConfigTransfer(Context context) {
        this.context = context;
        disposables = new CompositeDisposable();
    }

    public ConfigTransfer register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_TOUCH_MAP_READ_");
        filter.addAction("ACTION_TOUCH_MAP_WRITE_");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return this;
    }

    /**
     * Returns the strategy only when a device is selected, its name passes isK3OrD3Name, and its
     * connection's strategy is a V2D3Strategy; otherwise it returns null. Each call looks the
     * device up again, so the two calls in a caller may see different state.
     */
    private V2D3Strategy getCommand() {
        V2D3Strategy v2D3Strategy = null;
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null && (DeviceNameUtils.isK3OrD3Name(device.getName()))) {
            NProStrategy nProStrategy = HjDeviceManager.getInstance().getDeviceBinder().findConnection(device).getStrategy();
            if (nProStrategy instanceof V2D3Strategy) {
                v2D3Strategy = (V2D3Strategy) nProStrategy;
            }
        }
        return v2D3Strategy;
    }

    public void unregister() {
        if (disposables != null) {
            disposables.clear();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public ConfigTransfer setCallback(TransferCallback callback) {
        this.callback = callback;
        return this;
    }

    public void clearMode() {
        if (getCommand() != null) {
            getCommand().writeStatusByte(0);
        }
    }

    public void transfer(ConfigData data) {
        disposables.add(
                Observable.just(data)
                        .map(this::resolveGameId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::notifyMode, this::reportError)
        );
    }

    /**
     * resolve gameId
     */
    private Integer resolveGameId(ConfigData data) {
        // Return codes: -1 for an empty package name or no usable device, -99 for null params,
        // otherwise whatever writeWithRetry returns. The empty-name check comes first.
        if (data.getPackageName().equals("")) {
            return -1;
        }
        if (data.getParams() == null) {
            return -99;
        }
        int gameId = HjDbManager.get().db().appInfoDao().getGameIdByPkgName(data.getPackageName());
        Logger.debug("ConfigTransfer", "gameId:%s,query:%s", gameId, data.getPackageName());
        // The game id is stored on data before it is handed to writeWithRetry, since toBytes
        // writes it into the header.
        data.setGameId(gameId);
        if (getCommand() != null) {
            return getCommand().writeWithRetry(data, true, 5000L);
        } else {
            return -1;
        }
    }

    public void setMode(int mode) {
        if (getCommand() != null) {
            getCommand().requestWriteCharacteristic(mode);
        }
    }

    private void queryGameName(final int mode, int gameId) {
        // mode is not part of the chain; it is captured and passed to the callback next to the
        // looked-up name.
        disposables.add(
                Observable.just(gameId)
                        .subscribeOn(Schedulers.io())
                        .map(ConfigTransfer::lookupGameName)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> notifyName(mode, o), throwable -> notifyNameError(mode, throwable))
        );
    }

    private static String lookupGameName(Integer gameId) {
        // Id 0 returns an empty name without querying the database.
        if (gameId == 0) {
            return "";
        }
        List<String> gameName = HjDbManager.get().db().appInfoDao().getGameNameById(gameId);
        Logger.debug("notifyGameNameListener", "gameId:%s,query:%s,thread:%s", gameId, gameName, Thread.currentThread());
        if (gameName != null && gameName.size() > 0) {
            // When several names match, the first one is used.
            return gameName.get(0);
        }
        return "";
    }

    private void notifyName(int mode, String gameName) {
        // An empty name, from id 0 or no match, is shown as the game_other string.
        if (TextUtils.isEmpty(gameName)) {
            if (callback != null) {
                callback.onGameName(mode, context.getString(R.string.game_other));
            }
        } else {
            if (callback != null) {
                callback.onGameName(mode, gameName);
            }
        }

    }

    /**
     * A failed lookup still gives the callback a name, game_other, before the error is reported.
     */
    private void notifyNameError(int mode, Throwable throwable) {
        if (callback != null) {
            callback.onGameName(mode, context.getString(R.string.game_other));
        }
        GlobalExceptionHelper.getInstance().reportError(throwable);
    }

    private void notifyMode(Integer mode) {
        if (callback != null) {
            callback.onModeChanged(mode);
        }
    }

    private void reportError(Throwable throwable) {
        if (callback != null) {
            // A failed write reaches the callback as -1, the same value resolveGameId returns when
            // no device is found.
            callback.onModeChanged(-1);
        }
        GlobalExceptionHelper.getInstance().reportError(throwable);
    }

    /**
     * A no-op implementation for callers that want to override only one of the two methods.
     */
    public static class DefaultCallback implements TransferCallback {

        @Override
        public void onModeChanged(int mode) {
        }

        @Override
        public void onGameName(int mode, String name) {
        }
    }
}
