package com.syvetro.os;

import android.os.Bundle;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ResultClientList implements Iterable<ResultClient> {
    /**
     * Keyed by each client's hashCode, which is its receiver id. Registering a client with the
     * same id replaces the earlier one.
     */
    private final ConcurrentHashMap<Integer, ResultClient> mClientList = new ConcurrentHashMap<Integer, ResultClient>();

    /**
     * add receiver into list
     * 
     * @param receiver
     */
    public synchronized void register(ResultClient receiver) {
        mClientList.put(receiver.hashCode(), receiver);
    }

    /**
     * remove receiver from list whose receiverId equals the given receiver's
     * hashCode()
     * 
     * @param receiver
     */
    public synchronized void unregister(ResultClient receiver) {
        mClientList.remove(receiver.hashCode());
    }

    /**
     * remove receiver from list whose receiverId equals the given value
     * 
     * @param receiverId
     */
    public synchronized void unregister(int receiverId) {
        mClientList.remove(receiverId);
    }

    /**
     * remove all receiver from list
     */
    public synchronized void unregisterAll() {
        mClientList.clear();
    }

    /**
     * send to every receiver in list that supports the result code
     * 
     * @param resultCode
     *            the result code
     * @param resultData
     *            the result data
     */
    public void send(int resultCode, Bundle resultData) {
        // The view is weakly consistent, so sending needs no lock. Clients registered or removed
        // during a send may or may not be reached.
        Collection<ResultClient> receivers = mClientList.values();
        for (ResultClient receiver : receivers) {
            if (receiver.isActionSupported(resultCode)) {
                receiver.send(resultCode, resultData);
            }
        }
    }

    /**
     * send to the given {@link ResultClient}
     * 
     * @param receiverId
     *            the given receiverId
     * @param resultCode
     *            the result code
     * @param resultData
     *            the result data
     */
    public void send(int receiverId, int resultCode, Bundle resultData) {
        ResultClient receiver = mClientList.get(receiverId);
        // An unknown id or an unsupported result code is ignored silently.
        if (receiver != null && receiver.isActionSupported(resultCode)) {
            receiver.send(resultCode, resultData);
        }
    }

    @Override
    public Iterator<ResultClient> iterator() {
        return mClientList.values().iterator();
    }

    public int size() {
        return mClientList.size();
    }
}
