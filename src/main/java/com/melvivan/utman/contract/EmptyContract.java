package com.melvivan.utman.contract;

/**
 * A screen with nothing for a presenter to do.
 */
public interface EmptyContract {

    interface EmptyView {
    }

    interface EmptyModel {
    }
}
