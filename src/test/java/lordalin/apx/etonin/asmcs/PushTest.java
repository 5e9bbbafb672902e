/*
 * Signs up two members, opens the app as the first, and uses a second HttpRequestCustom as the
 * other member, so the server holds pushes that deliverPushes hands to the app. Each test checks
 * what those pushes leave behind: rows in LocalStorageHandler's chat storage, notifications read
 * through Robolectric's NotificationManager shadow, started screens, dialogs and default
 * preferences. open() must run first, since it sets me, her and tabs for everything after it.
 */
package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_ChatScreen;
import lordalin.apx.etonin.asmcs.independence.Mt_MemberDetail;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: the pushes GCM delivers to GCMBroadcastReceiver while the app is open on the tabs. */
public class PushTest extends AppHost {

	/**
	 * Member numbers returned by signUp: me for the app's user, her for the partner.
	 */
	String me, her;
	/** the partner's phone: the app's own client acting as that member */
	final HttpRequestCustom partner = new HttpRequestCustom();
	Activity tabs;

	void open(boolean premium) {
		me = signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		her = signUp("354000000000002", "이영희", "F", "1995", "부산", "reg-2");
		tabs = launch();
		forgetStarts(tabs); // the intro notice
		if (premium)
			buyPass();
		// The tabs are put on top last, after any purchase, so in every test pushes arrive while
		// the app is open on the tabs.
		onTop(tabs);
	}

