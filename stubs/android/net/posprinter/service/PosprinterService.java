// Stand-in for net.posprinter.service.PosprinterService of the Bluetooth POS printer SDK (not served
// by any registry): the bound service whose binder connects to a printer and sends it data.
// There is no radio here: what would go out over Bluetooth is kept in PosprinterService.sent and
// appended to target/printer/bluetooth.bin, so a receipt can be checked.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PosprinterService extends Service {

    /**
     * Every byte array written to the printer, in order. Printing may run on a background thread.
     */
    public static final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
    public static final File          OUT  = new File("target/printer/bluetooth.bin");

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder implements IMyBinder {

        private String address; // null while not connected

        @Override
        public void connectBtPort(String bleAddress, UiExecute execute) {
            // Only a well-formed MAC address can be opened; anything else fails like an absent device.
            if (bleAddress != null && BluetoothAdapter.checkBluetoothAddress(bleAddress)) {
                address = bleAddress;
                result(execute, true);
            } else {
                address = null;
                result(execute, false);
            }
        }

        @Override
        public void write(byte[] data, UiExecute execute) {
            result(execute, address != null && send(data));
        }

        @Override
        public void writeDataByYouself(UiExecute execute, ProcessData processData) {
            if (address == null) {
                result(execute, false);
                return;
            }
            boolean ok = true;
            for (byte[] data : processData.processDataBeforeSend()) {
                ok = ok && send(data);
            }
            result(execute, ok);
        }

        @Override
        public void acceptdatafromprinter(UiExecute execute) {
            // The link stays up until the app goes away, so reading fails only when nothing is connected.
            result(execute, address != null);
        }
    }

    private static synchronized boolean send(byte[] data) {
        sent.add(data);
        OUT.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(OUT, true)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e("PosprinterService", "write failed", e);
            return false;
        }
    }

    // The SDK reports on the UI thread, so callers may touch views and show toasts.
    private static void result(UiExecute execute, boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    execute.onsucess();
                } else {
                    execute.onfailed();
                }
            }
        });
    }
}
