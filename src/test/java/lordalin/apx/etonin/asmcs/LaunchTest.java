/*
 * Checks where the intro leads for each case: no member goes to signup, a member to the four-tab
 * page with the member list, a blocked member to the block notice, and a failed lookup or lost
 * network to a closed intro. Tests first shape the server (members, a queued getBlock push, a
 * failing action) or the network, then start the intro and follow the activities, dialogs and
 * toasts it shows. Each ends by checking the screen reached or that the app is finishing.
 */
package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import lordalin.apx.etonin.asmcs.independence.Mt_IntroLoading;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;
import lordalin.apx.etonin.asmcs.window.Window_Block_Guide;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher takes a new device to signup, a member's device to the four tabs with the member list, a blocked member to the block notice, an offline phone nowhere. */
public class LaunchTest extends AppHost {

	@Test
	public void newDeviceReachesSignup() {
		assertTrue(launch() instanceof Mt_Signup);
	}

	@Test
	public void memberReachesTabsWithMemberList() {
		// Two members of opposite sex, so the member list has a row to show.
		signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		signUp("354000000000002", "이영희", "F", "1995", "부산", "reg-2");
		Activity a = launch();
		assertTrue(a instanceof Sp_ActionBarTabPage);
		// The tab pager holds four pages.
		assertEquals(4, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(screen(a), screen(a).contains("[이영희 32세 음악 부산]"));
		// The launch also reported the push registration id to the server.
		assertTrue(server.requests.toString(), server.requests.toString().contains("action=updateRegId"));
	}

	@Test
	public void blockedMemberSeesBlockNoticeAndLeaves() {
		Map<String, String> block = new HashMap<String, String>();
		block.put("action", "getBlock");
		block.put("param", "70");
		// A getBlock action with param 70 is queued on the server for my idx, ready for the intro
		// to receive.
		server.push(signUp(DEVICE, "김철수", "M", "1990", "서울", ""), block);
		Activity intro = start(Mt_IntroLoading.class, new Intent(app, Mt_IntroLoading.class));
		allow(intro);
		waitUntil("the block notice", () -> ShadowDialog.getLatestDialog() instanceof Window_Block_Guide);
		Dialog notice = ShadowDialog.getLatestDialog();
		TextView text = (TextView) notice.findViewById(R.id.block_text);
		// The reason text fills in after the window appears, so it is waited for.
		waitUntil("the block reason", () -> text.getText().toString().equals("신고가 누적되어 이용이 제한된 계정입니다."));
		notice.dismiss();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Dismissing the block notice closes the intro.
		assertTrue(intro.isFinishing());
	}

	/** The server drops the member lookup: the intro says the service is down and closes instead of loading for ever. */
	@Test
	public void failedStartSaysSoAndCloses() {
		// The server drops pnumToMember requests from here on.
		server.failing.add("pnumToMember");
		Activity intro = start(Mt_IntroLoading.class, new Intent(app, Mt_IntroLoading.class));
		allow(intro);
		waitUntil("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("서비스 점검중입니다.", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Confirming the notice closes the intro.
		assertTrue(intro.isFinishing());
	}

	/** The network goes away: the tabs say so and close; the intro then asks for a connection and closes. */
	@Test
	public void lostNetworkClosesTheApp() {
		signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		Activity tabs = launch();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clearing the active network and broadcasting CONNECTIVITY_CHANGE makes the app see the
		// connection go away.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("본 서비스는 인터넷이 활성화"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());

		// With the network still gone, a fresh intro closes with a toast instead of loading.
		Activity intro = start(Mt_IntroLoading.class, new Intent(app, Mt_IntroLoading.class));
		allow(intro);
		waitUntil("the intro to close", intro::isFinishing);
		assertEquals("네트워크 연결이 필요합니다.", ShadowToast.getTextOfLatestToast());
	}
}
