/*
 * Shows saved parameter files in one list with four parts: a built-in empty entry at position 0,
 * the preset files, a separator line, then the custom files. getItemViewType and getItemCount
 * derive this layout from the two section sizes, and onBindViewHolder and clearOtherSelection
 * convert between adapter positions and section indexes with the same offsets. A tap clears the
 * selection in all sections, selects the tapped entry and reports its view type and section index
 * to OnLoadItemClickListener. setRecyclerView must be called before taps, since clearing looks up
 * visible holders through it.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.ParamsFileItem;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Load file view data adapter using RecyclerView
 */
public class DragViewsLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = DragViewsLoadAdapter.class.getSimpleName();

    /**
     * Distinct view type codes; TYPE_SEPARATOR rows get their own holder and are never bound to
     * data.
     */
    private final int
            ITEM_TYPE_EMPTY = 49,
            ITEM_TYPE_DEFAULT = 17,
            ITEM_TYPE_CUSTOM = 18,
            TYPE_SEPARATOR = 32;
    private Context context;
    private List<ParamsFileItem> presetItems, customItems;
    private RecyclerView recyclerView;
    private OnLoadItemClickListener loadListener;
    private int selectedPosition = -1;
    /**
     * Wrapper for the empty entry shown first; setDevice creates it, and data updates leave it in
     * place.
     */
    private ParamsFileItem emptyItem;

    /**
     * context is stored first because setDevice reads a string from it; the empty entry exists
     * before the section lists are filled.
     */
    public DragViewsLoadAdapter(Context context, List<ParamsFileBean> presetData, List<ParamsFileBean> customData, int seldev) {
        this.context = context;
        presetItems = new ArrayList<>();
        customItems = new ArrayList<>();

        setDevice(seldev);
        updateData(presetData, customData, false);
    }

    public void setRecyclerView(RecyclerView rcv) {
        recyclerView = rcv;
    }

    public void setOnLoadListener(OnLoadItemClickListener listener) {
        loadListener = listener;
    }

    /**
     * <p>Updates the device type of the empty entry, creating it on first use.
     *
     * @param devType specified device type
     */
    public void setDevice(int devType) {
        // The first call builds a bean with a blank title whose params hold a ParamsBean,
        // serialized with Gson, that carries only the empty-data description. Later calls only
        // change the device and deselect it. Neither path notifies the RecyclerView.
        if (emptyItem == null) {
            ParamsBean paramsBean = new ParamsBean();
            paramsBean.setDescribe(context.getString(R.string.dragv_setting_loader_empty_data_description));
            ParamsFileBean fileBean = new ParamsFileBean();
            fileBean.device = devType;
            fileBean.title = "";
            fileBean.params = new Gson().toJson(paramsBean);
            emptyItem = new ParamsFileItem(fileBean, false);
        } else {
            emptyItem.getParamsFileBean().device = devType;
            emptyItem.setSelected(false);//return to default selected status
        }
    }

    /**
     * Get the configuration file of the empty entry.
     *
     * @return emptyItem's file bean.
     */
    public ParamsFileBean getSelectedFile() {
        return emptyItem.getParamsFileBean();
    }

    /**
     * Presets are updated without notification and only the custom section's update carries
     * notifyChanged, so one notify covers both; when customData is null no notify is sent, even if
     * presets changed.
     */
    public void updateData(List<ParamsFileBean> presetData, List<ParamsFileBean> customData, boolean notifyChanged) {
        updateSection(presetItems, presetData, false);
        updateSection(customItems, customData, notifyChanged);
    }

    /**
     * Update the file data load for interface display.
     */
    private void updateSection(List<ParamsFileItem> dataSection, List<ParamsFileBean> srcData, boolean notifyChanged) {
        // A null list leaves that section as it was rather than emptying it.
        if (null == srcData) {
            Logger.d(logTag, "updateDataInternal > empty data is dismissed.");
            return;
        }
        if (dataSection.size() > 0) dataSection.clear();
        for (ParamsFileBean fileBean : srcData) {
            dataSection.add(new ParamsFileItem(fileBean, false));
        }

        if (notifyChanged) notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The separator is built in code as a plain View of full width, with its height from a
        // dimension resource and a drawable background.
        if (viewType == TYPE_SEPARATOR) {
            Resources resources = context.getResources();
            int dimen = resources.getDimensionPixelOffset(R.dimen.dragv_config_load_separator_line_width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimen);
            View separator = new View(context);
            separator.setLayoutParams(params);
            separator.setBackgroundResource(R.drawable.line_config_list_separator);
            return new SeparatorHolder(separator);
        } else {
            return new FileItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.drag_load_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Separator rows carry no data and no click handler.
        if (viewType == TYPE_SEPARATOR || holder instanceof SeparatorHolder) return;

        final FileItemHolder fiHolder = (FileItemHolder) holder;

        ParamsFileItem item = null;
        String commentFormat = "";
        int dataIndex = 0;
        switch (viewType) {

            case ITEM_TYPE_EMPTY:
                item = emptyItem;
                commentFormat = context.getString(R.string.dragv_setting_loader_empty_data);
                fiHolder.commentView.setTextColor(ContextCompat.getColor(context, R.color.config_load_file_comment_empty));
                fiHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.config_load_item_bg_default));
                break;
            case ITEM_TYPE_DEFAULT:
                dataIndex = position - 1;//1 is the emptyItem length
                item = presetItems.get(dataIndex);
                commentFormat = context.getString(R.string.drag_view_config_load_comment_default);
                fiHolder.commentView.setTextColor(ContextCompat.getColor(context, R.color.config_load_file_comment_default));
                fiHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.config_load_item_bg_default));
                break;
            case ITEM_TYPE_CUSTOM:
                //NOTE: this value subject be updated if more sections added
                dataIndex = position - presetItems.size() - 2;//2 for the separator and emptyItem length
                // Example: with 3 presets the separator sits at position 4, so the custom row at
                // position 6 reads customItems index 1.
                item = customItems.get(dataIndex);
                commentFormat = context.getString(R.string.drag_view_config_load_comment_custom);
                fiHolder.commentView.setTextColor(ContextCompat.getColor(context, R.color.config_load_file_comment_custom));
                fiHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.config_load_item_bg_custom));
                break;
            default:
                Logger.d(logTag, "unkown type(%d) detected, dismiss this holder setting.", viewType);
                return;
        }

        fiHolder.typeIcon.setImageResource(KeysMapToolBar.getDevIconRes(item.getDevice()));

        if (item.getSelected()) {
            updateItemState(fiHolder, true, true);
        } else {
            updateItemState(fiHolder, false, true);
        }
        // The section label is inserted into the shared comment format string, so each row reads
        // as that format with its own section's label.
        fiHolder.commentView.setText(context.getString(R.string.drag_view_config_load_file_comment, commentFormat));
        fiHolder.nameView.setText(item.getTitle());
        fiHolder.itemView.setTag(item);
        // Copied into a final local for the click handler; it is the index within the section, and
        // 0 for the empty entry.
        final int compDataIndex = dataIndex;
        fiHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行其他选项的重置(通知被选中项的状态更新)
                clearOtherSelection(null, ITEM_TYPE_EMPTY);
                clearOtherSelection(presetItems, ITEM_TYPE_DEFAULT);
                clearOtherSelection(customItems, ITEM_TYPE_CUSTOM);

                // The item comes from the view tag set at bind time. Clearing runs first, so a
                // tapped row that was already selected is cleared and then selected again.
                ParamsFileItem item = (ParamsFileItem) v.getTag();
                updateItemState(fiHolder, true, true);
                item.setSelected(true);
                // The selected item is written back into its own section at the bind-time index,
                // chosen by the view type computed when the row was bound.
                if (viewType == ITEM_TYPE_EMPTY) {
                    emptyItem = item;
                } else if (viewType == ITEM_TYPE_DEFAULT) {
                    presetItems.set(compDataIndex, item);
                } else {
                    customItems.set(compDataIndex, item);
                }

                // The listener gets the section's view type and the index inside that section.
                if (loadListener != null) loadListener.onLoadItemClick(viewType, compDataIndex);
            }
        });
    }

    /**
     * 清除其他分组中的视图被选中项目
     */
    private void clearOtherSelection(List<ParamsFileItem> dataSection, int viewType) {
        // The empty entry is always reset, and its row at position 0 is repainted or rebound.
        if (viewType == ITEM_TYPE_EMPTY) {
            emptyItem.setSelected(false);
            FileItemHolder holder = (FileItemHolder) recyclerView.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                updateItemState(holder, false, true);
            } else {
                notifyItemChanged(0);
            }
        } else {
            ParamsFileItem item;
            for (int i = 0; i < dataSection.size(); i++) {
                item = dataSection.get(i);
                if (item.getSelected()) {
                    //进行列表位置计算
                    int holderIndex;
                    // Section index to adapter position: presets start at 1 and customs at
                    // presets.size()+2. Example: with 3 presets, custom index 0 is position 5.
                    if (viewType == ITEM_TYPE_CUSTOM) {
                        holderIndex = presetItems.size() + 2 + i;
                    } else if (viewType == ITEM_TYPE_DEFAULT) {
                        holderIndex = 1 + i;
                    } else {
                        holderIndex = i;
                    }
                    //触发视图变化
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(holderIndex);
                    // Reaching a separator ends the method at once, leaving this item and any
                    // later ones in the section flagged selected.
                    if (holder instanceof SeparatorHolder) {
                        Logger.d(logTag, "unSelectOthers > holder is not an instance of FileItemHolder, dismiss");
                        return;
                    }
                    item.setSelected(false);
                    dataSection.set(i, item);
                    FileItemHolder fiHolder = (FileItemHolder) holder;
                    // No attached holder means the row is off screen, so it is rebound later from
                    // its cleared flag.
                    if (fiHolder != null) {
                        updateItemState(fiHolder, false, true);
                    } else {
                        notifyItemChanged(holderIndex);
                    }
                }
            }
        }

    }

    /**
     * 根据命中信息更新选中项的状态
     */
    private void updateItemState(FileItemHolder holder, boolean touched, boolean updateView) {
        int colorId;
        if (updateView) {
            holder.itemView.setSelected(touched);
            holder.typeIcon.setSelected(touched);
        }
        // Selected rows get the focus background and the selected name color; other rows get no
        // background and the normal color.
        if (touched) {
            colorId = R.color.config_load_item_name_selected;
            holder.backView.setBackgroundResource(R.drawable.drag_view_focu_btn);
        } else {
            colorId = R.color.config_load_item_name_normal;
            holder.backView.setBackground(null);
        }
        int color;
        // Context.getColor exists from API 23 (M); older levels read the color through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getColor(colorId);
        } else {
            color = context.getResources().getColor(colorId);
        }
        holder.nameView.setTextFillColor(color);
    }

    @Override
    public int getItemCount() {
        int size1 = null == presetItems ? 0 : presetItems.size();//section1 data size
        int size2 = null == customItems ? 0 : customItems.size();//section2 data size
        // The two extra rows are the empty entry and the separator, and they are counted even when
        // a section is empty.
        int emptyItemSize = 2;
        return size1 + size2 + emptyItemSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 presets and 2 customs: position 0 is the empty entry, 1 to 3 are presets,
        // 4 is the separator, and 5 and 6 are customs, for 7 rows. With no presets the separator
        // falls at position 1.
        if (0 == position) return ITEM_TYPE_EMPTY;
        else if (position < (presetItems.size() + 1)) return ITEM_TYPE_DEFAULT;
        else if ((presetItems.size() + 1) == position) return TYPE_SEPARATOR;
        return ITEM_TYPE_CUSTOM;
    }

    class FileItemHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        private TextView commentView;//for the display of detail configuration info(default, custom...)
        private View backView;
        private SuperTextView nameView;

        public FileItemHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.item_type_icon);
            commentView = itemView.findViewById(R.id.drag_load_item_comment);
            nameView = itemView.findViewById(R.id.drag_load_stv_name);
            backView = itemView.findViewById(R.id.drag_load_back_view);
        }
    }

    class SeparatorHolder extends RecyclerView.ViewHolder {

        public SeparatorHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLoadItemClickListener {
        void onLoadItemClick(int sectionType, int position);
    }

}
