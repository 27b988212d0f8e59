/*
 * Inherits GenericStrategy, and so NProStrategy, without changing anything.
 */
package com.melvivan.utman.hjdevice.strategy;

import com.melvivan.utman.hjdevice.HJDeviceConnection;

public class ZhiwanStrategy extends GenericStrategy {

	public ZhiwanStrategy(HJDeviceConnection device) {
		super(device);
	}
}
