/*
 * Parcelable handle that carries a result callback as a binder. Writing it creates a
 * ReceiverBinder on first use and writes that binder; reading it in another process gives back an
 * IResultReceiver, either local or a proxy. Incoming results reach deliverResult, which does
 * nothing unless a subclass overrides it.
 */
package support.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"BanParcelableUsage"})
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    // Always null, so ReceiverBinder calls deliverResult directly on the binder thread and
    // ResultDelivery is never posted.
    final Handler mainHandler = null;
    IResultReceiver receiver;

    public int describeContents() {
        return 0;
    }

    protected void deliverResult(int resultCode, Bundle resultData) {
    }

    ResultReceiver(Parcel parcel) {
        // When built from a parcel, receiver already holds the sender's binder, so a later
        // writeToParcel forwards that binder instead of creating a new one.
        this.receiver = IResultReceiver.ResultReceiverStub.asInterface(parcel.readStrongBinder());
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Synchronized so that concurrent writes create only one ReceiverBinder and every parcel
        // carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverBinder();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ReceiverBinder extends IResultReceiver.ResultReceiverStub {
        ReceiverBinder() {
        }

        public void onReceiveResult(int resultCode, Bundle resultData) {
            Handler handler = ResultReceiver.this.mainHandler;
            if (handler != null) {
                handler.post(new ResultDelivery(resultCode, resultData));
            } else {
                ResultReceiver.this.deliverResult(resultCode, resultData);
            }
        }
    }

    class ResultDelivery implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultDelivery(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver.this.deliverResult(this.resultCode, this.resultData);
        }
    }
}
