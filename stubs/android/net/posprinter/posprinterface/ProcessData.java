// Stand-in for net.posprinter.posprinterface.ProcessData of the Bluetooth POS printer SDK (not
// served by any registry): builds the commands that writeDataByYouself sends.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {

    List<byte[]> processDataBeforeSend();
}
