/*
 * Stand-in for the handheld's custom-property binder service, reached as
 * ServiceManager.getService("customservice"). Only the members the library calls.
 */
package com.mypidion.custommanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomService extends IInterface {
	String DESCRIPTOR = "com.mypidion.custommanager.ICustomService";

	String getBBProperty(String key) throws RemoteException;

	void setBBProperty(String key, String value) throws RemoteException;

	abstract class Stub extends Binder implements ICustomService {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ICustomService asInterface(IBinder binder) {
			if (binder == null) return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			// A remote binder gives null in this stub, unlike AIDL-generated stubs, which wrap it
			// in a Proxy.
			return local instanceof ICustomService ? (ICustomService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
