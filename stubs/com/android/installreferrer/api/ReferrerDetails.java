// Stand-in for the Play Install Referrer library's ReferrerDetails (com.android.installreferrer), which no registry here serves:
// the referrer the install was given and its two timestamps.
package com.android.installreferrer.api;

public class ReferrerDetails {

	private final String installReferrer;
	private final long referrerClickTimestampSeconds;
	private final long installBeginTimestampSeconds;

	ReferrerDetails(String installReferrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds) {
		this.installReferrer = installReferrer;
		this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
		this.installBeginTimestampSeconds = installBeginTimestampSeconds;
	}

	public String getInstallReferrer() {
		return installReferrer;
	}

	public long getReferrerClickTimestampSeconds() {
		return referrerClickTimestampSeconds;
	}

	public long getInstallBeginTimestampSeconds() {
		return installBeginTimestampSeconds;
	}
}
