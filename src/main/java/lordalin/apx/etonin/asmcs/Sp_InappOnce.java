/*
 * Runs one store purchase for the item named in the intent and reports the outcome to the server.
 * onCreate shows a progress dialog, fetches the billing key on a background thread, then launches
 * the purchase flow on the main thread through the handler. The listener records the result, sends
 * it to the server off the main thread, then dismisses the dialog, shows a toast and closes the
 * screen. Subclasses such as Sp_InappMonth replace itemType and doneMessage in an instance
 * initializer, which runs before onCreate.
 */
package lordalin.apx.etonin.asmcs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import billing.BillingStandIn;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;

/**
 * 정기권(월정액) 결제 화면 ( Window_InappOnce 에서 선택한 item 을 스토어 결제 )
 *
 */
public class Sp_InappOnce extends Activity {

	HttpRequestCustom httpRequest = new HttpRequestCustom();
	Handler handler = new Handler();
	SharedPreferences pref;
	ProgressDialog proDial;
	String item, mid;
	/**
	 * Only this subscription type marks the user as paid in preferences; see the listener.
	 */
	String itemType = BillingStandIn.ITEM_TYPE_SUBS;
	String doneMessage = "정기권 결제가 완료되었습니다.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		item = getIntent().getStringExtra("item");
		mid = getIntent().getStringExtra("mid");

		proDial = new ProgressDialog(this);
		proDial.setMessage("결제 진행중...");
		proDial.show();

		Thread ta = new Thread(new Runnable() {
			public void run() {
				// The key fetch is a network call and stays off the main thread, while the
				// purchase flow needs the Activity and is posted back to the main thread.
				final String key = httpRequest.getInAppKey();
				handler.post(new Runnable() {
					public void run() {
						// The saved idx is passed along with the purchase; it is empty if none was
						// stored.
						new BillingStandIn(key).launchPurchaseFlow(Sp_InappOnce.this, item, itemType, pref.getString("idx", ""), purchaseFinishedListener);
					}
				});
			}
		});
		ta.setDaemon(true);
		ta.start();
	}

	BillingStandIn.OnPurchaseFinishedListener purchaseFinishedListener = new BillingStandIn.OnPurchaseFinishedListener() {
		public void onPurchaseFinished(final boolean success, final String message, final BillingStandIn.Purchase p) {
			// Only a successful subscription sets status to 1; one-time items leave status
			// unchanged.
			if (success && itemType.equals(BillingStandIn.ITEM_TYPE_SUBS)) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("status", "1");	// 유료 회원
				edit.commit();
			}
			Thread ta = new Thread(new Runnable() {
				public void run() {
					String idx = pref.getString("idx", "");
					if (success) {
						// On success every Purchase field is sent, so p must be non-null on this
						// path.
						httpRequest.status_Update(idx, "1", item, "success", mid, p.orderId, p.token, String.valueOf(success), message, p.sku, p.originalJson, p.signature, p.itemType, String.valueOf(p.purchaseState), String.valueOf(p.purchaseTime), p.packageName, p.developerPayload);
					} else {
						// On failure the purchase fields go out as empty strings and p is not
						// read, so it may be null here.
						httpRequest.status_Update(idx, "0", item, "fail", mid, "", "", String.valueOf(success), message, "", "", "", "", "", "", "", "");
					}
					handler.post(new Runnable() {
						public void run() {
							// Posted only after the server update returns, so the toast and finish
							// always follow the report.
							proDial.dismiss();
							Toast.makeText(Sp_InappOnce.this, success ? doneMessage : "결제가 완료되지 않았습니다.", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			});
			ta.setDaemon(true);
			ta.start();
		}
	};
}
