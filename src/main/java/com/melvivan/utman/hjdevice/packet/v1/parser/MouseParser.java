/*
 * Decodes 0xD6 mouse frames into button key events, movement and wheel events. Bytes 3 to 8 carry
 * a button mask, little-endian 16-bit X and Y values, and a signed wheel byte. Buttons are diffed
 * against lastButtons so that only changes emit events. The combo parsers also pass their whole
 * frames to parse.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 * 键盘HOST接通用鼠标数据帧(D6)
 * 鼠标按键转成键码来传递消息
 */
public class MouseParser implements PacketHandler {
    /**
     * Holds the previous button mask per instance across frames; it starts at 0, so any button
     * held in the first frame counts as a press.
     */
    protected byte lastButtons;
    @Override
    public void parse( BytePacket packet, HJDeviceConnection connection) {
        byte[] bytes = packet.getBytes(3,6);
        byte keys = bytes[0];
        Logger.info("MouseParser","doParser: curkeys:"+keys+" mkeys:"+lastButtons);
        //按键
        if (keys != lastButtons) {
            // The sign extension from XOR on two bytes still leaves bits 0 to 7 correct, and those
            // are the only bits the loop reads.
            int changed = lastButtons ^ keys;
            for (int i = 0; i < 8; i++) {
                int k = 1 << i;
                // For each changed bit i, the code from buttonToCode is sent with 1 if the bit is
                // now set and 0 if it was released.
                if (1 == (changed & k) >> i) {
                    int action = (k & keys) == 0 ? 0 : 1;
                    connection.onKeyEvent(buttonToCode(i), action);
                }
            }
            lastButtons = keys;
        }
        //位移
        short x = bytesToShort(new byte[]{bytes[2],bytes[1]});
        short y = bytesToShort(new byte[]{bytes[4],bytes[3]});
        Logger.info("MouseParser","doParser: 通用鼠标数据帧：x:"+x+" y:"+y);
        if (x!=0 || y!=0) {
            connection.onAxisEvent(x, y);
        }
        //mouse wheel
        byte ws = bytes[5];
        if(ws != 0){
            // The wheel sign is inverted before dispatch, e.g. a wheel byte of 1 is sent as -1.
            connection.onDeviceEvent(-ws);
        }
    }
    public short bytesToShort(byte ...bytes){
        return (short)(((bytes[0]&0xFF)<<8) &0xFF00 | (bytes[1]&0xFF) &0xFF);
    }
    /**
     * Bit index i is matched as i + 106, so bits 0 to 7 map to codes 25, 26, 27, 34, 35, 36, 37
     * and 38.
     */
    private int buttonToCode(int index){
        switch (index+106){
            case 101:return 31;
            case 102:return 30;
            case 103:return 33;
            case 104:return 32;
            case 105:return 24;
            case 106:return 25;
            case 107:return 26;
            case 108:return 27;
            case 109:return 34;
            case 110:return 35;
            case 111:return 36;
            case 112:return 37;
            case 113:return 38;
            default:return -999;
        }
    }

    @Override
    public int getCommandCode() {
        return 0xD6;
    }

    @Override
    public String getName() {
        return "键盘HOST接通用鼠标数据帧(D6)";
    }
}
