/*
 * Launches app screens: launchIntent passes a ready intent to ActivityHooks after its beforeLaunch
 * step, and launchByName resolves a class named relative to the application package, launching it
 * the same way when it is an Activity or otherwise creating it and invoking its runIntent methods
 * with the activity.
 */
package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	// static methods
	public static void launchIntent(final Activity activity, final Intent intent) {
		ActivityHooks.beforeLaunch();
		ActivityHooks.launch(activity, new LaunchIntentTask(activity, intent));
	}
	
	public static void launchByName(final Activity activity, final String name, final String id) {
		// For package com.example.app and name Player this gives com.example.app.Player.
		final String fullName = activity.getPackageName() + "." + name;

		try {
			final Class<?> clazz = Class.forName(fullName);

			if (Activity.class.isAssignableFrom(clazz)) {
				final Intent intent = new Intent(activity, clazz);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				ActivityHooks.beforeLaunch();
				ActivityHooks.launch(activity, new LaunchIntentTask(activity, intent));
			} else {
				// Requires an accessible no-argument constructor; when the class is missing or
				// cannot be created, nothing is launched.
				final Object runnable = clazz.newInstance();
				final Method[] methods = clazz.getDeclaredMethods();

				for (final Method method : methods) {
					if (method.getName().equals("runIntent")) {
						try {
							method.invoke(runnable, activity);
						} catch (final InvocationTargetException ite) {
						}
					}
				}
			}
		} catch (final ClassNotFoundException cnfe) {
		} catch (final InstantiationException ie) {
		} catch (final IllegalAccessException iae) {
		}
	}
}
