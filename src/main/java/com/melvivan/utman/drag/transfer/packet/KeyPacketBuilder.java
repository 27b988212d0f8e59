/*
 * Encodes a list of KeyBean entries into one byte sequence. Keycodes 25 and 26 become 0x81 entries
 * with the fixed bytes 1,1,0 or 1,2,0, followed by the rotated point. For TYPE_DOUBLE_POINT that
 * entry is repeated for the end point. Every other keycode is written by its type as a 0x80 or
 * 0x85 entry carrying the keycode's KeyIndexMap index. The count rises once per bean, and once
 * more for each double point with keycode 25 or 26.
 */
package com.melvivan.utman.drag.transfer.packet;

import com.melvivan.utman.drag.transfer.ConfigData;
import com.melvivan.utman.hjdevice.KeyIndexMap;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.PointBean;

import java.util.ArrayList;

public class KeyPacketBuilder {
    private PacketResult result;
    private ArrayList<KeyBean> keys;
    private KeyIndexMap converter;

    public KeyPacketBuilder(ArrayList<KeyBean> keys) {
        this.keys = keys;
        this.result = new PacketResult();
        this.converter = new KeyIndexMap();
    }

    public PacketResult build() {
        BytePacket packet = new BytePacket(280);
        for (KeyBean bean : keys) {
            // Example: keycode 25 with one point at (100, 200) writes 0x81, 1, 1, 0, then 3040 and
            // 100 as shorts, and adds 1 to the count.
            if(bean.getKeycode() == 25) {
                packet.writeByte(0x81);
                packet.writeByte(1);
                packet.writeByte(1);
                packet.writeByte(0x00);
                PointBean rotated = ConfigData.rotatePoint(new PointBean(bean.getX(), bean.getY()));
                packet.writeShort(rotated.getX());
                packet.writeShort(rotated.getY());
                // For these keycodes a double point writes a second full entry and counts it, so
                // the bean adds 2 in all.
                if(bean.getType() == KeyBean.TYPE_DOUBLE_POINT){
                    packet.writeByte(0x81);
                    packet.writeByte(1);
                    packet.writeByte(1);
                    packet.writeByte(0x00);
                    PointBean rotatedEnd = ConfigData.rotatePoint(new PointBean(bean.getEndX(), bean.getEndY()));
                    packet.writeShort(rotatedEnd.getX());
                    packet.writeShort(rotatedEnd.getY());
                    result.increment();
                }

            }else if(bean.getKeycode() == 26){
                packet.writeByte(0x81);
                packet.writeByte(1);
                packet.writeByte(2);
                packet.writeByte(0x00);
                PointBean rotated = ConfigData.rotatePoint(new PointBean(bean.getX(), bean.getY()));
                packet.writeShort(rotated.getX());
                packet.writeShort(rotated.getY());
                if(bean.getType() == KeyBean.TYPE_DOUBLE_POINT){
                    packet.writeByte(0x81);
                    packet.writeByte(1);
                    packet.writeByte(2);
                    packet.writeByte(0x00);
                    PointBean rotatedEnd = ConfigData.rotatePoint(new PointBean(bean.getEndX(), bean.getEndY()));
                    packet.writeShort(rotatedEnd.getX());
                    packet.writeShort(rotatedEnd.getY());
                    result.increment();
                }
            }else{
                // The start point is rotated before the switch, so all three types share it.
                PointBean rotated = ConfigData.rotatePoint(new PointBean(bean.getX(), bean.getY()));
                switch (bean.getType()){
                    case KeyBean.TYPE_NORMAL:
                        packet.writeByte(0x80);
                        packet.writeByte(converter.getIndex(bean.getKeycode()));
                        packet.writeShort(rotated.getX());
                        packet.writeShort(rotated.getY());
                        break;
                    // Writes two 0x80 entries with the same key index, first the start point and
                    // then the end point, and adds only the single increment below to the count.
                    case KeyBean.TYPE_DOUBLE_POINT:// 滑动连点=滑动
                        packet.writeByte(0x80);
                        packet.writeByte(converter.getIndex(bean.getKeycode()));
                        packet.writeShort(rotated.getX());
                        packet.writeShort(rotated.getY());
                        PointBean rotatedEnd = ConfigData.rotatePoint(new PointBean(bean.getEndX(), bean.getEndY()));
                        packet.writeByte(0x80);
                        packet.writeByte(converter.getIndex(bean.getKeycode()));
                        packet.writeShort(rotatedEnd.getX());
                        packet.writeShort(rotatedEnd.getY());
                        break;
                    // TYPE_KEEP_MOUSE puts 0x85, the key index and 0x83 before the point.
                    case KeyBean.TYPE_KEEP_MOUSE:
                        packet.writeByte(0x85);
                        packet.writeByte(converter.getIndex(bean.getKeycode()));
                        packet.writeByte(0x83);
                        packet.writeShort(rotated.getX());
                        packet.writeShort(rotated.getY());
                        break;
                    // Any other type writes no bytes, yet the increment below still runs.
                    default:
                        break;
                }

            }
            // This runs once per bean, whichever branch was taken.
            result.increment();
        }

        // An empty list gives no bytes and a count of 0.
        result.setBytes(packet.copyRange(0, packet.getLength()));
        return result;
    }
}
