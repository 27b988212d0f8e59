/*
 * Binds LoadingActivity's three view fields to their views on construction and sets them back to
 * null on unbind; unbind may run only once.
 */
package com.melvivan.utman.ui.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.EatBeansView;

public class LoadingActivity_ViewBinding implements Unbinder {
  private LoadingActivity target;

  public LoadingActivity_ViewBinding(LoadingActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or has the wrong type; the quoted text names the field in that
    // error.
    target.mEatBeansView = Utils.findRequiredViewAsType(source, R.id.loading_anim, "field 'mEatBeansView'", EatBeansView.class);
    target.mAivAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'mAivAppIcon'", AppCompatImageView.class);
    target.mTvAppName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'mTvAppName'", TextView.class);
  }

  @Override
  public void unbind() {
    LoadingActivity target = this.target;
    // A second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so any later unbind call fails the
    // check above.
    this.target = null;

    target.mEatBeansView = null;
    target.mAivAppIcon = null;
    target.mTvAppName = null;
  }
}
