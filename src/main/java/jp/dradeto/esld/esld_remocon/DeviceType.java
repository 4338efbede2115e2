/*
 * Lists the device models this app can control; each constant selects a label in DeviceNameMap and
 * a screen in LaunchRemocon.
 */
package jp.dradeto.esld.esld_remocon;

enum DeviceType {
    OCHINAI,
    OCHINAIV2,
    OCHINAIV3,
    HIRAKU,
    HIRAKUV2,
    HIRAKUV3,
    HIRAKUV4,
    HIRAKUV5,
    HIRAKUV6,
    HIRAKUV7,
    HIRAKUV8,
    SYADAN2,
    OCHINAIV4,
    OCHINAIV5,
    OCHINAIV6,
    OCHINAIV6_5,
    ORIRUKUN2,
    ORIRUKUN4,
    DESIGN01,
    OCHINAIV7,
    HAKOBU,
    DRONE,
    VIBLOGGER
}
