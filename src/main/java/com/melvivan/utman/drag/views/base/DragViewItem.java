/*
 * A round, draggable item whose base class DragView detects gestures and calls the hook methods
 * here, which mostly pass each event on to one DragItemListener. The item's size and position are
 * kept in its FrameLayout.LayoutParams. Radius changes animate width and height while shifting the
 * margins, and moves animate the left and top margins toward a target centre. The raw screen point
 * of the last ACTION_DOWN is stored so a click can go either to this item or to a visible sibling
 * item whose hit square contains that point. Data, theme and setting-shade state are held here and
 * applied to the views bound from the inflated layout.
 */
package com.melvivan.utman.drag.views.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.data.DragItemData;

public class DragViewItem extends DragView {
    private static final String TAG = "DragViewItem";

    /**
     * Returned to the base class by isDragEnabled, isDeleteEnabled and isZoomEnabled, so each
     * gesture can be switched off per item; all start enabled.
     */
    private boolean canDrag = true, canDelete = true, canZoom = true;
    private boolean setting = false;
    private int animDuration = 300;
    /**
     * Gates the click, long-click and double-click callbacks to this item's own listener, but not
     * the fallback in onDragViewClick that hands a click to a sibling item.
     */
    private boolean canClick = true;

    protected ImageView scaleBg;
    protected SuperTextView background;
    protected ImageView keyBgImage;
    protected RelativeLayout noScaleContainer;
    protected SuperTextView keyText;
    protected DragItemData theme;
    private DragItemListener listener;
    /**
     * Half the measured width after a zoom or updateRadius, or the target radius last passed to
     * animateRadius.
     */
    private int radius;
    protected Object data;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; stays null until the first touch reaches
     * dispatchTouch.
     */
    private Point touchDownPoint;
    /**
     * Pixel radius read in bindViews from a dimension resource and applied by refreshRadius.
     */
    private int tipsRadius;
    private View settingShade;
    /**
     * Chooses in setData whether the radius is re-applied or only the setting hook runs.
     */
    private boolean sizeApplied = false;

    public DragViewItem(Context context) {
        super(context);
    }

    public DragViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isBorderAdjustEnabled() {
        return false;
    }

    public void onBoundsChanged(int l, int t, int r, int b) {
    }

    public void onBoundsChangedWithTags(int l, int t, int r, int b, String... tags) {
    }

    public void onSettingChanged(boolean isAnim) {
    }

    @Override
    protected View createContentView(Context context) {
        // Inflated with a null root, so the layout root's own layout params are not applied; the
        // base class decides how the returned view is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.drag_item_view, null);
        bindViews(view);
        return view;
    }

    @Override
    protected boolean isDragEnabled() {
        return canDrag;
    }

    @Override
    protected boolean isZoomEnabled() {
        return canZoom;
    }

    @Override
    protected boolean isDeleteEnabled() {
        return canDelete;
    }

    @Override
    protected boolean isAutoMoveEnabled() {
        return false;
    }

    @Override
    protected void dispatchTouch(MotionEvent event) {
        if (listener != null) {
            listener.onItemTouch(event);
        }
        // Only the down position is stored, so later move events do not change the point that
        // onDragViewClick hit-tests.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchDownPoint == null) touchDownPoint = new Point();
            touchDownPoint.x = (int) event.getRawX();
            touchDownPoint.y = (int) event.getRawY();
        }
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    protected void onDragViewRelease() {
        if (listener != null) {
            listener.onItemRelease(this);
        }
    }

    @Override
    protected void onDragViewTouchBegin() {
        Logger.debug(TAG, "onTouchBegin: ");
        if (listener != null) {
            listener.onItemTouchBegin(this);
        }
    }

    @Override
    protected void onDragViewDrag() {
        Logger.debug(TAG, "onDragViewDrag: ");
        if (listener != null) {
            listener.onItemDrag(this);
        }
    }

