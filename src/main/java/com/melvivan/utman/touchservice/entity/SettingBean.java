/*
 * Holds user settings as plain lists: a flag for a protect mode, function keys given by key codes,
 * and two lists of UI key groups, one of them for the mouse. The nested static classes have no
 * behaviour beyond accessors. A ShowUiKey holds a list of UiKey entries, and both FunctionKey and
 * UiKey wrap a single integer key code.
 */
package com.melvivan.utman.touchservice.entity;

import java.util.List;

public class SettingBean {
    private boolean mobaProtect;
    private List<ShowUiKey> showUiKey;
    private List<FunctionKey> functionKey;
    /**
     * Shares the ShowUiKey type with showUiKey, but is kept as a separate list, and toString does
     * not print it.
     */
    private List<ShowUiKey> mouseUiKey;

    public List<ShowUiKey> getMouseUiKey() {
        return mouseUiKey;
    }

    public void setMouseUiKey(List<ShowUiKey> mouseUiKey) {
        this.mouseUiKey = mouseUiKey;
    }

    public List<FunctionKey> getFunctionKey() {
        return functionKey;
    }

    public void setFunctionKey(List<FunctionKey> functionKey) {
        this.functionKey = functionKey;
    }

    public boolean isMobaProtect() {
        return mobaProtect;
    }

    public void setMobaProtect(boolean mobaProtect) {
        this.mobaProtect = mobaProtect;
    }

    public List<ShowUiKey> getShowUiKey() {
        return showUiKey;
    }

    public void setShowUiKey(List<ShowUiKey> showUiKey) {
        this.showUiKey = showUiKey;
    }


    @Override
    public String toString() {
        return "SettingBean{" +
                "mobaProtect=" + mobaProtect +
                ", functionKey=" + functionKey +
                ", showUiKey=" + showUiKey +
                '}';
    }

    /**
     * A function key entry holds only an integer keycode.
     */
    public static class FunctionKey {
        private int keycode;

        public int getKeycode() {
            return keycode;
        }

        public void setKeycode(int keycode) {
            this.keycode = keycode;
        }

        @Override
        public String toString() {
            return "FunctionKeyBean{" +
                    "keycode=" + keycode +
                    '}';
        }
    }

    /**
     * A group of UI keys, held as a list of UiKey entries, each with one key code. The list stays
     * null until setUiKey assigns it.
     */
    public static class ShowUiKey {
        private List<UiKey> uiKey;

        public List<UiKey> getUiKey() {
            return uiKey;
        }

        public void setUiKey(List<UiKey> uiKey) {
            this.uiKey = uiKey;
        }

        @Override
        public String toString() {
            return "ShowUiKey{" +
                    "uiKey=" + uiKey +
                    '}';
        }

        public static class UiKey {
            private int keycode;

            public int getKeycode() {
                return keycode;
            }

            public void setKeycode(int keycode) {
                this.keycode = keycode;
            }

            @Override
            public String toString() {
                return "UiKey{" +
                        "keycode=" + keycode +
                        '}';
            }
        }
    }
}
