// Stand-in for the device service's print listener interface (a device, not rebuilt).
package device.service.remote.api.aidl;

import android.os.RemoteException;

public interface PrintListener {
    void onFinish() throws RemoteException;

    void onError(int error) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this is no Binder.
     */
    abstract class Stub implements PrintListener {
    }
}
