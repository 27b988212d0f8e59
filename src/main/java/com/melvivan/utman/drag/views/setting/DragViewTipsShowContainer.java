/*
 * Provides a settings panel that fills itself with one inflated layout and a switch for the
 * "show_skill" value stored through KeyMapWindowHelper. Turning the switch off stores false.
 * Turning it on stores true only if overlay permission is already granted. Otherwise a dialog
 * offers to open the permission settings or cancel, and the value stays unstored either way.
 * Layout and measure give every child the container's full bounds and specs.
 */
package com.melvivan.utman.drag.views.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.custom.CustomDialog;
import com.melvivan.utman.drag.manager.FloatWindowManager;
import com.melvivan.utman.util.KeyMapWindowHelper;
import com.suke.widget.SwitchButton;

public class DragViewTipsShowContainer extends ViewGroup {
    private static final String TAG = "DragViewTipsShowContainer";

    private SwitchButton            mouseToggle;

    public DragViewTipsShowContainer(Context context) {
        this(context, null);
    }
    public DragViewTipsShowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated view fills the container in both directions.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.drag_setting_tips_show_view, null);
        addView(view, layoutParams);
        initViews(view);
    }

    private void initViews(View parent) {
        mouseToggle = parent.findViewById(R.id.drag_setting_mouse_toggle);
        DragViewTipsShowContainer parent1 = this;
        // The listener is attached before the stored value is applied on the next line.
        mouseToggle.setOnCheckedChangeListener((view, isChecked) -> parent1.onToggleChanged(view, isChecked));
        // Reads the stored flag, with false as the default when nothing is stored.
        mouseToggle.setChecked((Boolean) KeyMapWindowHelper.getInstance().get("show_skill", false));
    }

    private void onToggleChanged(SwitchButton view, boolean isChecked) {
        if (isChecked) {
            // Without overlay permission, switching on shows the dialog instead of storing the
            // value.
            if (!FloatWindowManager.getInstance().checkOverlayPermission(getContext())) {
                DragViewTipsShowContainer parent = this;
                new CustomDialog.Builder(getContext(), this)
                        .title(R.string.setting_activity_float_dialog_title)
                        .message(R.string.setting_activity_float_dialog_message)
                        .positiveButton(R.string.setting_activity_float_dialog_to_open, dialog -> {parent.onOpenSettingsClick(dialog);})
                        .negativeButton(R.string.cancel, dialog -> {parent.onCancelClick(dialog);})
                        .build().display();
            } else {
                KeyMapWindowHelper.getInstance().put("show_skill", true);
            }
        } else {
            KeyMapWindowHelper.getInstance().put("show_skill", false);
        }
    }

    private void onOpenSettingsClick(CustomDialog dialog) {
        // If the permission request throws, the toggle is turned off and the dialog is closed.
        try {
            FloatWindowManager.getInstance().requestOverlayPermission(getContext());
        } catch (Exception e) {
            onCancelClick(dialog);
        }
    }

    private void onCancelClick(CustomDialog dialog) {
        // Puts the switch back to off so it matches the unstored value, then closes the dialog.
        mouseToggle.setChecked(false);
        dialog.close();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is laid out with the same bounds as this container.
        for (int i=0; i<getChildCount(); i++) {
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with the container's own specs unchanged, so children may take
        // the full available size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int N = getChildCount();
        for (int i=0; i<N; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
