package com.nd.android.pandareader.common;

import com.nd.android.pandareader.misc.AppUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a listener so that a second call of its interface methods within CLICK_INTERVAL ms of the
 * last one that went through (a double tap) is dropped.
 */
public final class ItemClickFactory {
	private static final int CLICK_INTERVAL = 800;

	public Object wrap(final Object listener) {
		return Proxy.newProxyInstance(listener.getClass().getClassLoader(), listener.getClass().getInterfaces(),
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() != Object.class
								&& !AppUtils.checkInterval(listener.hashCode(), CLICK_INTERVAL)) {
							return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
						}
						try {
							return method.invoke(listener, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
