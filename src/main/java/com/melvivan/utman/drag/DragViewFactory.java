/*
 * Builds drag views by type using the Context held by the DragViewManager singleton. That context
 * is set only by DragViewManager.init, so init must run before create. createView maps each enum
 * value to a new view and hands most of them the factory's initialized flag. DragViewBuilder just
 * wraps a fresh DragViewItem.
 */
package com.melvivan.utman.drag;

import android.content.Context;

import com.melvivan.utman.drag.views.DragViewDor;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.DragViewMotion;
import com.melvivan.utman.drag.views.DragViewMouse;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.DragViewItem;

public class DragViewFactory {

    public enum DragViewType {
        DRAGVIEWMENU, DRAG_VIEW_BUILDER,

        DRAG_VIEW_DOR, DRAG_VIEW_KEY, DRAG_VIEW_MOTION, DRAG_VIEW_WHEEL,
        DRAG_VIEW_MOUSE,
        DRAG_VIEW_LEAVED_CONTAINER,
        DRAG_VIEW_TOUCH
    }

    private Context context;

    /**
     * Passed to each view through setInitialized in createView; nothing in this class changes it
     * after construction.
     */
    private boolean initialized = false;

    private DragViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Throws when DragViewManager.init has not yet stored a context, so a factory never holds a
     * null context.
     */
    public static DragViewFactory create() {
        Context context = DragViewManager.getInstance().getContext();
        if (context == null) {
            throw new RuntimeException("FloatViewManager not create");
        }
        return new DragViewFactory(context);
    }

    public boolean getInitialized() {
        return initialized;
    }

    /**
     * Callers must cast the result and check for null. DRAGVIEWMENU and DRAG_VIEW_LEAVED_CONTAINER
     * have no branch and fall through to return null.
     */
    public Object createView(DragViewType id) {
        if (id == DragViewType.DRAG_VIEW_DOR) {
            return new DragViewDor(context).setInitialized(initialized);
        } else if (id == DragViewType.DRAG_VIEW_KEY) {
            return new DragViewKey(context).setInitialized(initialized);
        } else if (id == DragViewType.DRAG_VIEW_MOTION) {
            return new DragViewMotion(context).setInitialized(initialized);
        } else if (id == DragViewType.DRAG_VIEW_WHEEL) {
            return new DragViewWheel(context).setInitialized(initialized);
        } else if (id == DragViewType.DRAG_VIEW_BUILDER) {
            // The builder is the only product that does not receive the initialized flag.
            return new DragViewBuilder(context);
        } else if (id == DragViewType.DRAG_VIEW_TOUCH) {
            return new DragViewTouch(context).setInitialized(initialized);
        } else if (id == DragViewType.DRAG_VIEW_MOUSE) {
            return new DragViewMouse(context).setInitialized(initialized);
        }
        return null;
    }

    /**
     * Creates its DragViewItem eagerly in the constructor, so every builder owns exactly one item
     * view from the start.
     */
    public static class DragViewBuilder {
        Context context;
        //视图
        DragViewItem dragViewItem = null;

        public DragViewBuilder(Context context) {
            this.context = context;
            dragViewItem = new DragViewItem(context);
        }
    }
}
