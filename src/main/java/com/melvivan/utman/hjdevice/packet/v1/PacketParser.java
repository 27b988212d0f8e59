/*
 * Validates byte frames at the front of a PacketBuffer and routes each valid one to a handler
 * picked by its command byte. The constructor fills a table from command code to handler by
 * instantiating each listed handler class. parse then checks the 0x67 header, the length byte and
 * the byte-sum checksum before dispatching. Frames follow the CommandPacket layout: header, total
 * length, command, payload and checksum.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import android.util.SparseArray;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.PacketBuffer;
import com.melvivan.utman.hjdevice.packet.v1.command.TouchPadSettingPacket;
import com.melvivan.utman.hjdevice.packet.v1.parser.AbsPadParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.BattlegroundKeyParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.ConnectTypeParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.FirmwareInfoParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.Hy01MouseParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.HyKeyParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.HyLeftStickParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.HyTouchParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.King1ComboParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.KeyboardParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.KmaxMergeParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.MouseCloseParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.MouseParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.NewJoystickParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.NewKeyParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.PubgKeysParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.RelativePadParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.RequestConnParamParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.SerizeNoParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.SerizeNoSettingParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.UniMouseParser;
import com.melvivan.utman.hjdevice.packet.v1.parser.UpdateConnParamParser;
import com.melvivan.utman.util.ByteUtils;

/**
 * 数据包解析，按命令码分发给对应的处理器
 *
 */
public class PacketParser {

    /**
     * Keyed by each handler's getCommandCode() and filled in the constructor.
     */
    protected SparseArray<PacketHandler> handlers = new SparseArray<>();

    public PacketParser() {
        registerHandlers();
    }

    /**
     * Each listed class must implement PacketHandler and have a no-argument constructor, and a
     * class that cannot be instantiated is only logged and skipped.
     */
    protected void registerHandlers() {
        registerHandler(NewKeyParser.class);
        registerHandler(UpdateConnParamParser.class);
        registerHandler(NewJoystickParser.class);
        registerHandler(FirmwareInfoParser.class);
        registerHandler(SerizeNoParser.class);
        registerHandler(SerizeNoSettingParser.class);
        registerHandler(MouseCloseParser.class);
        registerHandler(RequestConnParamParser.class);
        registerHandler(ConnectTypeParser.class);
        registerHandler(MouseParser.class);
        registerHandler(AbsPadParser.class);
        registerHandler(RelativePadParser.class);
        registerHandler(KeyboardParser.class);
        registerHandler(UniMouseParser.class);
        registerHandler(KmaxMergeParser.class);
        registerHandler(King1ComboParser.class);
        registerHandler(TouchPadSettingPacket.class);
        registerHandler(PubgKeysParser.class);
        registerHandler(BattlegroundKeyParser.class);
        registerHandler(HyKeyParser.class);
        registerHandler(HyLeftStickParser.class);
        registerHandler(HyTouchParser.class);
        registerHandler(Hy01MouseParser.class);
    }

    private void registerHandler(Class<?> cls) {
        try {
            PacketHandler handler = (PacketHandler)cls.newInstance();
            // If two handlers share a command code, SparseArray.append falls back to a put, so the
            // later one replaces the earlier.
            handlers.append(handler.getCommandCode(), handler);
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no complete valid frame heads the buffer, and true once a valid frame has
     * gone to its handler or been logged as unsupported.
     */
    public boolean parse(PacketBuffer buffer, HJDeviceConnection connection) {
        // A wrong first byte, or a LEN of 127 or more, discards everything buffered, not just one
        // byte.
        if (!isValidHeader(buffer)) {
            buffer.clear();
            return false;
        }

        // A partial frame leaves the buffer untouched so later bytes can complete it; for example,
        // LEN 8 with 5 bytes buffered waits.
        if (!isLengthValid(buffer)) {
            return false;
        }

        // A checksum mismatch clears the whole buffer, unlike a short frame.
        if (!isChecksumValid(buffer)) {
            buffer.clear();
            return false;
        }

        // Reset only after a frame passes every check.
        connection.setBlockCount(0);

        if (handlers.get(readCommand(buffer)) != null) {
            PacketHandler handler = handlers.get(readCommand(buffer));
            // The handler gets a packet of exactly LEN bytes read from the buffer.
            handler.parse(buffer.readPacket(readLength(buffer)), connection);

            Logger.debug("PacketParser", "parse packet by discription : " + handler.getName());
        } else {
            Logger.error("PacketParser", "not support command: " + readCommand(buffer) + "[" + ByteUtils.toHexString(buffer.readBytes(readLength(buffer))) + "]");
        }
        return true;
    }


    private boolean isValidHeader(PacketBuffer buffer) {
        // Masking compares the header as unsigned, and the length limit rejects any frame of 127
        // bytes or more.
        return ((0xff & (buffer.byteAt(0))) == 0x67 && readLength(buffer) < 127);
    }


    private boolean isLengthValid(PacketBuffer buffer) {
        return readLength(buffer) <= buffer.size();
    }


    private boolean isChecksumValid(PacketBuffer buffer) {
        byte checksum = 0x0;
        int j = 0;
        // Sums bytes 0 to LEN-2 into a wrapping byte; for example, frame 67 05 10 01 7D passes
        // because 0x67+0x05+0x10+0x01 = 0x7D.
        while (j < readLength(buffer) - 1) {
            checksum += buffer.byteAt(j);
            ++j;
        }
        return checksum == buffer.byteAt(readLength(buffer) - 1);
    }


    private int readLength(PacketBuffer buffer) {
        // Masking turns the signed byte into a length from 0 to 255.
        return buffer.byteAt(1) & 0xFF;
    }


    private int readCommand(PacketBuffer buffer) {
        return buffer.byteAt(2) & 0xFF;
    }
}
