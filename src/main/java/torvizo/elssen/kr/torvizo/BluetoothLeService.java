/*
 * Bridges one BLE sensor connection to intent broadcasts. connect() opens a GATT client, and its
 * callback starts service discovery on connect and announces each stage (connected, services
 * discovered, notifications enabled, disconnected) as its own action. After discovery, notiON()
 * turns on measurement notifications, whose packets become ACTION_DATA_AVAILABLE intents stamped
 * with the phone's time. getParam() and getbattery() issue reads whose answers come back as
 * ACTION_GET_PARAMS and EXTRAS_DEVICE_BATTERY intents, while the settings methods write command
 * bytes. All of them go through mBluetoothGatt, so initialize() and a successful connect() must
 * come first, and after close() they return false or do nothing.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.renvelor.torvizo.model.Battery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Keeps the GATT connection to one sensor and turns its answers into the broadcasts MainActivity
 * listens for.
 *
 * Commands written to 00002AFD: "+" asks for a fresh reading, "*" restores the defaults,
 * 0x02 + name renames the sensor, 0x40 + 4 bytes sets its clock, and, with the values in the order
 * 00002AFE reports them, 0x03 ledLv sets the LED level, 0x04 tempMin tempMax the temperature range
 * and 0x05 humMin humMax the humidity range (one signed byte each).
 */
public class BluetoothLeService extends Service {
    private final static String TAG = "BluetoothLeService";

    /**
     * Receivers must filter on these exact strings; EXTRAS_DEVICE_BATTERY is sent as an action,
     * not used as an extra key.
     */
    public final static String ACTION_GATT_CONNECTED = "torvizo.elssen.kr.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "torvizo.elssen.kr.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "torvizo.elssen.kr.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_NOTION = "torvizo.elssen.kr.ACTION_GATT_NOTION";
    public final static String ACTION_DATA_AVAILABLE = "torvizo.elssen.kr.ACTION_DATA_AVAILABLE";
    public final static String ACTION_GET_PARAMS = "torvizo.elssen.kr.ACTION_GET_PARAMS";
    public final static String EXTRAS_DEVICE_BATTERY = "torvizo.elssen.kr.EXTRAS_DEVICE_BATTERY";

