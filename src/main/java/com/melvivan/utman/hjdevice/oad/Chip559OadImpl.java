/*
 * Updates a device's firmware through its IAP loader over two notify-enabled characteristics of
 * one service. performDfu enables notifications, steps the device into its IAP states and sends an
 * identify packet. It then writes the image 16 bytes per block in whatever order the device
 * requests, and finally sends exit commands. Chip559GattCallback turns each block-characteristic
 * notification into iapState or the next requested index (currentBlock), and each successful block
 * write advances writtenBlock, while the worker thread polls these fields between writeOpCode
 * calls. With no image, only a version request and IAP enter are sent, and the resulting state is
 * posted on the EventBus.
 */
package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.util.ByteArrayFormatter;
import com.melvivan.utman.util.ByteUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 升级的核心类
 */
public class Chip559OadImpl extends AbstractOadImpl {
    public static final UUID SERVICE_UUID = UUID.fromString("F000FFD0-0451-4000-B000-000000000000");
    private static final UUID IDENTIFY_UUID = UUID.fromString("F000FFD1-0451-4000-B000-000000000000");
    public static final UUID BLOCK_UUID = UUID.fromString("F000FFD2-0451-4000-B000-000000000000");

    private OadPacketBuilder packetBuilder;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic identifyCharacteristic;
    private BluetoothGattCharacteristic blockCharacteristic;

    /**
     * Reused for every block, with a capacity of 18 bytes, the same size as the blank block that
     * writeNextBlock sends.
     */
    private BytePacket blockBuffer = new BytePacket(18);
    /**
     * Stays 0 until a notification changes it. A loader reply sets it to 1, and a block reply or
     * any 2-byte notification sets it to 2. enterIapProcedure loops until it reaches 1 and then
     * until it reaches 2.
     */
    private int iapState = 0;
    private int currentBlock = -1;    //当前更新到第几个块
    private int lastRequestedBlock = -1;     //最后请求过的block编号
    private int writtenBlock = -1;    //已写入设备的块
    private int retryCount;           // 重复次数
    private boolean blockUpdated;     //设备存的当前块index是否已更新
    private int blockCount = -1;      //需要写的块的数量
    /**
     * Set by the notification handler when the requested index jumps more than one past
     * writtenBlock; the next writeNextBlock sends 18 bytes of 0xFF instead of image data and
     * clears the flag.
     */
    private boolean sendBlankBlock = false;

    protected Chip559GattCallback callback = new Chip559GattCallback();

    public Chip559OadImpl(BaseDeviceService ownerService) {
        super(ownerService);
        if (packetBuilder == null) {
            packetBuilder = new OadPacketBuilder();
        }

    }

    /**
     * Fires only on the no-image path, where performDfu set blockCount to 0. Setting blockCount to
     * -2 makes the post happen once, and later calls return false. The posted EventMessage carries
     * the current iapState.
     */
    private boolean notifyIapStatus() {
        if(image == null && blockCount == 0) {
            blockCount = -2;
            Logger.i("Chip559OADImpl", "alexm, ---- notify iap status");
            EventBus.getDefault().post(new EventMessage("com.melvivan.chip559_iap_status", iapState));
            wakeWaiters();
            return true;
        }

        return false;
    }

    @Override
    public OadCallbacks.BaseGattCallback getCallback() {
        return callback;
    }

    /**
     * Returns false when the service or either characteristic is missing, so performDfu only runs
     * with both characteristics found.
     */
    @Override
    public boolean discoverCharacteristics(Intent intent, BluetoothGatt gatt) {
        service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            Logger.d("Chip559OADImpl", "no service by %s found", SERVICE_UUID);
            return false;
        }

