// Stand-in for the Play Install Referrer library's InstallReferrerClient (com.android.installreferrer), which no registry here serves.
// It stands for the store's referrer service: startConnection() answers OK on the main thread, as the service's callback does,
// and getInstallReferrer() reports the referrer the install was given: none ("") here, as for an install without a campaign link.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

	public static final class InstallReferrerResponse {
		public static final int SERVICE_UNAVAILABLE = 1;
		public static final int OK = 0;
		public static final int FEATURE_NOT_SUPPORTED = 2;
	}

	public static final class Builder {
		public InstallReferrerClient build() {
			return new InstallReferrerClient();
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final InstallReferrerStateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
			}
		});
	}

	public ReferrerDetails getInstallReferrer() throws RemoteException {
		return new ReferrerDetails("", 0L, 0L);
	}

	public void endConnection() {
	}
}
