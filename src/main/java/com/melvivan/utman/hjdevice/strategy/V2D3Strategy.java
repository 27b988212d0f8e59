/*
 * Adds the 2000 write service to the V2 flow and uses it to push configuration bytes in chunks,
 * waiting for each write's result. Discovery fills the FFF0 characteristics, including phone type,
 * and then the 2000 characteristics, choosing 16-byte chunks when 2102 exists and 70-byte chunks
 * otherwise. writeWithRetry slices the ConfigData bytes, writes each chunk and blocks on
 * writeResultQueue, which onCharacteristicWrite fills with the GATT status. Any non-zero status or
 * timeout is reported through logWriteError and returned. Init reads firmware info, connection
 * parameters, phone type and serial number, and writes the connect type.
 */
package com.melvivan.utman.hjdevice.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.transfer.ConfigData;
import com.melvivan.utman.exception.TouchConfigException;
import com.melvivan.utman.exception.TouchException;
import com.melvivan.utman.exception.TouchParseException;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.callback.PacketCallback;
import com.melvivan.utman.hjdevice.packet.codec.V2D3PacketCodec;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class V2D3Strategy extends V2DeviceStrategy implements PacketCallback {

	protected BluetoothGattCharacteristic primaryWriteCharacteristic; // 2001
	protected BluetoothGattCharacteristic sendCharacteristic; // 2002
	protected BluetoothGattCharacteristic inputCharacteristic; // 2003
	protected BluetoothGattCharacteristic outputCharacteristic; // 2004
	protected BluetoothGattCharacteristic dataCharacteristic; // 2005
	protected BluetoothGattCharacteristic longDataCharacteristic; // 2102
	protected BluetoothGattCharacteristic endCharacteristic; // 2103
	protected BluetoothGattCharacteristic extraCharacteristic; // 2006

	/**
	 * Payload bytes per chunk; on the long-data path two header bytes are added on top.
	 */
	private int chunkSize = 16;
	/**
	 * Six entries in discovery order: send, input, output, data, longData, end. Index i receives
	 * chunk i on the sequential path, and a write to any entry reports its status.
	 */
	private ArrayList<BluetoothGattCharacteristic> writeCharacteristics;

	/**
	 * Set by each writeWithRetry call and read by writeChunksSequential during the same call.
	 */
	int packetCount;
	/**
	 * Capacity 1, created on the first write and cleared before each transfer, so at most one
	 * status waits; offer drops further values while it is full.
	 */
	ArrayBlockingQueue<Integer> writeResultQueue;
	ArrayBlockingQueue<Integer> notifyQueue;

	private int phoneType = 1;

	private int remainSpace;

	public V2D3Strategy(HJDeviceConnection device) {
		super(device);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// 匹配服务
		BluetoothGattService service = gatt.getService(BleUuids.SERVICE_FFF0_UUID);

		if (service != null) {
			Logger.info("V2D3Strategy", "Reading HJDevice channels2");

			versionCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF2_UUID);
			notifyCharacteristicV2 = service.getCharacteristic(BleUuids.CHAR_FFF3_UUID);
			connParamsCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF9_UUID);
			firmwareInfoCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF5_UUID);
			serialNoCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFFC_UUID);
			connectTypeCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF6_UUID);
			phoneTypeCharacteristic = service.getCharacteristic(BleUuids.CHAR_FFF7_UUID);

			// Same delay as the parent, but the private afterServicesDelay of this class runs, so
			// this class's enableNotifications and initDevice are used.
			handler.postDelayed(() -> afterServicesDelay(gatt), 1400);
		}

		// 匹配写服务
		service = gatt.getService(BleUuids.CHAR_2000_UUID);
		if (service != null) {
			Logger.info("V2D3Strategy", "Reading HJDevice channels3");

			primaryWriteCharacteristic = service.getCharacteristic(BleUuids.CHAR_2001_UUID);
			sendCharacteristic = service.getCharacteristic(BleUuids.CHAR_2002_UUID);
			inputCharacteristic = service.getCharacteristic(BleUuids.CHAR_2003_UUID);
			outputCharacteristic = service.getCharacteristic(BleUuids.CHAR_2004_UUID);
			dataCharacteristic = service.getCharacteristic(BleUuids.CHAR_2005_UUID);
			longDataCharacteristic = service.getCharacteristic(BleUuids.CHAR_2102_UUID);
			endCharacteristic = service.getCharacteristic(BleUuids.CHAR_2103_UUID);
			extraCharacteristic = service.getCharacteristic(BleUuids.CHAR_2006_UUID);
			if (null != longDataCharacteristic) {
				// With 2102, each written chunk is 16 data bytes plus channel and index bytes, 18
				// in all; without it, plain 70-byte slices go to separate characteristics.
				chunkSize = 16;
			} else {
				chunkSize = 70;
			}

			writeCharacteristics = new ArrayList<>(4);
			writeCharacteristics.add(sendCharacteristic);
			writeCharacteristics.add(inputCharacteristic);
			writeCharacteristics.add(outputCharacteristic);
			writeCharacteristics.add(dataCharacteristic);

			writeCharacteristics.add(longDataCharacteristic);
			writeCharacteristics.add(endCharacteristic);
		} else {
			Logger.warn("service v3 no found!");
		}

	}

	private void afterServicesDelay(BluetoothGatt gatt) {
		enableNotifications(gatt);
	}

	private void enableNotifications(BluetoothGatt gatt) {
		Logger.info("V2D3Strategy", "EnableNotifications v2 kmax");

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

				// Calls this class's initDevice on the new thread after the 1000 ms sleep.
				initDevice();
			}
		}.start();
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Writes to characteristics outside the list, such as connect type or phone type, are
		// ignored, so they cannot be taken as a chunk result.
		if (writeCharacteristics != null && writeCharacteristics.contains(characteristic)) {

			writeResultQueue.offer(status);
		}
	}

	@Override
	public void initDevice() {
		requireFirmwareInfo();
		// Reads the connection parameters, where the base sequence writes them.
		readConnParams();
		requestConnectType(HjApp.getInstance().getAppState().getConnectType());
		readPhoneType();
		requireSerialNo();
	}

	@Override
	protected void createPacketCodec(HJDeviceConnection device) {
		packetCodec = new V2D3PacketCodec(device.getDevice());
	}

	protected void readPhoneType() {
		Logger.debug("read PhoneType");
		if (phoneTypeCharacteristic != null) {
			sendEmptyWrite(phoneTypeCharacteristic);
			Logger.debug("read PhoneType");
		}
	}

	// 写入状态字节
	public void writeStatusByte(int status) {
		// One byte to 2001, written with response.
		writeCharacteristic(primaryWriteCharacteristic, new byte[]{(byte) status}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	public void requestWriteCharacteristic(int position) {
		if (position == 1) {
			// Position 1 reads 2102, or 2002 when 2102 is absent; any other position reads 2103,
			// or 2003 as fallback.
			sendEmptyWrite(longDataCharacteristic != null ? longDataCharacteristic : sendCharacteristic);
		} else {
			sendEmptyWrite(endCharacteristic != null ? endCharacteristic : inputCharacteristic);
		}

	}

	// 通知通知内容
	@Override
	public void onNotifyValue(int value) {
		// Values are dropped while notifyQueue is unassigned; offer also drops them when the queue
		// is full.
		if (notifyQueue != null) {
			notifyQueue.offer(value);
		}
	}

	public int writeWithRetry(ConfigData base, boolean isRight, long timeoutMs) {
		byte[] data = base.toBytes();

		// Ceiling of length over chunkSize: 40 bytes with chunkSize 16 give 39/16+1 = 3 chunks; an
		// empty array still gives 1.
		packetCount = (data.length - 1) / chunkSize + 1;

		if (writeResultQueue == null) {
			writeResultQueue = new ArrayBlockingQueue<Integer>(1);
		}

		writeResultQueue.clear();

		// Without 2102, each chunk goes to its own characteristic instead of one long-data
		// channel.
		if (longDataCharacteristic == null) {
			return writeChunksSequential(base, data, timeoutMs);
		}

		// 先发送包头（-1），再逐包发送
		for (int i = -1; i < packetCount; i++) {
			byte[] chunk;
			if (i == -1) {
				// Header: 0xff, padded total size cast to a byte, and chunk count, e.g. 3 chunks
				// of 16 give ff 30 03.
				chunk = new byte[]{(byte) 0xff, (byte) (packetCount * chunkSize), (byte) packetCount};
			} else {
				chunk = sliceChunk(data, i);
			}
			writeCharacteristic(longDataCharacteristic, chunk, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			device.scheduleQueue();

			try {
				Thread.sleep(80);
				// Waits up to timeoutMs for the status from onCharacteristicWrite. On timeout poll
				// returns null, unboxing it in the comparison below throws NullPointerException,
				// and the catch turns that into -2.
				Integer result = writeResultQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
				// Any non-zero GATT status, the header's included, ends the transfer and is
				// returned unchanged.
				if (result != 0) {
					logWriteError(result, i, base);
					return result;
				}
				// Returns after the last chunk succeeds. If an interrupt is caught, the loop goes
				// on to the next chunk without a result, which is the only way the final return 0
				// is reached.
				if ((packetCount - 1) == i) {
					return result;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				logWriteError(-2, i, base);
				return -2;
			}
		}
		return 0;
	}

	private int writeChunksSequential(ConfigData base, byte[] data, long timeoutMs) {
		for (int i = 0; i < packetCount; i++) {
			byte[] chunk = sliceChunk(data, i);
			// Chunk 0 goes to 2002, chunk 1 to 2003, and so on, following writeCharacteristics.
			writeCharacteristic(writeCharacteristics.get(i), chunk, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			device.scheduleQueue();

			try {
				// Sleeps 100 ms here, against 80 ms on the long-data path, before polling for the
				// result.
				Thread.sleep(100);
				Integer result = writeResultQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
				if (result != 0) {
					logWriteError(result, i, base);
					return result;
				}

				if ((packetCount - 1) == i) {
					return result;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				logWriteError(-2, i, base);
				return -2;
			}
		}

		return 0;
	}

	private byte[] sliceChunk(byte[] data, int index) {
		// Example: 40 bytes, chunkSize 16, index 2 give start 32, with end clamped from 48 to 40.
		int start = index * chunkSize;
		int end = (index + 1) * chunkSize;
		if (end > data.length) {
			end = data.length;
		}
		byte[] chunk;
		if (longDataCharacteristic != null) {
			// Always chunkSize+2 long, so the last chunk is zero-padded: in the example 8 data
			// bytes fill positions 2..9 and 10..17 stay 0.
			chunk = new byte[chunkSize + 2];
			chunk[0] = (byte) 0xef; // 通道
			chunk[1] = (byte) index; // 计数
			System.arraycopy(data, start, chunk, 2, end - start);
		} else {
			// An exact slice with no header, e.g. 100 bytes at chunkSize 70 give a 70-byte chunk
			// and then a 30-byte chunk.
			chunk = new byte[end - start];
			System.arraycopy(data, start, chunk, 0, chunk.length);
		}
		return chunk;
	}

	private void logWriteError(int result, int i, ConfigData base) {
		StringBuilder errorInfo = new StringBuilder("硬件参数写入错误：错误码：");
		errorInfo.append(result);
		// -2 is the code writeWithRetry uses when no write result arrived in time.
		if (result == -2) {
			errorInfo.append("(超时,可能是133)");
		} else if (result == -1) {
			errorInfo.append("(剩余空间不足，写入终止)");
		}
		if (result != -1) {
			errorInfo.append(",参数序号:");
			errorInfo.append(i);
		}

		errorInfo.append(",length：");
		// toBytes is called again only to report the length.
		errorInfo.append(base.toBytes().length);
		errorInfo.append(",position：");
		errorInfo.append(base.getMode());
		errorInfo.append(",硬件名称：");
		errorInfo.append(device.getDevice().getName());
		errorInfo.append("，硬件版本:");
		errorInfo.append(device.getDevice().getFirmwareVersion());
		TouchException ex;
		// Mode 0 is reported as a TouchParseException and any other mode as a
		// TouchConfigException, both through GlobalExceptionHelper.
		if (base.getMode() == 0) {
			ex = new TouchParseException(errorInfo.toString());
		} else {
			ex = new TouchConfigException(errorInfo.toString());
		}
		GlobalExceptionHelper.getInstance().reportError(ex);
	}

	public void requestPhoneType(int type) {
		Logger.debug("request PhoneType android 01");
		// Writes one byte to FFF7, the characteristic that readPhoneType reads.
		writeCharacteristic(phoneTypeCharacteristic, new byte[]{(byte) type}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int x) {
		phoneType = x;
	}

	@Override
	public void setRemainSpace(int space) {
		remainSpace = space;
	}
}
