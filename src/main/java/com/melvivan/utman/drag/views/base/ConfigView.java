package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.melvivan.utman.R;

/**
 * Base of the key panels hosted by DragViewConfigContainer. The panel edits the data of the item
 * it is bound to (setCurConfigView). Panels name their hooks in three ways; each name falls back
 * to the next, so whichever one a panel overrides is called:
 * notifyDataChanged -> onDataChanged; getLayoutRes -> getLayoutId; initContentView -> initView ->
 * bindViews; setModeChecked -> applyState(bool) -> applyState(bool, bool) -> applyMode.
 * A panel that sets its mode through setModeChecked shows the mode switch; the user's toggle of it
 * calls applyState(checked, true), so the panel writes the new mode into the data.
 */
public class ConfigView extends FrameLayout {

    protected final String TAG = getClass().getSimpleName();
    /** Whether device keys (onKey) are taken by the panel. */
    protected boolean keyInputEnabled = false;
    private DragViewItem curConfigView;
    private OnDataChangedListener dataChangedListener;
    private final CheckBox modeSwitch;

    public ConfigView(Context context) {
        super(context);
        View frame = LayoutInflater.from(context).inflate(R.layout.drag_config_view, this, false);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        modeSwitch = frame.findViewById(R.id.drag_config_mode_switch);
        modeSwitch.setOnClickListener(v -> applyState(modeSwitch.isChecked(), true));
        int layout = getLayoutRes();
        if (layout != 0) {
            ViewGroup content = frame.findViewById(R.id.drag_config_content);
            View view = LayoutInflater.from(context).inflate(layout, content, false);
            content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            initContentView(view);
        }
    }

    protected int getLayoutRes() {
        return getLayoutId();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initContentView(View view) {
        initView(view);
    }

    protected void initView(View view) {
        bindViews(view);
    }

    protected void bindViews(View view) {
    }

    /** The bound item's data; the panel edits it in place. */
    public Object getData() {
        return curConfigView == null ? null : curConfigView.getData();
    }

    public DragViewItem getCurConfigView() {
        return curConfigView;
    }

    public void setCurConfigView(DragViewItem curConfigView) {
        this.curConfigView = curConfigView;
    }

    public void notifyDataChanged() {
        onDataChanged();
    }

    public void onDataChanged() {
    }

    public void setModeChecked(boolean checked) {
        modeSwitch.setVisibility(VISIBLE);
        modeSwitch.setChecked(checked);
        applyState(checked);
    }

    protected void applyState(boolean isOn) {
        applyState(isOn, false);
    }

    protected void applyState(boolean isOn, boolean isTvChange) {
        applyMode(isOn, isTvChange);
    }

    protected void applyMode(boolean isLand, boolean needSyn) {
    }

    /** Tells the container the item's look changed, so it is redrawn when the panel closes. */
    public void refreshConfig() {
        if (dataChangedListener != null) dataChangedListener.markStyleChanged();
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public void onDetach() {
        onVisibilityChanged(false, false);
    }

    public void onReattach() {
        onVisibilityChanged(true, false);
    }

    protected void onVisibilityChanged(boolean visible, boolean userClick) {
    }

    public void onKey(int keyCode, int action) {
    }

    /**
     * The key code an item shows: split items (double click, multi tap) carry the key plus an
     * offset named by their tag.
     */
    public int mapKeyCode(int keyCode, String tag) {
        if (tag == null) return keyCode;
        switch (tag) {
            case "TAG_DIVIDE_ONE": return keyCode - 20000;
            case "TAG_DIVIDE_TWO": return keyCode - 21000;
            case "TAG_DIVIDE_THREE": return keyCode - 22000;
            case "TAG_DOUBLE_ONE": return keyCode - 23000;
            case "TAG_DOUBLE_TWO": return keyCode - 24000;
            case "TAG_DOUBLE_AUTO_START": return keyCode - 25000;
            case "TAG_DOUBLE_AUTO_END": return keyCode - 26000;
            default: return keyCode;
        }
    }

    public interface OnDataChangedListener {
        void markStyleChanged();
    }
}
