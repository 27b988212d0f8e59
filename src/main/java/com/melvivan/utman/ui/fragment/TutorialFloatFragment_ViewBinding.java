/*
 * Binds TutorialFloatFragment's title, description, image and open-button fields by id, and sends
 * clicks on the open button and on the ensure text to onViewClicked. The ensure view is only a
 * click target and not a field, so it is found with findRequiredView alone. unbind clears the
 * fields and both listeners, and throws if called twice.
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

public class TutorialFloatFragment_ViewBinding implements Unbinder {
  private TutorialFloatFragment target;

  private View openButtonView;

  private View ensureView;

  public TutorialFloatFragment_ViewBinding(final TutorialFloatFragment target, View source) {
    this.target = target;

    target.mStvTitle = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvTitle'", SuperTextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvDesc'", TextView.class);
    target.mIvDesc = Utils.findRequiredViewAsType(source, R.id.iv_permission_image, "field 'mIvDesc'", ImageView.class);
    View view;
    target.mStvToOpen = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mStvToOpen' and method 'onViewClicked'"), R.id.btn_to_open, "field 'mStvToOpen'", SuperTextView.class);
    openButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    // Looked up without a cast because nothing is stored in the fragment; the description
    // therefore names only the method.
    view = Utils.findRequiredView(source, R.id.tv_permission_ensure, "method 'onViewClicked'");
    ensureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
  }

  @Override
  public void unbind() {
    TutorialFloatFragment target = this.target;
    // The target is nulled first so that a second unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvTitle = null;
    target.mTvDesc = null;
    target.mIvDesc = null;
    target.mStvToOpen = null;

    openButtonView.setOnClickListener(null);
    openButtonView = null;
    ensureView.setOnClickListener(null);
    ensureView = null;
  }
}
