/*
 * Runs the base init order but also puts the pad into absolute mode with a PadSettingPacket before
 * closing. Unlike the base version it does not log "initDevice".
 */
package com.melvivan.utman.hjdevice.strategy;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.v1.command.PadSettingPacket;

@SuppressWarnings("WeakerAccess")
public class TmaxStrategy extends NProStrategy {

	public TmaxStrategy(HJDeviceConnection device) {
		super(device);
	}

	@Override
	public void initDevice() {
		requestConnParams();
		requireSerialNo();
		requireFirmwareInfo();
		requestConnectType(HjApp.getInstance().getAppState().getConnectType());
		requireFirmwareImageInfo();
		// Sent after the firmware queries and before closeDevice, so it is the only step added to
		// the base order.
		requestPadType();
		closeDevice();
	}

	private void requestPadType() {
		Logger.info("TmaxStrategy", "requestPadType: ");

		sendCommand(new PadSettingPacket(PadSettingPacket.PadMode.Absolute), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}
}
