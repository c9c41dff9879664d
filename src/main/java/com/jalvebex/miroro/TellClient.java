/*
 * Gets a string for a key once per process and caches it in a static field, handing it to a
 * Callback. init must run first: it stores the key, callback and context, then binds
 * KSTellService, but only in the main process. The connection asks the service's IEmulatorCheck
 * binder on a new thread and falls back to the local Tell.reget on RemoteException. Once a value
 * is cached, later init calls answer at once on the caller's thread.
 */
package com.jalvebex.miroro;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.internal.telephony.IEmulatorCheck;
import com.jalvebex.miroro.service.KSTellService;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TellClient
{
	private static String cachedValue = null;
	private static Callback callback;
	private static Context appContext = null; 
	private static String lookupKey = null;
	private static AtomicBoolean started = new AtomicBoolean(false);

	final static ServiceConnection connection = new ServiceConnection()
	{
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, final IBinder binder)
		{
			synchronized (TellClient.class)
			{
				// Once a value is cached, any further connection does nothing.
				if (!TextUtils.isEmpty(cachedValue))
				{
					return;
				}
			}

			new Thread(new Runnable()
			{
				public void run()
				{
					IEmulatorCheck checker = IEmulatorCheck.Stub.asInterface(binder);
					// When asInterface yields null, no result is stored and the callback is never
					// called.
					if (null != checker)
					{
						try
						{
							// The callback is invoked on this worker thread, not on the main
							// thread, so receivers must switch threads before touching views.
							cachedValue = checker.getFS(lookupKey);
							callback.onResult(cachedValue);
							
						}
						catch (RemoteException e)
						{
							// fall back to the local native call
							cachedValue = Tell.reget(appContext, lookupKey);
							callback.onResult(cachedValue);
						}
					}


				}
			}).start();

		}
	};

	public static void init(Context context, String appid, Callback theCallback)
	{
		TellClient.lookupKey = appid;

		// The main process has the package name as its name; in other processes, or when the name
		// cannot be found (null), init does nothing and the callback never fires.
		if (context.getPackageName().equals(getCurrentProcessName(context)))
		{
			synchronized (TellClient.class)
			{
				if (cachedValue != null)
				{
					theCallback.onResult(cachedValue);
					return;
				}
			}
			callback = theCallback;
			appContext = context;
			context.bindService(new Intent(context, KSTellService.class), connection, Context.BIND_AUTO_CREATE);
		}

	}
	
	public interface Callback
	{
		public void onResult(String result);
	}

	/**
	 * Matches this process id against the running process list and returns null when the list is
	 * null or has no match.
	 */
	private static String getCurrentProcessName(Context context)
	{
		int pid = android.os.Process.myPid();

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
				((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (runningAppProcesses != null)
		{
			for (ActivityManager.RunningAppProcessInfo appProcess :
					runningAppProcesses)
			{
				if (appProcess.pid == pid)
				{
					return appProcess.processName;
				}
			}
		}
		return null;
	}
}
