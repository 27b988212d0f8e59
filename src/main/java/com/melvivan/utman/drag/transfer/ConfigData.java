/*
 * Holds a game configuration (mode, game id, package name and a ParamsBean) and turns it into the
 * bytes the packet builders produce. toBytes writes the header packet first. Then come a one-byte
 * total entry count, a two-byte length of the data section, and the data section itself. The data
 * section joins the mouse, direction and key entries in that order, each only when present.
 * rotatePoint is shared by the builders to turn every screen point before it is written.
 */
package com.melvivan.utman.drag.transfer;

import com.melvivan.utman.drag.transfer.packet.DirectionPacketBuilder;
import com.melvivan.utman.drag.transfer.packet.HeaderPacketBuilder;
import com.melvivan.utman.drag.transfer.packet.KeyPacketBuilder;
import com.melvivan.utman.drag.transfer.packet.MousePacketBuilder;
import com.melvivan.utman.drag.transfer.packet.PacketResult;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.PointBean;

import java.util.ArrayList;

public class ConfigData {

    private int mode;
    private int gameId;
    private ParamsBean params;
    private String packageName;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public ParamsBean getParams() {
        return this.params;
    }

    /**
     * params must be set before this call, because params.getMouse is called on it without a null
     * check.
     */
    public byte[] toBytes() {
        // count adds up the PacketResult counts of every builder that runs. With only a mouse
        // present it is 2, and with a mouse plus a direction without walk it is 4.
        int count = 0;
        BytePacket packet = new BytePacket(280);
        HeaderPacketBuilder builder = new HeaderPacketBuilder(mode, gameId);
        PacketResult result = builder.build();
        packet.writeBytes(result.getBytes());

        // The data section is built in its own packet because its length has to be written before
        // its bytes.
        BytePacket dataPacket = new BytePacket(230);
        if (params.getMouse() != null) {
            MouseBean mouseBean = params.getMouse();
            MousePacketBuilder mousePacketBuilder = new MousePacketBuilder(mouseBean);
            PacketResult mousePacketResult = mousePacketBuilder.build();
            dataPacket.writeBytes(mousePacketResult.getBytes());
            count += mousePacketResult.getCount();
        }
        if (params.getDirection() != null) {
            DirectionBean directionBean = params.getDirection();
            DirectionPacketBuilder directionPacketBuilder = new DirectionPacketBuilder(directionBean);
            PacketResult directionPacketResult = directionPacketBuilder.build();
            dataPacket.writeBytes(directionPacketResult.getBytes());
            count += directionPacketResult.getCount();
        }
        if (params.getKeys() != null) {
            ArrayList<KeyBean> keys = params.getKeys();
            // An empty key list adds no bytes and no count, just like a null list.
            if (keys.size() > 0) {
                KeyPacketBuilder keyPacketBuilder = new KeyPacketBuilder(keys);
                PacketResult packetResult = keyPacketBuilder.build();
                dataPacket.writeBytes(packetResult.getBytes());
                count += packetResult.getCount();
            }
        }
        packet.writeByte(count);
        packet.writeShort(dataPacket.getLength());
        packet.writeBytes(dataPacket.copyRange(0, dataPacket.getLength()));
        return packet.copyRange(0, packet.getLength());
    }


    /**
     * Swaps the axes: the new y is the old x, and the new x is 3240 minus the old y. For example,
     * (100, 200) becomes (3040, 100).
     */
    public static PointBean rotatePoint(PointBean bean) {
        PointBean rotated = new PointBean();
        rotated.setY(bean.getX());
        rotated.setX(3240 - bean.getY());
        return rotated;
    }

}
