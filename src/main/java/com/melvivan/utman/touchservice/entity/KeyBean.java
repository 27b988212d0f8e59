/*
 * Describes one mapped key. It holds the game key code it maps to and its touch behaviour, split
 * into an onDown and an onUp event, each with a type and start and end coordinates. It also holds
 * a macro file path, a list of points and a set of int and boolean options. The flat getType,
 * getX, getY, getEndX and getEndY methods and their setters all forward to the onDown event. The
 * constructor sets the entity to "key" and creates both events, and the TYPE_ constants name the
 * type codes.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 按键对应的实体类
 */
public class KeyBean extends BaseBean implements Serializable {
    /**
     * Read and written through getKeycode and setKeycode, whose lower-case c differs from the
     * field's name.
     */
    private int keyCode;//所映射的游戏键

    /**
     * Must stay non-null, as must its onDown event, because the flat accessors dereference both; a
     * null makes them throw NullPointerException.
     */
    private KeyAttribute attribute;//手机端的触摸屏按钮属性

    /**
     * A macro key's (type 16) recording: the file MacroRecorder saved, its path written with
     * backslashes so that it fits in a "/"-separated key-map record (CustomActionBean.creat turns
     * them back).
     */
    private String macroFile = "";

    private int devType;
    private boolean interrupt;
    /**
     * Starts as an empty list rather than null, so callers can iterate over it or add to it
     * without a check, unless setPoints(null) has been called.
     */
    private ArrayList<PointBean> points = new ArrayList<>();
    private int downupDelay;
    private int globalctrl;
    private int yaqiang;
    private int upmouse;
    private int r;
    private int speed;
    private int resetMotion;
    private int func;
    private int mobaController;
    private int shiftkey;
    private int freq;

    /**
     * Both onDown and onUp exist from construction, so the flat accessors work on a fresh bean,
     * with every coordinate and type at 0.
     */
    public KeyBean() {
        entity = "key";
        attribute = new KeyAttribute();
    }

    public KeyAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(KeyAttribute attribute) {
        this.attribute = attribute;
    }

    //封装了内部同名变量
    public int getType() {
        // Touches onDown only. For example, setType(16) changes onDown's type while onUp's type
        // stays 0.
        return getAttribute().getOnDown().getType();
    }

    public void setType(int type) {
        getAttribute().getOnDown().setType(type);
    }

    public int getKeycode() {
        return keyCode;
    }

    public void setKeycode(int keycode) {
        this.keyCode = keycode;
    }

    public int getX() {
        return getAttribute().getOnDown().getX();
    }

    public void setX(int x) {
        getAttribute().getOnDown().setX(x);
    }

    public int getY() {
        return getAttribute().getOnDown().getY();
    }

    public void setY(int y) {
        getAttribute().getOnDown().setY(y);
    }

    public int getEndX() {
        return getAttribute().getOnDown().getEndX();
    }

    public void setEndX(int endX) {
        getAttribute().getOnDown().setEndX(endX);
    }

    public int getEndY() {
        return getAttribute().getOnDown().getEndY();
    }

    public void setEndY(int endY) {
        getAttribute().getOnDown().setEndY(endY);
    }

