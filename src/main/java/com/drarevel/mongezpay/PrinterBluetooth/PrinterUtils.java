/*
 * Lets the user pick a Bluetooth printer from a dialog, connect to it through a bound printer
 * service, and send a bitmap to it as printer commands. The constructor binds the service, and the
 * connection callback fills the static binder that connect and printPicCode use. setBluetooth
 * opens the device dialog. A click in either list takes the address from the chosen entry, closes
 * the dialog and calls connect. On a successful connection the listener set with setListner is
 * called, so it must be set before a device is picked, and the static ISCONNECT flag records each
 * connection outcome.
 */
package com.drarevel.mongezpay.PrinterBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

public class PrinterUtils {

    private Button btn_scan;
    private ListView lv1,lv2;
    private ArrayAdapter<String> adapter1; //bonded devices
    private LinearLayout LLlayout;
    private BluetoothAdapter bluetoothAdapter;
    private ArrayList<String> deviceList_bonded = new ArrayList<String>();
    private ArrayList<String> deviceList_found = new ArrayList<String>();
    private Context context;
    private String mac;
    private AlertDialog dialog;
    private String bleAdrress; //blue tooth address
    /**
     * Static and assigned only in onServiceConnected, so every instance shares one connection, and
     * connect and printPicCode can only work after the service has reported it is connected.
     */
    public static IMyBinder binder; //the binder betwen devices and activuty
    /**
     * Set true when connectBtPort succeeds, and false when it fails or when listening for data
     * from the printer fails.
     */
    public static boolean ISCONNECT; //bind connection

    private InterfacePrinter interfacePrinter;

    /**
     * Called by connect as soon as the Bluetooth connection succeeds, before ISCONNECT is set and
     * before the follow-up command is written.
     */
    public interface InterfacePrinter{
        public void printImage();
    }