    /**
     * 16-bit UUIDs expanded on the Bluetooth base UUID; the measurement, settings-write and
     * settings-read characteristics are looked up under the first service, the level under the
     * battery service.
     */
    public static final UUID TORVIZO_SERV_UUID = UUID.fromString("0000181a-0000-1000-8000-00805f9b34fb");
    public static final UUID TORVIZO_MEAS_UUID = UUID.fromString("00002AFC-0000-1000-8000-00805f9b34fb");
    public static final UUID TORVIZO_SET_PARAMS_UUID = UUID.fromString("00002AFD-0000-1000-8000-00805f9b34fb");
    public static final UUID TORVIZO_GET_PARAMS_UUID = UUID.fromString("00002AFE-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor written by notiON() and matched in onDescriptorWrite() to confirm notifications.
     */
    public static final UUID CLIENT_CHAR_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BATT_SERV_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATT_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Shared by every read, write and notification call; null until connect() succeeds and again
     * after close().
     */
    BluetoothGatt mBluetoothGatt;

    /**
     * Same-process binder: getService() returns the service itself, so bound clients call its
     * methods directly.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Releasing the GATT client when clients unbind means a later bind needs connect() again;
     * close() also clears the reference, so later reads and commands return false.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Only newState selects the branch and status is not inspected; discovery is started here
        // so the service table exists before notiON() or any read.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        // Broadcast only on success, so a listener that enables notifications on this action finds
        // the services in place.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        // Fires for every descriptor write; requiring the config descriptor and success makes
        // ACTION_GATT_NOTION mean notifications were accepted.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CHAR_CONFIG.equals(descriptor.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent(ACTION_GATT_NOTION));
            }
        }

        // Packets from other characteristics or shorter than 14 bytes are dropped, because indexes
        // up to 13 are read below.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            if (!TORVIZO_MEAS_UUID.equals(characteristic.getUuid()) || data == null || data.length < 14) {
                return;
            }
            // 4~5: 온도(x10), 6~7: 습도, 8~9: 조도 (little endian)
            int temper = (data[5] & 0xFF) << 8 | (data[4] & 0xFF);
            // Each pair is unsigned, low byte first: data[4]=0x04, data[5]=0x01 gives 0x0104 =
            // 260; data[6]=0x2D, data[7]=0x00 gives 45.
            int hum = (data[7] & 0xFF) << 8 | (data[6] & 0xFF);
            int lux = (data[9] & 0xFF) << 8 | (data[8] & 0xFF);
            // A packet with temperature and humidity both zero counts as no reading and produces
            // no broadcast.
            if (temper == 0 && hum == 0) {
                return;
            }
            // the time of the reading is the phone's clock at receipt
            String[] now = new SimpleDateFormat("yyyy MM dd HH mm ss").format(new Date(System.currentTimeMillis())).split(" ");
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra("temp", temper);
            intent.putExtra("hum", hum);
            intent.putExtra("lux", lux);
            // The six space-separated fields of the formatted local time are parsed back to
            // numbers; date parts go out as short extras and time parts as int, so receivers must
            // use the matching getters.
            intent.putExtra("year", Short.parseShort(now[0]));
            intent.putExtra("month", Short.parseShort(now[1]));
            intent.putExtra("day", Short.parseShort(now[2]));
            intent.putExtra("h", Integer.parseInt(now[3]));
            intent.putExtra("m", Integer.parseInt(now[4]));
            intent.putExtra("s", Integer.parseInt(now[5]));
            // Range bytes are sign-extended by the cast: 0xF6 becomes -10, so thresholds below
            // zero arrive as negative shorts.
            intent.putExtra("tempMin", (short) data[10]);
            intent.putExtra("tempMax", (short) data[11]);
            intent.putExtra("humMin", (short) data[12]);
            intent.putExtra("humMax", (short) data[13]);
            sendBroadcast(intent);
        }

        // Handles both reads this service issues; on a failed status or null value no broadcast is
        // sent at all.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] b = characteristic.getValue();
            if (status != BluetoothGatt.GATT_SUCCESS || b == null) {
                return;
            }
            // Needs at least 10 bytes; bytes 0 to 4 are not read, bytes 5 to 9 give LED level and
            // both ranges, sign-extended like the measurement ranges.
            if (TORVIZO_GET_PARAMS_UUID.equals(characteristic.getUuid()) && b.length >= 10) {
                Intent intent = new Intent(ACTION_GET_PARAMS);
                intent.putExtra("ledLv", (short) b[5]);
                intent.putExtra("tempMin", (short) b[6]);
                intent.putExtra("tempMax", (short) b[7]);
                intent.putExtra("humMin", (short) b[8]);
                intent.putExtra("humMax", (short) b[9]);
                sendBroadcast(intent);
            } else if (BATT_LEVEL_UUID.equals(characteristic.getUuid()) && b.length > 0) {
                Intent intent = new Intent(EXTRAS_DEVICE_BATTERY);
                intent.putExtra("batt", (short) Battery.fromByte(b).mBatteryLevel);
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Must return true before connect() can work; false when the system has no Bluetooth manager
     * or adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        // checkBluetoothAddress accepts only the upper-case colon-separated form, so a lower-case
        // address fails here.
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct connection attempt; a non-null client only means the
        // attempt started, the outcome arrives in onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        // Keeps mBluetoothGatt; the disconnect is reported through the callback, and only close()
        // releases and clears the client.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
        // Null when not connected, before discovery finishes, or when the sensor lacks the service
        // or characteristic; each caller treats null as failure.
        BluetoothGattService gattService = mBluetoothGatt == null ? null : mBluetoothGatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(uuid);
    }

    /** Enables the measurement notifications; false while the service isn't discovered yet. */
    public boolean notiON() {
        // Both steps are needed: setCharacteristicNotification only enables local delivery, while
        // the descriptor write asks the sensor to send; the result is reported in
        // onDescriptorWrite.
        BluetoothGattCharacteristic meas = characteristic(TORVIZO_SERV_UUID, TORVIZO_MEAS_UUID);
        BluetoothGattDescriptor descriptor = meas == null ? null : meas.getDescriptor(CLIENT_CHAR_CONFIG);
        if (descriptor == null) {
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(meas, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    private boolean read(UUID service, UUID uuid) {
        BluetoothGattCharacteristic chr = characteristic(service, uuid);
        // Short-circuit keeps readCharacteristic away from a null characteristic; the value
        // arrives later in onCharacteristicRead.
        return chr != null && mBluetoothGatt.readCharacteristic(chr);
    }

    /**
     * The whole array is written as one value; its first byte selects the command.
     */
    private boolean command(byte... bytes) {
        BluetoothGattCharacteristic cmd = characteristic(TORVIZO_SERV_UUID, TORVIZO_SET_PARAMS_UUID);
        if (cmd == null) {
            return false;
        }
        cmd.setValue(bytes);
        return mBluetoothGatt.writeCharacteristic(cmd);
    }

    public void dataReload() {
        // Only writes the request; any reading it produces comes through onCharacteristicChanged.
        command((byte) '+');
    }

    public void getParam() {
        read(TORVIZO_SERV_UUID, TORVIZO_GET_PARAMS_UUID);
    }

    public void getbattery() {
        read(BATT_SERV_UUID, BATT_LEVEL_UUID);
    }

    public void ledChange(int level) {
        // The int is narrowed to one byte, so only -128..127 arrive unchanged; 300 would be sent
        // as 44.
        command((byte) 0x03, (byte) level);
    }

    public void tempChange(int min, int max) {
        // Min then max as signed bytes: tempChange(-10, 35) writes 0x04 0xF6 0x23.
        command((byte) 0x04, (byte) min, (byte) max);
    }

    public void humChange(int min, int max) {
        // Same layout with command 0x05: humChange(30, 70) writes 0x05 0x1E 0x46.
        command((byte) 0x05, (byte) min, (byte) max);
    }
}
