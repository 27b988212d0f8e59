/*
 * Displays a list of StringPair entries in a RecyclerView, one row per pair, with the first string
 * in a name TextView and the second in a value TextView. Each row is inflated from one layout,
 * FeedbackViewHolder looks up its two text views once, and onBindViewHolder fills them from the
 * list by position.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.StringPair;

import java.util.List;

public class FeedbackDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FeedbackDataAdapter";

    private Context context;
    private List<StringPair> items;

    public FeedbackDataAdapter(Context context, List<StringPair> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout's params are resolved against it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.dragv_feedback_item_view, parent, false);
        return new FeedbackViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FeedbackViewHolder) {
            FeedbackViewHolder viewHolder = (FeedbackViewHolder) holder;
            TextView nameView = viewHolder.nameView;
            TextView valueView = viewHolder.valueView;

            nameView.setText(items.get(position).first);
            valueView.setText(items.get(position).second);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder, which indexes items without a null
        // check, is never reached for it.
        int count = items == null? 0: items.size();
        Logger.debug(TAG, "getItemCount:%d.", count);
        return count;
    }

    class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView valueView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.dragv_feedback_item_name);
            valueView = itemView.findViewById(R.id.dragv_feedback_item_value);
        }
    }
}
