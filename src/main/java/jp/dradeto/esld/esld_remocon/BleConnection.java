/*
 * Carries the Connection protocol over a BLE serial service: writes go to the TX characteristic
 * and notifications from the RX characteristic feed Connection's framing parser. connect opens
 * GATT, and the callback discovers services, enables notifications and reports onConnect; a
 * disconnect closes GATT and reports onDisconnect. mGatt doubles as the flag that a session is
 * wanted: disconnect clears it before tearing down, so the callback skips both the retry and the
 * onDisconnect report. _send blocks on ev until the write callback or a 200 ms timeout, pacing
 * writes.
 */
package jp.dradeto.esld.esld_remocon;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.UUID;

class BleConnection extends Connection {

    private static String UUID_BLESERIAL_SERVICE = "FEED0001-C497-4476-A7ED-727DE7648AB1";
    private static String UUID_BLESERIAL_RX = "FEEDAA03-C497-4476-A7ED-727DE7648AB1";
    private static String UUID_BLESERIAL_TX = "FEEDAA02-C497-4476-A7ED-727DE7648AB1";
    /**
     * Standard Client Characteristic Configuration descriptor, written to switch on notifications.
     */
    private static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    // The stack's generic error status, which the SDK does not name.
    private static final int GATT_ERROR = 0x85;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt = null;
    private BluetoothGattService mBleSerialService = null;
    private BluetoothGattCharacteristic mRxCharacteristic = null;
    private BluetoothGattCharacteristic mTxCharacteristic = null;
    /**
     * Counts reconnect attempts after GATT_ERROR; only connect resets it.
     */
    private int connectRetry;

    public BleConnection(BluetoothDevice device) {
        mDevice = device;
    }

    @Override
    public void connect() {
        // A session already open or opening makes a second call a no-op.
        if (mGatt != null) return;
        Log.d("AAA", "connect...");
        connectRetry = 0;
        mGatt = mDevice.connectGatt(mContext, false, mGattCallback);
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Status 0x85 on disconnect starts a fresh connectGatt while the session is still
            // wanted; with the count starting at 0, attempts 1 to 9 reconnect and the tenth falls
            // through to the ordinary disconnect path below.
            if (status == GATT_ERROR && newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (mGatt != null) {
                    connectRetry++;
                    if (connectRetry < 10) {
                        Log.e("BLE", "connect retry... (" + connectRetry + ")");
                        gatt.close();
                        mGatt = mDevice.connectGatt(mContext, false, mGattCallback);
                        return;
                    }
                }
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {  //接続に成功したらサービスを検索する
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {   //接続が解除されたらGATTを空にする
                // Reports only drops the app did not ask for, since disconnect nulls mGatt first.
                if (mGatt != null) {
                    callOnDisconnect();
                }
                gatt.close();
                mGatt = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Disconnecting here leads back to onConnectionStateChange, which reports
            // onDisconnect.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                //サービス検索に失敗した場合切断
                mGatt.disconnect();
                return;
            }
            try {
                mBleSerialService = mGatt.getService(UUID.fromString(UUID_BLESERIAL_SERVICE));
                mRxCharacteristic = mBleSerialService.getCharacteristic(UUID.fromString(UUID_BLESERIAL_RX));
                mTxCharacteristic = mBleSerialService.getCharacteristic(UUID.fromString(UUID_BLESERIAL_TX));
                //テキスト受信を有効化
                mGatt.setCharacteristicNotification(mRxCharacteristic, true);
                BluetoothGattDescriptor descriptor = mRxCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Enabling locally is not enough; the descriptor write tells the peripheral to
                // start sending notifications.
                mGatt.writeDescriptor(descriptor);
            } catch (Exception e) {
            }

            // Reached whether or not the setup steps above succeeded.
            callOnConnect();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only RX notifications reach Connection.onReceive, which splits them into '@'-framed
            // messages.
            if (UUID.fromString(UUID_BLESERIAL_RX).equals(characteristic.getUuid())) {
                byte[] data = characteristic.getValue();
                if (data != null) {
                    onReceive(data);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Wakes the thread waiting in _send, whatever the write status.
            synchronized (ev) {
                ev.notifyAll();
            }
        }

    };

    @Override
    void disconnect() {
        if (mGatt !=null) {
            final BluetoothGatt g = mGatt;
            // Cleared before g.disconnect so the resulting callback treats the drop as requested.
            mGatt = null;
            g.disconnect();
        }
        mTxCharacteristic = null;
    }

    @Override
    public void _send(byte[] data) {
        try {
            mTxCharacteristic.setValue(data);
            mGatt.writeCharacteristic(mTxCharacteristic);
            synchronized (ev) {
                try {
                    // Waits for onCharacteristicWrite, at most 200 ms, so the next write does not
                    // start while this one is pending; Connection's synchronized send methods keep
                    // one writer at a time.
                    ev.wait(200);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "BLE (" + mDevice.getName() + ")";
    }

    private Object ev = new Object();
}
