// Stands in for the store's (Google Play) in-app billing service, which is not rebuilt here.
// It answers unpaid: every purchase ends refused, unless a test's own call to payNextPurchase() has set the next one to succeed.
package billing;

import android.app.Activity;

public class BillingStandIn {

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static boolean payNext = false;

	/** For tests only: the next purchase succeeds (once). */
	public static synchronized void payNextPurchase() {
		payNext = true;
	}

	/** Takes the test's pay flag, clearing it (AppHost clears it where each test starts). */
	public static synchronized boolean takePayNext() {
		boolean pay = payNext;
		payNext = false;
		return pay;
	}

	public interface OnPurchaseFinishedListener {
		/** purchase is null when the purchase was refused. */
		void onPurchaseFinished(boolean success, String message, Purchase purchase);
	}

	public static class Purchase {
		public String orderId, token, sku, originalJson, signature, itemType, packageName, developerPayload;
		public int purchaseState;
		public long purchaseTime;
	}

	final String publicKey;

	public BillingStandIn(String publicKey) {
		this.publicKey = publicKey;
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, String developerPayload, OnPurchaseFinishedListener listener) {
		if (!takePayNext()) {
			listener.onPurchaseFinished(false, "User canceled.", null);
			return;
		}
		Purchase p = new Purchase();
		p.purchaseTime = System.currentTimeMillis();
		p.orderId = "GPA.0000-" + p.purchaseTime;
		p.token = "token-" + p.purchaseTime;
		p.sku = sku;
		p.itemType = itemType;
		p.packageName = act.getPackageName();
		p.developerPayload = developerPayload;
		p.purchaseState = 0;
		p.originalJson = "{\"orderId\":\"" + p.orderId + "\",\"packageName\":\"" + p.packageName + "\",\"productId\":\"" + sku
				+ "\",\"purchaseTime\":" + p.purchaseTime + ",\"purchaseState\":0,\"developerPayload\":\"" + developerPayload
				+ "\",\"purchaseToken\":\"" + p.token + "\"}";
		// Google Play signs each real purchase's JSON with the app's key; the signature here is
		// always empty.
		p.signature = "";
		listener.onPurchaseFinished(true, "Success", p);
	}
}
