/*
 * Binds MainDeleteGameDialog's title, cancel and ensure views from a root view and routes clicks
 * on the two buttons to onViewClick, which tells them apart by id. Each button is looked up once
 * and serves as both the field and the click target, with a debouncing listener that drops rapid
 * repeat clicks. unbind clears the three fields and both listeners and throws if called twice.
 */
package com.melvivan.utman.ui.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivan.utman.R;

public class MainDeleteGameDialog_ViewBinding implements Unbinder {
  private MainDeleteGameDialog target;

  private View cancelView;

  private View ensureView;

  public MainDeleteGameDialog_ViewBinding(MainDeleteGameDialog target, View source) {
    this.target = target;

    View view;
    // The view is fetched once, then cast to the field's type; the cast fails with an error naming
    // the field if the layout uses another view class.
    view = Utils.findRequiredView(source, R.id.delete_cancel, "field 'mDeleteCancel' and method 'onViewClick'");
    target.mDeleteCancel = Utils.castView(view, R.id.delete_cancel, "field 'mDeleteCancel'", AppCompatTextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_ensure, "field 'mDeleteEnsure' and method 'onViewClick'");
    target.mDeleteEnsure = Utils.castView(view, R.id.delete_ensure, "field 'mDeleteEnsure'", AppCompatTextView.class);
    ensureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mDeleteTitle = Utils.findRequiredViewAsType(source, R.id.delete_title, "field 'mDeleteTitle'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    MainDeleteGameDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteCancel = null;
    target.mDeleteEnsure = null;
    target.mDeleteTitle = null;

    // Both listeners are removed so the buttons no longer hold the dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;
    ensureView.setOnClickListener(null);
    ensureView = null;
  }
}
