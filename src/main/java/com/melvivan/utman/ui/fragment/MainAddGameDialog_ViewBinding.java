/*
 * Binds MainAddGameDialog's grid and its cancel button from the given root view, sending cancel
 * clicks to cancelClicked through a debouncing listener that drops repeat clicks arriving in quick
 * succession. unbind clears the field and the click listener and throws if called a second time.
 */
package com.melvivan.utman.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivan.utman.R;

public class MainAddGameDialog_ViewBinding implements Unbinder {
  private MainAddGameDialog target;

  private View cancelView;

  public MainAddGameDialog_ViewBinding(MainAddGameDialog target, View source) {
    this.target = target;

    target.mRcvGameContent = Utils.findRequiredViewAsType(source, R.id.main_rcv_add_game_content, "field 'mRcvGameContent'", RecyclerView.class);
    cancelView = Utils.findRequiredView(source, R.id.main_rcv_add_game_cancel, "method 'cancelClicked'");
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainAddGameDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvGameContent = null;

    // Removing the listener stops the button from keeping a reference to the dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