        identifyCharacteristic = service.getCharacteristic(IDENTIFY_UUID);
        blockCharacteristic = service.getCharacteristic(BLOCK_UUID);
        return identifyCharacteristic != null && blockCharacteristic != null;
    }


    /**
     * 升级主流程
     * @param intent
     * @throws OadException
     * @throws OadGattException
     * @throws OadAbortedException
     */
    @Override
    public void performDfu(Intent intent) throws OadException, OadGattException, OadAbortedException {
        // 如果image为null, 说明自己启自己
        if (image != null) {
            progressListener.setState(-2);
        }

        // Both characteristics must notify; block requests and IAP replies arrive as
        // block-characteristic notifications handled in Chip559GattCallback.
        enableNotifications(identifyCharacteristic);
        enableNotifications(blockCharacteristic);

        blockCount = (image != null ? calcBlockCount() : 0);

        Logger.i("Chip559OADImpl", "perfromDfu, block count:%d.", blockCount);
        // blockCount is 0 only without an image. In that case the device just gets a version
        // request and an IAP enter, and notifyIapStatus posts the state that their notifications
        // set.
        if (blockCount == 0) {
            //发送取版本成功后 启动块块写入
            sendStartSequence();
            return;
        }

        //上位机给mcu发信息后，mcu切换状态并通过notification通知，收到通知后再进行下一步
        //上位机发送第一条信息(进入升级模式)---->mcu切换状态--->mcu会返回信息，进入块升级模式，开始写第一个块 ---->mcu切换状态 --->mcu需要写入的块的编号，进入块写入阶段
        enterIapProcedure();

        // currentBlock stays -1 until the first accepted 2-byte block notification, so the
        // identify packet is resent, one writeOpCode wait per try, until the device names the
        // first block it wants.
        while(currentBlock == -1) {
            sendIdentify();
        }
        owner.waitFor(100);
        owner.sendLog(5, "> written identify success");
        // Each pass writes at most one block. Passes where no new index has arrived and
        // writtenBlock has not passed currentBlock count up retryCount, and at 10 the transfer
        // aborts with OadGattException.
        while (currentBlock != -1 && currentBlock < blockCount) {      //设备返回需要传入的第一个额块编号
            owner.waitFor(20);
            writeNextBlock();     //持续写入
            if(retryCount >= 10) {
                throw new OadGattException("Cannot write success, after many retries", -1);
            }
            // On the last index a second writeNextBlock follows at once. When its write callback
            // raises writtenBlock to blockCount the loop stops; otherwise it keeps polling for the
            // device's next request.
            if (currentBlock == (blockCount - 1)) {                                           //最后一块了也要写进去
                Logger.i("Chip559OADImpl", "last write, index:%d.", currentBlock);
                writeNextBlock();
                if (writtenBlock >= blockCount)              //结束标志
                    break;
            }
        }

        // Three exit commands go out on the identify characteristic, each preceded by a 1 s wait,
        // then 1.5 s passes before the final state is reported.
        sendEndMarkers();
        owner.waitFor(1500);

        Logger.i("Chip559OADImpl",String.format(Locale.getDefault(),"send block finished: %d/%d",
                progressListener.getCurrentBytes(), progressListener.getTotalBytes()));
        progressListener.setState(-6);
    }

    /**
     * The image header's count is in 4-byte units (the bootloader case sets blockCount = size /
     * 4), so multiplying by 4 and dividing by 16 gives 16-byte blocks: 11264 units become 2816
     * blocks, which is 45056 bytes.
     */
    private int calcBlockCount() {
        return image.getBlockCount() * 4 / 16;
    }

    private void sendEndMarkers() throws OadException, OadGattException, OadAbortedException {
        for(int i = 0; i < 3; ++i) {
            owner.waitFor(1000);
            //发送退出重启
            writeOpCode(identifyCharacteristic, packetBuilder.getIapExitPacket(), 0, false);
        }
    }

    /**
     * Used only on the no-image path: the version request goes to the identify characteristic and
     * the IAP enter to the block characteristic.
     */
    private void sendStartSequence() throws OadException, OadGattException, OadAbortedException {
        writeOpCode(identifyCharacteristic, packetBuilder.getVersionRequestPacket(), 0, false);        //发送获取版本号的命令

        writeOpCode(blockCharacteristic, packetBuilder.getIapEnterPacket(), 0, false);                 //发送进入IAL过程
    }

    /**
     * The first loop sends IAP enter, then either the block command (if a loader reply has set
     * iapState to 1) or the end command, about every 3 s until iapState is at least 1. The second
     * loop resends the block command every 60 ms until a block reply or a 2-byte notification sets
     * iapState to 2.
     */
    private void enterIapProcedure() throws OadException, OadGattException, OadAbortedException {
        while (iapState < 1) {
            owner.waitFor(2000);
            writeOpCode(blockCharacteristic, packetBuilder.getIapEnterPacket(), 0, false);       //进入侦听阶段
            owner.waitFor(1000);
            if(iapState == 1) { // in loader
                writeOpCode(blockCharacteristic, packetBuilder.getIapBlockPacket(), 0, false);
            } else {
                writeOpCode(blockCharacteristic, packetBuilder.getIapEndPacket(), 0, false);
            }
        }

        // giving time to receive block response
        owner.waitFor(60);

        while (iapState != 2) {
            Logger.d("Chip559OADImpl", "not in iap procedure, and CANNOT continue:%d.", iapState);
            writeOpCode(blockCharacteristic, packetBuilder.getIapBlockPacket(), 0, false);
            owner.waitFor(60);
        }
    }

    /**
     *  发送需要升级的固件大小和版本号
     *
     */
    private void sendIdentify() throws OadException, OadGattException, OadAbortedException {
        // The packet is built from the image on each call, and its bytes are written to the block
        // characteristic, not to the identify one.
        IdentifyPacket identifyPacket = new IdentifyPacket(image);

        owner.sendLog(5, "identify data: " + ByteUtils.toHexString(identifyPacket.getBytes()));

        writeOpCode(blockCharacteristic, identifyPacket.getBytes(), 0, false);
    }

    //将hex文件的块写入外设，但是只是写入了蓝牙的缓存
    private void writeNextBlock() throws OadException, OadGattException, OadAbortedException {
        // The call skips writing when no new index has arrived and either the last write already
        // covered currentBlock (writtenBlock > currentBlock) or retryCount, counted up here, has
        // reached 10; performDfu then throws on that count.
        if (!blockUpdated && (writtenBlock > currentBlock || ++retryCount >= 10)) {
            Logger.d("Chip559OADImpl", "writeBlock, block index(%d) not updated, can NOT continue!", currentBlock);
            owner.waitFor(40);
            return;
        }

        // Consuming the index here means the next call waits for another notification before
        // writing again.
        blockUpdated = false;
        retryCount = 0;

        blockBuffer.reset();
        if (sendBlankBlock) {
            sendBlankBlock = false;
            byte bufTo[] = new byte[18];
            // A blank block is 18 bytes of 0xFF; the device's reply to it comes back through the
            // notification handler with the index it expects.
            Arrays.fill(bufTo, (byte) -1);
            writeOpCode(blockCharacteristic, bufTo, 2, false);
        } else {
            image.fillBlock(blockBuffer, currentBlock);
            // The same index twice in a row means the device asked for that block again; it is
            // logged and resent unchanged.
            if (currentBlock == lastRequestedBlock) {
                Logger.d("Chip559OADImpl", "dev require identical block(%d) :: %s.", currentBlock, ByteArrayFormatter.formatBytes(blockBuffer.getBytes(0, blockBuffer.length()), true));
                owner.sendLog(15, "re-requre block:" + currentBlock);
            } else {
                lastRequestedBlock = currentBlock;
            }
            writeOpCode(blockCharacteristic, blockBuffer.getBytes(0, blockBuffer.length()), 1, false);
        }
    }

    @Override
    public void stop() {
    }

    protected class Chip559GattCallback extends GattCallback {
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Logger.i("Chip559OADImpl", "onCharWrite:%s; status:%d; value:%s.", characteristic.getUuid(), status, ByteArrayFormatter.formatBytes(characteristic.getValue(), true));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The characteristic is compared by reference with the one found at discovery. A
                // successful block write sets writtenBlock one past currentBlock: after writing
                // block 4 it is 5, and progress shows 80 bytes sent.
                if (blockCharacteristic == characteristic) {
                    writtenBlock = currentBlock + 1;               //写成功，进行下一次的写操作
                    progressListener.setBytesSent(writtenBlock*16);
                }
            }
            // responseReceived is set whatever the status, so writeOpCode's wait ends even on a
            // failed write; the failure itself is not stored in errorCode.
            cancelTimeout();
            responseReceived = true;
            wakeWaiters();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            //handle notify
            if (identifyCharacteristic == characteristic) {
                Logger.d("Chip559OADImpl", "identify back: " + ByteArrayFormatter.formatBytes(characteristic.getValue(), true));
                wakeWaiters();
            } else if (blockCharacteristic == characteristic) {
                Logger.d("Chip559OADImpl", "block back: " + ByteArrayFormatter.formatBytes(characteristic.getValue(), true));

                // A 2-byte value is a block request. It first sets iapState to 2 and, on the
                // no-image path, only reports that state.
                if (characteristic.getValue().length == 2) {
                    iapState = 2;

                    // 自己启自己时只通知状态，否则继续解析块编号
                    if(notifyIapStatus()) {
                        wakeWaiters();
                        return;
                    }
                } else if(OadPacketBuilder.isIapLoader(characteristic.getValue())) {
                    iapState = 1;
                    notifyIapStatus();
                    wakeWaiters();
                    return;
                } else if (OadPacketBuilder.isBlockPacket(characteristic.getValue())) {
                    iapState = 2;
                    notifyIapStatus();
                    wakeWaiters();
                    return;
                } else if (OadPacketBuilder.isVersionResponse(characteristic.getValue())) {
                    HJDevice currentDevice = HjDeviceManager.getInstance().getSelectedHJDevice();
                    if(currentDevice != null) {
                        // Bytes 3 and 4 of the 6-byte version reply become the selected device's
                        // hardware version.
                        currentDevice.setHardwareVersion(new DeviceVersionBean(characteristic.getValue()[3], characteristic.getValue()[4]));
                    }
                    notifyIapStatus();
                    wakeWaiters();
                    return;
                }

                // Expected length of val is 2
                if (characteristic.getValue().length != 2) {
                    // Only a 2-byte value gets past here, and only when notifyIapStatus returned
                    // false; any other length that matched no reply type is logged as an error.
                    Logger.e("Chip559OADImpl", "Error block response: " + describeValue(characteristic));
                    wakeWaiters();
                    return;
                }

                //上面检测完就是正常的需要更新的信号,知道了需要更新的下一个块的编号
                currentBlock = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);

                // currentBlock was read just above as a little-endian uint16, so {0x05, 0x00}
                // gives 5. With writtenBlock at 3 (block 2 written) the gap is 2, so a blank block
                // goes out before the next image block.
                if ((currentBlock - writtenBlock) > 1) {     //目标找到的这个序号和当前写到设备中写好的序号相差大于1，那么说明mcu没找到对应的块，此时做一个空块的写入
                    sendBlankBlock = true;                  //发送空包会返回一个期望的块编号，然后又回到了这个通知的接口
                }
                blockUpdated = true;
                // Confirmed bytes use the requested index: a request for block 5 means 80 bytes
                // confirmed.
                progressListener.setBytesConfirmed(currentBlock*16);
                wakeWaiters();

            } else {
                Logger.i("Chip559OADImpl", "notify from " + characteristic.getUuid() + ", 0x: " + describeValue(characteristic));
            }
        }
    }
}
