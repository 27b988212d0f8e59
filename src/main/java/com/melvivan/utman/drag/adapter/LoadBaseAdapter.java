/*
 * Abstract RecyclerView adapter with no members of its own; subclasses supply every adapter
 * method.
 */
package com.melvivan.utman.drag.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class LoadBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
