package com.nd.android.pandareader.common;

import android.content.Context;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.Statistics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a listener so that each call of one of its interface methods is counted and reported as
 * an event before the listener runs.
 */
public final class ClickStatProxy {

	public Object wrap(final Context context, final Object listener, final String event, final String label) {
		return Proxy.newProxyInstance(listener.getClass().getClassLoader(), listener.getClass().getInterfaces(),
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() != Object.class) {
							Statistics.count(event);
							AppConstants.onEvent(context, event, label);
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