    @Override
    protected void onDragViewZoom() {
        // Recomputed from the current measured width so getRadius matches the zoomed size before
        // the listener is told.
        radius = getMeasuredWidth() / 2;
        Logger.debug(TAG, "onDragViewZoom: ");
        if (listener != null) {
            listener.onItemZoom(this);
        }
    }

    @Override
    protected void onMoveToBorder() {
        Logger.debug(TAG, "onMoveToBorder: ");
    }

    @Override
    protected void onDragViewDelete() {
        Logger.debug(TAG, "onDragViewDelete: ");
        if (listener != null) {
            listener.onItemDelete(this);
        }
    }

    @Override
    protected void onDragViewClick() {
        // The hit test uses the down point, not the release point, so a press that began outside
        // the item's square is not a click on this item.
        boolean _isPointInside = isPointInside(touchDownPoint);
        Logger.verbose(TAG, "onDragViewClick, l:%s; nsa:%b; can click:%b.", listener, _isPointInside, canClick);
        if (listener != null && _isPointInside && canClick) {
            listener.onItemClick(this);
        } else {
            // Reached when there is no listener, the point is outside, or clicks are off. The
            // click then goes to a visible sibling item whose square holds the down point.
            // findItemAt returns null when the point is inside this item, so a click-disabled item
            // absorbs clicks on itself.
            DragViewItem item = findItemAt(touchDownPoint);
            if (item != null && item.getOnDragViewItemDragListener() != null) {
                item.getOnDragViewItemDragListener().onItemClick(item);
            }
        }
    }

    @Override
    protected void onDragViewLongClick() {
        Logger.debug(TAG, "onDragViewLongClick: ");
        if (null != listener && canClick) {
            listener.onItemLongClick(this);
        }
    }