    public ArrayList<PointBean> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<PointBean> points) {
        this.points = points;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public String getMacroFile() {
        return macroFile;
    }

    public void setMacroFile(String macro) {
        this.macroFile = macro;
    }

    public int getShiftkey() {
        return shiftkey;
    }

    public void setShiftkey(int shiftkey_down) {
        this.shiftkey = shiftkey_down;
    }

    public int getMobaController() {
        return mobaController;
    }

    public void setMobaController(int mbCon) {
        this.mobaController = mbCon;
    }

    public int getFunc() {
        return func;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public int getResetMotion() {
        return resetMotion;
    }

    public void setResetMotion(int resetMotion) {
        this.resetMotion = resetMotion;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getUpmouse() {
        return upmouse;
    }

    public void setUpmouse(int upmouse) {
        this.upmouse = upmouse;
    }

    public int getYaqiang() {
        return yaqiang;
    }

    public void setYaqiang(int yaqiang) {
        this.yaqiang = yaqiang;
    }

    /**
     * getInterrupt, isInterrupt and Interrupt all return this same field.
     */
    public boolean getInterrupt() {
        return interrupt;
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    /**
     * Only desc, switchExtra, devType, keyCode and attribute are printed.
     */
    @Override
    public String toString() {
        // Prints id, entity, keyCode, the attribute with both events, devType, desc and
        // switchExtra. points, macroFile and the other int options do not appear.
        return "KeyBean{" +
                "id=" + id +
                ", entity='" + entity + '\'' +
                ", keyCode=" + keyCode +
                ", attribute=" + attribute +
                ", devType=" + devType +
                ", desc='" + desc + '\'' +
                ", switchExtra='" + switchExtra + '\'' +
                '}';
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Has no initial value, so desc stays null until setDesc is called, and toString then prints
     * desc='null'.
     */
    private String desc;

    public int getGlobalctrl() {
        return globalctrl;
    }

    public void setGlobalctrl(int globalctrl) {
        this.globalctrl = globalctrl;
    }

    public int getDownupDelay() {
        return downupDelay;
    }

    public void setDownupDelay(int delay) {
        this.downupDelay = delay;
    }

    /**
     * switch类型附加信息
     */
    private String switchExtra;

    public String getSwitchExtra() {
        return switchExtra;
    }

    public void setSwitchExtra(String switchExtra) {
        this.switchExtra = switchExtra;
    }

    public boolean Interrupt() {
        return interrupt;
    }


    /**
     * Pairs the press and release events. Both are created in the constructor, so neither starts
     * null.
     */
    private class KeyAttribute implements Serializable {
        private EventAttribute onDown;
        private EventAttribute onUp;

        public KeyAttribute() {
            onDown = new EventAttribute();
            onUp = new EventAttribute();
        }

        /**
         * One touch event: a type code plus a start point (x, y) and an end point (endX, endY),
         * all starting at 0.
         */
        private class EventAttribute implements Serializable {
            private int type;
            private int x;
            private int y;
            private int endX;
            private int endY;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }

            public int getEndX() {
                return endX;
            }

            public void setEndX(int endX) {
                this.endX = endX;
            }

            public int getEndY() {
                return endY;
            }

            public void setEndY(int endY) {
                this.endY = endY;
            }

            @Override
            public String toString() {
                return "EventAttribute{" +
                        "type=" + type +
                        ", x=" + x +
                        ", y=" + y +
                        ", endX=" + endX +
                        ", endY=" + endY +
                        '}';
            }
        }

        public EventAttribute getOnDown() {
            return onDown;
        }

        public void setOnDown(EventAttribute onDown) {
            this.onDown = onDown;
        }

        public EventAttribute getOnUp() {
            return onUp;
        }

        public void setOnUp(EventAttribute onUp) {
            this.onUp = onUp;
        }

        @Override
        public String toString() {
            return "KeyAttribute{" +
                    "onDown=" + onDown +
                    ", onUp=" + onUp +
                    '}';
        }
    }

    /**
     * The codes run from 1 to 19 with each value used exactly once. 17, 19 and 18 are listed out
     * of order, so the next unused value is 20.
     */
    public static final int TYPE_NORMAL = 1;//普通键
    public static final int TYPE_MOVE = 2;//移动键
    public static final int TYPE_MOBA_NORMAL = 3;//moba专用键 normal
    public static final int TYPE_MOBA_CUSTOM = 4;//moba专用键 custom
    public static final int TYPE_MOBA_NORMAL_MOUSE = 5;//moba专用键 视角键(鼠标) normal
    public static final int TYPE_MOBA_CUSTOM_MOUSE = 6;//moba专用键 视角键(鼠标) custom
    public static final int TYPE_AUTO_CLICK = 7;//自动点击
    public static final int TYPE_CLICK = 17;// 单击
    public static final int TYPE_DOUBLE_AUTO_CLICK = 19;// 双击自动点击
    public static final int TYPE_SWITCH = 18;// switch
    public static final int TYPE_MUTIPOINT = 8;//多点类型
    public static final int TYPE_FUNCTION = 9;//功能键
    public static final int TYPE_DOUBLE_POINT = 10;// 双点类型
    public static final int TYPE_FIREKEY = 11;//开火键
    public static final int TYPE_VIEW = 12;//视角转动键
    public static final int TYPE_KEEP_MOUSE = 13;//保持鼠标模式键
    public static final int TYPE_RESET = 14;//重置
    public static final int TYPE_MOUSE_CTRL = 15;//鼠标控制
    public static final int TYPE_MACRO = 16;// 宏
}
