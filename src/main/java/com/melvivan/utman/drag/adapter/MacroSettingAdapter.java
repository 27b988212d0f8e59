/*
 * Lists each stroke from the macro view's recorder as a row that shows its delay, with buttons to
 * shorten or lengthen it and a title that highlights it. pointerActions, loaded by
 * refreshPointers, maps stroke names to their PointActionBeans. Highlighting and delay changes
 * edit those beans, then the list or the MacroView is redrawn. A stroke's delay is measured
 * against matching action-1 beans of other strokes, and changing it can also shift those other
 * strokes.
 */
package com.melvivan.utman.drag.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.widget.macro.MacroView;
import com.melvivan.utman.touchservice.entity.PointActionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MacroSettingAdapter extends BaseQuickAdapter<MacroSettingAdapter.PointerItem, BaseViewHolder> {

    /**
     * Row model: the stroke key, and whether its row is the highlighted one.
     */
    public class PointerItem {
        String pointerName;
        boolean selected;
    }

    private Map<String, List<PointActionBean>> pointerActions;
    private MacroView macroView;

    public MacroSettingAdapter(MacroView macroView) {
        super(R.layout.drag_config_macro_setting_item);
        this.macroView = macroView;
        // Filled here so pointerActions is non-null before any row binds.
        refreshPointers();
    }

    /**
     * One row per stroke the view's recorder holds, none selected.
     */
    public void refreshPointers() {
        // Replaces the map used by every later lookup; row order follows the map's key iteration
        // order.
        pointerActions = macroView.getMacroHelper().getPointsByKey();
        List<PointerItem> items = new ArrayList<>();
        for (String name : pointerActions.keySet()) {
            PointerItem item = new PointerItem();
            item.pointerName = name;
            items.add(item);
        }
        setNewData(items);
    }

    @Override
    protected void convert(BaseViewHolder helper, PointerItem item) {
        View view = helper.getView(R.id.drag_config_setting_record_macro_item_container);
        helper.setBackgroundColor(R.id.drag_config_setting_record_macro_item_container,
        		item.selected ? view.getResources().getColor(R.color.half_orange_normal) : view.getResources().getColor(R.color.half_blue));
        helper.setText(R.id.drag_config_macro_setting_title, String.format(mContext.getString(
				R.string.drag_config_macro_setting_item_pointer_desc), item.pointerName));

        // Listeners are rebound on each bind, so they act on the item this row shows now.
        helper.setOnClickListener(R.id.drag_config_macro_setting_speed_down, view1 -> onSpeedDown(item, view1));
        helper.setOnClickListener(R.id.drag_config_macro_setting_speed_up, view1 -> onSpeedUp(item, view1));
        helper.setText(R.id.drag_config_macro_setting_speed, String.valueOf(getPointerDelay(item.pointerName)));
        helper.setOnClickListener(R.id.drag_config_macro_setting_title, view1 -> onPointerClick(item, view1));
    }

    private void onSpeedDown(PointerItem item, View view) {
        shiftDeltimes(item.pointerName, -getSpeedStep(item.pointerName));
        // The whole list is refreshed because the shift can also change other strokes' delays.
        notifyDataSetChanged();
    }

    private void onSpeedUp(PointerItem item, View view) {
        shiftDeltimes(item.pointerName, getSpeedStep(item.pointerName));
        notifyDataSetChanged();
    }

    private void onPointerClick(PointerItem item, View view) {
        highlightPointer(item.pointerName);
        macroView.invalidate();
        // Highlighting and redrawing happen on every tap, but selection only moves when the row
        // was not already selected, so tapping the selected row leaves it selected.
        if (!item.selected) {
            for (PointerItem pointerItem : getData()) {
                pointerItem.selected = false;
            }
            item.selected = true;
            notifyDataSetChanged();
        }
    }

    private void highlightPointer(String pointerName) {
        for (Map.Entry<String, List<PointActionBean>> entry : pointerActions.entrySet()) {
            if (!pointerName.equals(entry.getKey())) {
                for (PointActionBean pointActionBean : entry.getValue()) {
                    pointActionBean.setChoose(0);
                }
            } else {
                for (PointActionBean pointActionBean : entry.getValue()) {
                    pointActionBean.setChoose(1);
                }
            }
        }
    }

    private void shiftDeltimes(String pointerName, int delta) {
		// A zero delay is not lowered further. The stroke's last action-1 bean anchors the shift;
		// if it has none, nothing moves.
		if (getPointerDelay(pointerName) == 0 && delta < 0) {
			return;
		}

        PointActionBean downAction = null;
		for (PointActionBean pointActionBean : pointerActions.get(pointerName)) {
			if (pointActionBean.getAction() == 1) {
				downAction = pointActionBean;
			}
		}
		if (downAction == null) {
			return;
		}
        // Another stroke is shifted as a whole when it holds an action-0 bean with the anchor's id
        // at or after the anchor's time. Then every bean of this stroke moves by delta. Example:
        // anchor id 3 at 200 ms, delta 10, stroke B with an id-3 action-0 bean at 250 ms: all of B
        // and all of this stroke gain 10 ms.
        for (Map.Entry<String, List<PointActionBean>> entry : pointerActions.entrySet()) {
            boolean needShift = false;
            if (!pointerName.equals(entry.getKey())) {
                for (PointActionBean pointActionBean : entry.getValue()) {
                    if (pointActionBean.getId() == downAction.getId()
							&& pointActionBean.getAction() == 0
					        && downAction.getDeltime() <= pointActionBean.getDeltime()) {
						needShift = true;
                    }
                }
				if (needShift) {
					for (PointActionBean pointActionBean : entry.getValue()) {
                            pointActionBean.setDeltime(pointActionBean.getDeltime() + delta);
                    }
                }
            }
        }

		for (PointActionBean pointActionBean : pointerActions.get(pointerName)) {
			pointActionBean.setDeltime(pointActionBean.getDeltime() + delta);
		}
    }

	/**
	 * Takes the stroke's first action-0 bean (delay 0 when it has none) and subtracts the latest
	 * action-1 bean with the same id in another stroke that is not later than it. Example:
	 * action-0 at 500 ms and matching action-1 beans at 150 and 300 ms give 200. With no match,
	 * the bean's own time is returned, which equals subtracting 0.
	 */
	private long getPointerDelay(String pointerName) {
		PointActionBean upAction = null;
		for (PointActionBean pointActionBean : pointerActions.get(pointerName)) {
			if (pointActionBean.getAction() == 0) {
				upAction = pointActionBean;
				break;
			}
		}
		if (upAction == null) {
			return 0;
		}

		long lastDownTime = 0;
		for (Map.Entry<String, List<PointActionBean>> entry : pointerActions.entrySet()) {
			if (!pointerName.equals(entry.getKey())) {
				for (PointActionBean pointActionBean : entry.getValue()) {
					if (pointActionBean.getId() == upAction.getId()
							&& pointActionBean.getAction() == 1
							&& pointActionBean.getDeltime() <= upAction.getDeltime()) {
						lastDownTime = Math.max(lastDownTime, pointActionBean.getDeltime());
					}
				}
			}
		}
		if (lastDownTime != 0) {
			return upAction.getDeltime() - lastDownTime;
		} else {
			return upAction.getDeltime();
		}
	}

	/**
	 * The step grows with the delay: below 10 gives 1, 10 to 99 gives 5, 100 to 999 gives 10, 1000
	 * to 5999 gives 100, and anything larger gives 1000; a delay of 250 steps by 10.
	 */
	private int getSpeedStep(String pointerName) {
    	long delay = getPointerDelay(pointerName);

    	if (delay < 10) {
    		return 1;
		} else if (delay < 100 && delay >= 10) {
			return 5;
		} else if (delay < 1000 && delay >= 100) {
			return 10;
		} else if (delay < 6000 && delay >= 1000) {
			return 100;
		} else {
			return 1000;
		}
	}

}
