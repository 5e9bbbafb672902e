/*
 * Drives the more menu from a signed-up member's tabs, checking the intro notice, the notice list,
 * the terms screen, the pages its WebViews load and where a signed-out user's tap leads. Most
 * tests start from member(), which signs up, launches and taps away the intro notice. page() then
 * fetches whatever URL a WebView last recorded and returns the URL and body together, so one
 * contains() can check query parameters and page text.
 */
package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_CustomerCenter;
import lordalin.apx.etonin.asmcs.independence.Mt_InappError;
import lordalin.apx.etonin.asmcs.independence.Mt_Infomation;
import lordalin.apx.etonin.asmcs.independence.Mt_NoticeList;
import lordalin.apx.etonin.asmcs.independence.Mt_RequestAccountTransfer;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;
import lordalin.apx.etonin.asmcs.independence.Mt_UseLaw;
import lordalin.apx.etonin.asmcs.window.Window_Notice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 19-21: the more menu's notices, terms and web pages, the intro notice and the hidden playground page. */
public class MoreMenuTest extends AppHost {

	/**
	 * Member number returned by signUp in member(); later expected in the greeting text, as
	 * useridx in page URLs, and passed to signOutUser.
	 */
	String idx;

	/** A member opens the app and sees the intro notice; returns the tabs. */
	Activity member() {
		idx = signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		Activity tabs = launch();
		// Taps away the intro notice that launching brings up, so each test continues from the
		// tabs.
		tap(next(Window_Notice.class), R.id.ok_btn);
		return tabs;
	}

	/** The page a WebView loaded, fetched from the stand-in server: it must answer 200. */
	static String page(Activity a, int webview) throws Exception {
		// Robolectric's WebView shadow only records the loaded URL and fetches nothing, so the
		// test fetches the URL itself over HttpURLConnection.
		String url = shadowOf((WebView) a.findViewById(webview)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The URL is the assertion message, so a failing page names itself.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			// Returns the URL, a newline, then the body decoded as UTF-8.
			return url + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void introNoticeShowsLatestNoticeAndCanBeHiddenForADay() throws Exception {
		// Calls signUp and launch directly instead of member(), so the notice stays open to be
		// inspected.
		signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		launch();
		Activity notice = next(Window_Notice.class);
		assertTrue(page(notice, R.id.notice_webview).contains("서비스 점검 안내"));
		// Tapping see_btn must finish the notice and store shownotice as false; with getBoolean's
		// default of true, a key that was never written fails the check.
		tap(notice, R.id.see_btn);
		assertTrue(notice.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shownotice", true));
	}

	@Test
	public void noticesListedAndOneExpanded() {
		Activity tabs = member();
		tap(tabs, R.id.more_notice);
		Mt_NoticeList notices = next(Mt_NoticeList.class);
		ExpandableListView list = notices.findViewById(R.id.noticeList);
		// Screen text is read only once an adapter is attached to the list.
		waitUntil("the notices", () -> list.getExpandableListAdapter() != null);
		assertTrue(screen(notices), screen(notices).contains("서비스 점검 안내 2024-03-01") && screen(notices).contains("앱을 새로 열었습니다"));
		// Before any click, a notice's body must not be on screen, only its title.
		assertFalse(screen(notices).contains("매주 화요일"));
		// Clicking group 0 must expand the first notice and show its body.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(screen(notices), screen(notices).contains("매주 화요일 새벽 4시부터"));
	}

	@Test
	public void termsAndPrivacyShownOnTap() {
		Activity tabs = member();
		tap(tabs, R.id.more_yak);
		Mt_UseLaw law = next(Mt_UseLaw.class);
		// Waits until list_yaktext has text, so the terms have loaded before the headers are
		// tapped.
		waitUntil("the terms", () -> law.<android.widget.TextView>findViewById(R.id.list_yaktext).length() > 0);
		tap(law, R.id.list_yak);
		tap(law, R.id.list_law);
		assertTrue(screen(law), screen(law).contains("제1조 (목적)") && screen(law).contains("1. 수집하는 항목"));
		// A second tap on list_yak must hide the terms again, so the header toggles its section.
		tap(law, R.id.list_yak);
		assertFalse(screen(law).contains("제1조 (목적)"));

		ActivityController<Mt_UseLaw> closed = Robolectric.buildActivity(Mt_UseLaw.class).create().start().resume(); // closed before the terms have come
		// The latest dialog right after resume is the loading dialog; closing and destroying the
		// screen must leave it dismissed.
		Dialog loading = ShadowDialog.getLatestDialog();
		closed.get().findViewById(R.id.close_btn).performClick();
		closed.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void webScreensLoadTheMembersPages() throws Exception {
		Activity tabs = member();
		String who = "김철수 님 (회원번호 " + idx + ")";
		String more = page(tabs, R.id.more_webview);
		assertTrue(more, more.contains("action=moreview") && more.contains(who) && more.contains("앱 평가하기"));
		// Parallel arrays: button i must be visible and start screens[i], whose info_webview page
		// must carry useridx and texts[i].
		int[] buttons = { R.id.more_info, R.id.more_cus, R.id.more_pay, R.id.more_account };
		Class<?>[] screens = { Mt_Infomation.class, Mt_CustomerCenter.class, Mt_InappError.class, Mt_RequestAccountTransfer.class };
		// Three of the pages must show the greeting directly before a paragraph break, which pins
		// where it sits in the HTML.
		String[] texts = { "가까운 이성 친구를", who + "</p><p>운영시간", who + "</p><p>결제 후 이용권이", who + "</p><p>모은 포인트를 현금으로" };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, tabs.findViewById(buttons[i]).getVisibility());
			tap(tabs, buttons[i]);
			// asSubclass narrows the Class<?> element to a Class of an Activity subtype for
			// next(), throwing if an element were not one.
			String p = page(next(screens[i].asSubclass(Activity.class)), R.id.info_webview);
			assertTrue(p, p.contains("useridx=" + idx) && p.contains(texts[i]));
		}
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_play_ground).getVisibility());
		tap(tabs, R.id.btn_play_ground);
		// The playground page is read from a WebView in the tabs, not from a newly started screen.
		String play = page(tabs, R.id.playground_webview);
		assertTrue(play, play.contains(who) && play.contains("오늘 올라온 새 글"));

		shadowOf(app).checkActivities(true); // a phone without the store app: no app takes a market: link
		for (int id : new int[] { R.id.more_webview, R.id.playground_webview }) {
			WebView web = tabs.findViewById(id);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=lordalin.apx.etonin.asmcs"); // 앱 평가하기
		}
		// Neither WebView client may start an activity for the market link when nothing on the
		// phone resolves it.
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void guestTappingCustomerCenterIsSentToSignup() {
		Activity tabs = member();
		new HttpRequestCustom().signOutUser(idx); // the service drops the member while the tabs stay open
		forgetStarts(tabs); // the notice
		assertTrue(launch() instanceof Mt_Signup); // the app opened again: no longer a member, a guest
		forgetStarts(tabs); // the intro's start of signup
		tap(tabs, R.id.more_cus);
		// The customer-center button must now lead from the tabs to Mt_Signup.
		nextFor(tabs, Mt_Signup.class);
	}
}
