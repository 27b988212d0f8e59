/*
 * Shows a fixed overlay list of DragViewItem entries that closes on any tap. createView builds the
 * RecyclerView and its adapter, and setItems hands the adapter a copy of the given collection. A
 * tap on an item and a tap on the root view both call hide, which only sets the view to GONE.
 */
package com.melvivan.utman.drag.views.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragViewSimpleAdapter;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.base.DragView;

import java.util.ArrayList;
import java.util.Collection;

@SuppressLint("ViewConstructor")
public class DragViewSimpleContainer extends DragView implements View.OnClickListener {

    private static final String logTag = "DragViewSimpleContainer";
    private View contentView;
    /**
     * Created in createView; setItems uses it, so items can only be set after the view has been
     * created.
     */
    private DragViewSimpleAdapter adapter;

    public DragViewSimpleContainer(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.drag_view_simple_container, null);
        // The list of the placed keys; a tap on the list closes it.
        RecyclerView list = contentView.findViewById(R.id.drag_view_simple_container_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DragViewSimpleAdapter();
        adapter.setOnItemClickListener((a, v, position) -> hide());
        list.setAdapter(adapter);
        // A tap on the layout outside the list rows reaches onClick and hides the view as well.
        contentView.setOnClickListener(this);
        return contentView;
    }

    public void setItems(Collection<DragViewItem> items) {
        // The collection is copied into a new ArrayList, so later changes to the caller's
        // collection do not reach the list; the row order follows the collection's iterator.
        adapter.setNewData(new ArrayList<>(items));
    }

    public void hide() {
        Logger.i(logTag, "hide");
        // Only visibility changes and the adapter's items are left as they are, so showing the
        // view again shows the last items set.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    /**
     * All four capability flags return false, so this overlay cannot be moved, resized, rotated or
     * collapsed.
     */
    @Override
    protected boolean isMovable() {
        return false;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected boolean isRotatable() {
        return false;
    }

    @Override
    protected boolean isCollapsible() {
        return false;
    }
}
