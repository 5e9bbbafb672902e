/*
 * Drives Mt_ChatScreen end to end against the test server inherited from AppHost: each test signs
 * up two members, opens the chat from a member card or from the chat-list room, then acts as both
 * sides. My side goes through the real views (typing, taps, dialogs and menus). The partner's side
 * calls HttpRequestCustom directly, and the pushes it causes are then delivered to the app.
 * Assertions read the server's recorded form requests, the bubbles, the preferences and the
 * phone's local chat storage. The helpers share the fields me, her, herName and notice, so tabs
 * must run before chatFromMember.
 */
package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.independence.Mt_ChatScreen;
import lordalin.apx.etonin.asmcs.independence.Mt_ImageInDetail;
import lordalin.apx.etonin.asmcs.independence.Mt_MemberDetail;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;
import lordalin.apx.etonin.asmcs.window.Window_CallReceiveInChat;
import lordalin.apx.etonin.asmcs.window.Window_CallSendInChat;
import lordalin.apx.etonin.asmcs.window.Window_NoticeInChat;
import lordalin.apx.etonin.asmcs.window.Window_RecordInChat;
import lordalin.apx.etonin.asmcs.window.Window_ReportInChat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-12: two members chat in Mt_ChatScreen, opened from a member card or from a room of the chat list. */
public class ChatJobsTest extends AppHost {

	/**
	 * Device id and push registration id for the partner; HER_REG is also the key under which the
	 * server keeps the pushes meant for her phone, read back with takePushes.
	 */
	static final String HER_DEVICE = "354000000000002", HER_REG = "reg-2";

	/**
	 * Set by tabs: the member ids that signUp returned for me and the partner, and the partner's
	 * display name; tests pass the ids to the partner client as sender and receiver.
	 */
	String me, her, herName;
	/** the partner's phone: the app's own client acting as that member */
	final HttpRequestCustom partner = new HttpRequestCustom();
	/**
	 * The room notice captured by chatFromMember; it is left unchanged when the chat closes at
	 * once, so a test that opens a refused chat must not read it.
	 */
	Activity notice;

	/** I and a partner of the other sex are members (I hold a monthly pass if premium); the app is open on the tabs. */
	Activity tabs(String sex, boolean premium) {
		// The partner always gets the other sex, so she shows up in my member list; her name is
		// the one the tests then look up by row.
		me = signUp(DEVICE, sex.equals("M") ? "김철수" : "김지은", sex, "1990", "서울", "");
		herName = sex.equals("M") ? "이영희" : "박민수";
		her = signUp(HER_DEVICE, herName, sex.equals("M") ? "F" : "M", "1995", "부산", HER_REG);
		Activity tabs = launch();
		forgetStarts(tabs); // the intro notice
		// Without the pass a man is held to five free messages, and his photo and call buttons
		// lead to the purchase screen instead.
		if (premium)
			buyPass();
		return tabs;
	}

