/*
 * Fills a simple two-column list where each DragViewItem shows a key label and a description.
 * convert picks both by the type of the item's data: key, motion, mouse and direction beans each
 * have their own rule. Any other data falls back to the item's own key code for both columns. An
 * empty or null description is replaced by the key label.
 */
package com.melvivan.utman.drag.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.util.KeyCodes;

/**
 * 加载简易实体列表菜单
 */

public class DragViewSimpleAdapter extends BaseQuickAdapter<DragViewItem, BaseViewHolder> {


    public DragViewSimpleAdapter() {
        super(R.layout.drag_view_simple_container_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, DragViewItem item) {
        String desc;
        String keyName;
        if (item.getData() instanceof KeyBean) {
            desc = ((KeyBean) (item.getData())).getDesc();
            keyName = KeyCodes.keyCodeToLabel(((KeyBean) (item.getData())).getKeycode());
            // A nonzero shift key is put in front, giving a label made of the shift label, "+",
            // and the key label.
            if (((KeyBean) (item.getData())).getShiftkey() != 0) {
                keyName = KeyCodes.keyCodeToLabel(((KeyBean) (item.getData())).getShiftkey()) + "+" + keyName;
            }
            if (((KeyBean) (item.getData())).getType() == KeyBean.TYPE_DOUBLE_POINT) {
                //组合按键的键值带有偏移量
                if (item.getTag().equals("TAG_DOUBLE_ONE")) {
                    keyName = KeyCodes.keyCodeToLabel(((KeyBean) (item.getData())).getKeycode() - 23000);
                } else if (item.getTag().equals("TAG_DOUBLE_TWO")) {
                    keyName = KeyCodes.keyCodeToLabel(((KeyBean) (item.getData())).getKeycode() - 24000);
                }
            }
        } else if (item.getData() instanceof MotionBean) {
            desc = ((MotionBean) (item.getData())).getDesc();
            int id = ((MotionBean) (item.getData())).getMotionId();
            // Motion id 1 is labelled LS and every other id RS.
            keyName =id == 1?"LS":"RS";
        } else if (item.getData() instanceof MouseBean) {
            desc = ((MouseBean) (item.getData())).getDescription();
            keyName = mContext.getResources().getString(R.string.drag_config_key_moba_dor_mouse);

        } else if (item.getData() instanceof DirectionBean) {
            desc = ((DirectionBean) (item.getData())).getDesc();
            keyName = mContext.getResources().getString(R.string.drag_simple_key_desc);

        } else {
            keyName = desc = KeyCodes.keyCodeToLabel(item.getKey());
        }

        if (desc == null || "".equals(desc)) {
            desc = keyName;
        }
        helper.setText(R.id.drag_view_simple_container_item_key, keyName);
        helper.setText(R.id.drag_view_simple_container_item_value, desc);

    }
}
