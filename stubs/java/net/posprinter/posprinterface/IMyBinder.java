// Stand-in for the POS printer SDK (a device's SDK that can't be had here): the printer binder.
package net.posprinter.posprinterface;

public interface IMyBinder {

    /** Opens a TCP connection to a network printer; onfailed also reports a later drop. */
    void connectNetPort(String ip, int port, UiExecute execute);

    /** Sends the bytes that data gives to the connected printer. */
    void writeDataByYouself(UiExecute execute, ProcessData data);
}