    /**
     * get binder
     */
    public static ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("disbinder", "disconnected");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The printer service hands back an IMyBinder, and keeping it in the static field lets
            // any instance reuse the live connection.
            binder = (IMyBinder) service;
            Log.e("binder", "connected");
        }
    };

    public PrinterUtils(Context context) {
        this.context = context;
        Intent intent = new Intent(context, PosprinterService.class);
        // Binding is asynchronous, so binder is still unset when the constructor returns;
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);


    }

    public void setListner(InterfacePrinter interfacePrinter) {
        this.interfacePrinter = interfacePrinter;

    }


    /**
     * Turns the image into pure black and white, thresholding each pixel's red channel against the
     * average red value of the whole image; green and blue are ignored.
     */
    public Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth(); //get the width of photo
        int height = img.getHeight(); //get the height of photo
        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        //The core algorithm to translat photo to gray message.
        int alpha = 0xFF << 24;
        double sum = 0.0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                sum +=red;
            }
        }
        // Example: two pixels with red values 10 and 200 give sum 210 and a mean of 105.
        sum/=width*height;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                // Because the test is >=, a pixel equal to the truncated mean turns white; with a
                // mean of 105, red 200 becomes 255 and red 10 becomes 0.
                if (red >=(int)sum) {
                    red=255;
                }
                else{
                    red=0;
                }
                // All three channels get the same value and alpha is forced opaque, so every pixel
                // ends up either opaque black or opaque white.
                grey=alpha | (red << 16) | (red << 8) | red;
                pixels[width * i + j]=grey;
            }
        }

        // RGB_565 drops alpha and reduces colour precision, but pure black and white come through
        // unchanged.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }


    /**
     * When Bluetooth is off, only a toast is shown and no dialog opens; otherwise the device
     * picker is built and shown.
     */
    public void setBluetooth() {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //bluetooth is turned off
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
        }else{
            showblueboothlist();
        }

    }

    private void showblueboothlist(){
        //start discovering bluetooth device
        if (!bluetoothAdapter.isDiscovering())
            {
                // Discovery starts before the receiver is registered further down, and newly found
                // devices reach the second list through that receiver.
                bluetoothAdapter.startDiscovery();
            }
        //To view all the bluetooth device and discovrding the device
        View view = LayoutInflater.from(context).inflate(R.layout.printer_list, null);
        //Binding the ui items
        adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, deviceList_bonded);
        lv1 = (ListView) view.findViewById(R.id.listView1);
        btn_scan = (Button) view.findViewById(R.id.btn_scan);
        LLlayout = (LinearLayout) view.findViewById(R.id.ll1);

            lv2 = (ListView) view.findViewById(R.id.listView2);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, deviceList_found);
        lv1.setAdapter(adapter1);
            lv2.setAdapter(adapter2);
            dialog = new AlertDialog.Builder(context).
                setTitle("").setView(view).create();
                dialog.show();
                //dialog for bluettooth show


        // Register the BroadcastReceiver
            myDevice = new DeviceReceiver(deviceList_found,adapter2,lv2);
            //listen bluetooth discovering
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // A second filter lets the same receiver also hear when discovery ends, not only each
            // found device.
            IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            //register Broadcastreceiver to listen event
            context.registerReceiver(myDevice, filter);
        // Each call registers a new receiver and replaces the static myDevice reference; closing
        // the dialog unregisters it.
        context.registerReceiver(myDevice, filter1);
            // A final local keeps the receiver registered by this call, so dismissing this dialog
            // unregisters it even if a later call replaces the static myDevice.
            final DeviceReceiver receiver = myDevice;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // The screen's onStop may have unregistered it already.
                    try {
                        context.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            //register the list and button listeners
            setDlistener();
            // Fills the bonded list after the adapters and click listeners are in place, so the
            // first list shows its entries when the dialog opens.
            findAvalibleDevice(); //search for the pared devices

    }
    public static DeviceReceiver myDevice;

    private void setDlistener(){
        //click the search button
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The scan button only makes this layout visible; it does not restart discovery.
            LLlayout.setVisibility(View.VISIBLE);
            }
        });

        //it is already bonded,click to connect directly.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //click to connect
                    if(bluetoothAdapter!=null&&bluetoothAdapter.isDiscovering())
                        bluetoothAdapter.cancelDiscovery();
                    String str = deviceList_bonded.get(position);
                    // Skips the placeholder entry added when no devices are bonded, because it has
                    // no newline and therefore no address.
                    if (str.indexOf('\n') < 0) return;
                    // Entries are name + '\n' + a 17-character address. For example,
                    // "P58\n00:11:22:33:44:55" (length 21) gives mac from index 4, and name is
                    // substring(0, 3) = "P58".
                    mac = str.substring(str.length() - 17);
                    String name = str.substring(0, str.length() - 18);
                    // Cancelling the dialog also dismisses it, which runs the dismiss listener and
                    // unregisters the discovery receiver before the connection starts.
                    dialog.cancel();
                    //connect
                    bleAdrress = mac;
                    connect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //click to connect
                    if(bluetoothAdapter!=null&&bluetoothAdapter.isDiscovering())
                        bluetoothAdapter.cancelDiscovery();
                    String str = deviceList_found.get(position);
                    // Expects the same name, newline and address format as the bonded list.
                    mac = str.substring(str.length() - 17);
                    String name = str.substring(0, str.length() - 18);
                    dialog.cancel();
                    //connect
                    bleAdrress = mac;
                    connect();
                    Log.i("TAG", "mac="+mac);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    //find bonded devices
    private void findAvalibleDevice() {
        Set<BluetoothDevice> device =  bluetoothAdapter.getBondedDevices();
        // The lists are fields that live as long as this object, so clearing them keeps a reopened
        // dialog from showing duplicate entries.
        deviceList_bonded.clear(); //clean list
        //refresh the list while discovering
        if(bluetoothAdapter!=null&&bluetoothAdapter.isDiscovering())
        {
            adapter1.notifyDataSetChanged();
        }
        //find bonded devices recored
        if (device.size() > 0)
        {
            for (BluetoothDevice btd: device) {

                // Builds the name-newline-address string that both click handlers cut apart by
                // position.
                deviceList_bonded.add(btd.getName() + '\n' + btd.getAddress());
                adapter1.notifyDataSetChanged();
            }
        }
        else  // the cellphone haven't beed matched
        {
            String noDevices ="No can be matched to use bluetooth";
            // This placeholder has no newline, and the bonded-list click handler uses that to
            // ignore it.
            deviceList_bonded.add(noDevices);
            adapter1.notifyDataSetChanged();
        }
    }


    // connect.
    private void connect(){
        Log.e("** enter", "y");
        // An empty address shows a toast and makes no connection attempt.
        if (!bleAdrress.equals(null)&&!bleAdrress.equals("")){

            binder.connectBtPort(bleAdrress, new UiExecute() {
                @Override
                public void onfailed() {
                    Log.e("** connect", "f");
                    ISCONNECT=false;
                    Toast.makeText(context, "connect fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onsucess() {
                    Log.e("** connect","y");
                    // The listener runs before ISCONNECT is set to true, so during printImage the
                    // flag still holds its previous value.
                    interfacePrinter.printImage();
                    ISCONNECT=true;
                    Toast.makeText(context, "success connect", Toast.LENGTH_SHORT).show();

                    // Once connected, a setup command is written first, and only after that write
                    // succeeds does it start listening for data coming back from the printer.
                    binder.write(DataForSendToPrinterPos80.openOrCloseAutoReturnPrintState(0x1f), new UiExecute() {
                        @Override
                        public void onfailed() {
                            Log.e("** connect", "n");
                        }

                        @Override
                        public void onsucess() {
                            binder.acceptdatafromprinter(new UiExecute() {
                                @Override
                                public void onfailed() {
                                    // A failure while listening is treated as a lost connection.
                                    ISCONNECT=false;
                                    Toast.makeText(context, "disconnect", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onsucess() {

                                }
                            });

                        }
                    });

                }
            });


        }else {
            Toast.makeText(context, "please connect", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ESC.
     * @param printBmp
     */
    public void printPicCode(Bitmap printBmp)
    {
        // The library calls processDataBeforeSend to get the bytes and writes them in list order:
        // initialize, raster image, feed three lines, then cut.
        binder.writeDataByYouself(
                new UiExecute() {

                    @Override
                    public void onfailed() {
                        Toast.makeText(context, "faild", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onsucess() {

                    }
                },
                new ProcessData() {

                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        // Every call builds a new command list, so the same bitmap can be sent
                        // again.
                        Bitmap bmp = printBmp;
                        List<byte[]> list = new ArrayList<byte[]>();

                        list.add(DataForSendToPrinterPos80.initializePrinter());
                        list.add(DataForSendToPrinterPos80.printRasterBmp(
                                0, bmp, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Left, 72 * 8  ));
                        list.add(DataForSendToPrinterPos80.printAndFeedForward(3));
                        list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 1));
                        // Home is started from inside the data callback, so the screen changes as
                        // soon as the library collects the bytes, whether or not the later write
                        // succeeds.
                        Intent intent1 = new Intent(context, Home.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent1);
                        return list;
                    }
                });

    }

}
