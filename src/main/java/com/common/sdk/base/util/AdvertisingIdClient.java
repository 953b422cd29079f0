/*
 * Binds to the identifier service and waits up to ten seconds on a one-slot queue for its binder.
 * It then makes two raw binder transactions: code 1 gives the id string and code 2 gives the
 * limit-tracking flag. Each reply parcel is recycled once it has been read. After a successful
 * bind, the service is unbound on every path, including failures.
 */
package com.common.sdk.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' identifier service. Throws where that
 * service is missing; callers then send an empty id.
 */
public class AdvertisingIdClient {

    /**
     * An immutable result. The id can be null if the reply carried a null string.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The connection callback arrives on the main thread. A wait on the main thread would
        // block that callback, so the call could only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws PackageManager.NameNotFoundException when the Play Store package is missing,
        // before any bind happens.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        // Holds one binder. offer drops any later delivery instead of blocking the callback.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when no service answers the intent. In that case there is
        // nothing to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play connection failed");
        }
        try {
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Google Play service timed out");
            }
            Parcel idReply = call(binder, 1);
            String id;
            try {
                id = idReply.readString();
            } finally {
                idReply.recycle();
            }
            Parcel limitReply = call(binder, 2);
            try {
                return new AdInfo(id, limitReply.readInt() != 0);
            } finally {
                limitReply.recycle();
            }
        } finally {
            // Runs on success, on timeout and on a failed transaction alike, so the connection
            // does not outlive this call.
            context.unbindService(connection);
        }
    }

    /**
     * Sends one transaction that carries the interface token and returns the reply for the caller
     * to read and recycle. reply.readException rethrows an exception raised by the service. On any
     * failure the reply is recycled here before the exception is rethrown.
     */
    private static Parcel call(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Transaction 2 carries one extra int argument, 1. Transaction 1 sends only the token.
            if (code == 2) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
