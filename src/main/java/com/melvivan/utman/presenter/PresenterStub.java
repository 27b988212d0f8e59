/*
 * Presenter with empty view and model contracts; it only passes both to BasePresenter.
 */
package com.melvivan.utman.presenter;

import com.melvivan.utman.mvp.BasePresenter;
import com.melvivan.utman.contract.EmptyContract;

public class PresenterStub extends BasePresenter<EmptyContract.EmptyView, EmptyContract.EmptyModel> {

    public PresenterStub(EmptyContract.EmptyView view, EmptyContract.EmptyModel model) {
        super(view, model);
    }
}
