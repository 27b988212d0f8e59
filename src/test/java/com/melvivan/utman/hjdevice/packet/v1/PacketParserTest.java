/*
 * Feeds raw v1 frames into a PacketBuffer and runs PacketParser against a real HJDeviceConnection
 * whose listener records key and axis events. In each frame shown, byte 0 is 0x67, byte 1 is the
 * length of the whole frame, byte 2 is the frame type, and the last byte is the low 8 bits of the
 * sum of all bytes before it. parse returns true only when it handles a full frame. It keeps a
 * partial frame in the buffer and removes a frame with a wrong checksum.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.hjdevice.packet.PacketBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

    /** Stands where the connection service stands: the context that hears the connection's events. */
    static class Listener extends ContextWrapper implements HJDeviceConnection.ConnectionListener {
        /**
         * Each key event the connection reports, in order of arrival.
         */
        final List<KeyEventArgs> keys = new ArrayList<>();
        /**
         * Each axis change, stored as a two-element array {x, y}.
         */
        final List<int[]> moves = new ArrayList<>();

        Listener(Application app) {
            // Wrapping the application lets LocalBroadcastManager.getInstance(listener) reach the
            // same manager the connection uses to send its broadcasts.
            super(app);
        }

        @Override public void onKeyArgs(HJDevice device, KeyEventArgs e) { keys.add(e); }
        @Override public void onDeviceConnecting2(BluetoothDevice device, int status) { }
        @Override public void onPointerMoved(HJDevice device, float x, float y) { }
        @Override public void onButtonPressed(HJDevice device, int keyCode) { }
        @Override public void onAxisChanged(HJDevice device, int x, int y) { moves.add(new int[]{x, y}); }
        @Override public void onMotionArgs(HJDevice device, MotionEventArgs e) { }
        @Override public void onDeviceDisconnected(BluetoothDevice device, int status) { }
        @Override public void onTriggerChanged(HJDevice device, int type) { }
    }

    private Listener listener;
    private HJDeviceConnection connection;
    private final PacketParser parser = new PacketParser();
    private final PacketBuffer buffer = new PacketBuffer(1000);

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        // The name marks the device as a K3, whose key table the first test relies on for key 650
        // becoming code 110.
        shadowOf(device).setName("HJ K3       01");
        listener = new Listener(app);
        connection = new HJDeviceConnection(listener, device);
    }

    @Test
    public void keyFrameInTwoNotificationsReachesTheKeyHandler() {
        // 0x81 key bitmap, bit 0 (byte 5) set: K3 key 650 -> code 110, down
        buffer.append(new byte[]{0x67, 0x08, (byte) 0x81, 0x00});
        // The length byte says 8, but only 4 bytes have arrived, so the parser leaves them in the
        // buffer instead of throwing them away.
        assertFalse(parser.parse(buffer, connection));   // incomplete: kept
        buffer.append(new byte[]{0x00, 0x01, 0x00, (byte) 0xF1});
        // Checksum: 0x67+0x08+0x81+0x00+0x00+0x01+0x00 = 0xF1, which matches the last byte, so the
        // frame is accepted once all 8 bytes are present.
        assertTrue(parser.parse(buffer, connection));
        assertEquals(0, buffer.size());
        assertEquals(1, listener.keys.size());
        assertEquals(110, listener.keys.get(0).getKeyCode());
        assertEquals(1, listener.keys.get(0).getAction());
    }

    @Test
    public void relativePadDeltasAreSigned() {
        // 0xBD: one unused byte, then dx 0xFB (-5) and dy 5, sent with Y negated
        buffer.append(new byte[]{0x67, 0x07, (byte) 0xBD, 0x00, (byte) 0xFB, 0x05, 0x2B});
        // Checksum: 0x67+0x07+0xBD+0xFB+0x05 wraps to 0x2B. dx is read as a signed byte (0xFB =
        // -5), and dy 5 comes out negated as -5.
        assertTrue(parser.parse(buffer, connection));
        assertEquals(-5, listener.moves.get(0)[0]);
        assertEquals(-5, listener.moves.get(0)[1]);
    }

    @Test
    public void keymapRequestNamesTheDeviceByItsAddress() {
        Intent[] request = new Intent[1];
        LocalBroadcastManager.getInstance(listener).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                request[0] = intent;
            }
        }, new IntentFilter("ACTION_CJZC_KEYMAP_REQUEST_"));
        // 0x97: one unused byte, key map 1, then seven two-byte keys
        byte[] frame = new byte[20];
        frame[0] = 0x67;
        // The length byte counts the whole 20-byte frame; bytes not set stay zero.
        frame[1] = 20;
        frame[2] = (byte) 0x97;
        frame[4] = 1;
        for (int i = 0; i < 19; i++) {
            // Byte addition wraps: 0x67+20+0x97+1 = 275, which is 0x13 after the wrap, so byte 19
            // ends up 0x13.
            frame[19] += frame[i];
        }
        buffer.append(frame);
        assertTrue(parser.parse(buffer, connection));
        // Local broadcasts reach receivers through the main looper, so request[0] stays null until
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C0:11:22:33:44:55", request[0].getStringExtra("EXTRA_DEVICE_ADDRESS"));
        assertEquals(1, request[0].getIntExtra("EXTRA_CJZC_KEYMAP_NO", -1));
    }

    @Test
    public void frameWithBadChecksumIsDropped() {
        // Same frame as the first test except the last byte: the sum is 0xF1 but the frame says
        // 0xF2.
        buffer.append(new byte[]{0x67, 0x08, (byte) 0x81, 0x00, 0x00, 0x01, 0x00, (byte) 0xF2});
        assertFalse(parser.parse(buffer, connection));
        // The bad frame is removed from the buffer, so the next parse does not read it again.
        assertEquals(0, buffer.size());
        assertTrue(listener.keys.isEmpty());
    }
}
