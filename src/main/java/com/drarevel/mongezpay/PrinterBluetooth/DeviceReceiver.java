package com.drarevel.mongezpay.PrinterBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Fills the found-devices list of PrinterUtils' dialog while Bluetooth discovery runs.
 */
public class DeviceReceiver extends BroadcastReceiver {

    private ArrayList<String>    deviceList_found;
    private ArrayAdapter<String> adapter;
    private ListView             listView;

    public DeviceReceiver(ArrayList<String> deviceList_found, ArrayAdapter<String> adapter, ListView listView) {
        this.deviceList_found = deviceList_found;
        this.adapter          = adapter;
        this.listView         = listView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bonded devices are already in the other list. Entries keep the "name\naddress" form
            // that PrinterUtils' click handler splits.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                String entry = device.getName() + '\n' + device.getAddress();
                if (!deviceList_found.contains(entry)) {
                    deviceList_found.add(entry);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (deviceList_found.isEmpty()) {
                // A text row in place of a device, so it must not be clicked as one.
                deviceList_found.add("No device found");
                adapter.notifyDataSetChanged();
                listView.setEnabled(false);
            }
        }
    }
}
