// Stand-in for net.posprinter.posprinterface.UiExecute of the Bluetooth POS printer SDK (not served
// by any registry): the result callback of every binder call.
package net.posprinter.posprinterface;

public interface UiExecute {

    void onsucess();

    void onfailed();
}
