/*
 * Transport kinds a device can be reached through; BleScanner marks its results BLE.
 */
package jp.dradeto.esld.esld_remocon;

enum ConnectionType {
    BLE,
    XBEE,
    FEP01,
    MQTT,
    AWS,
}
