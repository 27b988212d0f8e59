/*
 * Turns 0xFB touch frames into relative pointer moves. Each raw touch position is saved in
 * PacketState slots A and B. It is then measured against the origin in slots C and D, which
 * HyKeyParser sets on a key press. The pointer moves only while slot E, HyKeyParser's key mask, is
 * nonzero.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import android.util.Log;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;
import com.melvivan.utman.hjdevice.packet.v1.PacketState;

/**
 * 触摸屏
 * HY 触摸屏 0xFB(251)
 */
public class HyTouchParser implements PacketHandler {
    private PacketState state;
    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        if(state==null){
            state = (PacketState) connection.getPacketProtocol();
        }

        packet.skip(3);
        byte[]bytes = packet.getBytes(0,5);
        // Here the high nibble of bytes[3] extends X and the low nibble extends Y, the opposite of
        // AbsPadParser.
        int tx = (bytes[1] & 0xFF | (bytes[3] & 0xF0) << 4);
        int ty = (bytes[2] & 0xFF | (bytes[3] & 0x0F) << 8);
        state.setSlotA(tx);
        state.setSlotB(ty);
        Log.i("HYPadParser","doParser origin: "+tx+","+ty);
        // The offset from the origin is clamped to ±100 and scaled to -1..1; e.g. an X offset of
        // 50 gives 0.5, which is negated to -0.5.
        float x = -(float) scale(tx - state.getSlotC(), -1, 1, -100, 100);
        float y = (float)scale(ty - state.getSlotD(), -1, 1, -100, 100);
        if(state.getSlotE()!=0) {
            // The arguments are swapped: the Y value goes first, followed by the negated X value.
            connection.onPointerMove(y, x);
        }
    }

    /**
     * Uses the same linear clamp as AbsPadParser.scale, but as a static method.
     */
    public static double scale(double value, double outMin, double outMax, double inMin, double inMax) {
        if (value < inMin) {
            return outMin;
        }
        if (value > inMax) {
            return outMax;
        }
        if (inMin == inMax) {
            return ((outMax - outMin) / 2) + outMin;
        }
        return outMin + (outMax - outMin) * (value - inMin) / (inMax - inMin);
    }

    @Override
    public int getCommandCode() {
        return 0xFB;
    }

    @Override
    public String getName() {
        return "HY触摸屏";
    }
}
