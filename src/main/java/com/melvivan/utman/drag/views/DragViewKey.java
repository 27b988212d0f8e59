package com.melvivan.utman.drag.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.data.DragItemData;
import com.melvivan.utman.drag.rules.DragRules;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.util.KeyCodes;

// 键位按键的控件对象
public class DragViewKey extends DragViewItem {
    private final static String TAG2 = DragViewKey.class.getSimpleName();

    // 是否组合键
    public boolean shiftEnabled = false;
    // 组合键状态下对应的第一个键位
    private int firstKey = 0;
    private boolean pendingShift = false;

    public DragViewKey(Context context) {
        super(context);

        setCanZoom(false);
    }

    public void setFirstKey(int firstKey) {
        this.firstKey = firstKey;

        if (getData() instanceof KeyBean) {
            ((KeyBean) getData()).setShiftkey(firstKey);
        }
    }

    public boolean isClickType() {
        int type = -1;
        if (getData() instanceof KeyBean) {
            type = ((KeyBean) getData()).getType();
        }

        return type == 1
                || type == 7
                || type == 17;
    }

    public int getFirstKey() {
        return firstKey;
    }

    @Override
    protected void onKeySet(int keyCode) {
        super.onKeySet(keyCode);

        if (!shiftEnabled) {
            getTheme().showUniteKey = false;
        } else {
            // 设置微型的文本为第一个按键的文本
            getTheme().uniteKeyText = KeyCodes.keyCodeToLabel(firstKey);
            getTheme().showUniteKey = true;
        }

        keyCode = adjustKeyByTag(keyCode, shiftEnabled);

        getTheme().showKey = true;  // 显示键盘键位
        getTheme().showImg = true;
        getTheme().keyText = KeyCodes.keyCodeToLabel(keyCode);
        getTheme().keyFgImgRes = -999;

        // 根据keyCode设置对应的样式
        switch (keyCode) {
            case 4:
                getTheme().keyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_a);
                break;
            case 5:
                getTheme().keyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_b);
                break;
            case 6:
                getTheme().keyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_x);
                break;
            case 7:
                getTheme().keyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_y);
                break;

            case 0:
            case 51:
                getTheme().keyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_up;
                break;

            case 1:
            case 52:
                getTheme().keyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_down;
                break;

            case 2:
            case 53:
                getTheme().keyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_left;
                break;

            case 3:
            case 54:
                getTheme().keyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_right;
                break;

            default:
                getTheme().keyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_common);
                break;
        }

        // 根据按键类型设置背景
        if (data instanceof KeyBean) {

            int kbType = ((KeyBean) data).getType();

            Logger.debug(TAG2, "KeyBean resolved, type:%d; text fill color:%d", kbType, getTheme().keyTextColor);

            getTheme().showNotScaleImg = false;
            switch (kbType) {
                // 实时鼠标
                case 13:
                    if (getTheme().img1Res == -999) {
                        if (shiftEnabled) {
                            getTheme().img1Res = R.mipmap.combined_key_mode_local_mouse;
                        } else {
                            getTheme().img1Res = R.mipmap.single_key_mode_local_mouse;
                        }
                    }
                    break;

                case 2:

                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_moba;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_moba;
                    }

                    // 没有偏移
                    if (((KeyBean) data).getEndX() == -100) {
                        getTheme().showNotScaleImg = true;
                        getTheme().img2Res = getTheme().img1Res;
                        getTheme().img1Res = R.drawable.drag_item_key_r_bg;
                    } else {
                        getTheme().showNotScaleImg = false;
                    }
                    break;

                case 7:
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_freq_click;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_freq_click;
                    }
                    break;

                case 16:
                    if (getTheme().img1Res == -999) {
                        if (shiftEnabled) {
                            getTheme().img1Res = R.drawable.combined_key_mode_record_macro;
                        } else {
                            getTheme().img1Res = R.drawable.single_key_mode_record_macro;
                        }
                    }
                    break;

                case 10:
                    if (getTheme().img1Res == -999) {
                        if (shiftEnabled) {
                            getTheme().img1Res = R.drawable.combined_key_mode_pop_win_down;
                        } else {
                            getTheme().img1Res = R.drawable.single_key_mode_pop_win_down;
                        }
                    }
                    break;

                case 12:
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_vision;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_vision;
                    }
                    break;

                // 扫射
                case 11:
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_strafe;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_strafe;
                    }

                    // 没有偏移
                    if (((KeyBean) data).getEndX() == -100) {
                        getTheme().showNotScaleImg = true;
                        getTheme().img2Res = getTheme().img1Res;
                        getTheme().img1Res = R.drawable.drag_item_key_r_bg;
                    } else {
                        getTheme().showNotScaleImg = false;
                    }
                    break;

                case 17:
                    if (getTheme().img1Res == -999) {
                        if (shiftEnabled) {
                            getTheme().img1Res = R.drawable.combined_key_mode_press_click;
                        } else {
                            getTheme().img1Res = R.drawable.single_key_mode_press_click;
                        }
                    }
                    break;

                // 未知
                default:
                    Logger.warn(TAG2, "KeyBean resolved, unkown type:%d detectd; img res:%d.", kbType, getTheme().img1Res);
                    if (getTheme().img1Res == -999) {
                        if (shiftEnabled) {
                            getTheme().img1Res = R.drawable.combined_key_mode_normal;
                        } else {
                            getTheme().img1Res = R.drawable.single_key_mode_normal;
                        }
                    }
                    break;
            }
        }
    }

    private int adjustKeyByTag(int keyCode, boolean shiftEnabled) {
        // 根据Tag值还原keyCode，并设置对应的背景
        if (this.getTag() instanceof String) {
            switch ((String) this.getTag()) {
                case "TAG_DIVIDE_ONE":
                    keyCode = keyCode - 20000;
                    if (((KeyBean) data).getType() == KeyBean.TYPE_DOUBLE_POINT) {
                        getTheme().keySolidColor =
                                ContextCompat.getColor(getContext(), R.color.drag_view_bg_red);
                    }
                    break;
                case "TAG_DIVIDE_TWO":
                    keyCode = keyCode - 21000;
                    if (((KeyBean) data).getType() == KeyBean.TYPE_DOUBLE_POINT) {
                        getTheme().keySolidColor =
                                ContextCompat.getColor(getContext(), R.color.drag_view_bg_blue);
                    }
                    break;
                case "TAG_DIVIDE_THREE":
                    keyCode = keyCode - 22000;
                    break;
                case "TAG_DOUBLE_ONE":
                    keyCode = keyCode - 23000;
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_pop_win_down;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_pop_win_down;
                    }
                    break;
                case "TAG_DOUBLE_TWO":
                    keyCode = keyCode - 24000;
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_pop_win_up;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_pop_win_up;
                    }
                    break;

                case "TAG_DOUBLE_AUTO_START":
                    keyCode = keyCode - 25000;
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_freq_click;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_freq_click;
                    }
                    break;
                case "TAG_DOUBLE_AUTO_END":
                    keyCode = keyCode - 26000;
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_freq_click;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_freq_click;
                    }
                    break;

                case "TAG_BINDED_STARAFE":
                    if (shiftEnabled) {
                        getTheme().img1Res = R.drawable.combined_key_mode_strafe;
                    } else {
                        getTheme().img1Res = R.drawable.single_key_mode_strafe;
                    }
                    break;
                default:
                    getTheme().img1Res = -999;
                    break;
            }
        } else {
            getTheme().img1Res = -999;
        }

        return keyCode;
    }

    // 根据Bean数据设置View的大小、位置与theme
    @Override
    public void onSettingChanged(boolean keyCodeChanged) {

        // 初始化时设置缩放为false
        setCanZoom(false);  // 通过Bean设置缩放参数

        if (data instanceof KeyBean) {
            KeyBean bean = (KeyBean) data;

            switch (bean.getType())
            {
                case KeyBean.TYPE_MOBA_NORMAL:
                case KeyBean.TYPE_MOBA_CUSTOM:
                case KeyBean.TYPE_MOBA_NORMAL_MOUSE:
                case KeyBean.TYPE_MOBA_CUSTOM_MOUSE:
                case KeyBean.TYPE_FIREKEY:
                {
                    if (bean.getEndX() == -100) {
                        setSize(bean.getR() * 2);
                        setCanZoom(true);
                    } else {
                        setSize(getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height));
                    }
                    break;
                }
                case KeyBean.TYPE_RESET:
                {
                    return;
                }
                default:
                {
                    if (bean.getType() != KeyBean.TYPE_DOUBLE_POINT && bean.getType() != KeyBean.TYPE_DOUBLE_AUTO_CLICK) {
                        bean.setEndX(-101);
                    }
                    setSize(getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height));
                    break;
                }
            }

            if (bean.getShiftkey() != 0) {
                shiftEnabled = true;
                setFirstKey(bean.getShiftkey());
            }

            super.animateToPosition(bean.getX(), bean.getY(), false);

            if (keyCodeChanged) {
                setKey(bean.getKeycode());
            }

            setTheme(getTheme());

            if (getParent() instanceof DragViewContainer) {
                ((DragViewContainer) getParent()).updateKeyItem(bean, this);
            }
        }
    }

    // 设置直径大小
    private void setSize(int size) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            if (params.width == size) {
                return;
            }

            params.height = size;
            params.width = size;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onDragViewDrag() {
        super.onDragViewDrag();

        if (data instanceof KeyBean) {
            // 通过endX - x 计算当前的偏移值
            int offsetX = ((KeyBean) data).getEndX() - ((KeyBean) data).getX();
            int offsetY = ((KeyBean) data).getEndY() - ((KeyBean) data).getY();

            // 重新计算新的值
            ((KeyBean) data).setX(getOriginX());
            ((KeyBean) data).setY(getOriginY());
            if (((KeyBean) data).getType() == KeyBean.TYPE_MOVE) {
                ((KeyBean) data).setEndX(getOriginX() + offsetX);
                ((KeyBean) data).setEndY(getOriginY() + offsetY);
            }
        }
    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();

        if (data instanceof KeyBean) {
            ((KeyBean) data).setR(getRadius());
        }
    }

    @Override
    public void animateToPosition(int x, int y, boolean fromAutoAdjust) {
        super.animateToPosition(x, y, fromAutoAdjust);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (data instanceof KeyBean) {

                    // 通过endX - x 计算当前的偏移值
                    int offsetX = ((KeyBean) data).getEndX() - ((KeyBean) data).getX();
                    int offsetY = ((KeyBean) data).getEndY() - ((KeyBean) data).getY();

                    // 重新计算新的值
                    ((KeyBean) data).setX(getOriginX());
                    ((KeyBean) data).setY(getOriginY());
                    if (((KeyBean) data).getType() == KeyBean.TYPE_MOVE) {
                        ((KeyBean) data).setEndX(getOriginX() + offsetX);
                        ((KeyBean) data).setEndY(getOriginY() + offsetY);
                    }
                }
            }
        }, fromAutoAdjust ? getAnimDuration() : 100);

    }

    @Override
    public DragItemData getThemeByCurData() {
        if (data instanceof KeyBean) {
            if (DragRules.isUniteKey(((KeyBean) data).getShiftkey())) {
                setFirstKey(((KeyBean) data).getShiftkey());
            }

            onKeySet(((KeyBean) data).getKeycode());
        }

        return super.getThemeByCurData();
    }

    @Override
    public void onBoundsChanged(int viewKey, int viewDevType, int centerX, int centerY) {
        KeyBean bean = new KeyBean();
        bean.setX(centerX - getRadius());
        bean.setY(centerY - getRadius());
        bean.setKeycode(viewKey);
        bean.setType(KeyBean.TYPE_NORMAL);
        bean.setShiftkey(getFirstKey());
        bean.setDevType(viewDevType);
        setDevType(viewDevType);
        bean.setR((int) (ScreenUtils.getScreenDimension(getContext()) * 0.157));
        setKey(viewKey);

        this.data = bean;
        setTheme(getThemeByCurData());
    }

    @Override
    public void onBoundsChangedWithTags(int viewKey, int viewDevType, int centerX, int centerY, String... tags) {
        super.onBoundsChangedWithTags(viewKey, viewDevType, centerX, centerY, tags);

        if (tags.length > 0) {
            int firstKey = Integer.parseInt(tags[0]);
            setFirstKey(firstKey);
            this.shiftEnabled = true;
        }

        onBoundsChanged(viewKey, viewDevType, centerX, centerY);
    }

    // 创建指定类型的空按键数据
    public void createTypedKey(int modeValue) {
        KeyBean bean = new KeyBean();
        bean.setKeycode(0);
        bean.setType(modeValue);
        bean.setShiftkey(getFirstKey());

        setKey(0);
        this.data = bean;
    }
}
