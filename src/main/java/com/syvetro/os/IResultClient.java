package com.syvetro.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which a parcelled ResultClient hands results back to the process that
 * created it. The call is one-way: the sender does not wait for the receiver.
 */
public interface IResultClient extends IInterface {

	void send(int resultCode, Bundle resultData) throws RemoteException;

	public static abstract class Stub extends Binder implements IResultClient {
		private static final String DESCRIPTOR = "com.syvetro.os.IResultClient";
		/**
		 * The only code handled here; any other code goes to Binder's default handling.
		 */
		static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the process that owns the binder this is the Stub itself; elsewhere a Proxy.
		 */
		public static IResultClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IResultClient) {
				return (IResultClient) local;
			}
			// A binder from another process is wrapped so calls are parcelled and sent across.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code != TRANSACTION_send) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel written for another interface and reads past the token that
			// Proxy.send wrote.
			data.enforceInterface(DESCRIPTOR);
			int resultCode = data.readInt();
			// Read order must mirror Proxy.send: code, then a 0/1 flag, then the Bundle only when
			// the flag is 1.
			Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			send(resultCode, resultData);
			return true;
		}

		private static class Proxy implements IResultClient {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void send(int resultCode, Bundle resultData) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(resultCode);
					if (resultData != null) {
						data.writeInt(1);
						resultData.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// One-way: there is no reply parcel, and an exception in the receiver's send
					// does not come back here.
					mRemote.transact(TRANSACTION_send, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycled even if transact throws.
					data.recycle();
				}
			}
		}
	}
}
