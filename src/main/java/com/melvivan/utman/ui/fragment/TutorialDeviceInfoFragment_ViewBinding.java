/*
 * Binds TutorialDeviceInfoFragment's annotated fields to views found by id in the inflated layout,
 * and routes clicks on the web-guide text and the open button to its onClick. The two clickable
 * views are kept in fields so unbind can remove their listeners. unbind nulls every bound field
 * and may run only once.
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

public class TutorialDeviceInfoFragment_ViewBinding implements Unbinder {
  private TutorialDeviceInfoFragment target;

  private View webGuideView;

  private View openButtonView;

  public TutorialDeviceInfoFragment_ViewBinding(final TutorialDeviceInfoFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.mStvUsbDbug = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvUsbDbug'", SuperTextView.class);
    target.mStvAdbEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_enable, "field 'mStvAdbEnable'", SuperTextView.class);
    target.mStvAdbSecurityEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_security_enable, "field 'mStvAdbSecurityEnable'", SuperTextView.class);
    target.mIvImageDesc = Utils.findRequiredViewAsType(source, R.id.usb_debug_image, "field 'mIvImageDesc'", ImageView.class);
    View view;
    // This view is both stored in a field and given a click listener, so the lookup result is held
    // in view for the following lines.
    target.mTvWebGuide = Utils.castView(view = Utils.findRequiredView(source, R.id.usb_debug_web_guide, "field 'mTvWebGuide' and method 'onClick'"), R.id.usb_debug_web_guide, "field 'mTvWebGuide'", TextView.class);
    webGuideView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a double tap
    // triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mTvUsbDebugDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvUsbDebugDesc'", TextView.class);
    target.mBtnToOpen = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mBtnToOpen' and method 'onClick'"), R.id.btn_to_open, "field 'mBtnToOpen'", Button.class);
    openButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    TutorialDeviceInfoFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvUsbDbug = null;
    target.mStvAdbEnable = null;
    target.mStvAdbSecurityEnable = null;
    target.mIvImageDesc = null;
    target.mTvWebGuide = null;
    target.mTvUsbDebugDesc = null;
    target.mBtnToOpen = null;

    webGuideView.setOnClickListener(null);
    webGuideView = null;
    openButtonView.setOnClickListener(null);
    openButtonView = null;
  }
}
