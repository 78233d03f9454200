package com.syvetro.os;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * A local instance takes results directly or through its Handler. An instance rebuilt from a
 * Parcel forwards them over the binder to the instance that was written.
 */
public class ResultClient implements Parcelable {
    private int mReceiverId;
    protected int[] mResultCodeList;
    final Handler mHandler;
    IResultClient mReceiver;

    final boolean mLocal;

    /**
     * create a ResultClient that accepts the given result codes
     * 
     * @param handler
     *            the handler results are posted to, or null to deliver them directly
     * @param resultCodeArray
     *            the result codes this client may receive
     */
    public ResultClient(Handler handler, int[] resultCodeArray) {
        mLocal = true;
        mHandler = handler;
        // The id is fixed at creation and written to the Parcel, so copies in other processes keep
        // the same hashCode and compare equal to the original.
        mReceiverId = super.hashCode();
        mResultCodeList = resultCodeArray;
    }

    @Override
    public int hashCode() {
        return mReceiverId;
    }

    @Override
    public boolean equals(Object o) {
        return (o != null && ((o instanceof ResultClient) && (this.mReceiverId == ((ResultClient) o).mReceiverId)));
    }

    /**
     * the result code just you support
     * 
     * @param resultCode
     *            the result code received
     * @return
     *         true if this client accepts this kind of result, false if not
     */
    public boolean isActionSupported(int resultCode) {
        // An empty code array supports nothing, so this returns false.
        boolean isSupported;
        int i = 0;
        int[] array = mResultCodeList;
        int size = mResultCodeList.length;
        for (;; i++) {
            if (i < size) {
                if (array[i] == resultCode) {
                    isSupported = true;
                    break;
                }
            } else {
                isSupported = false;
                break;
            }
        }
        return isSupported;
    }

    /**
     * deliver a result to this client, locally or through the remote receiver
     * 
     * @param resultCode
     *            user defined result code
     * @param resultData
     *            the result data {@link Bundle}
     */
    public void send(int resultCode, Bundle resultData) {
        if (mLocal) {
            if (mHandler != null) {
                // With a Handler, the callback runs on that Handler's thread instead of the
                // caller's thread.
                mHandler.post(new MyRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        } else {
            if (mReceiver != null) {
                try {
                    // If the remote process has gone, the RemoteException is swallowed and the
                    // result is lost.
                    mReceiver.send(resultCode, resultData);
                } catch (RemoteException e) {
                }
            }
        }
    }

    class MyResultReceiver extends IResultClient.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            // Calls arriving from another process come in on a binder thread, and the Handler
            // moves them onto its own thread.
            if (mHandler != null) {
                mHandler.post(new MyRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }

        }
    }

    class MyRunnable implements Runnable {

        final int mResultCode;
        final Bundle mResultData;

        MyRunnable(int resultCode, Bundle resultData) {
            mResultCode = resultCode;
            mResultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(mResultCode, mResultData);
        }
    }

    /**
     * call back this method for receive result from service
     * 
     * @param resultCode
     *            the result code user defined
     * @param resultData
     *            user parameters
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The stub is created once under the lock, so every parcelled copy refers to the same
        // binder.
        synchronized (this) {
            if (mReceiver == null) {
                mReceiver = new MyResultReceiver();
            }
            out.writeStrongBinder(mReceiver.asBinder());
            out.writeInt(mReceiverId);

            // The length goes ahead of the array so the reader can size it. This write order must
            // match the reading order in ResultClient(Parcel).
            out.writeInt(mResultCodeList.length);
            out.writeIntArray(mResultCodeList);
        }
    }

    public static final Parcelable.Creator<ResultClient> CREATOR = new Parcelable.Creator<ResultClient>() {
        @Override
        public ResultClient createFromParcel(Parcel in) {
            return new ResultClient(in);
        }

        @Override
        public ResultClient[] newArray(int size) {
            return new ResultClient[size];
        }
    };

    ResultClient(Parcel in) {
        mLocal = false;
        // Parcelled copies never post locally; send() always goes through mReceiver.
        mHandler = null;
        IBinder binder = in.readStrongBinder();
        mReceiver = IResultClient.Stub.asInterface(binder);
        mReceiverId = in.readInt();
        int size = in.readInt();
        mResultCodeList = new int[size];
        in.readIntArray(mResultCodeList);
    }
}
