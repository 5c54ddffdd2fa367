/*
 * Binder stub that receives remote result calls and passes each result code and optional Bundle to
 * a wrapped ResultReceiver. The constructor registers the stub under the IResultReceiver
 * descriptor, so local interface lookups return this object.
 */
package com.gallavik.xdrop;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

public final class ResultReceiverStub extends Binder implements IResultReceiver {
    public final ResultReceiver receiver;
    public static final int defaultCode;

    static {
        defaultCode = 0;
    }

    public ResultReceiverStub(ResultReceiver receiver) {
        super();
        this.receiver = receiver;
        this.attachInterface(this, IResultReceiver.DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = IResultReceiver.DESCRIPTOR;
        // Calls with codes from 1 to 16777215 must carry the matching interface token, or
        // enforceInterface rejects them.
        if(code >= 1 && code <= 16777215) {
            data.enforceInterface(descriptor);
        }

        // For this code, only the descriptor is written to reply.
        if(code == 1598968902) {
            reply.writeString(descriptor);
            return true;
        } else if(code == 1) {
            int resultCode = data.readInt();
            Parcelable.Creator creator = Bundle.CREATOR;
            // A nonzero int flag means a Bundle follows in the parcel; zero gives null.
            Bundle resultData = (Bundle) (data.readInt() != 0 ? creator.createFromParcel(data) : null);
            ResultReceiver target = this.receiver;
            target.a(resultCode, resultData);
            return true;
        } else {
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
