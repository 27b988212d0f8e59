/*
 * Binds a sectioned list of DragValueItem entries. Header entries show their name, while other
 * entries show a tip text looked up by key and are styled by two index markers; both kinds use the
 * same row layout. setSelectedPosition and setFocusedPosition store an index and rebind every row,
 * so only the rows at those indexes get the highlighted look.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.data.DragValueItem;
import com.melvivan.utman.drag.rules.DragRules;

import java.util.List;

/**
 * RecyclerView列表数据适配器
 */
public class ConfigRcvAdapter extends BaseSectionQuickAdapter {
    /**
     * Both markers start at 0, so the entry at data index 0 is drawn as selected until a setter is
     * called.
     */
    private int selectedPosition = 0;
    private int focusedPosition = 0;
    private Context context;

    @Override
    protected void convertHead(BaseViewHolder baseViewHolder, SectionEntity dragValueItem) {
        bindNameItem(baseViewHolder, (DragValueItem) dragValueItem);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindStyledItem(baseViewHolder, (DragValueItem) o);
    }

    public ConfigRcvAdapter(Context context, List data) {
        super(R.layout.drag_config_item_view, R.layout.drag_config_item_view, data);
        this.context = context;
    }

    protected void bindNameItem(BaseViewHolder baseViewHolder, DragValueItem dragValueItem) {
        SuperTextView textView = baseViewHolder.getView(R.id.img_name);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setShowState(false);
        baseViewHolder.setText(R.id.img_name, dragValueItem.name);
    }

    protected void bindStyledItem(BaseViewHolder baseViewHolder, DragValueItem dragValueItem) {
        final String tip = DragRules.getTipText(context, dragValueItem.key);
        // The index comes from getData(), which holds header entries as well, so the markers are
        // compared against indexes in that full list.
        int position = getData().indexOf(dragValueItem);
        SuperTextView textView = baseViewHolder.getView(R.id.img_name);
        textView.setDrawableAsBackground(true);
        // Selected takes precedence when both markers point at the same index; selected and
        // focused share the focus drawable and differ only in text color, gray versus white, while
        // other rows get the plain button background with gray text.
        if(position == selectedPosition){
            int drawableId = R.drawable.drag_config_item_foc;
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            textView.setDrawable(drawable);
            int colorId = R.color.color_gray1;
            int color = ContextCompat.getColor(context, colorId);
            textView.setTextFillColor(color);
        }else if(position == focusedPosition){
            int colorId = R.color.color_white;
            int color  = ContextCompat.getColor(context, colorId);
            textView.setTextFillColor(color);
            int drawableId = R.drawable.drag_config_item_foc;
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            textView.setDrawable(drawable);
        }else {
            int id = R.mipmap.icon_drag_btn_bg;
            Drawable drawable = ContextCompat.getDrawable(context, id);
            textView.setDrawable(drawable);
            int color= ContextCompat.getColor(context, R.color.color_gray1);
            textView.setTextFillColor(color);
        }
        // Registers img_name for the base adapter's child click callback, then shows the tip text
        // in place of the item name.
        baseViewHolder.addOnClickListener(R.id.img_name).setText(R.id.img_name, tip);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public void setFocusedPosition(int position){
        focusedPosition = position;
        this.notifyDataSetChanged();
    }
}
