// Stand-in for the terminal's device service, which drives its printer (a device, not rebuilt).
// Its printer keeps each line that addText queues, with its font, align and bold settings and the
// level that setLevel set; startPrint writes the queued lines out as the receipt, a line each on
// standard output, and reports onFinish. Register it for the component that DevicePrinter binds.
package standin;

import android.os.Bundle;
import android.os.RemoteException;

import device.service.remote.api.aidl.DeviceModule;
import device.service.remote.api.aidl.DeviceService;
import device.service.remote.api.aidl.PrintListener;
import device.service.remote.api.aidl.Printer;

import java.util.ArrayList;
import java.util.List;

public class DeviceServiceStandIn extends DeviceService.Stub {
    /** Every line printed so far, in order, with the settings it was printed with. */
    public final List<String> printed = new ArrayList<>();
    private final List<String> queued = new ArrayList<>();
    private int level;

    private final Printer printer = new Printer() {
        @Override
        public void reset() {
            queued.clear();
            level = 0;
        }

        @Override
        public void setLevel(int newLevel) {
            level = newLevel;
        }

        @Override
        public void addText(Bundle format, String text) {
            queued.add(String.format("[level %d, font %d, align %d, bold %b] %s", level,
                    format.getInt("font"), format.getInt("align"), format.getBoolean("bold"), text));
        }

        @Override
        public void startPrint(PrintListener listener) throws RemoteException {
            for (String line : queued) {
                System.out.println(line);
            }
            printed.addAll(queued);
            queued.clear();
            listener.onFinish();
        }
    };

    @Override
    public Printer getPrinter() {
        return printer;
    }

    @Override
    public DeviceModule getModule(int moduleId) {
        return new DeviceModule() {
        };
    }
}
