/*
 * Builds a single-choice settings menu from the supported_settings string array, with the first
 * entry selected at start. Each SettingItem keeps its own selected flag. A tap clears every
 * selected item, informs the OnItemSelectedListener of the tapped position, and then marks and
 * highlights the tapped row. setRecyclerView must be called before any tap, since the clearing
 * step looks up visible holders through it.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import java.util.ArrayList;

/**
 * 负责控制键位拖拽设置菜单列表设置
 */
public class DragViewSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SettingItem> settingItems;
    private Context context;
    private OnItemSelectedListener listener;
    private RecyclerView recyclerView;

    public DragViewSettingAdapter(Context context) {
        this.context = context;

        String[] functions = context.getResources().getStringArray(R.array.supported_settings);
        // 默认选中第一个选项
        settingItems = new ArrayList<>();
        for (int i = 0; i < functions.length; i++) {
            String nameItem = functions[i];
            settingItems.add(new SettingItem(nameItem, i == 0));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener selectedListener) {
        listener = selectedListener;
    }

    public void setRecyclerView(RecyclerView rcv) {
        recyclerView = rcv;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drag_config_item_view, parent, false);
        return new SettingHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SettingHolder) {
            final SettingHolder settingHolder = (SettingHolder) holder;
            final SettingItem item = settingItems.get(position);
            settingHolder.nameView.setText(item.name);
            updateItemState(settingHolder, item.selected);
            // position is captured at bind time; settingItems is only filled in the constructor,
            // so it keeps matching the item index.
            settingHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //当前已选择的项目做取消选择
                    for (int i = 0; i < settingItems.size(); i++) {
                        SettingItem settingItem = settingItems.get(i);
                        if (settingItem.selected) {
                            // Visible rows are repainted at once; rows with no attached holder get
                            // notifyItemChanged and are rebound later from their cleared flag.
                            SettingHolder oldHolder = (SettingHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            if (oldHolder != null) {
                                updateItemState(oldHolder, false);
                            } else {
                                notifyItemChanged(i);
                            }
                            settingItem.selected = false;
                            settingItems.set(i, settingItem);
                        }
                    }
                    //外部设置接口回调进行处理
                    if (listener != null) listener.onItemSelected(position);
                    //进行命中项目选中处理
                    item.selected = true;
                    updateItemState(settingHolder, true);
                }
            });
        }
    }

    /**
     * A selected row gets the focus drawable and an unselected one has its drawable removed; the
     * text is left as it is.
     */
    private void updateItemState(SettingHolder holder, boolean flag) {
        if (flag) {
            holder.nameView.setDrawable(R.drawable.drag_config_item_foc);
        } else {
            holder.nameView.setDrawable((Drawable) null);
        }
    }

    @Override
    public int getItemCount() {
        return null == settingItems ? 0 : settingItems.size();
    }

    private class SettingHolder extends RecyclerView.ViewHolder {
        private SuperTextView nameView;

        public SettingHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.img_name);
        }
    }

    /**
     * Holds a menu label and its selection flag; the click handler changes the flag in place.
     */
    private class SettingItem {
        private String name;
        private boolean selected;//是否已被选中

        SettingItem(String name, boolean beenSelected) {
            this.name = name;
            selected = beenSelected;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
