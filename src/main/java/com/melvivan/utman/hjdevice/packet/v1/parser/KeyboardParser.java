/*
 * Turns 0xD7 keyboard frames into key down and key up events. After three header bytes, byte 0 is
 * a modifier bitmask diffed against lastModifiers. The key slots are processed only when byte 1 is
 * zero. Bytes 2 to 7 hold pressed key codes, which are diffed as a set against lastKeys.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.KeyCodeMap;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 通用键盘数据帧 0xD7(215)
 */
public class KeyboardParser implements PacketHandler {

    private byte lastModifiers;
    /**
     * Starts as a single empty slot, so the first frame treats every key as newly pressed.
     */
    private byte[] lastKeys = new byte[]{0};
    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);
        byte[] keys = packet.getBytes(0, 8);
        //modifier keys
        byte modifiers = keys[0];
        if(modifiers != lastModifiers){
            // Masking with 0xFF drops the sign-extended high bits left by XOR on promoted bytes.
            int changed = (lastModifiers ^ modifiers)&0xFF;
            int action;
            for(int i=7;i>=0;i--){
                if(((changed>>> i)&0x01)==0) continue;
                // Yields bit i of the modifier byte as 0 or 1, which is sent with code i + 290,
                // from 290 to 297.
                action = (modifiers >>> i) % 2;
                connection.onKeyEvent(KeyCodeMap.translateCode(i+290), action);
            }
            lastModifiers = modifiers;
        }
        //primary keys
        if(keys[1]==0){
            //build last keys once
            HashSet<Byte> che = new HashSet<>();
            // Builds the set of keys held in the previous frame, leaving out 0, which marks an
            // empty slot, and 1.
            for(byte key : lastKeys){
                if(key!=0&&key!=1)
                    che.add(key);
            }
            //check error code
            for(int i=2;i<keys.length;i++){
                // Any slot holding 1 drops this frame's key slots without updating lastKeys;
                // modifier events already sent are kept.
                if(keys[i]==1){
                    log( " 00000001 exists,ignore this frame");
                    return;
                }
            }

            for(int i=2;i<keys.length;i++){
                if(keys[i]==0){continue;}
                // A key found in the previous set is still held and is removed from it; any other
                // key is a new press, sent with code + 300.
                if(!che.remove(keys[i])){//非long press
                    connection.onKeyEvent(KeyCodeMap.translateCode(keys[i] + 300), 1);
                    log("c1 key down:"+(keys[i] + 300));
                }
            }
            // Whatever is left in the set was released since the last frame.
            for(Byte key:che){
                if(key==0||key==1) continue;
                connection.onKeyEvent(KeyCodeMap.translateCode(key+300), 0);
                log("c1 key up:" + (key+300));
            }
            // Remembers slots 2 to 7 for comparison with the next frame.
            lastKeys = Arrays.copyOfRange(keys,2,keys.length);
        }
    }

    private void log(String s){

    }

    @Override
    public int getCommandCode() {
        return 0xD7;
    }

    @Override
    public String getName() {
        return "通用键盘数据帧";
    }
}
