/*
 * Butter Knife binding for TutorialShenyinFragment. The constructor finds seven views in the
 * inflated source and assigns them to the fragment's fields. It also wires the web-guide text and
 * the open button to onClick through debouncing listeners. unbind clears every field and both
 * listeners, and a second call throws because target has already been set to null.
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

public class TutorialShenyinFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind, and used as the marker of whether the bindings
   * are still live.
   */
  private TutorialShenyinFragment target;

  /**
   * Kept only so unbind can detach the web-guide listener after the field has been cleared.
   */
  private View webGuideView;

  /**
   * Kept only so unbind can detach the open button's listener.
   */
  private View btnToOpenView;

  public TutorialShenyinFragment_ViewBinding(final TutorialShenyinFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and its message names
    // the field.
    target.mStvUsbDbug = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvUsbDbug'", SuperTextView.class);
    target.mStvAdbEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_enable, "field 'mStvAdbEnable'", SuperTextView.class);
    target.mStvAdbSecurityEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_security_enable, "field 'mStvAdbSecurityEnable'", SuperTextView.class);
    target.mIvImageDesc = Utils.findRequiredViewAsType(source, R.id.usb_debug_image, "field 'mIvImageDesc'", ImageView.class);
    View view;
    // The web guide is both a field and a click target, so it is found once as a View, cast for
    // the field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.usb_debug_web_guide, "field 'mTvWebGuide' and method 'onClick'");
    target.mTvWebGuide = Utils.castView(view, R.id.usb_debug_web_guide, "field 'mTvWebGuide'", TextView.class);
    webGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvUsbDebugDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvUsbDebugDesc'", TextView.class);
    // The open button is handled the same way, found once and cast to Button, so the field and the
    // listener refer to one view.
    view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mBtnToOpen' and method 'onClick'");
    target.mBtnToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mBtnToOpen'", Button.class);
    btnToOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TutorialShenyinFragment target = this.target;
    // Rejects a second unbind; target is cleared right after this check, before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvUsbDbug = null;
    target.mStvAdbEnable = null;
    target.mStvAdbSecurityEnable = null;
    target.mIvImageDesc = null;
    target.mTvWebGuide = null;
    target.mTvUsbDebugDesc = null;
    target.mBtnToOpen = null;

    // Detaching the listeners drops the anonymous classes that still hold the final target
    // reference.
    webGuideView.setOnClickListener(null);
    webGuideView = null;
    btnToOpenView.setOnClickListener(null);
    btnToOpenView = null;
  }
}
