/*
 * Scans for Bluetooth LE devices while the screen is visible and lists each distinct one by name
 * and address. Scan results land in onLeScan, which moves itself to the main thread, adds devices
 * whose address is not yet listed and signals handler to rebuild the list view. Tapping a row
 * stops the scan, hands that device's address to MainActivity and closes this screen. onResume
 * starts scanning and onPause stops it, so a scan only runs while the activity is in front.
 */
package torvizo.elssen.kr.torvizo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DeviceScan extends Activity implements BluetoothAdapter.LeScanCallback {

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler = new Handler();

    private static final long SCAN_PERIOD = 5000;

    LinearLayout lin_scan,lin_scan_fail;
    TextView tv_scan_fail;
    Button scan_re_btn;
    ListView list_ble;
    MyAdapter_ble adapter;

    /**
     * Devices found so far, at most one per address; the adapter and the click handler both index
     * into it, so row i is array_ble.get(i).
     */
    ArrayList<MyItem_ble> array_ble = new ArrayList<MyItem_ble>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);

        lin_scan = (LinearLayout)findViewById(R.id.lin_scan);
        lin_scan_fail = (LinearLayout)findViewById(R.id.lin_scan_fail);
        tv_scan_fail = (TextView)findViewById(R.id.tv_scan_fail);
        scan_re_btn = (Button)findViewById(R.id.scan_re_btn);
        list_ble = (ListView)findViewById(R.id.list_ble);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        list_ble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Stops the scan before handing off the chosen device.
                scanLeDevice(false);
                Intent intent_main = new Intent(DeviceScan.this, MainActivity.class);
                intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent_main.putExtra("address",array_ble.get(i).getAddress());
                startActivity(intent_main);
                // finish removes the scan screen, so going back from MainActivity does not return
                // here.
                finish();
            }
        });
    }


    public void onResume() {
        super.onResume();
        scanLeDevice(true);
    }

    // Rebuilds the list whenever a new device was found.
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A new adapter is built over the same array_ble on each message; the message's what
            // value is not read.
            adapter = new MyAdapter_ble(DeviceScan.this, R.layout.listitem_ble, array_ble);
            list_ble.setDivider(null);
            list_ble.setAdapter(adapter);
            list_ble.invalidate();

        }
    };
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = true;
            mBluetoothAdapter.startLeScan(DeviceScan.this);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(DeviceScan.this);
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int i, final byte[] bytes) {
        // Results can come on a binder thread; array_ble is only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    onLeScan(device, i, bytes);
                }
            });
            return;
        }

        // String.valueOf prints "null" when the device reports no name.
        Log.v("mtj_scan",String.valueOf(device.getName()));
        Log.v("mtj_scan","size - "+array_ble.size());
        if(array_ble.size() == 0){
            MyItem_ble myItem = new MyItem_ble();
            myItem.setAddress(device.getAddress());
            myItem.setName(device.getName());
            array_ble.add(myItem);
            // The list refresh is posted to handler.
            handler.sendEmptyMessage(1);
        }else{

            // Counts listed entries with the same address; for a list [A], a result from A gives
            // check 1 and is dropped, while one from B gives 0 and is appended.
            int check = 0;
            for(int a = 0 ;array_ble.size()>a;a++){
                if(array_ble.get(a).getAddress().equals(device.getAddress())){
                    check++;
                }
            }
            if(check == 0){
                MyItem_ble myItem = new MyItem_ble();
                myItem.setAddress(device.getAddress());
                myItem.setName(device.getName());
                array_ble.add(myItem);
                handler.sendEmptyMessage(1);
            }
        }
    }


    public void onPause() {
        super.onPause();
        // Stops the scan whenever the screen leaves the foreground, matching the start in
        // onResume.
        scanLeDevice(false);
    }
}
