/*
 * Base class for local Android Binder services. Incoming calls pass through onTransact, which lets
 * Binder handle framework codes, checks the interface token for user codes, and then delegates to
 * the subclass's handleTransaction.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    public BinderStub(String descriptor) {
        super();
        // Registers this object under the descriptor, so queryLocalInterface returns it to callers
        // in the same process.
        this.attachInterface(this, descriptor);
    }

    @Override public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are framework transactions. If Binder handles one, the
        // subclass never sees it; otherwise it falls through to handleTransaction.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) return true;
        }
        else {
            // User codes must start with this interface's descriptor token, written by the caller,
            // and a mismatch throws before the subclass reads any data.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.handleTransaction(code, data, reply, flags);
    }

    public abstract boolean handleTransaction(int code, Parcel data, Parcel reply, int flags);

    @Override public final IBinder asBinder() {
        return this;
    }
}
