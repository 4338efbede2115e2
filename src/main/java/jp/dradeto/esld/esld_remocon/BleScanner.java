/*
 * Checks that this device can scan for BLE peripherals and, when it can, scans and turns matching
 * advertisements into TargetDevice entries for a listener. The constructor runs the checks in
 * order, BLE feature, location permission, location setting, adapter and Bluetooth on, showing a
 * toast or starting a system request; every step but the permission one returns at once. startScan
 * and stopScan share one cached scanner and one callback, whose onScanResult matches each
 * advertised name against the patterns in map and calls onDetect for the first hit. The context
 * must be an Activity, since the permission and enable requests cast it to one.
 */
package jp.dradeto.esld.esld_remocon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleScanner {

    /**
     * Also the Activity that receives the permission and enable-Bluetooth results.
     */
    private Context mContext;
    private DeviceListActivity.IScanCallbackListener mCallbackListener;
    /**
     * Obtained lazily by startScan and reused, so stopScan stops the scan it started.
     */
    private BluetoothLeScanner mScanner = null;

    BleScanner(Context context, DeviceListActivity.IScanCallbackListener callbackListener) {
        mContext = context;
        mCallbackListener = callbackListener;

        //BLEの使用が許されているかのチェック
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, R.string.ble_is_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // The permission request is asynchronous and the constructor does not wait for it. The
        // result comes to the activity with REQUEST_CODE_LOCATE_PERMISSION.
        if (PermissionChecker.PERMISSION_GRANTED !=
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // When the user has refused before, a dialog explains why the permission is needed and
            // asks again only after OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setTitle("パーミッションの追加説明")
                        .setMessage("このアプリを使うには位置情報の許可が必要です")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        DeviceListActivity.REQUEST_CODE_LOCATE_PERMISSION);
                            }
                        })
                        .create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, DeviceListActivity.REQUEST_CODE_LOCATE_PERMISSION);
            }
        }

        //端末の位置情報がオフになっていないか
        if (!isLocationEnabled()) {
            Toast.makeText(context, R.string.location_is_off, Toast.LENGTH_LONG).show();
            return;
        }

        //Bluetoothの使用が許されているかのチェック
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null ) {
            Toast.makeText(context, R.string.bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        //BLEがオンになっているかのチェック
        if (! bluetoothAdapter.isEnabled()) {
            // BLEを有効化する
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) mContext).startActivityForResult(enableBtIntent, DeviceListActivity.REQUEST_ENABLEBLUETOOTH);
            return;
        }
    }

    //region public method
    public void startScan() {
        // Does not depend on the constructor's checks having passed: it fetches the adapter again
        // and does nothing without one.
        if (mScanner == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                return;
            }
            // Can be null while Bluetooth is off; mScanner then stays null and the next call tries
            // again.
            mScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        if (mScanner != null) {
            mScanner.startScan(mScanCallback);
        }
    }

    public void stopScan() {
        // A no-op if no scanner was ever obtained.
        if (mScanner == null) return;
        mScanner.stopScan(mScanCallback);
    }
    //endregion

    //region private

    private boolean isLocationEnabled() {
        // Picks the check by platform level; each path yields true only when location services are
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                return lm.isLocationEnabled();
            }
        }
        else {
            // For API 19 to 27 the LOCATION_MODE setting is read; if it is missing, locationMode
            // stays 0, which equals LOCATION_MODE_OFF, so location counts as off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int locationMode = 0;
                try {
                    locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    Log.i("位置情報", "locationMode=" + locationMode);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            }
            else {
                // Before API 19, any allowed provider in the list means location is on.
                String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }
        }

        // Reached only on API 28 and up when no LocationManager was returned.
        return false;
    }

    /**
     * Patterns must match the whole advertised name, and group 1 becomes the displayed name. The
     * '.' in "OchinaiV6.5" matches any character, so "OchinaiV6_5_A" matches both the V6 and V6.5
     * patterns; the map keeps this order, so the V6.5 pattern, put first, wins.
     */
    Map<DeviceType, String> map = new LinkedHashMap<DeviceType, String>() {
        {
            put(DeviceType.OCHINAI, "Ochinaikun(.*)");
            put(DeviceType.OCHINAIV2, "ESLD08_(.*)");
            put(DeviceType.OCHINAIV3, "OchinaiV3_(.*)");
            put(DeviceType.HIRAKU, "Hiraku(.*)");
            put(DeviceType.HIRAKUV2, "4dan_(.*)");
            put(DeviceType.HIRAKUV3, "Tsumaranai_(.*)");
            put(DeviceType.HIRAKUV5, "DentyuBox_(.*)");
            put(DeviceType.SYADAN2, "Syadan2_(.*)");
            put(DeviceType.OCHINAIV4, "OchinaiV4_(.*)");
            put(DeviceType.OCHINAIV5, "OchinaiV5_(.*)");
            put(DeviceType.OCHINAIV6_5, "OchinaiV6.5_(.*)");
            put(DeviceType.OCHINAIV6, "OchinaiV6_(.*)");
            put(DeviceType.ORIRUKUN2, "Orirukun_(.*)");
            put(DeviceType.ORIRUKUN4, "Orirukun4_(.*)");
            put(DeviceType.HAKOBU, "Hakobu_(.*)");
            put(DeviceType.VIBLOGGER, "VibLogger_(.*)");
        }
    };

    //endregion

    //region callback
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            String deviceName = result.getDevice().getName();
            // Advertisements without a name cannot be matched and are skipped.
            if (deviceName == null) return;

            DeviceType type = null;
            String name = null;
            // Iterates in insertion order and stops at the first full match; e.g. 'Hakobu_A1'
            // matches only 'Hakobu_(.*)', giving type HAKOBU and name 'A1'.
            for (DeviceType key : map.keySet()) {
                Pattern pattern = Pattern.compile(map.get(key));
                Matcher m = pattern.matcher(deviceName);
                if (m.matches()) {
                    type = key;
                    name = m.group(1);
                    break;
                }
            }

            if (type != null) {
                TargetDevice elem = new TargetDevice();
                elem.connectionType = ConnectionType.BLE;
                elem.deviceType = type;
                elem.name = name != null ? name : deviceName;
                // The hardware address serves as the device's id.
                elem.id = result.getDevice().getAddress();
                // The BluetoothDevice itself is kept, the type BleConnection's constructor takes.
                elem.ble = result.getDevice();

                // Called on each result, so one device can be reported many times while the scan
                // runs.
                mCallbackListener.onDetect(elem);
            }
        }
    };
    //endregion
}
