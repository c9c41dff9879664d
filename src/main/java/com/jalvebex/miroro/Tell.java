/*
 * Java bindings for the native library "tell". The static block loads the library and sets
 * nativeHandle to -1 before any call, and getFS and reget pass that shared handle on to the native
 * methods.
 */
package com.jalvebex.miroro;

import android.content.Context;

public class Tell
{
	public static long nativeHandle;

	public static String getFS(Context context, String appIds)
	{
		return get(context, appIds, nativeHandle);
	}
	
	public static String reget(Context context, String appIds)
	{
		return reget(context, appIds, nativeHandle);
	}
	
	public native static String get(Context context, String appIds, long nativeHandle);

	public native static String reget(Context context, String appIds, long nativeHandle);

	public native static boolean getInfo(String methodName, int flags);


	static
	{
		System.loadLibrary("tell");
		nativeHandle = -1L;
	}
}
