/*
 * Sends the device its initial queries (connection parameters, serial number, firmware info, the
 * app's current connect type, then firmware image info) in that order, and then closes the device.
 */
package com.melvivan.utman.hjdevice.strategy;

import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.HJDeviceConnection;

//初始化过程 初始化完毕后断开连接
public class FullInitStrategy extends TmaxStrategy {

    public FullInitStrategy(HJDeviceConnection deviceConnection) {
        super(deviceConnection);
    }

    @Override
    public void initDevice() {
        requestConnParams();
        requireSerialNo();
        requireFirmwareInfo();
        requestConnectType(HjApp.getInstance().getAppState().getConnectType());
        requireFirmwareImageInfo();
        closeDevice();
    }
}
