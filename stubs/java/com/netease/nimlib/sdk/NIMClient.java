// Stand-in for the NetEase NIM (IM) SDK entry point: one in-process instance per service class.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	public static synchronized <T> T getService(Class<T> cls) {
		Object s = services.get(cls);
		if (s == null) {
			try {
				s = cls.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("no NIM service " + cls.getName(), e);
			}
			services.put(cls, s);
		}
		return cls.cast(s);
	}
}
