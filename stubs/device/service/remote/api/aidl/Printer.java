// Stand-in for the device service's printer interface (a device, not rebuilt): only the members
// that DevicePrinter calls.
package device.service.remote.api.aidl;

import android.os.Bundle;
import android.os.RemoteException;

public interface Printer {
    /** Clears what is queued and the settings. */
    void reset() throws RemoteException;

    void setLevel(int level) throws RemoteException;

    /** Queues a line with its format: font, align, bold. */
    void addText(Bundle format, String text) throws RemoteException;

    /** Prints what is queued and reports to the listener. */
    void startPrint(PrintListener listener) throws RemoteException;
}
