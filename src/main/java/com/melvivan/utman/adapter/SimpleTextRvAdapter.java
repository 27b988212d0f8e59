/*
 * Renders single-line text rows for a RecyclerView, each a TextView built in code with an optional
 * icon and background color. Rows come from Item values, and a click reports the holder's current
 * adapter position to one OnItemClickListener. Row height is measured when a holder is created and
 * refreshed on bind once the row is laid out; getItemHeight exposes that height.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtil;
import com.melvivan.base.utils.Logger;

import java.util.ArrayList;

/**简单文本样式的recycler适配器
 *
 */
public class SimpleTextRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SimpleTextRvAdapter";
    private ArrayList<Item> items;
    private Context context;
    /**
     * Last known row height in pixels; it is 0 until the first holder is created.
     */
    private int height;
    private int paddingVertical, paddingHorizontal;
    /**
     * textSize and iconSize are kept as given and applied as raw pixels, unlike the two paddings,
     * which the constructor converts from dp.
     */
    private int textSize;
    private int iconSize;
    private int gravity;
    private OnItemClickListener listener;

    public SimpleTextRvAdapter(Context context, ArrayList<Item> items, int paddingVertical, int textSize) {
        // Defaults are no horizontal padding, 48 px icons and start gravity.
        this(context, items, paddingVertical, 0, textSize, 48, Gravity.START);
    }

    public SimpleTextRvAdapter(Context context, ArrayList<Item> items, int paddingVertical,
                               int paddingHorizontal, int textSize, int iconSize, int gravity) {
        this.context = context;
        this.paddingVertical = DensityUtil.dp2px(paddingVertical);
        this.paddingHorizontal = DensityUtil.dp2px(paddingHorizontal);
        this.iconSize = iconSize;
        this.textSize = textSize;
        this.gravity = gravity;
        this.items = items;
    }

    public void setItems(ArrayList<Item> items) {
        // Null is allowed because getItemCount reports 0 for a null list; the whole list is
        // redrawn.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row takes the full width and its
        // height comes from the content.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        textView.setSingleLine();
        textView.setGravity(gravity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Measuring with 0, which is MeasureSpec.UNSPECIFIED with size 0, gives the natural
        // height: one text line plus both vertical paddings.
        textView.measure(0, 0);
        this.height = textView.getMeasuredHeight();
        return new ItemViewHolder(textView);
    }

    public int getItemHeight() {
        return height;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            TextView textView = (TextView) ((ItemViewHolder) viewHolder).itemView;
            Item item = items.get(position);
            textView.setText(item.getText());
            // Despite its name, textColor sets the row background; -1 means leave the background
            // unchanged.
            if (item.textColor != -1) {
                textView.setBackgroundColor(item.textColor);
            }
            Logger.debug(TAG, "onBindViewHolder, item:%s, res:%d, direction:%d.", item.getText(), item.getIconRes(), item.direction);
            // An icon resource of -1 marks an item without an icon.
            if (item.getIconRes() != -1) {
                Drawable icon = ContextCompat.getDrawable(context, item.getIconRes());
                // Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds
                // variant, draws the drawable at its current bounds.
                icon.setBounds(0, 0, iconSize, iconSize);
                // direction: 1 top, 2 bottom, 3 left, 4 right
                switch (item.direction) {
                    case 1:
                        textView.setCompoundDrawables(null, icon, null, null);
                        break;
                    case 2:
                        textView.setCompoundDrawables(null, null, null, icon);
                        break;
                    case 3:
                        textView.setCompoundDrawables(icon, null, null, null);
                        break;
                    case 4:
                        textView.setCompoundDrawables(null, null, icon, null);
                        break;
                }
            }
            // The position is read at click time in dispatchItemClick rather than captured here,
            // so it stays correct after items move.
            textView.setOnClickListener(view -> SimpleTextRvAdapter.this.dispatchItemClick(viewHolder, view));
            // Height is 0 before the first layout pass, so the value measured at creation is kept
            // until a real one exists.
            if (textView.getHeight() > 0) {
                this.height = textView.getHeight();
            }
        }
    }

    private void dispatchItemClick(RecyclerView.ViewHolder viewHolder, View view) {
        if (listener != null) {
            // This may be RecyclerView.NO_POSITION (-1) while the holder is being removed; it is
            // passed on unchanged.
            int p = viewHolder.getAdapterPosition();
            listener.onItemClick(p);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public static class Item {
        private int iconRes;
        private String text;
        private ArrayList<Item> children;
        private int direction;
        /**
         * The adapter applies this as the row's background color; -1 means none.
         */
        private int textColor;

        /**
         * @param direction 相对文字的方向
         */

        public Item(String text, int iconRes, int direction) {
            this(text, iconRes, direction, -1);
        }

        /**
         * @param direction 相对文字的方向
         */

        public Item(String text, int iconRes, int direction, int textColor) {
            this.iconRes = iconRes;
            this.text = text;
            this.direction = direction;
            this.textColor = textColor;
        }

        public Item(String text) {
            // Makes a plain text row with no icon; direction 3 would place an icon on the left.
            this(text, -1, 3);
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getText() {
            return text;
        }

        public ArrayList<Item> getChildren() {
            // Created on first access, so callers always get a non-null list; the adapter itself
            // never reads it.
            if (children == null) {
                children = new ArrayList<>();
            }
            return children;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 填充文本
     */
    public static void fillItems(ArrayList<SimpleTextRvAdapter.Item> items, String... texts) {
        // A null list is ignored. Otherwise the list is rewritten in place and no adapter is
        // notified, so callers refresh through setItems or notifyDataSetChanged.
        if (items == null) {
            return;
        }
        items.clear();
        for (String t : texts) {
            items.add(new SimpleTextRvAdapter.Item(t));
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

}
