/*
 * Keeps XMaxV2Strategy's discovery and initialisation flow but creates a PacketCodecD whose parser
 * registration is overridden to add a single NotifyParser keyed by CHAR_FFF2_UUID.
 */
package com.melvivan.utman.hjdevice.strategy;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.codec.PacketCodecD;
import com.melvivan.utman.hjdevice.packet.codec.parser.NotifyParser;

public class InitPacketStrategy  extends XMaxV2Strategy {
    public InitPacketStrategy(HJDeviceConnection deviceConnection) {
        super(deviceConnection);
    }

    @Override
    protected void createPacketCodec(HJDeviceConnection deviceConnection) {
        this.packetCodec = new PacketCodecD(deviceConnection.getDevice()) {
            @Override
            protected void registerParsers() {
                parsers.put(BleUuids.CHAR_FFF2_UUID, new NotifyParser());
            }
        };
    }
}
