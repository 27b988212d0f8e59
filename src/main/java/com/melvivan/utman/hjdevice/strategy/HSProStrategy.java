/*
 * Turns touch reports from one notify characteristic into presses and releases on four fixed
 * screen regions. When the E38E service is found, discovery stores the key characteristic, waits
 * 1400 ms, enables its notifications, and 400 ms later only asks the connection to connect,
 * skipping the base command sequence. Each 10-byte report gives an id, coordinates and a press
 * flag. A press maps to region code 240 to 243 and is remembered per id in pressedPositions, so
 * that id's release reports the same code.
 */
package com.melvivan.utman.hjdevice.strategy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Rect;
import android.util.SparseIntArray;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceConnection;

import java.util.ArrayList;
import java.util.Arrays;

public class HSProStrategy extends NProStrategy {
	/**
	 * Looked up in the E38E service. The base FF00 characteristics are never looked up here, so
	 * the inherited onCharacteristicChanged finds them null and skips both of its branches.
	 */
	private BluetoothGattCharacteristic keyCharacteristic;

	/**
	 * Maps a report id to the region code it pressed. Stored values are always 240 to 243, so 0
	 * can mean "not recorded".
	 */
	private SparseIntArray pressedPositions = new SparseIntArray();

	private ArrayList<Rect> regions = new ArrayList<>(4);

	public HSProStrategy(HJDeviceConnection device) {
		super(device);

		// Rect.contains includes the left and top edges but excludes the right and bottom, so
		// y=1750 belongs to the first and third rects, not the second; for example (3000, 1750)
		// gives code 240.
		regions.add(new Rect(2500, 1750, 4000, 3500));
		regions.add(new Rect(2500, 200, 4000, 1750));
		regions.add(new Rect(0, 1750, 1500, 3500));
		regions.add(new Rect(0, 200, 1500, 1750));
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		Logger.info("HSProStrategy", "onServicesDiscovered: ");

		BluetoothGattService service = gatt.getService(BleUuids.SERVICE_E38E_UUID);

		if (service != null) {
			keyCharacteristic = service.getCharacteristic(BleUuids.SERVICE_A71E_UUID);

			handler.postDelayed(() -> afterServiceDelay(gatt), 1400);
		}
	}

	private void afterServiceDelay(BluetoothGatt gatt) {
		enableNotifications(gatt);
	}

	private void enableNotifications(BluetoothGatt gatt) {
		enableNotification(gatt, keyCharacteristic);

		handler.postDelayed(this::initDevice, 400);
	}

	@Override
	public void initDevice() {
		device.connect();
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);

		if (characteristic.equals(keyCharacteristic)) {
			byte[] b = characteristic.getValue();

			Logger.info("HSProStrategy", "onCharacteristicChanged: " + Arrays.toString(b));

			parseFromCharacter(b);
		}
	}

	private void parseFromCharacter(byte[] b) {
		if (b != null && b.length == 10) {
			int id = b[0];
			// b[8] of 0 is a press, 1 is dropped just below, and any other value is handled as a
			// release.
			boolean inOrOut = (b[8] == 0x00);

			if (id == 0) {
				return;
			}

			if (b[8] == 1) {
				return;
			}

			// Big-endian unsigned 16-bit values, e.g. bytes 0x0B, 0xB8 give 11*256+184 = 3000.
			int x = combineBytes(b[2], b[3]);
			int y = combineBytes(b[4], b[5]);

			Logger.info("HSProStrategy", "parseFromCharacter: id:" + id + ",x:" + x + ",y:" + y + ",action:" + (inOrOut ? 1 : 0));

			notifyKey(id, inOrOut ? 1 : 0, x, y);
		} else {
			Logger.info("HSProStrategy", "parseFromCharacter: error value");
		}
	}

	/**
	 * 通知按键
	 *
	 * @param action 1是按下，其他是抬起
	 */
	private void notifyKey(int id, int action, int x, int y) {
		if (action == 1) {
			// 是按下
			int position = findRegion(x, y);

			if (position == -1) {
				Logger.info("HSProStrategy", "notifyKey: outside location");

				return;
			}

			// A region already held by another id is not pressed again, so each region has at most
			// one outstanding down event.
			if (pressedPositions.indexOfValue(position) != -1) {
				Logger.info("HSProStrategy", "notifyKey: already down here");

				return;
			}

			pressedPositions.append(id, position);

			device.onKeyEvent(position, action);
		} else {
			// SparseIntArray.get returns 0 for an id that was never stored, and 0 is never a
			// region code.
			int position = pressedPositions.get(id);
			if (position == 0) {
				Logger.warn("HSProStrategy", "notifyKey: 该ID没有录入");

				return;
			}

			device.onKeyEvent(position, 0);

			pressedPositions.delete(id);
		}
	}

	private int findRegion(int x, int y) {
		for (int i = 0; i < regions.size(); i++) {
			if (regions.get(i).contains(x, y)) {
				// Region index 0..3 becomes key code 240..243, e.g. (3000, 2000) hits the first
				// rect and yields 240.
				return i + 240;
			}
		}

		return -1;
	}

	private int combineBytes(byte data1, byte data2) {
		return (data1 & 0xff) * 256 + (data2 & 0xff);
	}
}
