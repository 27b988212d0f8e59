/*
 * Adds nothing of its own; every callback and command comes unchanged from NProStrategy.
 */
package com.melvivan.utman.hjdevice.strategy;

import com.melvivan.utman.hjdevice.HJDeviceConnection;

public class GenericStrategy extends NProStrategy {

	public GenericStrategy(HJDeviceConnection device) {
		super(device);
	}
}
