/*
 * Backs a list of saved parameter files where the user picks one file and can delete it.
 * updateData wraps each ParamsFileBean in an unselected ParamsFileItem, and onBindViewHolder draws
 * each row from that wrapper. The row's click handlers keep at most one item selected and report
 * the chosen bean to OnItemClickListener. The remove icon reports its bean to OnDeleteListener and
 * raises the shared deleteInProgress flag, which blocks further deletes and selections until
 * setDeleteFinished(true) lowers it. setRecyclerView must be called before rows are tapped,
 * because the selection handler looks up visible holders through it.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.ParamsFileItem;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Normal config save adapter for configuration loading/saving based on RecyclerView implementation.
 */
public class ConfigLoadSaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = ConfigLoadSaveAdapter.class.getSimpleName();

    private Context context;
    private List<ParamsFileItem> items;
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private OnDeleteListener deleteListener;
    /**
     * Raised when a delete is reported and lowered by setDeleteFinished; both click handlers read
     * it, and compareAndSet lets only one delete through at a time.
     */
    private AtomicBoolean deleteInProgress;

    /**
     * items has to exist before updateData runs, since updateData clears and fills it; false skips
     * notification because no RecyclerView can be attached to an adapter still being constructed.
     */
    public ConfigLoadSaveAdapter(Context context, List<ParamsFileBean> srcData) {
        this.context = context;

        items = new ArrayList<>();
        updateData(srcData, false);

        deleteInProgress = new AtomicBoolean(false);
    }

    /**
     * Replaces the whole list: every bean becomes a new unselected item, so any earlier selection
     * is dropped, and a null srcData leaves the list empty. With notifyChanged false the view is
     * not refreshed here.
     */
    public void updateData(List<ParamsFileBean> srcData, boolean notifyChanged) {
        if (items.size() > 0) items.clear();

        if (srcData != null) {
            for (ParamsFileBean fileBean : srcData) {
                items.add(new ParamsFileItem(fileBean, false));
            }
        }

        if (notifyChanged) notifyDataSetChanged();
    }

    /**
     * Removes only from the backing list and sends no change notification, so the RecyclerView
     * keeps showing the old rows until it is notified.
     */
    public void removeItem(int removePosition) {
        items.remove(removePosition);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context)
                .inflate(R.layout.config_load_for_save_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemHolder holder1 = (ItemHolder) holder;
        final ParamsFileItem item = items.get(position);
        holder1.typeIcon.setImageResource(KeysMapToolBar.getDevIconRes(item.getDevice()));
        holder1.nameView.setText(item.getTitle());

        // The selection flag lives in the item, so a recycled holder gets the right highlight
        // whenever it is rebound.
        if (item.getSelected()) {
            updateItemState(holder1, true, true);
        } else {
            updateItemState(holder1, false, true);
        }

        // Both views carry the item itself as tag, so the click handlers work from the item and
        // not from the bound position, which may have shifted since binding.
        holder1.removeIcon.setTag(item);
        holder1.itemView.setTag(item);

        //click listeners
        holder1.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compareAndSet succeeds only when no delete is pending, so a second tap before
                // setDeleteFinished(true) is ignored. The position passed on is always 0; the bean
                // is what identifies the file.
                if (null != deleteListener && deleteInProgress.compareAndSet(false, true)) {
                    //Interval: waiting for the deletion to be finished, deny/dismiss the further deletion operation.
                    if (v.getTag() != null) {
                        ParamsFileItem thisItem = (ParamsFileItem) v.getTag();
                        deleteListener.onDelete(0, thisItem.getParamsFileBean());
                    }
                }
            }
        });
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteInProgress.get()) {
                    //Interval: waiting for the deletion to be been finished, deny/dismiss the select operation.
                    Logger.d(logTag, "itemView onClick > deleting processing, and dismissed.");
                    return;
                }

                ParamsFileItem thisItem = (ParamsFileItem) v.getTag();
                // indexOf gives -1 when the tagged item is not found in items; such a tap is only
                // logged.
                int dataIndex = items.indexOf(thisItem);
                if (-1 != dataIndex) {
                    ParamsFileItem item;
                    ItemHolder holder;
                    //进行item全被重置为"not selected"状态(对应: 视图更新 + itemSelected字段重置为false)
                    for (int i = 0; i < items.size(); i++) {
                        item = items.get(i);
                        if (item.getSelected()) {
                            // Visible rows are repainted at once; rows with no attached holder get
                            // notifyItemChanged, which rebinds them on a later layout pass, after
                            // their flag below has been cleared.
                            holder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                updateItemState(holder, false, true);
                            } else {
                                notifyItemChanged(i);
                            }
                            item.setSelected(false);
                            items.set(i, item);
                        }
                    }
                    //进行视图更新并将命中的条目保存至缓存数据
                    updateItemState(holder1, true, true);
                    thisItem.setSelected(true);
                    items.set(dataIndex, thisItem);

                    // The listener runs after the new selection is stored, with 0 as the position.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(0, thisItem.getParamsFileBean());
                } else {
                    Logger.d(logTag, "invalid itemView is clicked, and is dismissed.");
                }
            }
        });
    }

    /**
     * 根据命中信息更新选中项的状态
     */
    private void updateItemState(ItemHolder holder, boolean touched, boolean updateView) {
        // When updateView is false, only the background, name color and remove
        // icon change. The view selected states are left as they were.
        int colorId;
        if (updateView) {
            holder.itemView.setSelected(touched);
            holder.typeIcon.setSelected(touched);
        }
        // A selected row shows the focus background, the remove icon and the selected name color;
        // an unselected row hides the icon with INVISIBLE, so the icon still takes up its space.
        if (touched) {
            colorId = R.color.config_load_item_name_selected;
            holder.backView.setBackgroundResource(R.drawable.drag_view_focu_btn);
            holder.removeIcon.setVisibility(View.VISIBLE);
        } else {
            colorId = R.color.config_load_item_name_normal;
            holder.backView.setBackground(null);
            holder.removeIcon.setVisibility(View.INVISIBLE);
        }
        int color = ContextCompat.getColor(context, colorId);
        holder.nameView.setTextFillColor(color);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    /**
     * Delete interval controller
     */
    public void setDeleteFinished(boolean flag) {
        Logger.info(logTag, "setDelFinishFlag > data size:%d.", items.size());
        // true lowers the in-progress flag and re-enables delete and select taps; false raises it
        // and blocks them.
        deleteInProgress.set(!flag);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon, removeIcon;
        private SuperTextView nameView;
        private View backView;

        public ItemHolder(View iv) {
            super(iv);
            typeIcon = iv.findViewById(R.id.item_type_icon);
            nameView = iv.findViewById(R.id.drag_load_stv_name);
            removeIcon = iv.findViewById(R.id.drag_load_iv_remove);
            backView = iv.findViewById(R.id.drag_load_back_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int clickPosition, ParamsFileBean paramsFileBean);
    }

    public interface OnDeleteListener {
        void onDelete(int deletePosition, ParamsFileBean paramsFileBean);
    }
}
