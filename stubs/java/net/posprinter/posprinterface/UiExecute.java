// Stand-in for the POS printer SDK: the result of a printer call, on the main thread.
package net.posprinter.posprinterface;

public interface UiExecute {
    void onsucess();

    void onfailed();
}
