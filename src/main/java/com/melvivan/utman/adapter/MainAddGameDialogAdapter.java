/*
 * Binds the add-game dialog list of AppInfo entries, reusing the grid item layout with a marquee
 * label. Each bind chooses an icon source in this order: a non-empty remote URL, then an icon
 * already cached on the AppInfo, then a background lookup through AppInfoUtils on an IO thread
 * whose subscription the presenter holds. The view's tag holds the bound item, so a background
 * result is applied only if the recycled view still shows that item.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.GlideHelper;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.ImageOptions;
import com.melvivan.utman.presenter.AddGameDialogPresenter;
import com.melvivan.utman.util.AppInfoUtils;
import com.melvivan.utman.widget.MarqueeTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MainAddGameDialogAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    private AddGameDialogPresenter presenter;
    private ImageOptions requestOptions;

    public MainAddGameDialogAdapter(AddGameDialogPresenter presenter) {
        super(R.layout.main_game_content_item);
        this.presenter = presenter;
        this.requestOptions = new ImageOptions();
    }

    @Override
    protected void convert(BaseViewHolder helper, final AppInfo item) {

        helper.setText(R.id.game_item_tv_name, item.getAppLabel());
        final AppCompatImageView appCompatImageView = helper.getView(R.id.game_item_iv_icon);
        appCompatImageView.setTag(R.id.game_item_iv_icon, item);
        ((MarqueeTextView)helper.getView(R.id.game_item_tv_name)).startMarquee();

        final Context context = appCompatImageView.getContext();

        Logger.debug(TAG, "item:%s", item);

        if (!"".equals(item.getIconUrl())) {

            GlideHelper
                    .withContext(context)
                    .load(item.getIconUrl())
                    .apply(requestOptions)
                    .into(appCompatImageView);


        } else {
            // A null icon means no lookup has finished for this item yet; loadAppIcon stores its
            // result on the item, so later binds go straight to the Glide call below.
            if (item.getAppIcon() == null) {
                // load the installed app's icon off the main thread
                presenter.addDisposable(Observable
                        .just(item)
                        .map(info -> loadAppIcon(context, info))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(info -> {
                                    // This identity check against the tag makes a view recycled to
                                    // another AppInfo ignore this late result.
                                    if (appCompatImageView.getTag(R.id.game_item_iv_icon) == info) {
                                        loadIcon(context, appCompatImageView, info);
                                    }
                                },
                                GlobalExceptionHelper.getInstance()
                        )
                );
            } else {
                GlideHelper
                        .withContext(context)
                        .load(item.getAppIcon())
                        .apply(requestOptions)
                        .into(appCompatImageView);


            }
        }


    }

    /**
     * Runs on an IO thread through map; any exception it throws goes to GlobalExceptionHelper
     * rather than to the subscriber.
     */
    private static AppInfo loadAppIcon(Context context, AppInfo item)
            throws PackageManager.NameNotFoundException {
        item.setAppIcon(AppInfoUtils.getAppIcon(context, item.getPkgName()));

        return item;
    }

    private void loadIcon(Context context, AppCompatImageView appCompatImageView, AppInfo item) {
        GlideHelper
                .withContext(context)
                .load(item.getAppIcon())
                .apply(requestOptions)
                .into(appCompatImageView);


    }

}