	/** The user taps the member's row, then the chat button of the member card; the room notice pops up. */
	Activity chatFromMember(Activity tabs, String name) {
		ListView list = (ListView) tabs.findViewById(R.id.member_list);
		// The list fills from the network, so its rows are waited for; a null adapter counts as
		// not ready yet.
		waitUntil("the member list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int row = 0;
		// Scans the rows in order for the first whose joined texts contain the name.
		while (!texts(list, row).contains(name))
			row++;
		// The row is built fresh from the adapter rather than taken from the screen, so a row out
		// of view can be clicked too; its position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Activity detail = next(Mt_MemberDetail.class);
		tap(detail, R.id.chat_connect_btn);
		Activity chat = nextFor(detail, Mt_ChatScreen.class);
		// A chat that closes at once (blocked partner, spent free rooms) shows no room notice, so
		// waiting for one would hang.
		if (!chat.isFinishing())
			notice = next(Window_NoticeInChat.class);
		return chat;
	}

	/** The user taps the room's row in the chat list of the second tab. */
	Activity chatFromRoom(Activity tabs) {
		ListView list = (ListView) tabs.findViewById(R.id.chat_list);
		// Rooms arrive through delivered pushes, so the list is waited for; only the first room is
		// opened, and no test here has more than one.
		waitUntil("the room in the chat list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return nextFor(tabs, Mt_ChatScreen.class);
	}

	/**
	 * Joins every text of one freshly built row with spaces, giving the string that chatFromMember
	 * searches for a name.
	 */
	static String texts(ListView list, int row) {
		List<String> out = new ArrayList<String>();
		AppHost.texts(list.getAdapter().getView(row, null, list), out);
		return String.join(" ", out);
	}

	String rnum() {
		// The room number of the last chat opened, kept by the app under beforernum and empty
		// before any chat; tests read it right after opening a chat so the partner writes to the
		// same room.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("beforernum", "");
	}

	void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.message)).setText(text);
		// The send itself is confirmed separately with waitSent, since the message reaches the
		// server asynchronously.
		tap(chat, R.id.sendMessageButton);
	}

	/** Waits for the server to get a chat message starting with the text; returns the message. */
	String waitSent(String start) {
		waitUntil("sendChat " + start, () -> sent("sendChat").stream().anyMatch(r -> r.get("message").startsWith(start)));
		return sent("sendChat").stream().filter(r -> r.get("message").startsWith(start)).findFirst().get().get("message");
	}

	/** The chat's bubble at a position (rows are made anew, as the list makes them). */
	static View bubble(Activity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.chatContainer);
		// A null convertView yields a new row each call, so the caller sees the bubble as its data
		// makes it and not a recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	/** Whether my bubble at this position shows the unread mark "1". */
	static boolean unread(Activity chat, int position) {
		// Any visibility other than VISIBLE counts as read.
		return bubble(chat, position).findViewById(R.id.send_readState).getVisibility() == View.VISIBLE;
	}

	static void choose(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the entry with that text in the latest AlertDialog's list. The looper is then
		// idled so the click's follow-up, such as starting a picker, has run before the caller
		// goes on.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void confirm() {
		// No idle follows, so callers wait for the outcome with waitUntil.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	int stored(String rnum) {
		// How many messages the phone's local storage holds for a room; the tests expect 0 once
		// the room is removed.
		return new LocalStorageHandler(app).get(rnum).getCount();
	}

	// ------------------------------------------------------------------ job 8: text

	@Test
	public void textBothWaysWithReadMarksFromMember() throws Exception {
		Activity chat = chatFromMember(tabs("M", false), "이영희");
		assertTrue(screen(notice), screen(notice).contains("연락처나 돈을 요구하는 상대는 신고해 주세요."));
		assertTrue(screen(chat), screen(chat).contains("이영희"));
		// Read after the chat opens, so it names this room.
		String rnum = rnum();

		type(chat, "안녕하세요");
		waitSent("안녕하세요");
		// My first bubble sits at position 0 and keeps the unread mark until she reads.
		assertTrue(unread(chat, 0));
		assertTrue(server.takePushes(HER_REG).stream().anyMatch(p -> p.get("action").equals("sendChat")));

		// She marks the room read and then answers; these two actions bring exactly two pushes,
		// handed to the app while the chat is on top.
		partner.updateChatRead(her, rnum);
		partner.sendChat(her, me, "반가워요", rnum);
		onTop(chat);
		assertEquals(2, deliverPushes());
		assertTrue(screen(chat), screen(chat).contains("반가워요"));
		// The read push cleared the mark on my earlier bubble.
		assertFalse(unread(chat, 0));
	}

	@Test
	public void textFromRoomShowsStoredReadMarks() throws Exception {
		Activity tabs = tabs("M", false);
		// She opens the room and writes first, so the message reaches me through a push that
		// creates the chat-list row.
		String rnum = partner.createChat(her, me, "F");
		partner.sendChat(her, me, "처음 인사드려요", rnum);
		onTop(tabs);
		deliverPushes();

		Activity chat = chatFromRoom(tabs);
		assertTrue(screen(chat), screen(chat).contains("처음 인사드려요"));
		// Opening the room marks her message read, which the server pushes to her phone as
		// updateChatRead.
		waitUntil("her phone to get the read mark", () -> server.takePushes(HER_REG).stream().anyMatch(p -> p.get("action").equals("updateChatRead")));
		type(chat, "네 반갑습니다");
		waitSent("네 반갑습니다");
		// Her message holds position 0 and mine position 1.
		assertTrue(unread(chat, 1));
		chat.onBackPressed();

		// Her read arrives while the chat is closed; on reopening, bubble 1 has no mark, so the
		// stored read state was updated.
		partner.updateChatRead(her, rnum);
		onTop(tabs);
		deliverPushes();
		chat = chatFromRoom(tabs);
		assertTrue(screen(chat), screen(chat).contains("네 반갑습니다"));
		assertFalse(unread(chat, 1));
	}

	// ------------------------------------------------------------------ job 9: photo

	@Test
	public void photoFromGalleryCroppedAndSent() throws Exception {
		// Sets up the picture apps that answerPhoto and cancelPhoto reply for.
		photoApps();
		Activity chat = chatFromMember(tabs("M", false), "이영희");
		tap(chat, R.id.chataddbt);
		choose("사진");
		answerPhoto(chat); // the gallery
		cancelPhoto(chat); // the user backs out of the crop app: nothing is sent
		tap(chat, R.id.chataddbt);
		choose("사진");
		answerPhoto(chat); // the gallery
		answerPhoto(chat); // the crop app
		String message = waitSent("photo://");
		String url = message.substring("photo://".length());
		assertTrue(message, url.startsWith(Application_Data.IMAGE_URL + "upload/img_chat_thum/"));
		assertTrue(sent("uploadfile_chat.asp").get(0).get("attachment").endsWith(".jpg"));
		assertEquals(1, sent("sendChat").size()); // the cancelled crop sent nothing

		// The photo loads asynchronously, so fresh bubbles are built until one shows it.
		waitUntil("the photo in its bubble", () -> showsPhoto((ImageView) bubble(chat, 0).findViewById(R.id.send_messageImage)));
		ImageView photo = (ImageView) bubble(chat, 0).findViewById(R.id.send_messageImage);
		photo.performClick();
		Activity full = next(Mt_ImageInDetail.class);
		// The full view loads showimage.asp with img_chat_thum replaced by img_chat_ong in the
		// photo URL, e.g. .../img_chat_thum/a.jpg becomes .../img_chat_ong/a.jpg.
		assertEquals(Application_Data.BASE_URL + "showimage.asp?image=" + url.replace("img_chat_thum", "img_chat_ong"),
				shadowOf((WebView) full.findViewById(R.id.webView1)).getLastLoadedUrl());

		type(chat, "https://www.example.com/"); // a link, its row made from the photo's row as the list reuses rows
		waitSent("https://");
		ListView list = (ListView) chat.findViewById(R.id.chatContainer);
		// Passing the photo bubble as convertView makes the adapter reuse it for the link; the
		// link must show its text and hide the image view left from the photo.
		View link = list.getAdapter().getView(1, bubble(chat, 0), list);
		assertEquals(View.VISIBLE, link.findViewById(R.id.send_txtMessage).getVisibility());
		assertEquals(View.GONE, link.findViewById(R.id.send_messageImage).getVisibility());
	}

	/** Her photo from a host that answers late leaves the chat free; her link then reuses the photo's row. */
	@Test
	public void receivedPhotoFromSlowHostAndLink() throws Exception {
		Activity chat = chatFromMember(tabs("M", false), "이영희");
		String rnum = rnum();
		AtomicBoolean answered = new AtomicBoolean();
		// A local socket that accepts connections but never answers; port 0 picks any free port.
		try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			// After five seconds this thread sets answered and closes the socket, so a chat that
			// blocked on the download would find answered true by the time the rows are checked.
			new Thread(() -> {
				try {
					Thread.sleep(5000);
					answered.set(true);
					slow.close();
				} catch (Exception e) {
				}
			}).start();
			// She sends a photo on the slow host, then a link; both arrive as pushes.
			partner.sendChat(her, me, "photo://http://127.0.0.1:" + slow.getLocalPort() + "/late.jpg", rnum);
			partner.sendChat(her, me, "https://www.example.com/", rnum);
			onTop(chat);
			assertEquals(2, deliverPushes());
			ListView list = (ListView) chat.findViewById(R.id.chatContainer);
			View link = list.getAdapter().getView(1, bubble(chat, 0), list);
			// This check runs well before five seconds pass, showing the rows were built without
			// waiting for the download.
			assertFalse("the chat waited for the photo host", answered.get());
			assertEquals(View.VISIBLE, link.findViewById(R.id.receive_txtMessage).getVisibility());
			assertEquals(View.GONE, link.findViewById(R.id.receive_messageImage).getVisibility());
		}
	}

	// ------------------------------------------------------------------ job 10: voice message

	@Test
	public void voiceMessageRecordedAndSent() throws Exception {
		Activity chat = chatFromMember(tabs("M", false), "이영희");
		tap(chat, R.id.chat_send_record);
		Activity rec = nextFor(chat, Window_RecordInChat.class);
		// Start, stop, then start again at once: a new recording must begin cleanly right after a
		// stop.
		tap(rec, R.id.record_btn);
		tap(rec, R.id.record_btn);
		tap(rec, R.id.record_btn); // stopped and recorded anew at once
		TextView time = (TextView) rec.findViewById(R.id.record_time_text);
		// The timer is waited on so the recording lasts one second before it is stopped.
		waitUntil("a second of sound", () -> time.getText().toString().equals("00:01"));
		tap(rec, R.id.record_btn);
		tap(rec, R.id.record_send_btn);
		// The window's result goes back to the chat, which then uploads the sound and sends the
		// message.
		returnResult(rec);
		String message = waitSent("record://");
		assertTrue(message, message.startsWith("record://" + Application_Data.IMAGE_URL + "upload/voice_chat/") && message.endsWith("&time=1"));
		View voice = bubble(chat, 0);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.send_messageVoice).getVisibility());
		assertEquals("00:01", ((TextView) voice.findViewById(R.id.send_voiceMax)).getText().toString());
	}

	/** The system closes the record window while it records: the microphone is stopped and the clock stands. */
	@Test
	public void recordingStopsWithItsWindow() throws Exception {
		// Built alone, with no chat behind it, since only the window's own lifecycle is under
		// test.
		ActivityController<Window_RecordInChat> window = Robolectric.buildActivity(Window_RecordInChat.class).setup();
		tap(window.get(), R.id.record_btn);
		window.destroy();
		// Gives a timer that kept running time to tick past one second; settle then runs whatever
		// it posted.
		Thread.sleep(1500);
		settle();
		assertEquals("00:00", ((TextView) window.get().findViewById(R.id.record_time_text)).getText().toString());
		File[] sound = new File(Environment.getExternalStorageDirectory(), Application_Data.GUBUN).listFiles();
		// The folder under external storage named by Application_Data.GUBUN holds exactly one
		// non-empty file, written when the recorder stopped.
		assertTrue(sound.length == 1 && sound[0].length() > 0); // the microphone was stopped
	}

	// ------------------------------------------------------------------ job 11: voice call request

	@Test
	public void callRequestAcceptedDialsMaskedNumber() throws Exception {
		// Premium, since a free man's call button opens the pass purchase instead.
		Activity chat = chatFromMember(tabs("M", true), "이영희");
		String rnum = rnum();
		tap(chat, R.id.chat_send_voice);
		Activity call = nextFor(chat, Window_CallSendInChat.class);
		tap(call, R.id.voice_accept);
		returnResult(call);
		waitSent("voice://");

		partner.sendChat(her, me, "voice://ok", rnum);
		onTop(chat);
		deliverPushes();
		waitUntil("the call", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The number is a fixed prefix, a comma, her member id and %23, the URL encoding of #.
		assertEquals("tel://0505-000-0000," + her + "%23", dial.getDataString());
	}

	@Test
	public void callRequestRefusedByHer() throws Exception {
		Activity chat = chatFromMember(tabs("F", false), "박민수");
		partner.sendChat(her, me, "voice://", rnum());
		onTop(chat);
		deliverPushes();
		Activity call = nextFor(chat, Window_CallReceiveInChat.class);
		tap(call, R.id.voice_rejection);
		returnResult(call);
		assertEquals("voice://no", waitSent("voice://no"));
	}

	// ------------------------------------------------------------------ job 12: report, block, leave

	@Test
	public void reportRemovesRoom() throws Exception {
		Activity chat = chatFromMember(tabs("M", false), "이영희");
		String rnum = rnum();
		type(chat, "안녕하세요");
		waitSent("안녕하세요");
		tap(chat, R.id.reportbtn);
		Activity report = nextFor(chat, Window_ReportInChat.class);
		((Spinner) report.findViewById(R.id.spinner_report)).setSelection(1);
		// Idled so the spinner's selection is applied before OK is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tap(report, R.id.report_ok);
		returnResult(report);
		assertTrue(chat.isFinishing());
		// Spinner entry 1 is sent as the reason string under singoment.
		assertEquals("욕설/비방", sent("Chatreport").get(0).get("singoment"));
		assertEquals(0, stored(rnum));
	}

	@Test
	public void blockFromMenuRemovesRoomAndBarsNewChats() throws Exception {
		Activity tabs = tabs("M", false);
		Activity chat = chatFromMember(tabs, "이영희");
		String rnum = rnum();
		type(chat, "안녕하세요");
		waitSent("안녕하세요");
		// Block comes from the options menu and is then confirmed in its dialog.
		shadowOf(chat).clickMenuItem(R.id.action_block);
		confirm();
		// The chat closes only after the server answers, so the close is waited for.
		waitUntil("the chat to close", chat::isFinishing);
		assertEquals("차단이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(rnum));

		chat = chatFromMember(tabs, "이영희"); // createChat answers BLACK
		// The refused chat closes at once with a toast, and chatFromMember skips the room notice
		// for it.
		assertTrue(chat.isFinishing());
		assertEquals("차단된 회원과는 대화할 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leaveTellsPartnerAndRemovesRoom() throws Exception {
		Activity chat = chatFromMember(tabs("M", false), "이영희");
		String rnum = rnum();
		type(chat, "안녕하세요");
		waitSent("안녕하세요");
		tap(chat, R.id.outbtn);
		confirm();
		waitUntil("the chat to close", chat::isFinishing);
		// The chat hands result code 7999 back to its caller.
		assertEquals(7999, shadowOf(chat).getResultCode());
		assertEquals("@#outchatroom@#", sent("sendChat").get(1).get("message"));
		assertEquals(rnum, sent("deleteChat").get(0).get("rnum"));
		assertEquals(0, stored(rnum));
		assertEquals("0", new HttpRequestCustom().getChatRoom(me, "")); // no room left in my list
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void nonPremiumManGetsFiveFreeMessagesThenThePass() throws Exception {
		Activity chat = chatFromMember(tabs("M", false), "이영희");
		// Each message is confirmed on the server before the next is typed.
		for (int i = 1; i <= 5; i++) {
			type(chat, "메세지 " + i);
			waitSent("메세지 " + i);
		}
		type(chat, "메세지 6");
		// The sixth tap starts Vi_InappOnce instead of sending; it is read without waiting, so the
		// start happens within the tap.
		Intent pass = shadowOf(app).getNextStartedActivity();
		assertEquals(Vi_InappOnce.class.getName(), pass.getComponent().getClassName());
		assertEquals(her, pass.getStringExtra("mid"));
		tap(chat, R.id.chataddbt); // photos and calls too
		assertEquals(Vi_InappOnce.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Only the five free messages reached the server.
		assertEquals(5, sent("sendChat").size());
	}

	/** A room of three whose third member has withdrawn says so and closes. */
	@Test
	public void groupRoomWithWithdrawnMemberCloses() throws Exception {
		tabs("M", false);
		String third = signUp("354000000000003", "최민지", "F", "1993", "대구", "");
		// A third member signs up and at once signs out through the client, leaving a withdrawn
		// id.
		new HttpRequestCustom().signOutUser(third);
		// The chat is started directly with three ids joined in idgroup; the withdrawn one makes
		// it close with a toast.
		Activity chat = start(Mt_ChatScreen.class, new Intent(app, Mt_ChatScreen.class).putExtra("userid", her).putExtra("rnum", "7")
				.putExtra("idgroup", me + "," + her + "," + third));
		assertTrue(chat.isFinishing());
		assertEquals("탈퇴한 회원입니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createChatOverWhenTodaysFreeRoomsAreUsed() throws Exception {
		Activity tabs = tabs("M", false);
		HttpRequestCustom mine = new HttpRequestCustom();
		for (int i = 0; i < 3; i++) // three rooms opened and left earlier today
			mine.deleteChat(me, mine.createChat(me, her, "M"), her + "," + me);
		Activity chat = chatFromMember(tabs, "이영희");
		assertTrue(chat.isFinishing());
		// The refused chat hands result code 58 back to its caller.
		assertEquals(58, shadowOf(chat).getResultCode());
	}
}
