/*
 * Connects TutorialUsbDebugFragment's fields to views found in the given root. The constructor
 * looks up each required view, casts it and stores it on the fragment. It also sends clicks on the
 * open button, the web guide and the security-settings link to the fragment's single onClick.
 * unbind undoes all of this and may run only once.
 */
package com.melvivan.utman.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

/**
 * The fragment has to be unbound once its view is destroyed, so that the fields and listeners let
 * go of the old views.
 */
public class TutorialUsbDebugFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  private TutorialUsbDebugFragment target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  private View btnToOpenView;

  private View webGuideView;

  private View jumpView;

  public TutorialUsbDebugFragment_ViewBinding(final TutorialUsbDebugFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookup throws an exception that names the field when the id is
    // missing from source or the view has the wrong type, so a layout change shows up at bind
    // time.
    target.mTvUsbDebugDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvUsbDebugDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mBtnToOpen' and method 'onClick'");
    target.mBtnToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mBtnToOpen'", Button.class);
    btnToOpenView = view;
    // DebouncingOnClickListener suppresses clicks that follow quickly after one another, so a
    // double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three views share one handler, so onClick has to tell them apart by the view it
        // receives.
        target.onClick(p0);
      }
    });
    target.mIvImageDesc = Utils.findRequiredViewAsType(source, R.id.usb_debug_image, "field 'mIvImageDesc'", ImageView.class);
    target.mStvAdbEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_enable, "field 'mStvAdbEnable'", SuperTextView.class);
    target.mStvAdbSecurityEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_security_enable, "field 'mStvAdbSecurityEnable'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.usb_debug_web_guide, "field 'mTvWebGuide' and method 'onClick'");
    target.mTvWebGuide = Utils.castView(view, R.id.usb_debug_web_guide, "field 'mTvWebGuide'", TextView.class);
    webGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jump_security_setting, "field 'mTvJump' and method 'onClick'");
    target.mTvJump = Utils.castView(view, R.id.tv_jump_security_setting, "field 'mTvJump'", TextView.class);
    jumpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TutorialUsbDebugFragment target = this.target;
    // A second unbind call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvUsbDebugDesc = null;
    target.mBtnToOpen = null;
    target.mIvImageDesc = null;
    target.mStvAdbEnable = null;
    target.mStvAdbSecurityEnable = null;
    target.mTvWebGuide = null;
    target.mTvJump = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the fragment.
    btnToOpenView.setOnClickListener(null);
    btnToOpenView = null;
    webGuideView.setOnClickListener(null);
    webGuideView = null;
    jumpView.setOnClickListener(null);
    jumpView = null;
  }
}
