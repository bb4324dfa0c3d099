/*
 * Binder interface that delivers an int result code and an optional Bundle across processes.
 * ResultReceiverStub is the receiving side: it registers under the descriptor string and unpacks
 * incoming calls into onReceiveResult. asInterface returns the local object for a binder in the
 * same process and otherwise wraps the binder in ResultReceiverProxy, which marshals each call.
 * Proxy and stub must agree on the layout: interface token, int code, a 0/1 presence flag, then
 * the Bundle.
 */
package support.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void onReceiveResult(int resultCode, Bundle resultData);

    public abstract class ResultReceiverStub extends Binder implements IResultReceiver {

        public ResultReceiverStub() {
            // Registering the descriptor lets queryLocalInterface in asInterface hand back this
            // object for same-process callers, with no marshalling.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // A binder from another process has no local interface, so calls must go through the
            // proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IResultReceiver)) {
                return new ResultReceiverProxy(iBinder);
            }
            return (IResultReceiver) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Call codes must carry the interface token the proxy writes.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    // readParcelable consumes the presence flag written by the proxy, so a flag of
                    // 0 yields a null Bundle.
                    onReceiveResult(data.readInt(), ParcelUtil.readParcelable(data, Bundle.CREATOR));
                    return true;
                // Replies with the descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ResultReceiverProxy implements IResultReceiver {
            private IBinder mRemote;

            ResultReceiverProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            // Forwards the result to the remote binder as a one-way call
            public void onReceiveResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A one-way call with no reply parcel: the caller does not wait, and nothing
                    // the receiver throws comes back.
                    this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // Recycled in finally so that the parcel is released even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }

    class ParcelUtil {

        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Matches the writeInt(1) or writeInt(0) the proxy writes before the Bundle.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
