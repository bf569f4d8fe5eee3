// Stand-in for the POS printer SDK: the bytes to send, made just before sending.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
