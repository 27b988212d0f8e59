/*
 * Butter Knife binding for TutorialReadAppInfoFragment. The constructor finds the four field views
 * in the inflated source, assigns them to the fragment, and routes clicks on btn_to_open and
 * tv_permission_ensure to onViewClicked through debouncing listeners. unbind clears the fields and
 * listeners, and may be called only once.
 */
package com.melvivan.utman.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

public class TutorialReadAppInfoFragment_ViewBinding implements Unbinder {
  private TutorialReadAppInfoFragment target;

  /**
   * Kept so that unbind can remove the listener; the same view is also the fragment's mStvToOpen.
   */
  private View btnToOpenView;

  /**
   * The confirm view has no field in the fragment, so this is its only reference, used to clear
   * its listener.
   */
  private View ensureView;

  public TutorialReadAppInfoFragment_ViewBinding(final TutorialReadAppInfoFragment target, View source) {
    this.target = target;

    // Throws when the id is missing or has another type, and the message names the field it was
    // meant for.
    target.mStvTitle = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvTitle'", SuperTextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvDesc'", TextView.class);
    target.mIvDesc = Utils.findRequiredViewAsType(source, R.id.iv_permission_image, "field 'mIvDesc'", ImageView.class);
    View view;
    // btn_to_open is both a field and a click target, so it is found once as a View and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mStvToOpen' and method 'onViewClicked'");
    target.mStvToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mStvToOpen'", SuperTextView.class);
    btnToOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_permission_ensure, "method 'onViewClicked'");
    ensureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TutorialReadAppInfoFragment target = this.target;
    // Clearing target right after the check makes a second call throw instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvTitle = null;
    target.mTvDesc = null;
    target.mIvDesc = null;
    target.mStvToOpen = null;

    // Removing the listeners drops the anonymous classes that still hold the final target.
    btnToOpenView.setOnClickListener(null);
    btnToOpenView = null;
    ensureView.setOnClickListener(null);
    ensureView = null;
  }
}
