/*
 * Lets the user assign four direction keys (up, down, left, right) by pressing hardware keys, each
 * shown in its own labelled cell. notifyDataChanged loads the bound DirectionBean into keyCodes,
 * falling back to fixed defaults when any two codes match, then redraws every cell and enables key
 * input, which onDetach turns off again. Each key release in onKey writes the code into the slot
 * at currentIndex, clearing any slot that already held that code, then moves the selection on in
 * up-down-left-right order and wraps after right. Tapping a cell jumps currentIndex straight to
 * that slot.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.util.KeyCodes;

import java.util.ArrayList;

/**
 * 方向键配置控件类
 *
 */

public class DragViewConfigDorCustomKeys extends ConfigView implements View.OnClickListener {
	private static final String TAG = DragViewConfigDorCustomKeys.class.getSimpleName();
	private Context context;
	private TextView reminderText; // 提示信息
	private TableLayout keysPanel; // 键盘显示面板
	private TextView upText; // 向上键描述文本
	private TextView downText; // 向下键描述文本
	private TextView leftText; // 向左键描述文本
	private TextView rightText; // 向右键描述文本

	/** 当前选中位置的索引 */
	private int currentIndex;
	/** 所有的虚拟键值按照 上下左右 顺序排列 */
	private int[] keyCodes;
	private DirectionBean direction; // 方向键
	private ArrayList<TextView> directionTexts; // 方向键集合
	
	
	public DragViewConfigDorCustomKeys(Context context) {
		super(context);
		// Four slots, one per direction in the order up, down, left, right; updateKey, onClick and
		// currentIndex all rely on indexes 0 to 3 meaning those directions.
		keyCodes = new int[4];
		this.context = context;
	}

	/**
	 * Moves the slot that the next onKey will fill; for example, from 3 (right) it wraps to 0
	 * (up).
	 */
	private void updateCurrentIndex() {
		currentIndex++;
		if (currentIndex >= keyCodes.length) {
			currentIndex = 0;
		}
	}

	/**
	 * Shows keyCodes[index] as a label in its cell, copies the code into the matching
	 * DirectionBean field and returns that direction's display name. When updateIndex is set, it
	 * highlights the next cell and advances currentIndex, so the highlight and the index stay in
	 * step. It needs bindViews and notifyDataChanged to have run first, since it uses both the
	 * views and direction.
	 */
	private String updateKey(int index, boolean updateIndex) {
		// The first update swaps the reminder text for the key panel.
		if (keysPanel.getVisibility() != View.VISIBLE) {
			reminderText.setVisibility(View.GONE);
			keysPanel.setVisibility(View.VISIBLE);
		}
		direction.setType(3);
		String desc = null;
		int keyCode = keyCodes[index];
		String keyLabel = KeyCodes.keyCodeToLabel(keyCode);

		switch (index) {
			case 0: // 上
				desc = context.getString(R.string.key_name_up);
				if (TextUtils.isEmpty(keyLabel)) {
					upText.setText("");
				} else {
					upText.setText(keyLabel);
				}
				if (direction.getUp() != keyCode)
					direction.setUp(keyCode);
				if(updateIndex) {
					highlightItem(downText);
				}
				break;

			case 1: // 下
				desc = context.getString(R.string.key_name_down);
				if (TextUtils.isEmpty(keyLabel)) {
					downText.setText("");
				} else {
					downText.setText(keyLabel);
				}
				if (direction.getDown() != keyCode)
					direction.setDown(keyCode);
				if(updateIndex) {
					highlightItem(leftText);
				}
				break;

			case 2: // 左
				desc = context.getString(R.string.key_name_left);
				if (TextUtils.isEmpty(keyLabel)) {
					leftText.setText("");
				} else {
					leftText.setText(keyLabel);
				}
				if (direction.getLeft() != keyCode)
					direction.setLeft(keyCode);
				if(updateIndex) {
					highlightItem(rightText);
				}
				break;

			case 3: // 右
				desc = context.getString(R.string.key_name_right);
				if (TextUtils.isEmpty(keyLabel)) {
					rightText.setText("");
				} else {
					rightText.setText(keyLabel);
				}
				if (direction.getRight() != keyCode)
					direction.setRight(keyCode);
				if(updateIndex) {
					highlightItem(upText);
				}
				break;
		}

		if(updateIndex) {
			updateCurrentIndex();
		}

		return desc;
	}

