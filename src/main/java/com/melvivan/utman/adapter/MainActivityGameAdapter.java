/*
 * Binds the main screen's game grid, where view type 0 shows a game with its label and icon and
 * view type 2 shows the add-game entry. For a game, convert picks the icon source in this order: a
 * non-empty remote URL through Glide, then an icon already cached on the app info, then a
 * PackageManager lookup. That lookup runs on an IO thread through RxJava, and the presenter holds
 * its subscription. The image view's tag records which item the view currently shows, so a late
 * background result is dropped if the recycled view was rebound to another item in the meantime.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.helper.GlideHelper;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.ImageOptions;
import com.melvivan.utman.presenter.MainPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MainActivityGameAdapter extends BaseMultiItemQuickAdapter<MainMultiDataWrapper, BaseViewHolder> {

    private MainPresenter presenter;
    private ImageOptions requestOptions;

    public MainActivityGameAdapter(MainPresenter presenter, List<MainMultiDataWrapper> data) {
        super(data);

        this.presenter = presenter;
        this.requestOptions = new ImageOptions();

        // view type 0: game item, view type 2: add-game entry
        addItemType(0, R.layout.main_game_content_item);
        addItemType(2, R.layout.main_game_content_add);
        // Any view type other than 0 or 2 is inflated with the add-game layout and then reaches
        // the default branch of convert, which only logs an error.
        setDefaultViewTypeLayout(R.layout.main_game_content_add);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MainMultiDataWrapper item) {

        switch (helper.getItemViewType()) {

            case 0:
                helper.setText(R.id.game_item_tv_name, item.getAppInfo().getAppLabel());
                AppCompatImageView appCompatImageView = helper.getView(R.id.game_item_iv_icon);
                final Context context = appCompatImageView.getContext();
                // Tagging the view with its item before any async work starts lets the subscriber
                // compare identity later and skip stale results.
                appCompatImageView.setTag(R.id.game_item_iv_icon, item);
                if (item.getAppInfo() != null) {
                    if(!"".equals(item.getAppInfo().getIconUrl())) {

                        GlideHelper.
                                withContext(context)
                                .load(item.getAppInfo().getIconUrl())
                                .apply(requestOptions)
                                .into(appCompatImageView);



                    }else{
                        // Without a presenter the local icon is never loaded, since the background
                        // load needs the presenter to own its disposable.
                        if (presenter != null) {
                            if (item.getAppInfo().getAppIcon() == null) {
                                // load the installed app's icon off the main thread
                                presenter.addDisposable(Observable
                                        .just(item)
                                        .map(wrapper -> loadAppIcon(context, wrapper))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(wrapper -> {
                                                    // This is a reference comparison, true only while
                                                    // the view still shows the same wrapper that started
                                                    // the load; a view recycled to a different item
                                                    // keeps its new icon.
                                                    if (appCompatImageView.getTag(R.id.game_item_iv_icon) == wrapper) {
                                                        loadIcon(context, appCompatImageView, wrapper);
                                                    }
                                                },
                                                GlobalExceptionHelper.getInstance()
                                        )
                                );
                            } else {
                                // Reached once an earlier background load has stored the drawable
                                // on the app info, so no second PackageManager lookup is made.
                                GlideHelper.
                                        withContext(context)
                                        .load(item.getAppInfo().getAppIcon())
                                        .apply(requestOptions)
                                        .into(appCompatImageView);

                            }
                        }
                    }
                }

                // Registers the container for the adapter's child click and long-click callbacks,
                // which hand listeners the position; the add entry in case 2 gets only a click.
                helper.addOnClickListener(R.id.game_item_cl_container);
                helper.addOnLongClickListener(R.id.game_item_cl_container);
                break;

            case 2:
                helper.addOnClickListener(R.id.game_item_cl_container);

                break;
            default:
                Logger.e(TAG, "some error type is set");
                break;
        }
    }

    /**
     * Runs inside map on an IO thread. It stores the drawable on the item itself, so later binds
     * take the cached branch, and it returns the same item to the subscriber. A package that is
     * not installed throws NameNotFoundException, which ends the stream in GlobalExceptionHelper's
     * error handler instead of reaching the subscriber.
     */
    private static MainMultiDataWrapper loadAppIcon(Context context, MainMultiDataWrapper item)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        item.getAppInfo().setAppIcon(
                packageManager.getApplicationInfo(item.getAppInfo().getPkgName(), 0)
                        .loadIcon(packageManager));
        return item;
    }

    /**
     * Called only from the subscriber, which observeOn places on the main thread where the view
     * may be touched.
     */
    private void loadIcon(Context context, AppCompatImageView appCompatImageView, MainMultiDataWrapper wrapper) {
        GlideHelper
                .withContext(context)
                .load(wrapper.getAppInfo().getAppIcon())
                .apply(requestOptions)
                .into(appCompatImageView);


    }

    @Override
    public RecyclerView getRecyclerView() {
        return super.getRecyclerView();
    }

}
