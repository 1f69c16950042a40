/*
 * Fetches the advertising ID by binding to the Google Play services identifier service and making
 * one raw Binder call. getAdvertisingId binds, then blocks in takeBinder until onServiceConnected
 * delivers the binder. It wraps that binder in AdvertisingIdProxy to read a string and then
 * unbinds; any failure returns null.
 */
package com.smart.p2p.superfile.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdClient {
	public static final String getAdvertisingId(Context context) {
		try {
			// Service connection callbacks arrive on the main thread, so blocking there in
			// takeBinder would never receive the binder; main-thread callers get null instead.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				return null;
			}
			// Throws if the named package isn't installed, which lands in the outer catch and
			// returns null.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
			Intent intent = new Intent(
					"com.google.android.gms.ads.identifier.service.START");
			intent.setPackage("com.google.android.gms");
			if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				try {
					AdvertisingIdProxy proxy = new AdvertisingIdProxy(
							connection.takeBinder());
					return proxy.readAdvertisingId();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					context.unbindService(connection);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	private static final class AdvertisingIdProxy implements IInterface {
		private IBinder remote;

		public AdvertisingIdProxy(IBinder iBinder) {
			this.remote = iBinder;
		}

		@Override
		public IBinder asBinder() {
			return this.remote;
		}

		public String readAdvertisingId() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				// Sends transaction code 1 carrying only the interface token; readException
				// rethrows any error the remote side wrote before the string.
				this.remote.transact(1, data, reply, 0);
				reply.readException();
				return reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}

	private static final class AdvertisingServiceConnection implements ServiceConnection {
		/**
		 * Capacity 1 hands exactly one binder from the callback to the waiting caller.
		 */
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(
				1);
		/**
		 * Makes the connection single-use: a second takeBinder call throws IllegalStateException.
		 */
		boolean connectRequested = false;

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			try {
				this.binderQueue.put(iBinder);
			} catch (InterruptedException ex) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}

		public IBinder takeBinder() throws InterruptedException {
			if (this.connectRequested) {
				throw new IllegalStateException();
			}
			this.connectRequested = true;
			return this.binderQueue.take();
		}
	}
}
