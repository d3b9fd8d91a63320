/*
 * Routes packing and unpacking of a SaveFile either to the inherited local implementation or to a
 * service in the save file's own package, reached through AIDLSaveFileController. pack and unpack
 * choose the route. The bind methods store the intent and connection in fields, start the remote
 * job once the connection arrives, and pass progress and results back through the EncodeListener
 * and DecodeListener wrappers. Each terminal remote callback calls release to unbind before
 * forwarding, and cancel stops both the local job and any connected remote controller. Each bind
 * overwrites the stored intent and connection, so only one binding is tracked at a time.
 */
package com.jaldara.libs.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.inject.AIDLDecodeListener;
import com.inject.AIDLEncodeListener;
import com.inject.AIDLSaveFileController;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.model.SaveFileDecodelistener;
import com.jaldara.lib.savefile.model.SaveFileEncodelistener;
import com.jaldara.lib.savefile.options.ModelOptions;

import java.util.List;

/**
 * 
 * 中间件。根据目标包名通过其存档服务或本地进行解包或打包
 * 
 */
public class SaveFileAIDLMiddleware extends com.jaldara.lib.savefile.model.SaveFileController {

	public SaveFileAIDLMiddleware(ModelOptions options, Context context) {
		super(options);
		this.context = context;
	}

	/**
	 * Used for the own-package check, the service lookup, binding, unbinding and every local
	 * fallback.
	 */
	private Context context;

