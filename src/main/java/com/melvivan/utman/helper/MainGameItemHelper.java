/*
 * Handles the main screen's game grid. As the item animator, it scrolls the page after an added
 * item finishes animating; as the adapter's child click and long-click listener, it adds, launches
 * and deletes games. Tapping the add tile (view type 2) opens MainAddGameDialog, whose selection
 * inserts a game at that position and flags a pending scroll. Tapping a game runs the registered
 * ItemAction callbacks in order through ItemActionChain, then opens the loading screen.
 * Long-pressing opens MainDeleteGameDialog, and the deleteDialog field keeps a second one from
 * being opened while one is showing.
 */
package com.melvivan.utman.helper;

import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MainActivityGameAdapter;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.presenter.MainPresenter;
import com.melvivan.utman.ui.fragment.MainAddGameDialog;
import com.melvivan.utman.ui.fragment.MainDeleteGameDialog;
import com.melvivan.utman.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Item动画
 * Item点击监听
 *
 */
public class MainGameItemHelper extends DefaultItemAnimator
        implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemChildLongClickListener {

    /**
     * Held weakly so this helper does not keep the activity alive; it is read through get() at
     * each use.
     */
    private WeakReference<MainActivity> activityRef;
    private MainActivityGameAdapter adapter;
    /**
     * Non-null while a delete dialog is open; both the confirm path and the cancel path reset it.
     */
    private MainDeleteGameDialog deleteDialog;
    private MainMultiDataWrapper selectedItem;
    /**
     * Ordered actions that run before a game launches. addCallback skips duplicates and
     * clearCallbacks empties the list.
     */
    private ArrayList<ItemAction> callbacks;

    /**
     * Set when the add dialog opens and consumed by the next onAddFinished.
     */
    private boolean scrollPending = false;

    public MainGameItemHelper(final MainActivity activity, final MainActivityGameAdapter adapter) {
        activityRef = new WeakReference<>(activity);
        this.adapter = adapter;
        callbacks = new ArrayList<>();
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    /**
     * An action continues the chain by calling proceed on the callback it receives, either at once
     * or later. If it never calls proceed, the game is not launched.
     */
    public interface ItemAction {

        void runAction(ItemActionCallback itemActionCallback);

        // ItemAction回调
        interface ItemActionCallback {

            // 获取AppInfo
            AppInfo getAppInfo();

            // 进行下一个ItemAction
            void proceed(AppInfo appInfo);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
        if (view.getId() == R.id.game_item_cl_container) {
            // isRunning() is true while item animations are pending or running. Taps during that
            // time are dropped, so positions refer to settled items.
            if (isRunning()) {
                return;
            }

            //游戏还是添加游戏
            if (adapter.getItemViewType(position) == 2) {//添加游戏
                if (activityRef.get() != null) {
                    MainAddGameDialog dialog = MainAddGameDialog.newInstance()
                            .setListener(new MainAddGameDialog.AddGameListener() {
                                @Override
                                public void onGameSelected(AppInfo appInfo) {
                                    MainMultiDataWrapper itemWrapper = MainMultiDataWrapper.createItem(appInfo);
                                    // Inserting at the add tile's own position puts the game there
                                    // and shifts the tile one slot later. For example, position 5
                                    // becomes the game and the tile moves to 6.
                                    adapter.addData(position, itemWrapper);
                                    AppInfoUtils.unmarkDeleted(appInfo);

                                    ((MainPresenter) activityRef.get().getPresenter()).showTitle(appInfo.getPkgName());

                                }

                                @Override
                                public void onDialogClosed(MainAddGameDialog dlg) {
                                    ((MainPresenter) activityRef.get().getPresenter()).postHideBusEvent();
                                }
                            });
                    dialog.show(activityRef.get().getSupportFragmentManager(), "MainAddGameDialog");
                    // Paired with postHideBusEvent in onDialogClosed.
                    activityRef.get().getPresenter().postShowBusEvent();
                }
                // The scroll waits for the next onAddFinished() call; see scrollToBottom.
                scrollPending = true;
            } else {
                selectedItem
                        = (MainMultiDataWrapper) adapter.getData().get(position);
                View imageView = view.findViewById(R.id.game_item_iv_icon);

               // The chain starts at index 0. With no callbacks registered, proceed launches the
               // loading screen at once.
               ItemActionChain actionChain = new ItemActionChain(callbacks, 0, selectedItem.getAppInfo(), imageView);
               actionChain.proceed(selectedItem.getAppInfo());
            }
        }
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder viewHolder) {
        // Scrolls only after super.onAddFinished has run, and only when an add is pending.
        super.onAddFinished(viewHolder);
        scrollToBottom();
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder viewHolder) {
        super.onRemoveFinished(viewHolder);
    }

    /**
     * Expects the grandparent of adapter.getRecyclerView() to be a NestedScrollView. Any failure there is logged
     * and swallowed. The flag is cleared either way, so a failed scroll is not retried.
     */
    private void scrollToBottom() {
        if (scrollPending) {
            try {
                NestedScrollView scrollView = (NestedScrollView) adapter.getRecyclerView().getParent().getParent();
                scrollView.smoothScrollBy(0, DensityUtil.dpToPx(113f));
            } catch (Exception e) {
                Logger.info("MainGameItemHelper", "scrollToBottom:", e);
            }
            scrollPending = false;
        }
    }

    /**
     * 删除游戏
     */
    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (activityRef.get() != null) {
            // A dialog that is already open consumes the long press without opening another.
            if (deleteDialog != null) {
                return true;
            }
            // A fragment left over with the same tag is removed first, so it does not stay on
            // screen beside the new dialog.
            Fragment deleteDialogFragment = activityRef.get().getSupportFragmentManager()
                    .findFragmentByTag("MainDeleteGameDialog");
            if (deleteDialogFragment != null) {
                activityRef.get().getSupportFragmentManager().beginTransaction()
                        .remove(deleteDialogFragment).commitAllowingStateLoss();
            }
            // The position is captured now and used when the user confirms.
            deleteDialog =
                    MainDeleteGameDialog.newInstance()
                            .setClickListener((dialog, which)
                                    -> onDeleteConfirmed(position, dialog, which))
                            .setCancelListener(this::dismissDeleteDialog);
            deleteDialog.show(activityRef.get().getSupportFragmentManager(), "MainDeleteGameDialog");
            return true;
        }
        return false;
    }

    /**
     * 确认要删除游戏了
     */
    private void onDeleteConfirmed(int position,
                                   MainDeleteGameDialog dialog, int which) {
        // Deletion happens only when which is 1 and no item animation is running. In every case
        // the dialog closes and the field is cleared, so the next long press can open a new
        // dialog.
        if (which == 1 && !isRunning()) {
            //确认删除游戏
            AppInfoUtils.markDeleted(((MainMultiDataWrapper) adapter.getData().get(position)).getAppInfo());
            adapter.remove(position);
        }
        dialog.dismissAllowingStateLoss();
        deleteDialog = null;
    }

    private void dismissDeleteDialog(final MainDeleteGameDialog dialog) {
        dialog.dismissAllowingStateLoss();
        deleteDialog = null;
    }


    /**
     * Each link holds the callback list, its own index, and the tapped item's AppInfo and icon
     * view. proceed hands a new link at index + 1 to the current action, so an action may keep
     * that link and continue later. The appInfo argument of proceed is not used; the next link
     * carries this.appInfo.
     */
    public class ItemActionChain implements ItemAction.ItemActionCallback {

        private AppInfo appInfo;
        private List<ItemAction> callbacks;
        private int index;
        //Item的图标
        private View itemView;

        ItemActionChain(List<ItemAction> callbacks, int index, AppInfo appInfo, View view) {
            this.callbacks = callbacks;
            this.index = index;
            this.appInfo = appInfo;
            this.itemView = view;
        }

        public AppInfo getAppInfo() {
            return appInfo;
        }

        @Override
        public void proceed(AppInfo appInfo) {
            // With two callbacks, link 0 runs action 0 with link 1, link 1 runs action 1 with link
            // 2, and link 2 (index 2 >= 2) launches.
            if (index >= callbacks.size()) {
                launchLoadingScreen();
            } else {
                ItemActionChain itemActionChain = new ItemActionChain(callbacks, index + 1,
                        this.appInfo, this.itemView);
                callbacks.get(index).runAction(itemActionChain);
            }
        }

        private void launchLoadingScreen() {
            // 启动游戏
            RxBus.getInstance()
                    .post(new BusEvent(0,  true));
            // The loading activity receives the game's label and package name. It opens with a
            // scale-up animation that starts at zero size from the icon's center.
            ARouter.getInstance()
                    .build("/ui/activity/loading")
                    .withString("loading_game_name", appInfo.getAppLabel())
                    .withString("loading_game_pkg_name", appInfo.getPkgName())
                    .withOptionsCompat(ActivityOptionsCompat.makeScaleUpAnimation(
                            itemView,
                            itemView.getWidth()/2,itemView.getHeight()/2,
                            0,
                            0))
                    .navigation();
        }
    }

    public void addCallback(ItemAction callBack) {
        // Duplicates are detected with equals, and insertion order is the run order.
        if (!callbacks.contains(callBack)) {
            callbacks.add(callBack);
        }
    }
}
