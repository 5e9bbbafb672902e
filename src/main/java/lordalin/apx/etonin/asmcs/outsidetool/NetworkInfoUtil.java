/*
 * Reports whether the device has a connected network, and whether it is Wi-Fi, as an int code or
 * as a short label.
 */
package lordalin.apx.etonin.asmcs.outsidetool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoUtil {

	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;
			// Any connected type other than Wi-Fi, not only cellular, is reported as TYPE_MOBILE.
			return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	public static String getConnectivityStatusString(Context context) {
		int conn = getConnectivityStatus(context);
		if (conn == TYPE_WIFI)
			return "Wifi";
		else if (conn == TYPE_MOBILE)
			return "Mobile";
		return "Not";
	}
}
