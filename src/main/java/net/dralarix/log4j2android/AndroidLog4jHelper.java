/*
 * Chooses and opens the log4j2 configuration of whichever application runs in the process, without
 * needing a Context from the caller.
 */
package net.dralarix.log4j2android;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meltevan.log.R;

import java.io.InputStream;

/**
 * Where AndroidContextSelector finds its configuration.
 */
public class AndroidLog4jHelper {

	/**
	 * The log4j2 XML configuration of the running application: raw resource log4j_debug when the
	 * app is debuggable, log4j_release otherwise. The selector is built by log4j with no Context,
	 * so the application is taken from the process's ActivityThread.
	 */
	public static InputStream getConfig() {
		try {
			// currentApplication is not part of the public SDK, so it is reached by reflection,
			// and invoke(null) works because the method is static.
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			// FLAG_DEBUGGABLE comes from the installed package, so the choice of resource follows
			// the build type.
			boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			// The caller owns the returned stream and must close it.
			return context.getResources().openRawResource(debug ? R.raw.log4j_debug : R.raw.log4j_release);
		} catch (ReflectiveOperationException e) {
			// Reflective failures become unchecked because getConfig declares no checked
			// exceptions.
			throw new IllegalStateException("no application to read the log4j configuration from", e);
		}
	}
}
