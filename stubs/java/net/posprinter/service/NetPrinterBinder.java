// Stand-in for the POS printer SDK: a binder that talks ESC/POS to a printer over TCP.
package net.posprinter.service;

import android.os.Handler;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetPrinterBinder implements IMyBinder {

    private final Handler main = new Handler(Looper.getMainLooper());
    private Socket socket;

    @Override
    public void connectNetPort(String ip, int port, UiExecute execute) {
        new Thread(() -> {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(ip, port), 3000);
                socket = s;
                main.post(execute::onsucess);
                // A printer sends nothing of its own; the end of the stream means it went away.
                while (s.getInputStream().read() != -1) {
                }
            } catch (Exception ignored) {
            }
            socket = null;
            main.post(execute::onfailed);
        }).start();
    }

    @Override
    public void writeDataByYouself(UiExecute execute, ProcessData data) {
        new Thread(() -> {
            try {
                OutputStream out = socket.getOutputStream();
                for (byte[] bytes : data.processDataBeforeSend()) out.write(bytes);
                out.flush();
                main.post(execute::onsucess);
            } catch (Exception e) {
                main.post(execute::onfailed);
            }
        }).start();
    }
}