	static String enc(String s) throws Exception {
		// Push values are URL-encoded with UTF-8 here, while the assertions expect them decoded,
		// so the app must decode them.
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Builds a payload from alternating keys and values, keeping their order; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key. Example: push("action", "getBlock", "param",
	 * "70") gives {action=getBlock, param=70}.
	 */
	static Map<String, String> push(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String title(Notification n) {
		// Joins title and text with " / " so a notification compares as one string.
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * Lists a room's stored messages as column 3, a colon and column 5, separated by spaces; an
	 * empty room gives "". In the first chat test, column 5 of my answer changes from 0 to 1 once
	 * the partner reads it.
	 */
	String rows(String rnum) {
		StringBuilder sb = new StringBuilder();
		Cursor c = new LocalStorageHandler(app).get(rnum);
		while (c.moveToNext())
			sb.append(c.getString(3)).append(':').append(c.getString(5)).append(' ');
		return sb.toString().trim();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void chatPushIsStoredNotifiedAndOpensTheRoom() throws Exception {
		open(false);
		String rnum = partner.createChat(her, me, "F");
		partner.sendChat(her, me, "처음 인사드려요", rnum);
		assertEquals(1, deliverPushes());
		assertEquals("처음 인사드려요:0", rows(rnum));
		// The notification text must cut the message after a few characters and end it with an
		// ellipsis.
		assertEquals("이영희 님의 메세지 / 처음 인사...", title(notifications().get(0)));
		ListView rooms = (ListView) tabs.findViewById(R.id.chat_list);
		// Polls until the chat list's adapter holds exactly the one new room.
		waitUntil("the new room in the chat list", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 1);

		// The notification's PendingIntent is unwrapped to its saved Intent and started directly,
		// as a tap would start it.
		Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		Activity chat = start(Mt_ChatScreen.class, tapped);
		assertTrue(screen(chat), screen(chat).contains("처음 인사드려요"));
		((EditText) chat.findViewById(R.id.message)).setText("네 반갑습니다");
		tap(chat, R.id.sendMessageButton);
		// Polled until both rows show: her message's column 5 now 1, my answer's still 0.
		waitUntil("my answer", () -> rows(rnum).equals("처음 인사드려요:1 네 반갑습니다:0"));

		partner.updateChatRead(her, rnum); // she reads it
		onTop(chat);
		// Her read must arrive as exactly one push, which sets my answer's column to 1.
		assertEquals(1, deliverPushes());
		assertEquals("처음 인사드려요:1 네 반갑습니다:1", rows(rnum));

		partner.sendChat(her, me, "@#outchatroom@#", rnum); // she leaves
		deliverPushes();
		assertFalse(chat.findViewById(R.id.message).isEnabled());
		// Her leaving must disable the input and delete every row of the room.
		assertEquals("", rows(rnum));
	}

	/** A chat push while no task of the app runs is stored and notified; with chat alarms off her leaving the open chat removes the room. */
	@Test
	public void chatPushWhileClosedThenLeaveWithChatAlarmsOff() throws Exception {
		open(false);
		// An empty running-task list is how no task of the app is modelled here.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		String rnum = partner.createChat(her, me, "F");
		partner.sendChat(her, me, "처음 인사드려요", rnum);
		assertEquals(1, deliverPushes());
		assertEquals("처음 인사드려요:0", rows(rnum));
		assertEquals("이영희 님의 메세지 / 처음 인사...", title(notifications().get(0)));

		Activity chat = start(Mt_ChatScreen.class, shadowOf(notifications().get(0).contentIntent).getSavedIntent());
		prefs().edit().putBoolean("alarm_chat", false).commit();
		partner.sendChat(her, me, "@#outchatroom@#", rnum);
		// The chat screen is put on top before delivery, so the leave push arrives with it in
		// front.
		onTop(chat);
		assertEquals(1, deliverPushes());
		assertEquals("", rows(rnum));
	}

	@Test
	public void profileViewPushNotifiesAndOpensHerCard() throws Exception {
		open(false);
		partner.sendProfile(her, me);
		assertEquals(1, deliverPushes());
		Notification n = notifications().get(0);
		assertEquals("이영희 님이 내 프로필을 열람했습니다. / 눌러서 확인하기.", title(n));
		Activity card = start(Mt_MemberDetail.class, shadowOf(n.contentIntent).getSavedIntent());
		// Her card must show the city she signed up with in open().
		assertTrue(screen(card), screen(card).contains("부산"));
	}

	@Test
	public void operatorPushShowsNotificationAndPopup() throws Exception {
		open(false);
		// The two sendPush payloads differ in stype and url: the url one carries an address, the
		// alert one an empty url.
		server.push(me, push("action", "sendPush", "title", enc("이벤트 안내"), "message", enc("오늘 접속하면 포인트를 드립니다."), "ticker", enc("이벤트"),
				"img", "", "url", enc("http://127.0.0.1/event"), "stype", "url"));
		server.push(me, push("action", "sendPush", "title", enc("점검 안내"), "message", enc("내일 새벽 점검합니다."), "ticker", enc("점검"),
				"img", "", "url", "", "stype", "alert"));
		assertEquals(2, deliverPushes());
		// A sorted set makes the check independent of the order the notifications were posted in.
		Set<String> shown = new TreeSet<String>();
		for (Notification n : notifications())
			shown.add(title(n));
		assertEquals("[이벤트 안내 / 오늘 접속하면 포인트를 드립니다., 점검 안내 / 내일 새벽 점검합니다.]", shown.toString());

		next(Sp_EtcPush.class); // the popup, for the url push only
		Dialog popup = ShadowDialog.getLatestDialog();
		// Pressing push_ok must start exactly one ACTION_VIEW for the event url; the second read
		// finds nothing.
		popup.findViewById(R.id.push_ok).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/event", view.getDataString());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void blockPushShowsReasonAndClosesApp() throws Exception {
		open(false);
		server.push(me, push("action", "getBlock", "param", "70"));
		deliverPushes();
		Activity guide = next(Sp_BlockGuide.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView reason = (TextView) dialog.findViewById(R.id.block_text);
		// The reason text is polled until it shows the expected message.
		waitUntil("the reason", () -> reason.getText().toString().equals("신고가 누적되어 이용이 제한된 계정입니다."));
		dialog.findViewById(R.id.block_ok).performClick();
		// Runs whatever the click left queued on the main looper before finishing and appOpen are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
		assertFalse(Application_Data.appOpen);
	}

	@Test
	public void billingPushesCancelThePassAndStorePaymentNotice() throws Exception {
		open(true);
		// open(true) buys a pass, which leaves status at 1; billcancel must return it to 0, and
		// the payment push must store its decoded message.
		assertEquals("1", prefs().getString("status", ""));
		server.push(me, push("action", "billcancel"));
		server.push(me, push("action", "payment", "message", enc("결제가 취소되었습니다.")));
		deliverPushes();
		assertEquals("0", prefs().getString("status", ""));
		assertEquals("결제가 취소되었습니다.", prefs().getString("payment", ""));
	}
}
