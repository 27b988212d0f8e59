/*
 * Turns touches on a FrameLayout into editing gestures. ACTION_DOWN records the finger's screen
 * position and the view's margins and size. A second finger switches to zoom, and moves past the
 * touch slop become drags that rewrite the left and top margins. ACTION_UP ends in delete,
 * release, click or double-click. Subclasses steer this by overriding the flag methods and react
 * through the empty hooks, which run after the view has already been moved or resized. Moving
 * works only when the layout params are MarginLayoutParams.
 */
package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvivan.utman.drag.DragViewCallback;

/**
 * Base of the editor's movable views (key items, toolbar, load/save/simple containers): a
 * FrameLayout that inflates its content in the constructor and turns touches into drag, zoom
 * (two fingers), delete (dropped on the delete view), click, long-click and double-click hooks.
 * Subclasses name the content hook and the flags in several ways; each name falls back to the
 * next (isDragEnabled -> isDraggable -> isMovable), so whichever one a subclass overrides is used.
 */
public class DragView extends FrameLayout {

    private int key;
    private int devType;
    private View deleteView;
    private boolean initialized = false;
    /**
     * When true, the default, onInterceptTouchEvent takes every touch from the children, so
     * gestures reach onTouchEvent even when they start on a child view.
     */
    private boolean needInterceptTouchEvent = true;

    /**
     * Screen coordinates of the first finger at ACTION_DOWN. Raw coordinates are used because
     * view-relative ones would shift as the view itself moves.
     */
    private float downRawX, downRawY;
    /**
     * Margins and size at the start of the gesture. Every move is computed from these fixed values
     * instead of adding up small steps.
     */
    private int downLeft, downTop, downWidth, downHeight;
    /**
     * Finger distance when zoom began; zooming is skipped while it is 0.
     */
    private float downSpan;
    private boolean dragging, zooming;
    /**
     * Time in ms of the last single click. It is reset to 0 after a double click, so a third tap
     * starts a new single click.
     */
    private long lastClickTime;
    /**
     * Kept in a field so removeCallbacks can cancel this same instance.
     */
    private final Runnable longClickRunnable = this::onDragViewLongClick;

    /** Told on attach (onAttached) and detach (onDetached); set by setOnParentLifeStatusListener. */
    protected LifeListener attachListener;
    /** Told on show (onShow) and hide (onHide); the same listener as attachListener. */
    protected LifeListener dragCallback;

