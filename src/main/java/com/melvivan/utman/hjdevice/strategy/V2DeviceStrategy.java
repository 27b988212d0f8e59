/*
 * Drives devices through direct reads and writes on the FFF0 service instead of command packets.
 * After discovery it waits 1400 ms on the handler and subscribes to FFF3. It then starts a thread
 * that sleeps 1000 ms and runs the inherited initDevice, whose steps are overridden here: read
 * firmware info and serial number, write connection parameters and connect type, and skip the
 * image queries. Read results and notifications go to the PacketCodec chosen by createPacketCodec.
 */
package com.melvivan.utman.hjdevice.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.codec.PacketCodec;
import com.melvivan.utman.hjdevice.packet.codec.V2PacketCodec;

public class V2DeviceStrategy extends NProStrategy {

	protected BluetoothGattCharacteristic versionCharacteristic;
	protected BluetoothGattCharacteristic notifyCharacteristicV2;
	protected BluetoothGattCharacteristic connParamsCharacteristic;
	protected BluetoothGattCharacteristic firmwareInfoCharacteristic;
	protected BluetoothGattCharacteristic serialNoCharacteristic;
	protected BluetoothGattCharacteristic connectTypeCharacteristic;
	protected BluetoothGattCharacteristic phoneTypeCharacteristic;

	/**
	 * Assigned during construction, before any GATT callback can reach onNotify or onRead.
	 */
	protected PacketCodec packetCodec;

	protected int mode = 0;

	public V2DeviceStrategy(HJDeviceConnection device) {
		super(device);

		// Called from the constructor, so an override runs before the subclass's own field
		// initializers and may only rely on its argument and on fields declared here.
		createPacketCodec(device);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// 匹配服务
		BluetoothGattService service = gatt.getService(BleUuids.SERVICE_FFF0_UUID);

		if (service != null) {
			Logger.info("V2DeviceStrategy", "Reading HJDevice channels2");

			versionCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF2_UUID);
			notifyCharacteristicV2 = service.getCharacteristic(BleUuids.CHAR_FFF3_UUID);
			connParamsCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF9_UUID);
			firmwareInfoCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF5_UUID);
			serialNoCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFFC_UUID);
			connectTypeCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF6_UUID);

			handler.postDelayed(() -> afterServicesDelay(gatt), 1400);
		}
	}

	private void afterServicesDelay(BluetoothGatt gatt) {
		enableNotifications(gatt);
	}

	private void enableNotifications(BluetoothGatt gatt) {
		Logger.info("V2DeviceStrategy", "EnableNotifications1");

		// 从设备获取CharacteristicUUID特征值
		gatt.setCharacteristicNotification(notifyCharacteristicV2, true);
		device.setNotification(notifyCharacteristicV2, true);

		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// initDevice runs on this background thread, not on the handler, so all its writes
				// and reads are issued from there.
				initDevice();
			}
		}.start();
	}

	protected void createPacketCodec(HJDeviceConnection device) {
		packetCodec = new V2PacketCodec(device.getDevice());
	}

	protected void sendEmptyWrite(BluetoothGattCharacteristic characteristic) {
		// Issues a read through the connection with an empty buffer; the result comes back in
		// onCharacteristicRead and is passed to the codec.
		device.readCharacteristic(characteristic, new byte[]{});
	}

	protected void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] buffer, int type) {
		device.writeCharacteristic(characteristic, buffer, type);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// The base branches test its FF01 and FF04 characteristics, which stay null because
		// discovery is overridden, so only the codec consumes the data.
		super.onCharacteristicChanged(gatt, characteristic);

		packetCodec.onNotify(characteristic, device);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);

		packetCodec.onRead(characteristic, device);
	}

	// 固件信息查询
	@Override
	public void requireFirmwareInfo() {
		Logger.info("V2DeviceStrategy", "requireFirmwareInfo: ");

		sendEmptyWrite(firmwareInfoCharacteristic);
	}

	// 设备序列号查询
	@Override
	protected void requireSerialNo() {
		Logger.info("V2DeviceStrategy", "requireSerizeNo: ");

		sendEmptyWrite(serialNoCharacteristic);
	}

	@Override
	public void requestConnectType(int connectType) {
		// A 16-byte buffer with the type in byte 0 and the rest zero, e.g. type 2 sends 02
		// followed by fifteen 00 bytes.
		byte[] buf = new byte[16];
		buf[0] = (byte) connectType;

		writeCharacteristic(connectTypeCharacteristic, buf, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

		Logger.info("V2DeviceStrategy", "requestConnectType: " + connectType);
	}

	@Override
	public void requestConnParams() {
		Logger.info("V2DeviceStrategy", "requestConnprm: ");

		// Eight fixed bytes, written with response to FFF9.
		writeCharacteristic(connParamsCharacteristic, new byte[]{12, 0, 12, 0, 3, 0, 100, 0}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	protected void readConnParams() {
		Logger.info("V2DeviceStrategy", "readConnprm: ");

		sendEmptyWrite(connParamsCharacteristic);
	}

	/**
	 * Left empty, so the inherited initDevice sends no firmware image queries 2 and 4.
	 */
	@Override
	protected void requireFirmwareImageInfo() {

	}
}
