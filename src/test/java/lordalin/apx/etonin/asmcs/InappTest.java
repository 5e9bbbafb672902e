/*
 * Tests buying the monthly pass and points from the purchase windows. window() signs up two
 * members, launches the app and opens a purchase host, whose dialog loads a billing page for my
 * idx. The page's JavaScript bridge is called directly to pick a product, then buy() taps
 * purchase, waits for the purchase activity to finish and returns the single inappStatus request
 * it reported. Whether billing succeeds is set beforehand with payNextPurchase; outcomes are read
 * from the toast, the report's fields, the status preference and the server's member info.
 */
package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappItem;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.window.Window_InappItem;
import lordalin.apx.etonin.asmcs.window.Window_InappOnce;
import lordalin.apx.etonin.asmcs.window.Window_Notice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25-26: buying the monthly pass (and points) from the purchase windows; the billing stand-in refuses unless the test pays. */
public class InappTest extends AppHost {

	/**
	 * My member idx, set by window() and used in the expected page URL and report fields.
	 */
	String idx;

	/** A member opens the app, then meets a purchase window; returns it with the billing page it loaded. */
	Dialog window(Class<? extends Activity> host, String pageUrl) {
		// The other member signs up first; her device id is what the purchase host receives as
		// mid.
		signUp("354000000000002", "이영희", "F", "1995", "부산", "reg-2");
		idx = signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		launch();
		// Dismissing the intro notice leaves the purchase window as the latest dialog.
		tap(next(Window_Notice.class), R.id.ok_btn);
		start(host, new Intent(app, host).putExtra("mid", "354000000000002")); // as Mt_MemberDetail opens Vi_InappOnce
		Dialog window = ShadowDialog.getLatestDialog();
		// The web view must have loaded the billing page whose URL ends with my idx.
		assertTrue(shadowOf((WebView) window.findViewById(R.id.payment_webview)).getLastLoadedUrl().contains(pageUrl + idx));
		return window;
	}

	/** The page's script reports the product the user picked (android.getPaymentItem), then the user taps 구매. */
	static Object bridge(Dialog window) {
		// The object the window registered under the name android; tests cast it to that window's
		// bridge class.
		return shadowOf((WebView) window.findViewById(R.id.payment_webview)).getJavascriptInterface("android");
	}

	/** Taps 구매, lets the purchase activity run to its end; returns what it reported to the server (inappStatus). */
	<T extends Activity> Map<String, String> buy(Dialog window, Class<T> purchase) {
		// Pending main-thread work runs before and after the tap, so the purchase activity has
		// been started when next() looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		window.findViewById(R.id.payment_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		T p = next(purchase);
		waitUntil("the purchase to end", p::isFinishing);
		List<Map<String, String>> reported = sent("inappStatus");
		// Exactly one report is expected; on failure the message lists every server request.
		assertEquals(server.requests.toString(), 1, reported.size());
		return reported.get(0);
	}

	String status() {
		// The status preference; in these tests it reads "1" after a paid pass and "0" otherwise.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("status", "");
	}

	@Test
	public void unpaidPassIsRefusedAndReported() {
		Dialog window = window(Vi_InappOnce.class, "service_billing/?action=month&useridx=");
		((Window_InappOnce.AndroidBridge) bridge(window)).getPaymentItem("asmcs_month_1");
		Map<String, String> r = buy(window, Sp_InappOnce.class);
		assertEquals("결제가 완료되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		// Fields joined with spaces: useridx, status, item, result, otheridx and an orderid that
		// is empty, hence the trailing space.
		assertEquals(idx + " 0 asmcs_month_1 fail 354000000000002 ", r.get("useridx") + " " + r.get("status") + " " + r.get("item") + " "
				+ r.get("inappresult") + " " + r.get("otheridx") + " " + r.get("orderid"));
		assertEquals("0", status());
	}

	@Test
	public void paidPassMakesThePremium() {
		// Makes the next purchase succeed.
		billing.BillingStandIn.payNextPurchase();
		Dialog window = window(Vi_InappOnce.class, "service_billing/?action=month&useridx=");
		((Window_InappOnce.AndroidBridge) bridge(window)).getPaymentItem("asmcs_month_1");
		Map<String, String> r = buy(window, Sp_InappOnce.class);
		assertEquals("정기권 결제가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("success asmcs_month_1 subs 0", r.get("inappresult") + " " + r.get("sku") + " " + r.get("itemtype") + " " + r.get("purchasestate"));
		assertEquals("1", status());
	}

	@Test
	public void paidPointsAreAddedAndLeaveTheStatus() {
		billing.BillingStandIn.payNextPurchase();
		Dialog window = window(Vi_InappItem.class, "service_billing/?action=point&useridx=");
		((Window_InappItem.AndroidBridge) bridge(window)).getPaymentItem("asmcs_point_100");
		// Points are bought through Sp_InappMonth here.
		Map<String, String> r = buy(window, Sp_InappMonth.class);
		assertEquals("포인트 결제가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("success inapp", r.get("inappresult") + " " + r.get("itemtype"));
		assertEquals("0", status());
		String info = new HttpRequestCustom().getMemberInfo(idx);
		// Points leave the status at 0; the member info shows point 100 for the asmcs_point_100
		// product.
		assertTrue(info, info.contains(" status=\"0\"") && info.contains(" point=\"100\""));
	}

	/** Job 26: nothing in the app starts Vi_InappItem; its window asks for a product first. */
	@Test
	public void pointsNeedAProductAndAreRefusedUnpaid() {
		Dialog window = window(Vi_InappItem.class, "service_billing/?action=point&useridx=");
		// Tapping purchase before any product is picked only toasts and starts nothing.
		window.findViewById(R.id.payment_ok).performClick();
		assertEquals("상품을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
		((Window_InappItem.AndroidBridge) bridge(window)).getPaymentItem("asmcs_point_100");
		Map<String, String> r = buy(window, Sp_InappMonth.class);
		assertEquals("결제가 완료되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("asmcs_point_100 fail", r.get("item") + " " + r.get("inappresult"));
		assertEquals("0", status());
	}
}
