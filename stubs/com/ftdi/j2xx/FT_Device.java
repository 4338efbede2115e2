// Stand-in for the FTDI D2xx driver (com.ftdi.j2xx), written from the app's callers
// (XbeeConnection). Only what the app uses exists. Instead of a USB device it uses a TCP socket
// to 127.0.0.1:<system property ftdi.port>, so a program on this machine plays the XBee radio.
package com.ftdi.j2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One opened device: a socket to 127.0.0.1. A background thread moves received bytes into a
 * queue that getQueueStatus and read serve; write sends bytes on, in order, from a worker thread
 * (so the UI thread never touches the network).
 *
 * When the peer closes the socket or it fails, the bytes already received can still be read;
 * once they are read, isOpen() returns false and getQueueStatus() returns -1. After close(),
 * both report the device as gone at once.
 */
public class FT_Device {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 5000;

    private final Object mRxLock = new Object();
    private byte[] mRx = new byte[4096];
    private int mRxCount = 0;

    private volatile Socket mSocket;
    private volatile boolean mLinkUp = false;
    private volatile boolean mClosed = false;
    private final ExecutorService mWriter;

    FT_Device(final int port) {
        mWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "FT_Device-writer-" + port);
                t.setDaemon(true);
                return t;
            }
        });
        // Connected on the worker thread so that the caller may be the UI thread.
        Future<Socket> connecting = mWriter.submit(() -> {
            Socket s = new Socket();
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                    CONNECT_TIMEOUT_MS);
            return s;
        });
        try {
            mSocket = connecting.get(CONNECT_TIMEOUT_MS + 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            connecting.cancel(true);
            mSocket = null;
        }
        if (mSocket == null) {
            mClosed = true;
            mWriter.shutdown();
            return;
        }
        mLinkUp = true;
        Thread reader = new Thread(this::pump, "FT_Device-reader-" + port);
        reader.setDaemon(true);
        reader.start();
    }

    private void pump() {
        byte[] chunk = new byte[4096];
        try {
            InputStream in = mSocket.getInputStream();
            while (true) {
                int n = in.read(chunk);
                if (n < 0) break;
                synchronized (mRxLock) {
                    if (mRxCount + n > mRx.length) {
                        byte[] bigger = new byte[Math.max(mRx.length * 2, mRxCount + n)];
                        System.arraycopy(mRx, 0, bigger, 0, mRxCount);
                        mRx = bigger;
                    }
                    System.arraycopy(chunk, 0, mRx, mRxCount, n);
                    mRxCount += n;
                    mRxLock.notifyAll();
                }
            }
        } catch (IOException e) {
            // Link lost.
        }
        linkLost();
    }

    private void linkLost() {
        mLinkUp = false;
        synchronized (mRxLock) {
            mRxLock.notifyAll();
        }
    }

    /** True until close(), or until the link is lost and every received byte has been read. */
    public boolean isOpen() {
        if (mClosed) return false;
        if (mLinkUp) return true;
        synchronized (mRxLock) {
            return mRxCount > 0;
        }
    }

    /** Bytes waiting to be read; -1 once the device is gone (see isOpen). */
    public int getQueueStatus() {
        if (mClosed) return -1;
        synchronized (mRxLock) {
            if (mRxCount > 0) return mRxCount;
        }
        return mLinkUp ? 0 : -1;
    }

    /**
     * Waits up to 5 s for length bytes (less if the link goes down), then copies what is there,
     * up to length. Returns the count copied, or -1 when the device is closed.
     */
    public int read(byte[] data, int length) {
        if (mClosed) return -1;
        length = Math.min(length, data.length);
        if (length <= 0) return 0;
        synchronized (mRxLock) {
            long deadline = System.currentTimeMillis() + READ_TIMEOUT_MS;
            while (mRxCount < length && mLinkUp && !mClosed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) break;
                try {
                    mRxLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            int n = Math.min(length, mRxCount);
            System.arraycopy(mRx, 0, data, 0, n);
            System.arraycopy(mRx, n, mRx, 0, mRxCount - n);
            mRxCount -= n;
            return n;
        }
    }

    /**
     * Queues the first length bytes to be sent, in order. Returns length, or -1 when the device
     * is not open (closed, or the link is lost).
     */
    public int write(byte[] data, int length) {
        if (mClosed || !mLinkUp) return -1;
        length = Math.min(length, data.length);
        final byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        try {
            mWriter.execute(() -> {
                try {
                    OutputStream out = mSocket.getOutputStream();
                    out.write(copy);
                    out.flush();
                } catch (IOException e) {
                    linkLost();
                }
            });
        } catch (RuntimeException e) {
            return -1;
        }
        return length;
    }

    /**
     * Accepted and ignored: the socket has no stale bytes, and received bytes are kept (the app
     * purges again after reporting the connection, which would otherwise race a test's first
     * bytes).
     */
    public boolean purge(byte flags) {
        return isOpen();
    }

    public boolean setBitMode(byte mask, byte bitMode) {
        return isOpen();
    }

    public boolean setBaudRate(int baudRate) {
        return isOpen();
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return isOpen();
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return isOpen();
    }

    public void restartInTask() {
    }

    /** Sends whatever writes are queued, then closes the socket. */
    public void close() {
        if (mClosed) return;
        mClosed = true;
        synchronized (mRxLock) {
            mRxCount = 0;
            mRxLock.notifyAll();
        }
        final Socket socket = mSocket;
        try {
            mWriter.execute(() -> closeQuietly(socket));
        } catch (RuntimeException e) {
            closeQuietly(socket);
        }
        mWriter.shutdown();
    }

    private static void closeQuietly(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
