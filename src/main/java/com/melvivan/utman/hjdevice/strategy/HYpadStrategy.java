/*
 * Reuses the NProStrategy flow, but init only connects, and connect-type requests are logged and
 * never sent.
 */
package com.melvivan.utman.hjdevice.strategy;

import android.util.Log;

import com.melvivan.utman.hjdevice.HJDeviceConnection;

public class HYpadStrategy extends NProStrategy {

	public HYpadStrategy(HJDeviceConnection device) {
		super(device);
	}

	@Override
	public void initDevice() {
		device.connect();
	}

	@Override
	public void requestConnectType(int type) {
		Log.e("HYpadStrategy", "requestConnectType: not supported");
	}
}
