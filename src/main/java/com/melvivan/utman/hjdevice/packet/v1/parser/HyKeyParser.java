/*
 * Turns 0xFE button-mask frames into key events by comparing each 32-bit mask with the previous
 * one, held in lastKeys. It uses the connection's PacketState, which HyTouchParser also reads.
 * Pressing a key with a code above 213 copies the latest touch position from slots A and B into C
 * and D, and the current mask is stored in slot E after every frame.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;
import com.melvivan.utman.hjdevice.packet.v1.PacketState;

/**
 *
 * 按键
 * HY 按键 0xFE(254)
 */
public class HyKeyParser implements PacketHandler {

    private PacketState state;
    protected int lastKeys = 0;
    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        // The state is fetched and cached on the first frame; getPacketProtocol must return a
        // PacketState, or the cast throws.
        if(state==null){
            state = (PacketState) connection.getPacketProtocol();
        }
        packet.skip(3);
        int keys = packet.readInt();
        int changed = keys ^ lastKeys;
        for(int i = 0; i < 32; i++){
            if ((1<<i & changed) != 0) {
                // Bit i becomes code 210 + i, so bit 0 is 210 and bit 31 is 241.
                int key = i + 210;
                int action = (1 << i & keys) == 0 ? 0 : 1;
                Logger.info("HYKeyParser","doParser: KeyAction: code:"+key+" action:"+action);
                // For codes 214 and up, a press anchors the touch origin at the current position,
                // and every change is followed by a pointer move to 0,0.
                if(action==1&&key>213){
                    state.setSlotC(state.getSlotA());
                    state.setSlotD(state.getSlotB());
                }
                connection.onKeyEvent(key, action);
                if( key>213){
                    connection.onPointerMove(0,0);
                }
            }
        }
        lastKeys = keys;
        // HyTouchParser only moves the pointer while this mask is nonzero, that is, while some
        // button is held.
        state.setSlotE(lastKeys);
    }

    @Override
    public int getCommandCode() {
        return 0xFE;
    }

    @Override
    public String getName() {
        return "Hy按键";
    }
}
