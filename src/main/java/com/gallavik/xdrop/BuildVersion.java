/*
 * Computes the platform SDK level once, during class initialization. Because the Build class is
 * looked up by name and every Throwable is caught, this code also runs where that class does not
 * exist at all.
 */
package com.gallavik.xdrop;

import java.lang.reflect.Field;

public abstract class BuildVersion {

	/**
	 * 通过反射读取的 Build.VERSION.SDK_INT；读取失败或不大于 0 时为 null。
	 */
	public static final Integer sdkInt = determineSdkInt();
	
	private static Integer
	determineSdkInt() {
		Integer sdkInt;
		try
		{
			Class cls = Class.forName("android.os.Build$VERSION");
			Field field = cls.getField("SDK_INT");
			Object o = field.get(null);
			if (o instanceof Integer) {
				sdkInt = (Integer) o;
			} else {
				sdkInt = null;
			}
		}
		catch (Throwable e)
		{
			sdkInt = null;
		}
		if(sdkInt==null || sdkInt <= 0)
		{
			sdkInt = null;
		}
		return sdkInt;
	}
}
