/*
 * Checks support.resultreceiver. A ResultReceiver written to a Parcel and read back through
 * CREATOR must route results to the original's deliverResult. A ResultReceiverStub must run its
 * own onReceiveResult both from a hand-built transaction and through the proxy asInterface gives
 * for a binder with no local interface. Results are recorded as "code:k" strings in call order.
 */
package support.resultreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    private final List<String> received = new ArrayList<>();

    private String describe(int code, Bundle data) {
        return code + ":" + (data == null ? null : data.getString("k"));
    }

    private Bundle bundle() {
        Bundle data = new Bundle();
        data.putString("k", "v");
        return data;
    }

    @Test
    public void parcelledReceiverDeliversToTheOriginal() {
        ResultReceiver original = new ResultReceiver(Parcel.obtain()) {
            @Override
            protected void deliverResult(int code, Bundle data) {
                received.add(describe(code, data));
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it reading starts after what was written.
        parcel.setDataPosition(0);
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The copy's receiver goes back to the original, whose deliverResult records the call.
        copy.receiver.onReceiveResult(7, bundle());
        assertEquals(List.of("7:v"), received);
    }

    @Test
    public void stubAndProxyCarryResultsAcrossABinder() throws RemoteException {
        IResultReceiver.ResultReceiverStub stub = new IResultReceiver.ResultReceiverStub() {
            @Override
            public void onReceiveResult(int code, Bundle data) {
                received.add(describe(code, data));
            }
        };
        // A local stub comes back as itself, not wrapped.
        assertSame(stub, IResultReceiver.ResultReceiverStub.asInterface(stub));

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
        data.writeInt(3);
        // Zero where a Bundle would follow means none, hence "3:null" for transaction 1.
        data.writeInt(0);
        data.setDataPosition(0);
        stub.onTransact(1, data, null, 0);

        // a binder of another process holds no local interface
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) throws RemoteException {
                // Passes the proxy's parcel to the stub, which unpacks it as a real cross-process
                // call would.
                return stub.onTransact(code, in, reply, flags);
            }
        };
        // asInterface wraps this binder in a proxy that writes code and Bundle into a parcel.
        IResultReceiver.ResultReceiverStub.asInterface(remote).onReceiveResult(4, bundle());
        assertEquals(List.of("3:null", "4:v"), received);
    }
}