	/**
	 * Cancels the inherited local work first, then the remote controller if a connection is
	 * currently set; a RemoteException from the remote side is only logged.
	 */
	public void cancel() {
		try {
			super.cancel();
			if (aidl != null) {
				aidl.cancel();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unpack(SaveFile saveFile, SaveFileDecodelistener dataListener) {
		// Clears the error and cancel flags left by an earlier job before routing, so a previous
		// cancel does not carry over.
		setError(false);
		setCanceled(false);
		String destPackageName = saveFile.getPackageName();
		String myPackageName = context.getPackageName();
		// Needs a non-null package name on the save file. For example, a save from another package
		// that has a matching service goes remote; the same save with no such service, or any save
		// of this app's own package, is unpacked locally.
		if (!destPackageName.equals(myPackageName)) {

			if (haveService(destPackageName)) {
				bindDecodeService(saveFile, destPackageName, dataListener);
			} else {
				super.unpack(saveFile, context, dataListener);
			}
		} else {
			super.unpack(saveFile, context, dataListener);
		}
	}

	// 检查特定包名是否有存档打包服务
	private boolean haveService(String packageName) {
		// Starts false, so a lookup that fails (the exception is caught and logged) reports no
		// service and sends the caller down the local path.
		boolean flag = false;
		try {
			// The bind methods build the same action string from the package name, so the lookup
			// and the bind resolve the same service.
			Intent saveFileIntent = new Intent("action." + packageName + ".mzwservice");
			List<ResolveInfo> saveFileServices = context.getPackageManager().queryIntentServices(saveFileIntent, PackageManager.GET_SERVICES);
			flag = saveFileServices != null && saveFileServices.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Stored so that release can unbind later, from a callback; release nulls it together with the
	 * connection.
	 */
	private Intent currentServiceIntent;

	private ServiceConnection currentServiceConn;

	private AIDLSaveFileController aidl;

	// 绑定特定包名的service，动态解包
	private void bindDecodeService(final SaveFile saveFile, String packageName, final SaveFileDecodelistener dataListener) {
		try {
			currentServiceIntent = new Intent("action." + packageName + ".mzwservice");
			currentServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Only the remote handle is dropped here; the binding itself stays until
					// release.
					aidl = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					try {
						// The remote call starts straight from the connection callback. A
						// RemoteException here releases the binding and ends the job with an error.
						aidl = AIDLSaveFileController.Stub.asInterface(service);
						aidl.unpack(saveFile, new DecodeListener(dataListener));
					} catch (RemoteException e) {
						e.printStackTrace();
						release();
						dataListener.onError(-4001);
					}
				}
			};
			// A refused bind falls back to local work, as a failed one does.
			if (!context.bindService(currentServiceIntent, currentServiceConn, Context.BIND_AUTO_CREATE)) {
				// Unbinding first keeps a refused connection from staying stored while the same
				// job runs locally.
				release();
				super.unpack(saveFile, context, dataListener);
			}
		} catch (Throwable e) {
			// Any throwable while setting up the bind falls back to the local unpack with the same
			// listener.
			e.printStackTrace();
			super.unpack(saveFile, context, dataListener);

		}
	}

	public void pack(SaveFile saveFile, SaveFileEncodelistener dataListener) {
		// Same flag reset and routing as unpack, ending in bindEncodeService or the inherited
		// local pack.
		setError(false);
		setCanceled(false);
		String destPackageName = saveFile.getPackageName();
		String myPackageName = context.getPackageName();
		if (!destPackageName.equals(myPackageName)) {

			if (haveService(destPackageName)) {
				bindEncodeService(saveFile, destPackageName, dataListener);
			} else {
				super.pack(saveFile, context, dataListener);
			}
		} else {
			super.pack(saveFile, context, dataListener);
		}
	}

	private void bindEncodeService(final SaveFile sf, String packageName, final SaveFileEncodelistener dataListener) {
		try {
			currentServiceIntent = new Intent("action." + packageName + ".mzwservice");
			currentServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					aidl = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					try {
						// As in the decode path, the remote pack starts inside the connection
						// callback; a RemoteException unbinds and reports -4001 to the caller's
						// listener.
						aidl = AIDLSaveFileController.Stub.asInterface(service);
						aidl.pack(sf, new EncodeListener(dataListener));
					} catch (RemoteException e) {
						e.printStackTrace();
						release();
						dataListener.onError(-4001);
					}
				}
			};
			if (!context.bindService(currentServiceIntent, currentServiceConn, Context.BIND_AUTO_CREATE)) {
				release();
				super.pack(sf, context, dataListener);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			super.pack(sf, context, dataListener);

		}
	}

	private void release() {
		// Does nothing when no binding is stored, so the failure paths and every terminal callback
		// can each call it. The fields are nulled only after a successful unbind; if unbindService
		// throws, they stay set.
		if (currentServiceIntent != null && currentServiceConn != null) {
			try {
				context.unbindService(currentServiceConn);
				currentServiceConn = null;
				currentServiceIntent = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the remote pack callbacks and forwards them to the caller's listener. Progress and
	 * config events go straight through, while complete, error and cancel unbind first. Calls come
	 * in through the binder, so the listener runs on the binder's delivering thread.
	 */
	private class EncodeListener extends AIDLEncodeListener.Stub {

		private SaveFileEncodelistener listener;

		public EncodeListener(SaveFileEncodelistener listener) {
			this.listener = listener;
		}

		@Override
		public void onPacking(long progress, long len) throws RemoteException {
			listener.onPacking(progress, len);
		}

		@Override
		public void onInitConfig() throws RemoteException {
			listener.onInitConfig();
		}

		@Override
		public void onComplete(SaveFile sf) throws RemoteException {
			release();
			listener.onComplete(sf);
		}

		@Override
		public void onError(int errorCode) throws RemoteException {
			release();
			listener.onError(errorCode);
		}

		@Override
		public void onCancel() throws RemoteException {
			release();
			listener.onCancel();
		}
	}

	/**
	 * Decode counterpart of EncodeListener; a remote onComplete reaches the caller as
	 * onDecodeComplete, after unbinding.
	 */
	private class DecodeListener extends AIDLDecodeListener.Stub {

		private SaveFileDecodelistener listener;

		public DecodeListener(SaveFileDecodelistener listener) {
			this.listener = listener;
		}

		@Override
		public void onUnpacking(long progress, long len) throws RemoteException {
			listener.onUnpacking(progress, len);
		}

		@Override
		public void onComplete(SaveFile sf) throws RemoteException {
			release();
			listener.onDecodeComplete(sf);
		}

		@Override
		public void onError(int errorCode) throws RemoteException {
			release();
			listener.onError(errorCode);
		}

		@Override
		public void onCancel() throws RemoteException {
			release();
			listener.onCancel();
		}

	}

}
