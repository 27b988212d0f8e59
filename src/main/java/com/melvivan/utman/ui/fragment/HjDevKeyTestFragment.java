/*
 * Debug page that shows every pressed key as a card in a horizontal list and highlights the state
 * of the latest event. pressedKeys, mapping key codes to labels in insertion order with the oldest
 * first, is the model; KeyTestAdapter copies it into items, where only one entry carries a
 * non-zero action. The order is reversed in onBindViewHolder, so adapter position 0 is the key
 * added last, and reverse layout places it at the list's end edge. addKey is the entry point and
 * needs onCreateView to have created the layout manager and adapter first.
 */
package com.melvivan.utman.ui.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.util.KeyCodes;
import com.melvivan.utman.widget.HjKeyView;
import com.melvivan.utman.drag.manager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地调试页面，测试按键
 */
public class HjDevKeyTestFragment extends Fragment implements View.OnClickListener {

    private RecyclerView keyContainer;
    private ImageView leftButton;
    private ImageView rightButton;

    private static final String TAG = "HjDevKeyTestFragment";
    private Paint paint = new Paint();
    private Rect rect = new Rect();

    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Insertion order is the display order, and removing then re-putting a key moves it to the
     * end, which is how a key is brought to position 0.
     */
    private LinkedHashMap<Integer, String> pressedKeys = new LinkedHashMap<>();
    private KeyTestAdapter keyAdapter;
    private int horizMargin;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        horizMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.dev_test_card_horiz_margin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hj_dev_key_test, container, false);
        keyContainer = v.findViewById(R.id.test_key_container);
        leftButton = v.findViewById(R.id.key_test_left_btn);
        rightButton = v.findViewById(R.id.key_test_right_btn);

        layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(true);
        keyContainer.setLayoutManager(layoutManager);
        keyAdapter = new KeyTestAdapter();
        keyContainer.setAdapter(keyAdapter);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        return v;
    }

    // 记录按键状态并刷新列表
    public void addKey(int keyCode, int action) {
        String keyName = KeyCodes.keyCodeToLabel(keyCode);
        // Both return -1 when no item is fully visible, and in that case any known key takes the
        // move branch below.
        int firstCompletelyItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        if (pressedKeys.containsKey(keyCode)) {
            // Turns the key's map index into its adapter position: with keys A, B, C in the map, A
            // at index 0 is at position 3 - 1 - 0 = 2.
            int index = pressedKeys.size() - 1 - indexOfKey(keyCode);
            Logger.logFormat(TAG, "addKey(%s/%d), index:%d / (%d, %d)",
                    keyName, action, index, firstCompletelyItemPosition, lastCompletelyItemPosition);
            // A fully visible key changes state where it stands; one that is off screen or clipped
            // is moved to position 0 so the press can be seen.
            if (index >= firstCompletelyItemPosition && index <= lastCompletelyItemPosition) {
                keyAdapter.updateKey(index, action, 1);
            } else {
                // The remove is needed because put on a key already present keeps its old place in
                // the order.
                pressedKeys.remove(keyCode);
                pressedKeys.put(keyCode, keyName);
                keyAdapter.updateKey(index, action, 2);
            }
        } else {
            pressedKeys.put(keyCode, keyName);
            keyAdapter.updateKey(0, action, 3);
        }
        // On release the list scrolls back to position 0, where the key just handled now sits.
        if (action == KeyEvent.ACTION_UP) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    class KeyItem {
        String keyName;
        int action;

        KeyItem(String keyName, int action) {
            this.keyName = keyName;
            this.action = action;
        }
    }

    /**
     * Linear scan of the key order; returns -1 if the key is absent, though addKey only calls it
     * after containsKey has found the key.
     */
    private int indexOfKey(int keyCode) {
        int i = 0;
        for (Integer kc: pressedKeys.keySet()) {
            if (kc == keyCode)
                break;
            i ++;
        }
        if (i == pressedKeys.size())
            return -1;
        return i;
    }

    class KeyTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<KeyItem> items = new ArrayList<>();

        KeyTestAdapter() {
            // -1 matches no index, so every item starts with action 0.
            rebuildItems(-1, 0);
        }

        /**
         * position is an index into pressedKeys order, not an adapter position; the matching key
         * gets the action and every other key is reset to 0.
         */
        private void rebuildItems(int position, int action) {
            items.clear();
            int i = 0;
            for(String keyName: pressedKeys.values()) {
                if (i == position) {
                    items.add(new KeyItem(keyName, action));
                } else {
                    items.add(new KeyItem(keyName, 0));
                }
                i ++;
            }
        }

        public void updateKey(int pos, int action, int kind) {
            items.clear();
            // Converts back to map order: kind 1 at position 2 of 3 keys gives index 0, the same
            // key, while kinds 2 and 3 give the last index, where the moved or new key now is.
            rebuildItems(pressedKeys.size() - 1 - (kind == 2 ? 0 : pos), action);
            // The kind values are 1 for in place, 2 for moved to top and 3 for new at top.
            if (kind == 1) {
                notifyItemChanged(pos);
            } else if (kind == 2) {
                notifyItemRemoved(pos);
                notifyItemInserted(0);
            } else if (kind == 3) {
                notifyItemInserted(0);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HjKeyView keyView = new HjKeyView(getContext());
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each card gets the same left margin, read in onCreate, as spacing from its
            // neighbour.
            lp.leftMargin = horizMargin;
            keyView.setLayoutParams(lp);
            return new KeyViewHolder(keyView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof KeyViewHolder) {
                HjKeyView keyView = (HjKeyView) (((KeyViewHolder)holder).itemView);
                // Reverses the order so that position 0 binds the last item, the key added most
                // recently.
                KeyItem item = items.get(items.size() - position - 1);
                Logger.logFormat(TAG, "onBindView, pos:%d; key:%s; action:%d.",
                        position, item.keyName, item.action);
                keyView.setText(item.keyName);
                keyView.setState(item.action);
            }
        }

        @Override
        public int getItemCount() {
            return pressedKeys == null? 0 : pressedKeys.size();
        }

        class KeyViewHolder extends RecyclerView.ViewHolder {
            public KeyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
