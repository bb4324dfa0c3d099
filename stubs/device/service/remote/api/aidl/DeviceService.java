// Stand-in for the binder interface of the terminal's device service (a device, not rebuilt):
// only the members that DevicePrinter calls. It serves a service in this process alone.
package device.service.remote.api.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceService extends IInterface {
    Printer getPrinter() throws RemoteException;

    DeviceModule getModule(int moduleId) throws RemoteException;

    abstract class Stub extends Binder implements DeviceService {
        private static final String DESCRIPTOR = "device.service.remote.api.aidl.DeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null for none. */
        public static DeviceService asInterface(IBinder binder) {
            // A binder of another process gives null here; an AIDL-generated stub would wrap it in
            // a proxy.
            return binder == null ? null : (DeviceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
