package com.melvivan.utman.contract;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import io.reactivex.Observable;

/**
 * The loading screen: the game's icon and the key map written to the device.
 */
public interface GameDataContract {

    interface GameDataView {

        Context getContext();

        void onIconReady(Drawable drawable);

        void onGameDataWriteFinished(boolean isSuccess, String failReason);

        void onGameDataWriteFailure(int errCode);
    }

    interface GameDataModel {

        Observable<Drawable> loadIcon(Context context, String pkgName);

        ParamsFileBean loadParamsFile(Context context, String pkgName);
    }
}
