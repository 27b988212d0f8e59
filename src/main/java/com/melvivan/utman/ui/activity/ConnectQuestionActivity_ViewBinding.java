/*
 * Binds the Butterknife field mToolbar to the connect_toolbar view and clears it on unbind.
 */
package com.melvivan.utman.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivan.utman.R;

public class ConnectQuestionActivity_ViewBinding implements Unbinder {
  private ConnectQuestionActivity target;

  /**
   * The one-argument form searches the window's decor view.
   */
  public ConnectQuestionActivity_ViewBinding(ConnectQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectQuestionActivity_ViewBinding(ConnectQuestionActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.connect_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ConnectQuestionActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
