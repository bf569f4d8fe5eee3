// Stand-in for the POS printer SDK: the kinds of printer port.
package net.posprinter.utils;

public class PosPrinterDev {

    public enum PortType {
        USB, Ethernet
    }
}
