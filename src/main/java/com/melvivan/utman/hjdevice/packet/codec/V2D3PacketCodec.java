package com.melvivan.utman.hjdevice.packet.codec;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.packet.characteristic.Map1V2Reader;
import com.melvivan.utman.hjdevice.packet.characteristic.Map2V2Reader;
import com.melvivan.utman.hjdevice.packet.characteristic.PhoneTypeParser;
import com.melvivan.utman.hjdevice.packet.characteristic.RemainSpaceParser;
import com.melvivan.utman.hjdevice.packet.codec.parser.NotifyParser;

/**
 * D3: adds the notify value (FFF3), the phone type (FFF7), the touch maps read back from slots 1 and 2 (2102, 2103) and
 * the space left for maps (2006).
 */
public class V2D3PacketCodec extends V2PacketCodec {

    public V2D3PacketCodec(HJDevice device) {
        super(device);
    }

    @Override
    protected void registerParsers() {
        super.registerParsers();
        parsers.put(BleUuids.CHAR_FFF3_UUID, new NotifyParser());
        parsers.put(BleUuids.CHAR_FFF7_UUID, new PhoneTypeParser());
        parsers.put(BleUuids.CHAR_2102_UUID, new Map1V2Reader());
        parsers.put(BleUuids.CHAR_2103_UUID, new Map2V2Reader());
        parsers.put(BleUuids.CHAR_2006_UUID, new RemainSpaceParser());
    }
}
