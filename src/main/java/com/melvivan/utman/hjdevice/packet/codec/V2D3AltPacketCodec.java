package com.melvivan.utman.hjdevice.packet.codec;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.packet.characteristic.Map1V2Reader;
import com.melvivan.utman.hjdevice.packet.characteristic.Map2V2Reader;

/**
 * K3: as D3, and also reads the touch maps back from 2002 and 2003, the characteristics
 * V2D3Strategy falls back to when the device has no 2102/2103.
 */
public class V2D3AltPacketCodec extends V2D3PacketCodec {

    public V2D3AltPacketCodec(HJDevice device) {
        super(device);
    }

    @Override
    protected void registerParsers() {
        super.registerParsers();
        parsers.put(BleUuids.CHAR_2002_UUID, new Map1V2Reader());
        parsers.put(BleUuids.CHAR_2003_UUID, new Map2V2Reader());
    }
}
