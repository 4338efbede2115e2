// Stand-in for the FTDI D2xx driver (com.ftdi.j2xx), written from the app's callers
// (XbeeConnection). Only what the app uses exists. Instead of a USB device it uses a TCP socket
// to 127.0.0.1:<system property ftdi.port>, so a program on this machine plays the XBee radio.
package com.ftdi.j2xx;

import android.content.Context;

import java.io.IOException;

/**
 * Lists one device when the system property "ftdi.port" holds a TCP port number (1-65535), and
 * none otherwise. Opening that device connects to 127.0.0.1 on that port.
 */
public class D2xxManager {
    /** System property naming the local TCP port that plays the radio. */
    public static final String PORT_PROPERTY = "ftdi.port";

    public static final byte FT_PURGE_RX = 1;
    public static final byte FT_PURGE_TX = 2;
    public static final byte FT_BITMODE_RESET = 0;
    public static final short FT_FLOW_NONE = 0;

    public static class D2xxException extends IOException {
        public D2xxException() {
        }

        public D2xxException(String message) {
            super(message);
        }
    }

    private static D2xxManager sInstance;

    /** Port of the listed device, or 0 when none is listed. */
    private int mPort = 0;

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (sInstance == null) {
            sInstance = new D2xxManager();
        }
        return sInstance;
    }

    /** Reads "ftdi.port" again; returns 1 when it names a port, else 0. */
    public synchronized int createDeviceInfoList(Context context) {
        mPort = 0;
        String value = System.getProperty(PORT_PROPERTY);
        if (value != null) {
            try {
                int port = Integer.parseInt(value.trim());
                if (port > 0 && port <= 65535) {
                    mPort = port;
                }
            } catch (NumberFormatException e) {
                // Not a port: no device.
            }
        }
        return mPort > 0 ? 1 : 0;
    }

    /**
     * Connects to the listed device. Returns null when index is not 0 or nothing is listed. When
     * nothing accepts the connection, the device returned is not open.
     */
    public synchronized FT_Device openByIndex(Context context, int index) {
        if (index != 0 || mPort <= 0) {
            return null;
        }
        return new FT_Device(mPort);
    }
}
