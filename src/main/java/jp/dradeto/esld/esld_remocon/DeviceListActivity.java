/*
 * Shows a live list of devices found by three scanners (BLE, MQTT and AWS MQTT) and opens the
 * remote-control screen that matches the device the user taps. The three scanners share one
 * callback, which hands each found device to the list adapter on the UI thread; the adapter drops
 * repeats by connection type and ID. Scanning runs from onResume to onPause and restarts from an
 * empty list each time. A tapped row, or a model picked from the XBee menu dialog, goes to
 * LaunchRemocon, which picks a screen and fragment list by device type and adds connection extras.
 * On create, the Android ID is compared with a fixed value to set the development flag that adds
 * test fragments, and Wi-Fi and build details are logged.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; cancelling the
     * first or denying the second finishes this screen.
     */
    public static final int REQUEST_ENABLEBLUETOOTH = 1;
    public static final int REQUEST_CODE_LOCATE_PERMISSION = 2;
    /**
     * Intent extra keys written by LaunchRemocon; EXTRAS_NAME is set only for MQTT devices,
     * EXTRAS_BLUETOOTH only for BLE, and EXTRAS_FRAGMENTS only when MultiControlActivity is
     * opened.
     */
    public static final String EXTRAS_DEVICE = "DEVICE";
    public static final String EXTRAS_BLUETOOTH = "BLEDEVICE";
    public static final String EXTRAS_XBEE = "XBEE";
    public static final String EXTRAS_MQTT = "MQTT";
    public static final String EXTRAS_AWS = "AWS";
    public static final String EXTRAS_NAME = "NAME";
    public static final String EXTRAS_TOPIC = "TOPIC";
    public static final String EXTRAS_FRAGMENTS = "FRAGMENTS";
    /**
     * Set true by check_dev_env when the Android ID matches, and read by LaunchRemocon to add test
     * fragments for ORIRUKUN4 and VIBLOGGER. It is static and nothing here sets it back to false,
     * so once set it holds for the whole process.
     */
    public static boolean mDevEnv = false;
    /**
     * Display labels keyed by device type, filled once by an initializer block in an anonymous
     * HashMap subclass and read by getView and XbeeSelect. Every current DeviceType constant has
     * an entry; ORIRUKUN2 and ORIRUKUN4 share one label, so their rows differ only in user name
     * and ID.
     */
    private static Map<DeviceType, String> DeviceNameMap = new HashMap<DeviceType, String>(){
        {
            put(DeviceType.OCHINAI, "軽量版落ちない君");
            put(DeviceType.OCHINAIV2, "ウォームギア版落ちない君");
            put(DeviceType.OCHINAIV3, "サーボ落ちない君");
            put(DeviceType.HIRAKU, "宅配BOX");
            put(DeviceType.HIRAKUV2, "4段宅配BOX");
            put(DeviceType.HIRAKUV3, "詰まらない宅配BOX");
            put(DeviceType.HIRAKUV4, "薄型宅配BOX");
            put(DeviceType.HIRAKUV5, "電柱宅配BOX");
            put(DeviceType.HIRAKUV6, "移動棚宅配BOX");
            put(DeviceType.HIRAKUV7, "移動棚宅配BOX(集荷)");
            put(DeviceType.HIRAKUV8, "宅配ボックスES5");
            put(DeviceType.SYADAN2, "遮断君Type2");
            put(DeviceType.OCHINAIV4, "落ちない君V4");
            put(DeviceType.OCHINAIV5, "落ちない君V5");
            put(DeviceType.OCHINAIV6, "落ちない君V6");
            put(DeviceType.OCHINAIV6_5, "落ちない君V6.5");
            put(DeviceType.ORIRUKUN2, "降りる君");
            put(DeviceType.ORIRUKUN4, "降りる君");
            put(DeviceType.DESIGN01, "デザインドローン１号");
            put(DeviceType.OCHINAIV7, "g落ちない君V7");
            put(DeviceType.HAKOBU, "はこぶ君");
            put(DeviceType.DRONE, "ドローン");
            put(DeviceType.VIBLOGGER, "振動計測");
        }
    };
    /**
     * Set to this activity in onCreate; used for the XBee dialog builder and for the settings and
     * Wi-Fi lookups.
     */
    private Context mContext;

    //　スキャナ
    private BleScanner mBLEScanner;
    private MqttScanner mMQTTScanner;
    private MqttAWSScanner mMQTTAWSScanner;
    /**
     * True between startScan and stopScan, so startScan can stop scanners that are already running
     * before restarting them.
     */
    private boolean mScanning = false;
    /**
     * One listener shared by all three scanners; every detection is passed to the adapter, which
     * ignores repeats.
     */
    private final IScanCallbackListener mScanCallback = new IScanCallbackListener() {
        @Override
        public void onDetect(final TargetDevice device) {
            // The MQTT scanners report on their own threads; the list changes on the UI thread.
            runOnUiThread(() -> mDeviceListAdapter.addDevice(device));
        }
    };
    private DeviceListAdapter mDeviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        mContext = this;

        // デフォルト値を設定
        PreferenceManager.setDefaultValues(this, R.xml.root_preferences, false);

        mDeviceListAdapter = new DeviceListAdapter(this);
        ListView deviceListView = findViewById(R.id.devicelist);
        deviceListView.setAdapter(mDeviceListAdapter);
        deviceListView.setOnItemClickListener(this);

        // The scanners are only built here; scanning begins in onResume, which runs after
        // onCreate.
        mBLEScanner = new BleScanner(this, mScanCallback);
        mMQTTScanner = new MqttScanner(this, mScanCallback);
        mMQTTAWSScanner = new MqttAWSScanner(this, mScanCallback);

        // Android自体の端末情報から実行環境を判断
        check_dev_env();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row position indexes the adapter list directly, since getItemId returns the position
        // itself.
        final TargetDevice device = (TargetDevice) mDeviceListAdapter.getItem(position);
        LaunchRemocon(device);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume restarts scanning from an empty list, so the list shows only devices found
        // since this resume.
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping on pause keeps the scanners idle while another screen, such as a launched
        // remote control, is in front.
        stopScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled REQUEST_ENABLEBLUETOOTH result is handled: a toast is shown and the
        // screen finishes, returning before the super call; every other result goes on to super.
        switch (requestCode) {
            case REQUEST_ENABLEBLUETOOTH:
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, R.string.bluetooth_is_not_working, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATE_PERMISSION: {
                // An empty result array means the request was interrupted, and it is treated like
                // a denial; other request codes are ignored.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * List rows for found devices in arrival order; addDevice is reached on the UI thread through
     * onDetect, and clear through startScan.
     */
    static class DeviceListAdapter extends BaseAdapter {
        private ArrayList<TargetDevice> mDeviceList;
        private LayoutInflater mInflater;
        private Activity mActivity;

        DeviceListAdapter(Activity activity) {
            super();
            mDeviceList = new ArrayList<>();
            mInflater = activity.getLayoutInflater();
            mActivity = activity;
        }

        /**
         * Linear search for an entry with the same connection type and an equal ID. Example: BLE
         * with ID A and MQTT with ID A are both kept, but a second BLE report with ID A is
         * dropped.
         */
        void addDevice (TargetDevice device) {
            for (TargetDevice d: mDeviceList) {
                if (d.connectionType == device.connectionType && d.id.equals(device.id)) {
                    // 同じものが登録済み
                    return;
                }
            }

            mDeviceList.add(device);

            // TODO:呼び出し元に応じて、登録先のスレッドが異なるのでワークアラウンド（コールバック不要）
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Called by startScan so every scan starts from an empty list.
         */
        void clear() {
            mDeviceList.clear();

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cached views of one row, stored in the row view's tag.
         */
        static class ViewHolder {
            TextView deviceName;
            TextView deviceType;
            TextView deviceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled row already carries its ViewHolder in its tag, so the three lookups by ID
            // run only when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_device, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.deviceName = convertView.findViewById(R.id.textViewDeviceName);
                viewHolder.deviceType = convertView.findViewById(R.id.textViewDeviceType);
                viewHolder.deviceId = convertView.findViewById(R.id.textViewDeviceId);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TargetDevice device = mDeviceList.get(position);
            // デフォルト名
            String deviceLabel = DeviceNameMap.get(device.deviceType);
            if (deviceLabel == null) {
                deviceLabel = device.deviceType.toString();
            }
            // ユーザー再設定名
            if (device.name != null && !device.name.isEmpty()) {
                deviceLabel = deviceLabel + " (" + device.name + ")";
            }
            viewHolder.deviceName.setText(deviceLabel);

            // The connection type is shown as text on a colour per type: light cyan for BLE, green
            // for XBEE and FEP01, red for MQTT, orange for AWS.
            viewHolder.deviceType.setText(device.connectionType.toString());
            switch (device.connectionType) {
                case BLE:
                    viewHolder.deviceType.setBackgroundColor(Color.rgb(127,255,255));
                    break;
                case XBEE:
                case FEP01:
                    viewHolder.deviceType.setBackgroundColor(Color.GREEN);
                    break;
                case MQTT:
                    viewHolder.deviceType.setBackgroundColor(Color.RED);
                    break;
                case AWS:
                    viewHolder.deviceType.setBackgroundColor(Color.rgb(255,153,0));
                    break;
            }

            // For MQTT and AWS devices this ID is also the topic that LaunchRemocon passes on.
            viewHolder.deviceId.setText(device.id);

            return convertView;
        }
    }

    private void startScan() {
        // Stopping first keeps each scanner from being started twice, for example when Rescan is
        // tapped while scanning.
        if(mScanning) {
            stopScan();
        }

        // The list is cleared before the scanners start, so devices found by this scan are not
        // dropped as repeats of older entries.
        mDeviceListAdapter.clear();
        mBLEScanner.startScan();
        mMQTTScanner.startScan();
        mMQTTAWSScanner.startScan();
        mScanning = true;
    }

    /**
     * Stops all three scanners whatever mScanning says, then marks scanning as off.
     */
    private void stopScan() {
        mBLEScanner.stopScan();
        mMQTTScanner.stopScan();
        mMQTTAWSScanner.stopScan();
        mScanning = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_device_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Every item, handled or not, returns true.
        switch (item.getItemId()) {
            case R.id.menuitem_xbee:
                XbeeSelect();
                break;

            case R.id.menuitem_rescan:
                startScan();
                break;
            case R.id.menuitem_setting:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menuitem_mqttmonitor:
                intent = new Intent(this, MqttMonitorActivity.class);
                startActivity(intent);
                break;
        }

        return true;
    }

    /**
     * Lets the user choose one of the seven OCHINAI models for an XBee link. The device built from
     * the choice has no ID and takes its map label as its name, so LaunchRemocon passes that label
     * in EXTRAS_DEVICE.
     */
    private void XbeeSelect() {
        final DeviceType[] xbeeDeviceList = new DeviceType[]{
                DeviceType.OCHINAI,
                DeviceType.OCHINAIV2,
                DeviceType.OCHINAIV3,
                DeviceType.OCHINAIV4,
                DeviceType.OCHINAIV5,
                DeviceType.OCHINAIV6,
                DeviceType.OCHINAIV6_5
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        String[] devicenames = new String[xbeeDeviceList.length];
        for (int i=0; i < xbeeDeviceList.length; i++) {
            // Labels are taken in array order, so the dialog index which maps straight back to
            // xbeeDeviceList.
            devicenames[i] = DeviceNameMap.get(xbeeDeviceList[i]);
        }
        builder.setItems(devicenames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final TargetDevice device = new TargetDevice();
                device.connectionType = ConnectionType.XBEE;
                device.deviceType = xbeeDeviceList[which];
                device.name = DeviceNameMap.get(device.deviceType);
                LaunchRemocon(device);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Chooses the screen by device type: OCHINAI, HIRAKU and HIRAKUV2 get their own activities,
     * and every other type opens MultiControlActivity with an array of fragment classes in
     * EXTRAS_FRAGMENTS. Connection details are then added by connection type before the screen
     * starts.
     */
    private void LaunchRemocon(TargetDevice device) {
        Intent intent = null;
        switch (device.deviceType) {
            case OCHINAI:
                intent = new Intent(this, OchinaikunActivity.class);
                break;
            case OCHINAIV2:
                Class[] classList_OchinaiV2M = {
                        OchinaiV2M1Fragment.class,
                        OchinaiV2M2Fragment.class,
                        OchinaiV2M3Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                // A Class array is Serializable, so putExtra stores it as a Serializable extra.
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_OchinaiV2M);
                break;
            case OCHINAIV3:
                Class[] classList_OchinaiV3M = {
                        OchinaiV3M1Fragment.class,
                        OchinaiV3M2Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_OchinaiV3M);
                break;
            case HIRAKU:
                intent = new Intent(this, HirakuActivity.class);
                break;
            case HIRAKUV2:
                intent = new Intent(this, HirakuV2Activity.class);
                break;
            case SYADAN2:
                Class[] classList_Syadan2 = {
                        Syadan2Fragment.class
                };
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_Syadan2);
                break;
            case OCHINAIV4:
                Class[] classList_OchinaiV4M = {
                        OchinaiV4M1Fragment.class
                };
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_OchinaiV4M);
                break;
            case OCHINAIV5:
                Class[] classList_OchinaiV5 = {
                        OchinaiV5Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_OchinaiV5);
                break;
            case OCHINAIV6:
                Class[] classList_OchinaiV6 = {
                        OchinaiV6Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_OchinaiV6);
                break;

            case OCHINAIV6_5:
                Class[] classList_OchinaiV6_5 = {OchinaiV6_5Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_OchinaiV6_5);
                break;
            case ORIRUKUN2:
                Class[] classList_Orirukun2 = {
                        OrirukunCatcher_2Fragment.class,
                        OrirukunCatcherFragment.class,
                        OrirukunLedFragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_Orirukun2);
                break;
            case ORIRUKUN4:
                // Slot 2, the bench test, is filled only in the development environment.
                Class[] classList_Orirukun4 = new Class[3];
                classList_Orirukun4[0] = Orirukun4Fragment.class;
                classList_Orirukun4[1] = Orirukun4TFragment.class;
                if (mDevEnv) classList_Orirukun4[2] = Orirukun4TestFragment.class;
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_Orirukun4);
                break;
            case DESIGN01:
                Class[] classList_Design01 = {
                        MapFragment.class,
                        RollerFragment.class,
                        CRS0Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_Design01);
                break;
            case DRONE:
                Class[] classList_Drone1 = {
                        DroneStateFragment.class,
                        MapFragment.class,
                        DroneSoundFragment.class,
                        DroneLocalizationFragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_Drone1);
                break;
            case OCHINAIV7:
                Class[] classList_OchinaiV7 = {
                        OchinaiV7Fragment.class,
                        MapFragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_OchinaiV7);
                break;
            case HAKOBU:
                Class[] classList_Hakobu = {
                        HakobuFragment.class,
                        DFPlayerFragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_Hakobu);
                break;
            case HIRAKUV3:
                Class[] classList_hirakuV3 = {
                        HirakuV3AutoFragment.class,
                        HirakuV3Fragment.class,
                        HirakuV3SlideFragment.class,
                        DFPlayerFragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_hirakuV3);
                break;
            case HIRAKUV4:
                Class[] classList_hirakuV4 = {
                        HirakuV4AutoFragment.class,
                        HirakuV4AwsFragment.class,
                        HirakuV4Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_hirakuV4);
                break;
            case HIRAKUV5:
                Class[] classList_hirakuV5 = {
                        HirakuV5Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_hirakuV5);
                break;
            case HIRAKUV6:
                Class[] classList_hirakuV6 = {
                        HirakuV6AwsFragment.class,
                        HirakuV6Fragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_hirakuV6);
                break;
            case HIRAKUV7:
                Class[] classList_hirakuV7 = {
                        HirakuV7KitchenFragment.class,
                        HirakuV7Fragment.class,
                        HirakuV7PickUpFragment.class};
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_hirakuV7);
                break;
            case HIRAKUV8:
                // 未使用の要素はnullのまま
                Class[] classList_hirakuV8 = new Class[10];
                int index = 0;
                classList_hirakuV8[index++] = HirakuV8AwsFragment.class;
                classList_hirakuV8[index++] = HirakuV8AutoFragment.class;
                classList_hirakuV8[index++] = HirakuV8Fragment.class;
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_hirakuV8);
                break;
            case VIBLOGGER:
                // Ten slots, of which only slot 0 is always filled and slot 1 only in the
                // development environment; the rest stay null.
                Class[] classList_VibLogger = new Class[10];
                classList_VibLogger[0] = VibLoggerFragment.class;
                if (mDevEnv) classList_VibLogger[1] = VibLoggerTestFragment.class;
                intent = new Intent(this, MultiControlActivity.class);
                intent.putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, classList_VibLogger);
                break;
            // Every current DeviceType has a case above; a constant added without one returns here
            // and nothing is launched.
            default: return;
        }
        // For an XBee pick this is the map label set in XbeeSelect.
        intent.putExtra(DeviceListActivity.EXTRAS_DEVICE, device.name);
        // Only the case for the device's connection type adds extras: MQTT and AWS both pass the
        // device ID as the topic, MQTT also repeats the name under EXTRAS_NAME, and FEP01 adds
        // none.
        switch (device.connectionType) {
            case BLE:
                intent.putExtra(DeviceListActivity.EXTRAS_BLUETOOTH, device.ble);
                break;
            case XBEE:
                intent.putExtra(DeviceListActivity.EXTRAS_XBEE, true);
                break;
            case MQTT:
                intent.putExtra(DeviceListActivity.EXTRAS_MQTT, true);
                intent.putExtra(DeviceListActivity.EXTRAS_TOPIC, device.id);
                intent.putExtra(DeviceListActivity.EXTRAS_NAME, device.name);
                break;
            case AWS:
                intent.putExtra(DeviceListActivity.EXTRAS_AWS, true);
                intent.putExtra(DeviceListActivity.EXTRAS_TOPIC, device.id);
                break;
        }
        startActivity(intent);
    }

    /**
     * Implemented by mScanCallback and handed to each scanner's constructor; onDetect may be
     * called off the UI thread.
     */
    interface IScanCallbackListener {
        void onDetect(final TargetDevice device);
    }

    /**
     * Sets mDevEnv when Settings.Secure.ANDROID_ID equals a fixed value; any exception from the
     * lookup or comparison is printed and leaves the flag as it was. It then logs Wi-Fi and build
     * details.
     */
    private void check_dev_env()
    {
        String tag = "Device Info";
        String devEnv_android_id = "a2fc2cf270da10ca";

        try
        {
            String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.d(tag,"android_id:" + android_id);

            if (android_id.equals(devEnv_android_id))
            {
                // 開発環境で実行
                mDevEnv = true;
                Log.i(tag,"開発環境での実行");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        check_wifi_env();
        log_dev_info();
    }

    /**
     * Logs the current Wi-Fi connection and returns true only when the BSSID equals one of two
     * fixed values; if reading the connection throws, bssid stays empty and the result is false.
     */
    private boolean check_wifi_env()
    {
        String bssid = "";
        String tag = "WiFi Info";
        boolean ret = false;
        try
        {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo w_info = wifiManager.getConnectionInfo();
            Log.i(tag, "SSID:" + w_info.getSSID());
            Log.i(tag, "BSSID:" + w_info.getBSSID());
            int ip = w_info.getIpAddress();
            // getIpAddress holds the first octet in the low byte, so the shifts read octets from
            // low to high; for example 0x0100A8C0 gives 192.168.0.1.
            String ipStr = String.format("%d.%d.%d.%d",
                    ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
            Log.i(tag, "IP Address:" + ip + " (" + ipStr + ")");
            Log.i(tag, "Mac Address:" + w_info.getMacAddress());
            Log.i(tag, "Network ID:" + w_info.getNetworkId());
            Log.i(tag, "Link Speed:" + w_info.getLinkSpeed());
            bssid = w_info.getBSSID();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        String devEnv_bssid_1 = "6c:e4:da:be:cc:06";
        String devEnv_bssid_2 = "6c:e4:da:be:cc:07";
        if ((bssid != null) && (bssid.equals(devEnv_bssid_1) || bssid.equals(devEnv_bssid_2)))
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Writes Build fields and the file.encoding property to the debug log under the tag Device
     * Info; any exception is printed and ignored.
     */
    private void log_dev_info()
    {
        String tag = "Device Info";
        try
        {
            Log.d(tag,"BOARD:" + Build.BOARD);
            Log.d(tag,"BOOTLOADER:" + Build.BOOTLOADER);
            Log.d(tag,"BRAND:" + Build.BRAND);
            Log.d(tag,"CPU_ABI:" + Build.CPU_ABI);
            Log.d(tag,"CPU_ABI2:" + Build.CPU_ABI2);
            Log.d(tag,"DEVICE:" + Build.DEVICE);
            Log.d(tag,"DISPLAY:" + Build.DISPLAY);
            Log.d(tag,"FINGERPRINT:" + Build.FINGERPRINT);
            Log.d(tag,"HARDWARE:" + Build.HARDWARE);
            Log.d(tag,"HOST:" + Build.HOST);
            Log.d(tag,"ID:" + Build.ID);
            Log.d(tag,"MANUFACTURER:" + Build.MANUFACTURER);
            Log.d(tag,"MODEL:" + Build.MODEL);
            Log.d(tag,"PRODUCT:" + Build.PRODUCT);
            Log.d(tag,"RADIO:" + Build.RADIO);
            Log.d(tag,"TAGS:" + Build.TAGS);
            Log.d(tag,"TIME:" + Build.TIME);
            Log.d(tag,"TYPE:" + Build.TYPE);
            Log.d(tag,"UNKNOWN:" + Build.UNKNOWN);
            Log.d(tag,"USER:" + Build.USER);
            Log.d(tag,"VERSION.CODENAME:" + Build.VERSION.CODENAME);
            Log.d(tag,"VERSION.INCREMENTAL:" + Build.VERSION.INCREMENTAL);
            Log.d(tag,"VERSION.RELEASE:" + Build.VERSION.RELEASE);
            Log.d(tag,"VERSION.SDK:" + Build.VERSION.SDK);
            Log.d(tag,"VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            Log.d(tag,"file.encoding:" + System.getProperty("file.encoding"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
