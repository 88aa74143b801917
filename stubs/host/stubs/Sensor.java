// Stand-in for the Torvizo room sensor, a Bluetooth LE device, on Robolectric's Bluetooth shadows.
// It shows up in the LE scan, accepts the connection, offers its environmental service (0000181a)
// and the battery service (0000180f), answers reads from its state and acts on the commands
// written to 00002AFD, in the format BluetoothLeService states. Whoever runs it sets its readings
// and battery level.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Sensor {
    static UUID uuid(String shortId) {
        return UUID.fromString(shortId + "-0000-1000-8000-00805f9b34fb");
    }

    public static final UUID SERVICE = uuid("0000181a"), MEAS = uuid("00002afc"), SET_PARAMS = uuid("00002afd"),
            GET_PARAMS = uuid("00002afe"), CONFIG = uuid("00002902"), BATT_SERVICE = uuid("0000180f"),
            BATT_LEVEL = uuid("00002a19");

    public final BluetoothDevice device;
    public String name = "Torvizo";
    /** Readings: temperature in tenths of a degree, humidity in %, light in lx. */
    public int temperature = 235, humidity = 45, lux = 300, battery = 100;
    /** Settings, as 00002AFE reports them. */
    public int ledLv, tempMin, tempMax, humMin, humMax;
    /** false: it takes the connection but never answers. */
    public boolean answering = true;
    /** Every command written to 00002AFD, in order. */
    public final java.util.List<byte[]> commands = new java.util.ArrayList<byte[]>();

    final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattService battService = new BluetoothGattService(BATT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattCharacteristic meas = new BluetoothGattCharacteristic(MEAS,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    final BluetoothGattCharacteristic params = new BluetoothGattCharacteristic(GET_PARAMS,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    final BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATT_LEVEL,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    final Handler handler = new Handler(Looper.getMainLooper());
    BluetoothGatt gatt;
    BluetoothGattCallback client;

    public Sensor(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        BluetoothGattCharacteristic set = new BluetoothGattCharacteristic(SET_PARAMS,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The configuration descriptor is given write permission only, whereas the Bluetooth
        // specification makes a client characteristic configuration descriptor both readable and
        // writable; notifyMeasurement reads its value directly, not through a GATT read.
        meas.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(meas);
        service.addCharacteristic(set);
        service.addCharacteristic(params);
        battService.addCharacteristic(level);
        reset();
        refresh();
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Shows the sensor to every LE scan running now. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Each scan gets a fixed signal strength of -60 and an empty advertising record. On
            // Android, the record handed to onLeScan carries the bytes the device advertised, so
            // code that parses it finds nothing here and can take the name only from the device.
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    void reset() {
        ledLv = 0;
        tempMin = 20;
        tempMax = 35;
        humMin = 30;
        humMax = 80;
    }

    void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        client = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                client.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                client.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                client.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                client.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                command(c.getValue());
                client.onCharacteristicWrite(g, c, status);
            }
        });
        if (!answering) {
            return;
        }
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(battService);
        shadow.allowCharacteristicNotification(meas);
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Drops the connection. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    void command(byte[] c) {
        commands.add(c.clone());
        switch (c[0]) {
            case '+':
                handler.post(this::notifyMeasurement);
                break;
            case '*':
                reset();
                break;
            case 0x02:
                name = new String(c, 1, c.length - 1);
                shadowOf(device).setName(name);
                break;
            case 0x03:
                ledLv = c[1];
                break;
            case 0x04:
                tempMin = c[1];
                tempMax = c[2];
                break;
            case 0x05:
                humMin = c[1];
                humMax = c[2];
                break;
        }
        refresh();
    }

    /** Keeps the readable characteristics in step with the state. */
    void refresh() {
        params.setValue(new byte[] {0, 'T', 'V', '0', '1', (byte) ledLv, (byte) tempMin, (byte) tempMax,
                (byte) humMin, (byte) humMax, 0, 0, (byte) 0xE8, 0x03});
        level.setValue(new byte[] {(byte) battery});
    }

    /** Sends a measurement, if the client enabled notifications. */
    public void notifyMeasurement() {
        refresh();
        byte[] config = meas.getDescriptor(CONFIG).getValue();
        if (!Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        byte[] value = {0, 0, 0, 0, (byte) temperature, (byte) (temperature >> 8), (byte) humidity,
                (byte) (humidity >> 8), (byte) lux, (byte) (lux >> 8), (byte) tempMin, (byte) tempMax,
                (byte) humMin, (byte) humMax};
        meas.setValue(value);
        client.onCharacteristicChanged(gatt, meas, value);
    }
}
