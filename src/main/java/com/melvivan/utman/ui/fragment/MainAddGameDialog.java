/*
 * Dialog that lists apps the user can add as games in a three-column grid and reports the chosen
 * one to an AddGameListener. The presenter from createPresenter loads the apps and hands them back
 * through showAppList, while a loading layout stands in as the adapter's empty view. Picking an
 * item or pressing cancel dismisses the dialog, and the listener hears onDialogClosed once per
 * close, whether the close came by cancel or by dismiss.
 */
package com.melvivan.utman.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MainAddGameDialogAdapter;
import com.melvivan.utman.base.HjMvpDialogFragment;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.mvp.PresenterLifecycle;
import com.melvivan.utman.contract.AppListContract;
import com.melvivan.utman.mvp.model.AppListSource;
import com.melvivan.utman.presenter.AddGameDialogPresenter;

import java.util.Collection;
import java.util.List;

/**
 * 添加游戏对话框
 */

public class MainAddGameDialog extends HjMvpDialogFragment implements AppListContract.AppListView {

    @BindView(R.id.main_rcv_add_game_content)
    RecyclerView mRcvGameContent;
    private AddGameListener listener;
    private MainAddGameDialogAdapter adapter;
    private boolean cancelNotified;

    public static MainAddGameDialog newInstance() {
        return new MainAddGameDialog();
    }

    @Override
    protected int getLayoutRes() { return R.layout.main_game_add_dialog; }

    @Override
    public PresenterLifecycle createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, hence here in
        // onCreate.
        setStyle(STYLE_NO_FRAME, R.style.dialog_fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window!=null){
            // Colour 0 is fully transparent, leaving only the layout's own drawing, and alpha 0.9
            // makes the whole window slightly see-through.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.9f;
            window.setAttributes(layoutParams);
        }

    }

    @Override
    protected void initViews() {
        mRcvGameContent.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Both casts to AddGameDialogPresenter rely on createPresenter returning the object built
        // by buildPresenter.
        adapter = new MainAddGameDialogAdapter((AddGameDialogPresenter) getPresenter());
        adapter.bindToRecyclerView(mRcvGameContent);
        adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter, view, position) -> onItemClick(adapter, view,position));
        adapter.setEmptyView(R.layout.main_add_game_dialog_loading_view);
        ((AddGameDialogPresenter)getPresenter()).loadAddableApps(getActivity());
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (listener!=null){
            // position indexes the adapter's data list; the listener is told of the choice before
            // the dialog closes.
            listener.onGameSelected((AppInfo) this.adapter.getData().get(position));
        }
        cancelClicked();
    }

    @OnClick(R.id.main_rcv_add_game_cancel)
    void cancelClicked() {
        // Allowing state loss keeps dismissal from throwing when it happens after the host's state
        // has been saved.
        dismissAllowingStateLoss();
        afterDismiss();

    }

    public AddGameDialogPresenter buildPresenter() {
        return new AddGameDialogPresenter(this,new AppListSource());
    }

    @Override
    public void showAppList(List<AppInfo> gameList) {
        // An empty result swaps the loading view for the empty-list view; a non-empty one is
        // appended, so a second call adds to what is already shown.
        if (gameList.isEmpty()){
            adapter.setEmptyView(R.layout.main_add_game_dialog_emty_view);
        }else{
            adapter.addData((Collection) gameList);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel is normally followed by a dismiss, so the dismiss skips onDialogClosed after
        // a cancel.
        if (listener!=null){
            listener.onDialogClosed(this);
        }
        cancelNotified = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!cancelNotified && listener!=null){
            listener.onDialogClosed(this);
        }
        // Reset so that the next close of this same dialog notifies the listener again.
        cancelNotified = false;
    }

    public MainAddGameDialog setListener(AddGameListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AddGameListener{
        void onGameSelected(AppInfo game);
        void onDialogClosed(MainAddGameDialog dialog);

    }
}
