// Stand-in for xUtils 2 (com.lidroid.xutils): ViewUtils.inject sets the @ContentView layout, fills @ViewInject
// fields and binds @OnClick(View) methods, over the activity's own classes up to the android.* / java.* bases.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	public static void inject(final Activity act) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = act.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			chain.add(c);
		}
		// the most derived @ContentView wins
		for (Class<?> c : chain) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				act.setContentView(cv.value());
				break;
			}
		}
		// superclasses first, so a subclass binding of the same id replaces the inherited one
		for (int i = chain.size() - 1; i >= 0; i--) {
			Class<?> c = chain.get(i);
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					try {
						f.setAccessible(true);
						f.set(act, act.findViewById(vi.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = act.findViewById(id);
					if (v != null) {
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								invoke(m, act, view);
							}
						});
					}
				}
			}
		}
	}

	static void invoke(Method m, Object target, View v) {
		try {
			m.invoke(target, v);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
