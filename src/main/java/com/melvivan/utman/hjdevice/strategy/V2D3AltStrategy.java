/*
 * Behaves like V2D3Strategy, except that reads and notifications are decoded by
 * V2D3AltPacketCodec, which the inherited constructor creates.
 */
package com.melvivan.utman.hjdevice.strategy;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.codec.V2D3AltPacketCodec;

public class V2D3AltStrategy extends V2D3Strategy {

	public V2D3AltStrategy(HJDeviceConnection device) {
		super(device);
	}

	@Override
	protected void createPacketCodec(HJDeviceConnection device) {
		packetCodec = new V2D3AltPacketCodec(device.getDevice());
	}

}