    @Override
    protected void onDragViewDoubleClick() {
        Logger.debug(TAG, "onDragViewDoubleClick: ");
        if (null != listener && canClick) {
            listener.onItemDoubleClick(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.verbose(TAG, "x:%s,y:%s", event.getRawX(), event.getRawY());
        return super.onTouchEvent(event);
    }

    @Override
    protected void onKeySet(int key) {
        Logger.error(TAG, "onKeySet: key:" + key);
    }

    @Override
    protected void updateRadius() {
        radius = getMeasuredWidth() / 2;
    }

    public void setData(Object data) {
        this.data = data;
        // Once the size is applied, refreshRadius also resets the size to tipsRadius; otherwise
        // only the animated setting hook runs.
        if (isSizeApplied()) refreshRadius();
        else onSettingChanged(true);
    }

    public void setDataAnimated(Object data, boolean isAnim) {
        this.data = data;
        // isAnim only affects the not-yet-applied branch; refreshRadius always passes true to
        // onSettingChanged.
        if (isSizeApplied()) refreshRadius();
        else onSettingChanged(isAnim);
    }

    protected void refreshRadius() {
        onSettingChanged(true);
        // setRadius ignores values of zero or less, so a zero tipsRadius leaves the size
        // unchanged.
        setRadius(tipsRadius);
    }

    /**
     * @return 数据对象
     */
    public Object getData() {
        return data;
    }

    public void setOnDragViewItemDragListener(DragItemListener listener) {
        this.listener = listener;
    }

    public DragItemListener getOnDragViewItemDragListener() {
        return listener;
    }

    public void setDimmed(boolean dimmed) {
        if (dimmed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

    public void setAnimDuration(int duration) {
        this.animDuration = duration;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    public void setRadius(int radius) {
        // Applied without animation: animateRadius gets false, giving a zero-length animator.
        if (radius > 0) animateRadius(radius, false);
    }

    public void animateRadius(int rawRadius, boolean isAnim) {
        // Stored before the layout-params check, so getRadius reports the requested value even
        // when the view has no params yet.
        this.radius = rawRadius;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) return;

        // Start size captured once, so every frame measures its offset against the size before the
        // animation began.
        int lpWidth = lp.width, lpHeight = lp.height;

        // Animates the diameter from the current measured width to twice the radius; e.g. width
        // 100 and rawRadius 30 run from 100 down to 60.
        ValueAnimator animator = ValueAnimator.ofInt(getMeasuredWidth(), rawRadius * 2);
        animator.addUpdateListener(animation -> onRadiusAnimUpdate(lpWidth, lpHeight, animation));
        animator.setDuration(isAnim ? animDuration : 0);
        animator.start();
    }

    private void onRadiusAnimUpdate(int lpWidth, int lpHeight, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = value;
        lp.height = value;
        // Half the difference between the starting layout size and the current diameter is added
        // to the margins on each frame; with lpWidth 100 and value 60, dx is 20.
        int dx = (lpWidth - value) / 2, dy = (lpHeight - value) / 2;
        lp.leftMargin += dx;
        lp.topMargin += dy;
        setLayoutParams(lp);
    }

    public SuperTextView getTextViewKey() {
        return keyText;
    }

    /**
     * 平滑的位置更新
     */
    public void animateToPosition(int absX, int absY, boolean isAnim) {
        // Nothing happens until the view has layout params, since the move is done by editing
        // them.
        if (getLayoutParams() == null) return;

        // Screen coordinates are made relative to a DragViewContainer parent; under any other
        // parent they are used as given.
        if (getParent() instanceof DragViewContainer) {
            int[] location = new int[2];
            ((DragViewContainer) getParent()).getLocationOnScreen(location);
            absX -= location[0];
            absY -= location[1];
        }
        int width = getLayoutParams().width, height = getLayoutParams().height;
        // The target is the item's centre, so half the size is subtracted for the top-left margin;
        // absX 500 with width 100 gives toX 450.
        int toX = absX - width / 2;
        int toY = absY - height / 2;

        int x = (int) getX(), y = getTop();
        // A 0 to 1 fraction is animated and turned into margins in onPositionAnimUpdate, so both
        // axes move together.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.addUpdateListener(animation -> onPositionAnimUpdate(x, toX, y, toY, animation));
        // With isAnim false the zero duration moves the item straight to the target.
        animator.setDuration(isAnim ? animDuration : 0).start();
    }

    private void onPositionAnimUpdate(int actX, int toX, int actY, int toY, ValueAnimator animation) {
        float animValue = (float) animation.getAnimatedValue();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Linear interpolation: from 100 to 300 at fraction 0.5 gives a margin of 200.
        lp.leftMargin = (int) (actX + (toX - actX) * animValue);
        lp.topMargin = (int) (actY + animValue * (toY - actY));
        setLayoutParams(lp);
    }

    public final void animateTo(int absX, int absY) {
        animateToWithListener(absX, absY, null);
    }

    /**
     * Unlike animateToPosition, it does no parent-relative conversion and always uses
     * animDuration; the optional listener lets callers act when the move ends.
     */
    public final void animateToWithListener(int absX, int absY, Animator.AnimatorListener listener) {
        if (getLayoutParams() == null) return;

        int width = getLayoutParams().width, height = getLayoutParams().height;
        int toX = absX - width / 2;
        int toY = absY - height / 2;

        int x = (int) getX(), y = getTop();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.addUpdateListener(animation -> onMoveAnimUpdate(x, toX, y, toY, animation));
        if (listener != null) animator.addListener(listener);
        animator.setDuration(animDuration).start();
    }

    private void onMoveAnimUpdate(int actX, int toX, int actY, int toY, ValueAnimator animation) {
        float animValue = (float) animation.getAnimatedValue();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = (int) (actX + (toX - actX) * animValue);
        lp.topMargin = (int) (actY + animValue * (toY - actY));
        setLayoutParams(lp);
    }

    private void bindViews(View view) {
        keyText = view.findViewById(R.id.drag_key);
        scaleBg = view.findViewById(R.id.drag_bg_scale);
        background = view.findViewById(R.id.drag_bg);
        keyBgImage = view.findViewById(R.id.drag_key_bg);
        noScaleContainer = view.findViewById(R.id.drag_no_scale_container);

        // Key text is cleared when views are bound; callers set it through setTextViewKey.
        keyText.setText("");
        settingShade = view.findViewById(R.id.drag_setting_shade);
        tipsRadius = getResources().getDimensionPixelOffset(R.dimen.keys_map_tips_radius);
    }

    public int getOriginX() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        Logger.verbose(TAG, "position:%s,%s,left:%s,top:%s",
                location[0] + getMeasuredWidth(), location[1] + getMeasuredHeight(),
                getLeft(), getTop());
        // Horizontal screen centre of the item: left edge plus half the measured width, truncated
        // to int.
        return (int) (location[0] + getMeasuredWidth() / 2f);
    }

    public void setTheme(DragItemData theme) {
        this.theme = theme;
        applyTheme(theme);
    }

    public DragItemData getTheme() {
        // A default theme is created on first access, so this getter never returns null.
        if (theme == null) theme = new DragItemData();
        return theme;
    }

    public DragItemData getThemeByCurData() {
        return getTheme();
    }

    protected void applyTheme(DragItemData theme) {
        // Passes the views found in bindViews, so it depends on the content view having been
        // created.
        theme.initAllViews(scaleBg, keyBgImage, keyText, background);
    }

    public int getOriginY() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1] + getMeasuredHeight() / 2;
    }

    public int getRadius() {
        return radius;
    }

    public void setTextViewKey(String char_) {
        keyText.setText(char_);
    }

    public boolean isSetting() {
        return setting;
    }

    public void setSetting(boolean setting) {
        this.setting = setting;
        // The shade view is shown only while the item is in setting mode and removed from layout
        // otherwise.
        if (setting) {
            settingShade.setVisibility(VISIBLE);
        } else {
            settingShade.setVisibility(GONE);
        }
    }

    public boolean isSizeApplied() {
        return sizeApplied;
    }
    public DragViewItem setSizeApplied(boolean sizeApplied) {
        this.sizeApplied = sizeApplied;
        return this;
    }

    /**
     * 判断 Point 是否在该 ViewItem 内部.
     */
    public boolean isPointInside(Point p) {
        // Returns false until the content view has been bound.
        if (noScaleContainer == null) return false;
        boolean isInside;

        int centerX = getOriginX();
        int centerY = getOriginY();
        // The hit area is a square centred on the on-screen centre, with half-side taken from a
        // fixed dimension, whatever the current zoom. Centre (200, 300) and half-side 50 accept x
        // strictly between 150 and 250 and y strictly between 250 and 350.
        int radius = getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width) / 2;

        if (p.x > centerX - radius && p.x < centerX + radius && p.y < centerY + radius && p.y > centerY - radius) {
            isInside = true;
        } else {
            isInside = false;
        }
        return isInside;
    }

    /**
     * 找出该位置可能包含的 ViewItem.
     */
    private DragViewItem findItemAt(Point point) {
        // Only other items are searched; a point inside this item yields null.
        if (isPointInside(point)) return null;
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup == null) return null;
        int childCount = viewGroup.getChildCount();
        DragViewItem tempItem, result = null;
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof DragViewItem) {
                // Hidden children are skipped, and the last matching child in the parent's order
                // wins.
                if (child.isShown()) {
                    tempItem = (DragViewItem) child;
                    if (tempItem.isPointInside(point)) result = tempItem;
                }
            }
        }
        return result;
    }

    /**
     * Callbacks for the touch, gesture, delete and click events forwarded by the hook methods
     * above.
     */
    public interface DragItemListener {
        void onItemTouch(MotionEvent event);

        void onItemTouchBegin(DragViewItem item);

        void onItemDelete(DragViewItem item);

        void onItemClick(DragViewItem item);

        void onItemDrag(DragViewItem item);

        void onItemRelease(DragViewItem item);

        void onItemZoom(DragViewItem item);

        void onItemLongClick(DragViewItem item);

        void onItemDoubleClick(DragViewItem item);
    }

}
