/*
 * Decodes command 0xD6 mouse frames, which hold one button byte, two shorts for X and Y movement
 * and one signed wheel byte, read in that order. Button changes are found by XOR with the previous
 * button byte and reported per bit as key events. Movement goes to onAxisEvent, and a nonzero
 * wheel value goes to onDeviceEvent with its sign flipped.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.KeyCodeMap;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

public class UniMouseParser implements PacketHandler {

    /**
     * Button byte from the previous frame, kept per handler instance. It is updated only when a
     * new byte differs, and it starts at 0, so the first frame reports only pressed buttons.
     */
    protected byte lastButtons;

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        int index = 3;
        packet.skip(index);// Data Header

        byte buttons = (byte) packet.readByte();
        if (buttons != lastButtons) {
            int flag = lastButtons ^ buttons; //异或差分，则突变

            for (int i = 0; i < 3; i++) {
                int value = 0x1 << i;
                // (flag & value) >> i is 1 exactly when bit i changed. flag is an int, so the sign
                // extension of a negative byte affects only bits above 7, which the loop never
                // checks.
                if (1 == (flag & value) >> i) {
                    // Bits 0, 1 and 2 map to codes 106, 107 and 108; higher bits of the button
                    // byte are ignored.
                    int keycode = KeyCodeMap.translateCode(i + 106);
                    connection.onKeyEvent(keycode, (buttons & value) == 0 ? 0 : 1);
                }
            }

            lastButtons = buttons;
        }

        int dx = packet.readShort();
        int dy = packet.readShort();

        Logger.log("UniMouseParser", "通用鼠标数据帧：" + "x:" + dx + " y:" + dy);
        connection.onAxisEvent(dx, dy);

        int wheel = (byte) packet.readByte();
        if (wheel != 0) {
            // A wheel byte of 0xFF (-1) is sent as 1, and 0x01 is sent as -1.
            connection.onDeviceEvent(-wheel);
        }
    }

    @Override
    public String getName() {
        return "通用鼠标数据帧";
    }

    @Override
    public int getCommandCode() {
        return 0xD6;
    }
}