	/**
	 * Compares every pair and returns true at the first equal one; for example, {1,2,1,3} stops at
	 * i=0, j=2. Arrays shorter than two throw instead of returning false.
	 */
	public static boolean hasDuplicate(int[] datas) {
		if (datas.length < 2) {
			throw new IllegalArgumentException("array must has more than 1 items.");
		}

		for (int i = 0; i < datas.length; i++) {
			for (int j = i + 1; j < datas.length; j++) {
				if (datas[i] == datas[j]) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void notifyDataChanged() {
		super.notifyDataChanged();
		direction = (DirectionBean) getData();
		int[] directionKeys = new int[] {
				direction.getUp(), direction.getDown(), direction.getLeft(), direction.getRight()
		};
		boolean isRepeat = hasDuplicate(directionKeys);
		Logger.info(TAG, "notifyDataChanged, isRepeat:%s", isRepeat);

		// A single duplicate discards all four stored codes, not just the repeated ones.
		if (!isRepeat) {
			keyCodes[0] = direction.getUp();
			keyCodes[1] = direction.getDown();
			keyCodes[2] = direction.getLeft();
			keyCodes[3] = direction.getRight();

		} else {
			// 存在重复按键时使用默认键值
			keyCodes[0] = 94;
			keyCodes[1] = 108;
			keyCodes[2] = 107;
			keyCodes[3] = 109;

		}

		// Redraws each cell without moving the selection; this also writes keyCodes back into
		// direction, so the defaults replace a duplicated bean's values.
		for (int i = 0; i < keyCodes.length; i++) {
			updateKey(i, false);

		}
		// Key presses are ignored until data has been bound here.
		keyInputEnabled = true;
	}

	@Override
	public void onDetach() {
		keyInputEnabled = false;
	}

	@Override
	protected void bindViews(View root) {
		reminderText = root.findViewById(R.id.custom_keys_setting_reminder);
		keysPanel = root.findViewById(R.id.custom_keys_denoter);

		upText = root.findViewById(R.id.up_key_denoter);
		downText = root.findViewById(R.id.down_key_denoter);
		leftText = root.findViewById(R.id.left_key_denoter);
		rightText = root.findViewById(R.id.right_key_denoter);

		directionTexts = new ArrayList<>();
		directionTexts.add(upText);
		directionTexts.add(downText);
		directionTexts.add(leftText);
		directionTexts.add(rightText);

		upText.setOnClickListener(this);
		downText.setOnClickListener(this);
		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}

	/**
	 * Returns the first slot holding the code, or -1.
	 */
	private int indexOfKey(int data) {
		int itemIndex = -1;
		for (int i = 0; i < keyCodes.length; i++) {
			if (data == keyCodes[i]) {
				itemIndex = i;
				break;
			}

		}
		return itemIndex;
	}

	@Override
	public void onKey(int keyCode, int action) {
		if (!keyInputEnabled) {
			return;
		}
		// Only the key release assigns, so one press counts once.
		if (action == KeyEvent.ACTION_UP) {

			int src = indexOfKey(keyCode);
			// If the pressed code already sits in a slot, that slot is cleared with a sentinel and
			// redrawn first, which keeps the codes unique; for example, with keyCodes
			// {19,20,21,22} and currentIndex 0, pressing 21 clears slot 2 and then sets slot 0 to
			// 21.
			if (src != -1) {
				keyCodes[src] = -999;
				String desc = updateKey(src, false);
				Logger.warn(TAG, "onKey, key:%s[%d] is replaced.", desc, src);
			}

			keyCodes[currentIndex] = keyCode;
			Logger.info(TAG, "onKey, key:%s(%d) custom keys[%d]=%d.",
					KeyCodes.keyCodeToLabel(keyCode), keyCode, currentIndex, keyCodes[currentIndex]);

			// Advancing here makes consecutive presses fill up, down, left and right in turn.
			updateKey(currentIndex, true);

		}
	}

	/**
	 * 虚拟键值点击事件
     */
	@Override
	public void onClick(View which) {
		// A tap only picks which slot the next key press fills; no code changes.
		int key = which.getId();
		if(key == R.id.up_key_denoter) {
			highlightItem(upText);
			currentIndex = 0;
		}
		else if(key == R.id.down_key_denoter) {
			highlightItem(downText);
			currentIndex = 1;
		}
		else if(key == R.id.left_key_denoter) {
			highlightItem(leftText);
			currentIndex = 2;
		}
		else if(key == R.id.right_key_denoter) {
			highlightItem(rightText);
			currentIndex = 3;
		}
	}

	/**
	 * 突出显示当前选中的按键
     */
	private void highlightItem(TextView which) {
		int highlightColor;
		int normalColor;
		// Context.getColor is only available from API 23; older versions use the Resources call.
		if(Build.VERSION.SDK_INT >= 23) {
			highlightColor = context.getColor(R.color.config_semi_transp_bg_highlight);
			normalColor = context.getColor(R.color.config_semi_transp_bg_normal);
		} else {
			highlightColor = context.getResources().getColor(R.color.config_semi_transp_bg_highlight);
			normalColor = context.getResources().getColor(R.color.config_semi_transp_bg_normal);
		}

		// Only the chosen cell gets the highlight colour; every other cell is reset to normal.
		for(TextView textView : directionTexts) {
			if(textView == which) {
				textView.setBackgroundColor(highlightColor);
				textView.setSelected(false);
			}
			else {
				textView.setBackgroundColor(normalColor);
				textView.setSelected(true);
			}
		}
	}

	@Override
	protected void onVisibilityChanged(boolean visible, boolean userClick) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.drag_view_config_direction_custom_keys;
	}

}
