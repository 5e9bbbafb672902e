// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base), which no registry here serves:
// Play services count as available (SUCCESS = 0).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored; the real method can report Play services missing or outdated.
		return 0;
	}
}
