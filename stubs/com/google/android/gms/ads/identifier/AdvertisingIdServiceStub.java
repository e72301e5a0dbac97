/*
 * Stand-in for Google Play services' advertising id service, which is not rebuilt here. It is a
 * local Binder for tests and the example: transaction 1 answers the id it was given, transaction 2
 * its limit ad tracking flag, written the way RalterelUtils.fetchAdvertisingId reads the replies.
 */
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;

public class AdvertisingIdServiceStub extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String id;
    private final boolean limitAdTracking;

    public AdvertisingIdServiceStub(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(id);
        } else if (code == 2) {
            reply.writeInt(limitAdTracking ? 1 : 0);
        } else {
            return false;
        }
        return true;
    }
}
