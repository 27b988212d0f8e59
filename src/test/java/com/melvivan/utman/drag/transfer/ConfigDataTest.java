/*
 * Checks ConfigData's byte encoding of one key plus a direction pad against an expected array
 * built by hand. The expected bytes are written in the order the encoder emits them: header, fixed
 * block, counts, pad, walk key, then key. Any change of order or width fails the whole-array
 * comparison. A second test checks how ReplyParser reads a six-byte reply.
 */
package com.melvivan.utman.drag.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melvivan.utman.drag.transfer.packet.ReplyData;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConfigDataTest {

    @Test
    public void keyAndDirectionPadBecomeTheConfigBytes() {
        KeyBean key = new KeyBean();
        key.setType(1);
        key.setKeycode(0x83);
        key.setX(1000);
        key.setY(2000);
        DirectionBean pad = new DirectionBean();
        pad.setUp(0x77);
        pad.setRight(0x85);
        pad.setDown(0x84);
        pad.setLeft(0x8a);
        pad.setCenterX(2880);
        pad.setCenterY(1620);
        ParamsBean params = new ParamsBean();
        ArrayList<KeyBean> keys = new ArrayList<>();
        keys.add(key);
        params.setKeys(keys);
        params.setDirection(pad);

        ConfigData data = new ConfigData();
        data.setMode(1);
        data.setGameId(9);
        data.setParams(params);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The mode (1) and game id (9) set on data below appear among these header bytes.
        write(expected, 0x02, 0x01, 0x02, 1, 0x02, 9);
        // the fixed 32-byte block every header carries
        write(expected, 100, 101, 115, 99, 114, 105, 112, 116, 105, 111, 110);
        // The 11 bytes written above plus these 21 make up the 32-byte block.
        for (int i = 0; i < 21; i++) {
            expected.write(48);
        }
        // direction (3: pad, walk key, and its own count) + key (1); 21 data bytes
        write(expected, 4, 21, 0);
        // pad: indexes up/right/down/left, 2, centre rotated to (1620, 2880), radius 450; walk key
        write(expected, 0x83, 0xE1, 0xE2, 0xE3, 0xE4, 2, 0x54, 0x06, 0x40, 0x0B, 0xC2, 0x01);
        // The walk key's bytes follow the pad directly, before the normal key.
        write(expected, 0x84, 57, 0x82);
        // key 0x83 -> index 0xE0 at (1000, 2000) rotated to (1240, 1000)
        write(expected, 0x80, 0xE0, 0xD8, 0x04, 0xE8, 0x03);

        // Length and every byte must both match.
        assertArrayEquals(expected.toByteArray(), data.toBytes());
    }

    @Test
    public void replyNamesTheSlotsGame() {
        // Bytes at positions 2, 3 and 5 come back as game id 42, sub-type 3 and flags 0x80.
        // Because (byte) 0x80 is negative as a Java byte, getting 0x80 back shows the flags are
        // read unsigned.
        ReplyData reply = new ReplyParser(new byte[]{1, 0, 42, 3, 0, (byte) 0x80}).parse();
        assertEquals(42, reply.getGameId());
        assertEquals(3, reply.getSubType());
        assertEquals(0x80, reply.getFlags());
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of each int, so values from 0 to 0xFF
     * go in as given.
     */
    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }
}
