/*
 * Serial link to an XBee radio through an FTDI USB adapter, using the D2XX driver. connect opens
 * the first listed device, sets 57600 baud with no flow control and starts a reader thread. That
 * thread polls the receive queue about every 10 ms and passes each chunk to onReceive. disconnect
 * stops the thread and then closes the device. Writes and reads share one lock, so they never use
 * the device at the same time.
 */
package jp.dradeto.esld.esld_remocon;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

public class XbeeConnection extends Connection
{
    private D2xxManager mFTDIManager = null;
    private FT_Device mFTDevice = null;
    private String mName = null;

    private final Object lock = new Object();
    private final int READ_BUFF_SIZE = 4096;
    private final int BAUDRATE = 57600;

    public XbeeConnection(String name)
    {
        mName = name;
    }

    private ReadThread mReadThread = null;

    @Override
    void connect()
    {
        // When a device is already open, returning here keeps repeated calls from opening a second
        // handle or starting another reader.
        if (mFTDevice != null) return;

        if (mFTDIManager == null) {
            try {
                mFTDIManager = D2xxManager.getInstance(mContext);
            } catch (D2xxManager.D2xxException e) {
                e.printStackTrace();
            }
        }

        if (!openDevice()) {
            callOnDisconnect();
            return;
        }

        callOnConnect();

        mReadThread = new ReadThread();
        mReadThread.start();
    }

    @Override
    void disconnect()
    {
        if (mReadThread != null && mReadThread.isAlive()) {
            mReadThread.abort();
            try {
                // Waits at most 5 s for the reader, which checks its stop flag once per pass of
                // roughly 10 ms. The device is closed only after polling stops or the wait runs
                // out.
                mReadThread.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mReadThread = null;
        }

        if (mFTDevice != null) {
            mFTDevice.close();
            mFTDevice = null;
        }
    }

    @Override
    public void _send(byte[] data)
    {
        if (mFTDevice == null) return;
        synchronized (lock) {
            mFTDevice.write(data, data.length);
        }
    }

    private boolean openDevice()
    {
        // createDeviceInfoList returns how many FTDI devices are attached; zero or less means
        // none, and index 0 is the first of them.
        int ret = mFTDIManager.createDeviceInfoList(mContext);
        if (ret <= 0) {
            return false;
        }

        if (mFTDevice == null) {
            mFTDevice = mFTDIManager.openByIndex(mContext, 0);
            setConfig();
        }
        // A failed open leaves no device, which counts as no device listed.
        return mFTDevice != null;
    }

    private void setConfig()
    {
        if (mFTDevice == null || !mFTDevice.isOpen()) {
            return;
        }

        mFTDevice.purge((byte) (D2xxManager.FT_PURGE_RX | D2xxManager.FT_PURGE_TX));
        mFTDevice.setBitMode((byte) 0x00, D2xxManager.FT_BITMODE_RESET);

        mFTDevice.setBaudRate(BAUDRATE);
        // The two character arguments apply only to XON/XOFF flow control, which FT_FLOW_NONE does
        // not use.
        mFTDevice.setFlowControl(D2xxManager.FT_FLOW_NONE, (byte) 0x0b, (byte) 0x0c);
        // 8 data bits, one stop bit and no parity.
        mFTDevice.setDataCharacteristics((byte) 0x08, (byte) 0x00, (byte) 0x00);
    }

    @Override
    public String toString()
    {
        return "XBee(" + mName + ")";
    }

    private class ReadThread extends Thread
    {
        private boolean mIsStop = false;

        private void abort()
        {
            mIsStop = true;
        }

        @Override
        public void run()
        {
            setConfig();
            mFTDevice.restartInTask();

            while (!mIsStop) {
                byte[] readBuff;

                if (!mFTDevice.isOpen()) {
                    callOnDisconnect();
                    break;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                synchronized (lock) {
                    // A negative queue size is treated as a lost device: the disconnect is
                    // reported and the thread ends. Zero just skips to the next pass.
                    int readSize = mFTDevice.getQueueStatus();
                    if (readSize < 0) {
                        callOnDisconnect();
                        return;
                    } else if (readSize <= 0) {
                        continue;
                    }
                    // Reads at most 4096 bytes per pass, so 5000 queued bytes arrive as 4096 now
                    // and 904 on the next pass.
                    if (READ_BUFF_SIZE < readSize) {
                        readSize = READ_BUFF_SIZE;
                    }
                    readBuff = new byte[readSize];
                    mFTDevice.read(readBuff, readSize);
                }
                // Passed on outside the lock so that handling received data does not hold up
                // _send.
                onReceive(readBuff);
            }
        }
    }
}
