/*
 * Turns 0xBF absolute touch-pad frames into touch start and end events plus pointer moves. parse
 * records in wasTouching whether a finger is down, so onTriggerEvent fires only on transitions. It
 * then unpacks 12-bit X and Y values from the frame and maps them through scale onto -1..1 before
 * calling onPointerMove.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 * 触摸板绝对值数据帧解析 0xBF（191）
 */
public class AbsPadParser implements PacketHandler{

    /**
     * 1 while a touch is in progress and 0 otherwise; the value is kept per parser instance across
     * frames.
     */
    private int wasTouching = 0;

    @Override
    public void parse( BytePacket packet, HJDeviceConnection connection) {
        byte[] bytes = packet.getBytes(3,5);
        // Both low coordinate bytes being zero is read as a release; only the first such frame
        // after a touch sends event 0, and later ones do nothing.
        if(bytes[2]==0&&bytes[1]==0){
            //松开
            if(wasTouching==1){
                wasTouching = 0;
                Logger.info("AbsPadParser","doParser: pad Action: "+0);
                connection.onTriggerEvent(0);
            }
         return;
        }
        // The first frame of a touch sends event 1 before its move is reported.
        if(wasTouching==0){
            wasTouching = 1;
            Logger.info("AbsPadParser","doParser: pad Action: "+1);
            connection.onTriggerEvent(1);
        }
        // X takes its low byte from bytes[1] and its high nibble from the low half of bytes[3];
        // e.g. bytes[1]=0x20 and bytes[3]=0x35 give 0x520 = 1312, while Y takes 0x30<<4 = 0x300
        // from the same byte.
        int xValue = bytes[1] & 0xFF | (bytes[3] & 0x0F) << 8;
        int yValue = bytes[2] & 0xFF | (bytes[3] & 0xF0) << 4;
        //映射到 -1~1
        float screenX = (float) scale(xValue,-1,1, 300, 1700);
        float screenY = (float) scale(yValue,-1,1, 260, 1311);
        Logger.info("AbsPadParser","doParser:abs X:"+xValue+" Y:"+yValue+
                " Z:"+(bytes[4]&0xFF)+" pfx:"+screenX+" pfy:"+screenY);
        connection.onPointerMove(screenX,screenY);
    }

    /**
     * Maps value linearly from [inMin,inMax] onto [outMin,outMax] and clamps anything outside the
     * input range; when the two input bounds are equal, it returns the midpoint of the output
     * range.
     */
    public double scale(double value, double outMin, double outMax, double inMin, double inMax) {
        if (value < inMin) {
            return outMin;
        }
        if (value > inMax) {
            return outMax;
        }
        if (inMin == inMax) {
            return ((outMax - outMin) / 2.0f) + outMin;
        }
        return outMin + (outMax - outMin) * (value - inMin) / (inMax - inMin);
    }

    @Override
    public int getCommandCode() {
        return 0xBF;
    }

    @Override
    public String getName() {
        return "Pad绝对数据帧解析";
    }
}
