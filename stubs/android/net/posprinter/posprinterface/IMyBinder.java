// Stand-in for net.posprinter.posprinterface.IMyBinder of the Bluetooth POS printer SDK (not served
// by any registry): what PosprinterService's binder offers to the app.
package net.posprinter.posprinterface;

public interface IMyBinder {

    void connectBtPort(String bleAddress, UiExecute execute);

    void write(byte[] data, UiExecute execute);

    void writeDataByYouself(UiExecute execute, ProcessData processData);

    void acceptdatafromprinter(UiExecute execute);
}
