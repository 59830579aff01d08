/*
 * Turns an implicit service intent into an explicit one: it asks the package manager which
 * services match, and sets the one match's package and class as the component.
 */
package com.evvato;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {
	
	/**
	 * 转成显式intent
	 */
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		Intent explicitIntent = null;
		try {
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
			// Returns null unless exactly one service matches, so zero matches and an ambiguous
			// match both give null.
			if(resolveInfo == null || resolveInfo.size() != 1){
				return null;
			}
			ResolveInfo serviceInfo = resolveInfo.get(0);
			String packageName = serviceInfo.serviceInfo.packageName;
			String className = serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName , className);
			// Copies the given intent, so its action and extras are kept and the caller's intent
			// is left as it was.
			explicitIntent = new Intent(implicitIntent);
			explicitIntent.setComponent(component);
		}catch (Exception e){
			// The error is printed and the method returns null if the failure came before the copy
			// was made.
			e.printStackTrace();
		}
		return explicitIntent ;
	}
	

}