    public DragView(Context context) {
        super(context);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Runs inside the DragView constructor, before any subclass field initializers, so
        // createContentView must not rely on subclass fields.
        View content = createContentView(context);
        if (content != null) addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---- content hook: items name it createContentView, containers createView ----
    protected View createContentView(Context context) {
        return createView(context);
    }

    protected View createView(Context context) {
        return null;
    }

    // ---- flags, under their several names ----
    protected boolean isDragEnabled() { return isDraggable(); }
    protected boolean isDraggable() { return isMovable(); }
    /**
     * By default drag, zoom, delete and edit are on, while auto-move and border adjust are off.
     */
    protected boolean isMovable() { return true; }
    protected boolean isZoomEnabled() { return isResizable(); }
    protected boolean isResizable() { return true; }
    protected boolean isDeleteEnabled() { return isRemovable(); }
    protected boolean isRemovable() { return true; }
    protected boolean isAutoMoveEnabled() { return false; }
    protected boolean isBorderAdjustEnabled() { return false; }
    protected boolean isEditable() { return true; }
    protected boolean isRotatable() { return false; }
    protected boolean isCollapsible() { return false; }

    // ---- hooks ----
    protected void dispatchTouch(MotionEvent event) {}
    protected void onDragViewTouchBegin() {}
    protected void onDragViewDrag() {}
    protected void onDragViewZoom() {}
    protected void onDragViewRelease() {}
    protected void onDragViewDelete() {}
    protected void onDragViewClick() {}
    protected void onDragViewLongClick() {}
    protected void onDragViewDoubleClick() {}
    protected void onMoveToBorder() {}
    protected void onKeySet(int key) {}
    protected void updateRadius() {}

    public void onBoundsChanged(int key, int devType, int x, int y) {}

    public void onBoundsChangedWithTags(int key, int devType, int x, int y, String... tags) {}

    // ---- API ----
    public void setKey(int key) {
        this.key = key;
        // The field is set before the hook runs, so getKey inside onKeySet returns the new key.
        onKeySet(key);
    }

    public int getKey() {
        return key;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevType() {
        return devType;
    }

    public void setDeleteView(View deleteView) {
        this.deleteView = deleteView;
    }

    public void bindKey(int key, int devType, int x, int y) {
        onBoundsChanged(key, devType, x, y);
    }

    public void bindComboKey(int key, int devType, int x, int y, String tag) {
        onBoundsChangedWithTags(key, devType, x, y, tag);
    }

    public DragView setInitialized(boolean initialized) {
        this.initialized = initialized;
        return this;
    }

    public void resizeView(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // With no params yet, plain FrameLayout params are created; the size is then written into
        // whichever params the view has.
        if (lp == null) lp = new LayoutParams(width, height);
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setViewSize(int width, int height) {
        resizeView(width, height);
    }

    public void setNeedInterceptTouchEvent(boolean needInterceptTouchEvent) {
        this.needInterceptTouchEvent = needInterceptTouchEvent;
    }

    public View findChildView(int id) {
        return findViewById(id);
    }

    public void setOnParentLifeStatusListener(DragViewCallback callback) {
        // Both fields hold the same wrapper; a null callback clears both.
        attachListener = dragCallback = callback == null ? null : new LifeListener(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so subclasses can size their radius from the attached view.
        updateRadius();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return needInterceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sees every event before gesture handling, including pointer-up and other actions the
        // switch ignores.
        dispatchTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = zooming = false;
                markDown();
                onDragViewTouchBegin();
                // The long click fires only if nothing removes it within the timeout. A second
                // finger, a drag start, ACTION_UP and ACTION_CANCEL all remove it.
                if (isEditable()) postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the moment the count reaches exactly two starts a zoom; a third finger
                // changes nothing. markDown runs again so the zoom scales from the current size.
                if (event.getPointerCount() == 2 && isZoomEnabled()) {
                    removeCallbacks(longClickRunnable);
                    markDown();
                    downSpan = span(event);
                    zooming = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Zoom wins over drag. If fingers drop below two, the size stays frozen until the
                // gesture ends.
                if (zooming) {
                    if (event.getPointerCount() >= 2 && downSpan > 0) zoomTo(span(event) / downSpan);
                } else if (isDragEnabled()) {
                    float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Once dragging, the view keeps following even back inside the slop. For
                    // example, with a slop of 8 px, dx = 5 does nothing and dx = 12 starts a drag
                    // with leftMargin = downLeft + 12.
                    if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        removeCallbacks(longClickRunnable);
                        dragging = true;
                        moveTo(downLeft + (int) dx, downTop + (int) dy);
                        onDragViewDrag();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longClickRunnable);
                if (dragging || zooming) {
                    // Only a drag can delete; a pure zoom that ends over the delete view is
                    // released instead.
                    if (dragging && isDeleteEnabled() && isOverDeleteView(event)) {
                        onDragViewDelete();
                    } else {
                        // The border clamp runs before onDragViewRelease, so the hook sees the
                        // final position.
                        if (isAutoMoveEnabled() || isBorderAdjustEnabled()) moveToBorder();
                        onDragViewRelease();
                    }
                } else if (isEditable()) {
                    long now = System.currentTimeMillis();
                    // Two ups within the double-tap timeout make a double click. The first up has
                    // already run onDragViewClick, so a double click always follows a click.
                    if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                        lastClickTime = 0;
                        onDragViewDoubleClick();
                    } else {
                        lastClickTime = now;
                        onDragViewClick();
                    }
                }
                dragging = zooming = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longClickRunnable);
                // A cancelled gesture never deletes, clicks or clamps to the border.
                if (dragging || zooming) onDragViewRelease();
                dragging = zooming = false;
                return true;
            default:
                return true;
        }
    }

    private void markDown() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Positions come from the margins when there are any, otherwise from the laid-out frame.
        downLeft = lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).leftMargin : getLeft();
        downTop = lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).topMargin : getTop();
        // Only an explicit pixel size is taken from the params. MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so for them the measured size is used.
        downWidth = lp != null && lp.width > 0 ? lp.width : getWidth();
        downHeight = lp != null && lp.height > 0 ? lp.height : getHeight();
    }

    private static float span(MotionEvent event) {
        // Distance between the first two pointers; both are in view coordinates, so the view's own
        // offset cancels out.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void moveTo(int left, int top) {
        // Without MarginLayoutParams the call does nothing, so drag and border moves have no
        // effect.
        if (!(getLayoutParams() instanceof MarginLayoutParams)) return;
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        setLayoutParams(lp);
        syncFrame();
    }

    /** Scales the size from the gesture start, keeping the centre where it was. */
    private void zoomTo(float scale) {
        // Example: a 100x100 view at (50,50) scaled by 1.5 becomes 150x150 at left 50 + (100 -
        // 150) / 2 = 25, so the centre stays at 100. The max keeps each side at least 1.
        int w = Math.max(1, (int) (downWidth * scale)), h = Math.max(1, (int) (downHeight * scale));
        resizeView(w, h);
        moveTo(downLeft + (downWidth - w) / 2, downTop + (downHeight - h) / 2);
        onDragViewZoom();
    }

    /**
     * Puts the view at its new margins and size at once, as the coming layout pass will, so the
     * hooks read the position (getLocationOnScreen) and size the finger has just given.
     */
    private void syncFrame() {
        ViewGroup.LayoutParams p = getLayoutParams();
        // Skipped unless the parent is a FrameLayout and the size is an explicit positive value.
        if (!(getParent() instanceof FrameLayout) || !(p instanceof MarginLayoutParams) || p.width <= 0 || p.height <= 0) return;
        MarginLayoutParams lp = (MarginLayoutParams) p;
        measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
    }

    private void moveToBorder() {
        View parent = (View) getParent();
        if (parent == null || !(getLayoutParams() instanceof MarginLayoutParams)) return;
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        // Example: parent width 1000, view width 200 and leftMargin 900 gives min(900, 800) = 800.
        // A view wider than its parent is pinned to 0.
        moveTo(Math.max(0, Math.min(lp.leftMargin, parent.getWidth() - getWidth())),
                Math.max(0, Math.min(lp.topMargin, parent.getHeight() - getHeight())));
        // onMoveToBorder runs after the move.
        onMoveToBorder();
    }

    private boolean isOverDeleteView(MotionEvent event) {
        // An unset or hidden delete view never matches.
        if (deleteView == null || !deleteView.isShown()) return false;
        int[] loc = new int[2];
        deleteView.getLocationOnScreen(loc);
        Rect rect = new Rect(loc[0], loc[1], loc[0] + deleteView.getWidth(), loc[1] + deleteView.getHeight());
        // Both the rectangle and the raw point are in screen coordinates.
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Hands attach/detach (show/hide) on to the parent's DragViewCallback: a shown child releases
     * the parent (onReset), a gone one gives it back (onDismiss).
     */
    public static class LifeListener {
        private final DragViewCallback callback;

        LifeListener(DragViewCallback callback) {
            this.callback = callback;
        }

        public void onAttached() { callback.onReset(); }
        public void onDetached() { callback.onDismiss(); }
        public void onShow() { callback.onReset(); }
        public void onHide() { callback.onDismiss(); }
    }
}
