/*
 * Maps key codes to small indexes: codes translated from 300 to 427 get their offset, eight keys
 * get 0xE0 to 0xE7, and 0x19 to 0x1B get 1 to 3.
 */
package com.melvivan.utman.hjdevice;

import android.util.SparseIntArray;

public class KeyIndexMap{

    private SparseIntArray indexByCode;

    public KeyIndexMap(){
        buildIndexTable();
    }

    public int getIndex(int keyCode) {
        // Unknown codes give 0. No index stored here is 0, because code 300 has no translation, so
        // 0 always means absent.
        return indexByCode.get(keyCode);
    }

    protected void buildIndexTable(){
        indexByCode = new SparseIntArray();
        for(int i=0; i<0x80; ++i){
            int keyValue = KeyCodeMap.translateCode(0x12c+i);
            if(keyValue == -999) continue;
            indexByCode.append(keyValue, i);
        }

        indexByCode.append(0x83, 0xE0);
        indexByCode.append(0x77, 0xE1);
        indexByCode.append(0x85, 0xE2);
        indexByCode.append(0x84, 0xE3);
        indexByCode.append(0x8a, 0xE4);
        indexByCode.append(0x82, 0xE5);
        indexByCode.append(0x87, 0xE6);
        indexByCode.append(0x88, 0xE7);

        indexByCode.append(0x19, 0x01);
        indexByCode.append(0x1A, 0x02);
        indexByCode.append(0x1B, 0x03);
    }

}
