/*
 * Plain record of one selectable device: its id, name, connection and device types, and a
 * Bluetooth handle.
 */
package jp.dradeto.esld.esld_remocon;

import android.bluetooth.BluetoothDevice;

class TargetDevice
{
    String id;
    String name;
    ConnectionType connectionType;
    DeviceType deviceType;
    BluetoothDevice ble;
}
