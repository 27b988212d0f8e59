/*
 * Holds the look of one drag key and pushes it onto two image views and two key labels. The value
 * -999 marks an unset int field, which leaves the view's current value in place or applies a
 * default. Each view's visibility follows its show flag. The main key gets extra bottom padding
 * when a combined key shows under it.
 */
package com.melvivan.utman.drag.data;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;

public class DragItemData {
    private static final String TAG = "a";

    public String keyText;
    public String uniteKeyText;
    /**
     * Every -999 default below means not set, so initAllViews skips or substitutes that attribute.
     */
    public int keyTextColor = -999;
    public int keySolidColor = -999;
    public int keyStrokeColor = -999;
    public int keyBgRes = -999;
    public int uniteKeyTextColor = -999;
    public int uniteKeyBgRes = -999;
    public int uniteKeyStrokeRes = -999;
    public int uniteKeyTextSize = -999;
    public int keyFgImgRes = -999;
    public int img1Res = -999;
    public int img2Res = -999;
    public boolean showKey = false;
    public boolean showUniteKey = false;
    public boolean showImg = false;
    public boolean showNotScaleImg = false;

    /**
     * Visibility is set only when it differs from the target, to avoid needless view updates. A
     * hidden view keeps its old content.
     */
    public void initAllViews(ImageView iv1, ImageView iv2, SuperTextView dragKey, SuperTextView uniteKey) {
        Logger.debug(TAG, "initAllViews > data:%s. Combined key bott:%d.", this, DragViewContainer.combinedKeyBottomMargin);
        if (showImg) {
            if (iv1.getVisibility() != View.VISIBLE) {
                iv1.setVisibility(View.VISIBLE);
            }
            if (img1Res != -999) {
                iv1.setImageResource(img1Res);
            }
        } else {
            if (iv1.getVisibility() != View.GONE) {
                iv1.setVisibility(View.GONE);
            }
        }

        if (showNotScaleImg) {
            if (iv2.getVisibility() != View.VISIBLE) {
                iv2.setVisibility(View.VISIBLE);
            }
            if (img2Res != -999) {
                iv2.setImageResource(img2Res);
            }
        } else {
            if (iv2.getVisibility() != View.GONE) {
                iv2.setVisibility(View.GONE);
            }
        }

        // Example: with showKey and showUniteKey both true, bottom padding becomes
        // DragViewContainer.combinedKeyBottomMargin, leaving room for the combined key. With
        // showUniteKey false, padding is 0.
        if (showKey) {
            if (showUniteKey) {
                dragKey.setPadding(0, 0, 0, DragViewContainer.combinedKeyBottomMargin); // 单组合键
            } else {
                dragKey.setPadding(0, 0, 0, 0);
            }
            dragKey.setVisibility(View.VISIBLE);
            if (keySolidColor != -999) {
                dragKey.setSolid(keySolidColor);
            }

            if (keyTextColor != -999) {
                dragKey.setTextFillColor(keyTextColor);
            } else {
                dragKey.setTextFillColor(ContextCompat.getColor(dragKey.getContext(), R.color.dragv_key_common));
            }

            if (keyBgRes != -999) {
                dragKey.setBackgroundResource(keyBgRes);
            } else {
                dragKey.setBackground(null);
            }

            // Normalizes a null keyText to "" and writes it back into this object.
            if (keyText == null) {
                keyText = "";
            }
            dragKey.setText(keyText);

            // With keyFgImgRes unset, setShowState(false) runs and setDrawable is skipped, so any
            // earlier drawable stays set but is not shown.
            if (-999 != keyFgImgRes) {
                dragKey.setDrawable(keyFgImgRes);
                dragKey.setShowState(true);
            } else {
                dragKey.setShowState(false);
            }
        } else {
            if (dragKey.getVisibility() != View.GONE) {
                dragKey.setVisibility(View.GONE);
            }
        }

        if (showUniteKey) {
            uniteKey.setVisibility(View.VISIBLE);
            if (uniteKeyTextColor != -999) {
                uniteKey.setTextFillColor(uniteKeyTextColor);
            }
            // An empty uniteKeyText leaves the label's previous text in place.
            if (!TextUtils.isEmpty(uniteKeyText)) {
                uniteKey.setText(uniteKeyText);
            }
        } else {
            if (uniteKey.getVisibility() != View.GONE) {
                uniteKey.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String toString() {
        return "isShowKey:" + showKey + "  isShowUniteKey:" + showUniteKey + "  isShowImg:" + showImg + "  dragKeyTextColor:" + keyTextColor + "  dragKeySolid:" + keySolidColor
                + "  dragKeyStrokeColor:" + keyStrokeColor + "  dragUniteKeyTextColor:" + uniteKeyTextColor + "  dragUniteKeyText:" + uniteKeyText + "; keyFgImgRes:" + keyFgImgRes + "; dragKeyText:" + keyText + "; isShowNotScaleImg:" + showNotScaleImg;
    }
}
