/*
 * Base BLE strategy: it finds the FF00 service, enables notifications on its notify
 * characteristic, then sends a fixed series of command packets to the command characteristic.
 * Bytes from the notify and speed-reader characteristics go into separate PacketBuffers, which one
 * shared PacketParser drains with the connection as its target. Discovery, notification setup and
 * init are chained through delayed posts on the connection's handler (1400 ms, then 400 ms), so
 * commands are sent only after the notification is requested. Subclasses override single steps,
 * such as initDevice or requestConnectType, and keep the rest of this order.
 */
package com.melvivan.utman.hjdevice.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.PacketBuffer;
import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketParser;
import com.melvivan.utman.hjdevice.packet.v1.command.CloseMousePacket;
import com.melvivan.utman.hjdevice.packet.v1.command.ConnectTypePacket;
import com.melvivan.utman.hjdevice.packet.v1.command.FirmwareQueryPacket;
import com.melvivan.utman.hjdevice.packet.v1.command.StatusQueryPacket;
import com.melvivan.utman.hjdevice.packet.v1.command.ValueSetPacket;

import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class NProStrategy {
	private final String TAG = "NProStrategy";

	private BluetoothGattCharacteristic notifyCharacteristic;
	private BluetoothGattCharacteristic commandCharacteristic;
	private BluetoothGattCharacteristic speedReaderCharacteristic;

	protected final HJDeviceConnection device;
	/**
	 * Taken from the connection, so every postDelayed step here and in subclasses runs on that
	 * handler's thread.
	 */
	protected final Handler handler;

	// 数据包缓存
	private PacketBuffer notifyPacketBuffer;
	/**
	 * Kept apart from notifyPacketBuffer so bytes from the two streams are never mixed before
	 * parsing.
	 */
	private PacketBuffer speedReaderPacketBuffer;

	private PacketParser packetParser;

	public NProStrategy(HJDeviceConnection device) {
		this.device = device;
		this.handler = this.device.getMainHandler();

		notifyPacketBuffer = new PacketBuffer(1000);
		speedReaderPacketBuffer = new PacketBuffer(1000);
		packetParser = new PacketParser();
	}

	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// 匹配服务
		BluetoothGattService service;

		Logger.info(TAG, "onServicesDiscovered: zhiwan");
		service = gatt.getService(BleUuids.SERVICE_FF00_UUID);

		if (service != null) {
			logMessage("Reading HJDevice channels");

			notifyCharacteristic = service.getCharacteristic(BleUuids.CHAR_FF01_UUID);
			speedReaderCharacteristic = service.getCharacteristic(BleUuids.CHAR_FF04_UUID);
			commandCharacteristic = service.getCharacteristic(BleUuids.CHAR_FF02_UUID);

			// When FF00 is absent nothing is scheduled, so neither notifications nor initDevice
			// follow from discovery.
			handler.postDelayed(() -> afterServicesDelay(gatt), 1400);
		}
	}

	private void afterServicesDelay(BluetoothGatt gatt) {
		enableNotifications(gatt);
	}

	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (notifyCharacteristic != null && characteristic.equals(notifyCharacteristic)) {
			feedNotifyPacket(characteristic.getValue());

			// Only the notify stream calls scheduleQueue on the connection; speed-reader data is
			// only parsed.
			device.scheduleQueue();
		}

		if (speedReaderCharacteristic != null && characteristic.equals(speedReaderCharacteristic)) {
			// 接收到射速轮回报数据
			feedSpeedReaderPacket(characteristic.getValue());
		}
	}

	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		Logger.info(TAG, "onCharacteristicRead: " + characteristic.getUuid() + " value:" + Arrays.toString(characteristic.getValue()) + " status:" + status);
	}

	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	private void feedSpeedReaderPacket(byte[] value) {
		queuePacket(speedReaderPacketBuffer, value);
	}

	private void feedNotifyPacket(byte[] value) {
		queuePacket(notifyPacketBuffer, value);
	}

	private void queuePacket(PacketBuffer packetBuffer, byte[] value) {
		// Bytes are appended before parsing, so the parser sees them together with whatever
		// earlier notifications left in the same buffer.
		packetBuffer.append(value);

		// 持续解析，直到缓存中没有完整的数据包
		while (packetParser.parse(packetBuffer, device)) {
		}
	}

	protected void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// 从设备获取CharacteristicUUID特征值
		gatt.setCharacteristicNotification(characteristic, true);
		device.setNotification(characteristic, true);
	}

	private void enableNotifications(BluetoothGatt gatt) {
		Logger.info(TAG, "EnableNotifications1");

		if (notifyCharacteristic != null) {
			enableNotification(gatt, notifyCharacteristic);
		}

		// Posted even when notifyCharacteristic is null, so initDevice still runs 400 ms later.
		handler.postDelayed(this::initDevice, 400);
	}

	/**
	 * Not called by the automatic setup; speed-reader data is only parsed after a caller invokes
	 * this.
	 */
	public void enableSpeedReaderNotify(BluetoothGatt gatt) {
		Logger.info(TAG, "EnableNotifications4");

		if (speedReaderCharacteristic == null) {
			logError("EnableNotifications: mHJDeviceSpeedReaderCharacteristic == null");
		} else {
			// 从设备获取CharacteristicUUID特征值
			enableNotification(gatt, speedReaderCharacteristic);
		}
	}

	public void initDevice() {
		logMessage("initDevice");

		// Order: connection parameters, serial number, firmware info 0, connect type, firmware
		// images 2 and 4, then close. Subclasses change single steps, e.g. V2DeviceStrategy turns
		// the image query into a no-op.
		requestConnParams();
		requireSerialNo();
		requireFirmwareInfo();
		// The connect type is read from app-wide state when init runs, not when the strategy is
		// built.
		requestConnectType(HjApp.getInstance().getAppState().getConnectType());
		requireFirmwareImageInfo();
		closeDevice();
	}

	// 固件信息查询
	public void requireFirmwareInfo() {
		Logger.info(TAG, "requireFirmwareInfo: ");

		sendCommand(new FirmwareQueryPacket(0), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	// 设备序列号查询
	protected void requireSerialNo() {
		sendCommand(new StatusQueryPacket(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	public void requestConnectType(int connectType) {
		Logger.info(TAG, "requestConnectType: ");

		sendCommand(new ConnectTypePacket(connectType), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	protected void requireFirmwareImageInfo() {
		// 固件信息查询2
		Logger.info(TAG, "requireFirmwareImageInfo: 2");
		sendCommand(new FirmwareQueryPacket(2), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

		Logger.info(TAG, "requireFirmwareImageInfo: 4");
		sendCommand(new FirmwareQueryPacket(4), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

	}

	public void requestConnParams() {
		Logger.info(TAG, "requestConnprm: ");

		// Five fixed byte values, sent like every other command through sendCommand.
		sendCommand(new ValueSetPacket((byte) 0x0C, (byte) 0x0C, (byte) 0x00, (byte) 0x64, (byte) 0x0f), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	protected void closeDevice() {
		Logger.info(TAG, "close0: ");

		sendCommand(new CloseMousePacket(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	protected void sendCommand(CommandPacket packet, int type) {
		// Every command packet goes to the FF02 characteristic found at discovery;
		// WRITE_TYPE_DEFAULT requests a write with response.
		device.writePacket(commandCharacteristic, packet, type);
	}

	private void logMessage(String message) {
		Logger.info(TAG, message);
	}

	private void logError(String error) {
		Logger.error(TAG, error);
	}
}
