package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.independence.Mt_ChatScreen;
import lordalin.apx.etonin.asmcs.independence.Mt_ComplexBoardDetail;
import lordalin.apx.etonin.asmcs.independence.Mt_ComplexBoardEdit;
import lordalin.apx.etonin.asmcs.independence.Mt_ComplexBoardWrite;
import lordalin.apx.etonin.asmcs.independence.Mt_MemberDetail;
import lordalin.apx.etonin.asmcs.independence.Mt_PlainBoardWrite;
import lordalin.apx.etonin.asmcs.listhelper.Helper_PlainBoardList;
import lordalin.apx.etonin.asmcs.window.Window_RecordInBoard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-18: the photo board (browse, write, detail with comments, edit, delete) and the talk board (browse, write, delete, chat). */
public class BoardJobsTest extends AppHost {

	/**
	 * Idx of the member on DEVICE. Only tabs() sets it, so it stays null in tests that use
	 * tabsWithOwnPost.
	 */
	String me;

	/** A member (a man) opens the app on the main tabs. */
	Activity tabs() {
		// Signing up before launch() puts this device on the server as a member before the intro
		// runs. The returned idx is kept so tests can post as this member.
		me = signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		Activity tabs = launch();
		forgetStarts(tabs); // the intro notice window
		return tabs;
	}

	/**
	 * setText replaces the whole content at once, with no key events or keyboard involved.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The user taps a row of a list or grid. */
	static void tapRow(Activity a, int listId, int position) {
		// getChildCount counts laid-out children only, so position must lie among the rows already
		// on screen. Position 0 needs at least one child.
		waitUntil("row " + position, () -> ((AdapterView<?>) a.findViewById(listId)).getChildCount() > position);
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Calls the list's item-click listener with that child view, its position and id 0.
		list.performItemClick(list.getChildAt(position), position, 0);
		// Lets any request or start the click set off finish before the caller looks.
		settle();
	}

	static void confirm() {
		// Presses the positive button of the most recent AlertDialog, and throws if no dialog has
		// been shown.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The user records a voice message in the board's recording window and registers it. */
	void record(Activity writer) {
		tap(writer, R.id.btn_record);
		Activity rec = nextFor(writer, Window_RecordInBoard.class);
		// The first tap starts recording and the second stops it, so a recording exists before the
		// send button is used.
		tap(rec, R.id.record_btn);
		tap(rec, R.id.record_btn);
		tap(rec, R.id.record_send_btn);
		// Waits for the window to finish; if sending does not close it, this times out after 20 s.
		returnResult(rec);
	}

	@Test
	public void writePhotoPostWithPhotoAndVoice() throws Exception {
		// Must come before the image tap, so that the gallery and crop intents resolve to an app.
		photoApps();
		Activity tabs = tabs();
		tap(tabs, R.id.board_write);
		Activity w = nextFor(tabs, Mt_ComplexBoardWrite.class);
		type(w, R.id.et_boardtitle, "주말 산책");
		type(w, R.id.et_boardarticle, "한강 공원에 다녀왔어요");
		tap(w, R.id.boardimage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 사진
		answerPhoto(w); // the gallery
		answerPhoto(w); // the crop
		tap(w, R.id.boardimage); // another photo, its crop cancelled: the first one stays
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		answerPhoto(w);
		// The crop returns RESULT_CANCELED, so only the first cropped photo should be posted.
		cancelPhoto(w);
		record(w);
		tap(w, R.id.write_ok);
		// Handing the writer's result back to the tabs happens before the server's requests are
		// read.
		returnResult(w);

		// Both files must arrive as URLs under the upload folders: the photo as a thumbnail and
		// the recording as a voice file.
		Map<String, String> post = sent("insertBoard").get(0);
		assertTrue(post.toString(), post.get("bFile1").startsWith(Application_Data.IMAGE_URL + "upload/img_board_thum/"));
		assertTrue(post.toString(), post.get("bFile2").startsWith(Application_Data.IMAGE_URL + "upload/voice_board/"));
		waitUntil("the new post in the grid", () -> screen(tabs).contains("주말 산책"));

		// The newly written post is expected at the top of the grid.
		tapRow(tabs, R.id.list_board, 0);
		Activity detail = nextFor(tabs, Mt_ComplexBoardDetail.class);
		waitUntil("the author card", () -> screen(detail).contains("김철수"));
		String s = screen(detail);
		// The edit and delete labels are expected because the viewer wrote this post.
		assertTrue(s, s.contains("주말 산책") && s.contains("한강 공원에 다녀왔어요") && s.contains("수정") && s.contains("삭제"));
		// The voice area shows because the post carries a recording.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_voice).getVisibility());
	}

	@Test
	public void commentOnPost() {
		// A second member on another device writes the post, so the viewer is not its author.
		String her = signUp("354000000000002", "이영희", "F", "1995", "부산", "reg-2");
		new HttpRequestCustom().insertBoard(her, "봄꽃 사진", "벚꽃이 피었어요", "", "", 0);
		Activity tabs = tabs();
		tapRow(tabs, R.id.list_board, 0);
		Activity detail = nextFor(tabs, Mt_ComplexBoardDetail.class);
		waitUntil("the author card", () -> screen(detail).contains("이영희"));

		type(detail, R.id.et_comment, "nice");
		tap(detail, R.id.btn_comment);
		// Latin letters are refused with a toast that is already shown when tap() returns, since
		// tap only idles the main looper.
		assertEquals("댓글은 한글만 입력 가능합니다.", ShadowToast.getTextOfLatestToast());

		type(detail, R.id.et_comment, "예뻐요");
		tap(detail, R.id.btn_comment);
		// One child in comment_list marks the server round trip as done.
		waitUntil("the comment under the post", () -> ((ViewGroup) detail.findViewById(R.id.comment_list)).getChildCount() == 1);
		assertEquals("작성이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
		// screen() joins texts with " | ", so these two checks find the commenter's name followed
		// by another text, and the comment body after a separator.
		assertTrue(screen(detail), screen(detail).contains("김철수 | ") && screen(detail).contains(" | 예뻐요"));
		// Only one request went out, so the refused "nice" sent nothing to the server.
		assertEquals(1, sent("insertBoardCommnet").size());

		type(detail, R.id.et_comment, "@이영희 사진 잘 봤어요"); // a mention and several words
		tap(detail, R.id.btn_comment);
		waitUntil("the second comment", () -> ((ViewGroup) detail.findViewById(R.id.comment_list)).getChildCount() == 2);
		// A mention, spaces and Korean words together still pass the Korean-only check.
		assertTrue(screen(detail), screen(detail).contains(" | @이영희 사진 잘 봤어요"));
	}

	@Test
	public void recordingCountsOnceAndLetsGoOfTheMicrophone() {
		// Built on its own, with no writer to receive a result. The controller is kept to drive
		// pause, stop and destroy later.
		ActivityController<Window_RecordInBoard> c = Robolectric.buildActivity(Window_RecordInBoard.class).setup();
		Activity rec = c.get();
		tap(rec, R.id.record_btn);
		tap(rec, R.id.record_btn); // stopped
		Instant restart = Instant.now(); // the wall clock (System.currentTimeMillis follows the looper here)
		tap(rec, R.id.record_btn); // and recorded anew within the second
		TextView time = (TextView) rec.findViewById(R.id.record_time_text);
		waitUntil("four seconds recorded", () -> time.getText().toString().equals("00:04"));
		long took = Duration.between(restart, Instant.now()).toMillis();
		// If two timers were ticking after the restart, 00:04 would show after about 2000 ms and
		// fail this check.
		assertTrue("00:04 after " + took + " ms", took >= 4000);
		// Microphone is the shadow named in AppHost's @Config. It must be held while recording and
		// released once the window is destroyed.
		assertTrue(Microphone.held);
		c.pause().stop().destroy(); // the system takes the window back while it records
		assertFalse(Microphone.held);
	}

	@Test
	public void editOwnPost() {
		Activity tabs = tabsWithOwnPost();
		tapRow(tabs, R.id.list_board, 0);
		Activity detail = nextFor(tabs, Mt_ComplexBoardDetail.class);
		// buser_my becoming visible shows that the detail screen recognised the viewer as the
		// author.
		waitUntil("the owner's buttons", () -> detail.findViewById(R.id.buser_my).getVisibility() == View.VISIBLE);
		tap(detail, R.id.btn_edit);
		// The edit screen is opened for a result from detail, so the results return child first,
		// then parent.
		Activity edit = nextFor(detail, Mt_ComplexBoardEdit.class);
		assertTrue(screen(edit), screen(edit).contains("오늘의 점심"));
		type(edit, R.id.et_boardtitle, "오늘의 저녁");
		type(edit, R.id.et_boardarticle, "비빔밥을 먹었어요");
		tap(edit, R.id.write_ok);
		returnResult(edit);
		returnResult(detail);
		waitUntil("the edited post in the grid", () -> screen(tabs).contains("오늘의 저녁"));
		// The old title being gone shows the row was replaced, not a new post added.
		assertFalse(screen(tabs).contains("오늘의 점심"));
	}

	@Test
	public void deleteOwnPost() {
		Activity tabs = tabsWithOwnPost();
		tapRow(tabs, R.id.list_board, 0);
		Activity detail = nextFor(tabs, Mt_ComplexBoardDetail.class);
		waitUntil("the owner's buttons", () -> detail.findViewById(R.id.buser_my).getVisibility() == View.VISIBLE);
		tap(detail, R.id.btn_delete);
		// Confirms the delete dialog. Detail should then finish, and returnResult waits for that.
		confirm();
		returnResult(detail);
		assertEquals("글 삭제를 완료 했습니다.", ShadowToast.getTextOfLatestToast());
		// board_none is expected once the grid has no posts left.
		waitUntil("the empty board", () -> tabs.findViewById(R.id.board_none).getVisibility() == View.VISIBLE);
		assertFalse(screen(tabs).contains("오늘의 점심"));
	}

	/**
	 * The post is seeded before launch, so it is there on the grid's first load. me is left unset.
	 */
	Activity tabsWithOwnPost() {
		String idx = signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		new HttpRequestCustom().insertBoard(idx, "오늘의 점심", "김치찌개를 먹었어요", "", "", 0);
		Activity tabs = launch();
		forgetStarts(tabs);
		return tabs;
	}

	@Test
	public void talkPostTimeAfterMidnight() {
		// Both strings name midnight today: one in 24-hour form, one with the Korean morning
		// marker and 12. The row must show the same time for either.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(talkTime(today + " 00:00:00"), talkTime(today + " 오전 12:00:00"));
	}

	/** The time a talk board row shows for a post written at dt. */
	String talkTime(String dt) {
		HashMap<Object, Object> post = new HashMap<Object, Object>();
		post.put("busername", "이영희");
		post.put("bcontent", "산책 친구 구해요");
		post.put("age", "1995");
		post.put("sex", "F");
		post.put("buseridx", "2");
		post.put("bfile2", "");
		post.put("dt", dt);
		ArrayList<HashMap<Object, Object>> rows = new ArrayList<HashMap<Object, Object>>();
		rows.add(post);
		// With no convertView and no parent, getView builds a fresh row, so the adapter is tested
		// without any list or activity.
		View row = new Helper_PlainBoardList(app, rows, "1").getView(0, null, null);
		return ((TextView) row.findViewById(R.id.texttime)).getText().toString();
	}

	@Test
	public void writeListAndDeleteTalkPost() {
		Activity tabs = tabs();
		// Seeded after launch. It is request 0 of insertBoard1, which is why the screen's post is
		// read at index 1.
		new HttpRequestCustom().insertBoard1(me, "산책 친구 구해요", "", 0);
		// Switches to the talk board tab.
		tap(tabs, R.id.btn_play_sub2);
		tap(tabs, R.id.talk_write);
		Activity w = nextFor(tabs, Mt_PlainBoardWrite.class);
		type(w, R.id.et_boardarticle, "같이 영화 보실 분");
		record(w);
		tap(w, R.id.write_ok);
		returnResult(w);
		assertTrue(sent("insertBoard1").get(1).get("bFile2").startsWith(Application_Data.IMAGE_URL + "upload/voice_board/")); // after the setup post
		waitUntil("the new talk post", () -> screen(tabs).contains("같이 영화 보실 분"));

		// Row 0 is the newest post, the one just written. Tapping your own row is expected to ask
		// for deletion, hence confirm().
		tapRow(tabs, R.id.list_talk, 0);
		confirm();
		waitUntil("the post to go", () -> !screen(tabs).contains("같이 영화 보실 분"));
		assertEquals("글 삭제를 완료 했습니다.", ShadowToast.getTextOfLatestToast());

		server.failing.add("delBoard1"); // the next delete gets no answer: it failed, the post stays
		tapRow(tabs, R.id.list_talk, 0);
		confirm();
		// After the failure toast, the seeded post must still be listed.
		waitUntil("the failure", () -> "글 삭제가 실패 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen(tabs), screen(tabs).contains("산책 친구 구해요"));
	}

	@Test
	public void othersTalkPostOpensProfileAndChat() {
		String her = signUp("354000000000002", "이영희", "F", "1995", "부산", "reg-2");
		new HttpRequestCustom().insertBoard1(her, "산책 친구 구해요", "", 0);
		Activity tabs = tabs();
		tap(tabs, R.id.btn_play_sub2);
		// The talk list loads in the background, so the tap waits for rows.
		waitUntil("her post", () -> ((AdapterView<?>) tabs.findViewById(R.id.list_talk)).getChildCount() > 0);
		AdapterView<?> talk = (AdapterView<?>) tabs.findViewById(R.id.list_talk);
		talk.performItemClick(talk.getChildAt(0), 0, 0);
		// Checked before any settle: a start already queued at this point would mean the click
		// waited for the server on the main thread.
		assertEquals("the tap does not wait for the server on the main thread", null, shadowOf(app).peekNextStartedActivity());
		waitUntil("her profile", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(Mt_MemberDetail.class.getName(), profile.getComponent().getClassName());
		assertEquals("이영희", profile.getStringExtra("username"));

		AdapterView<?> list = (AdapterView<?>) tabs.findViewById(R.id.list_talk);
		// The start is read at once, with no waiting, so the chat button must queue it within the
		// click itself.
		list.getChildAt(0).findViewById(R.id.chat_btn).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(Mt_ChatScreen.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with her idx as the userid extra.
		assertEquals(her, chat.getStringExtra("userid"));
	}

	@Test
	public void bannedWordIsRefused() {
		Activity tabs = tabs();
		tap(tabs, R.id.board_write);
		Activity w = nextFor(tabs, Mt_ComplexBoardWrite.class);
		type(w, R.id.et_boardtitle, "쉬운 대출 안내");
		type(w, R.id.et_boardarticle, "연락 주세요");
		tap(w, R.id.write_ok);
		waitUntil("the refusal", () -> "금칙어가 포함되어 있습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open and nothing was posted, so the word check happens before any
		// insertBoard request.
		assertFalse(w.isFinishing());
		assertTrue(sent("insertBoard").isEmpty());
		type(w, R.id.et_boardtitle, "한강 야경"); // corrected and sent again from the same screen
		tap(w, R.id.write_ok);
		returnResult(w);
		waitUntil("the corrected post in the grid", () -> screen(tabs).contains("한강 야경"));
	}

	@Test
	public void overSendsNonPremiumWriterToPurchase() {
		Activity tabs = tabs();
		HttpRequestCustom http = new HttpRequestCustom();
		// Five posts by me today, so the sixth, written on the screen, must lead to purchase
		// instead.
		for (int i = 0; i < 5; i++) // today's free posts
			http.insertBoard1(me, "오늘 " + i + "번째 글", "", 0);
		tap(tabs, R.id.btn_play_sub2);
		tap(tabs, R.id.talk_write);
		Activity w = nextFor(tabs, Mt_PlainBoardWrite.class);
		type(w, R.id.et_boardarticle, "한 번 더 써요");
		tap(w, R.id.write_ok);
		waitUntil("the purchase window", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Vi_InappOnce.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The writer stays open behind the purchase window, keeping the typed text.
		assertFalse(w.isFinishing());
	}

	@Test
	public void photoGridPagesByFifteen() {
		String her = signUp("354000000000002", "이영희", "F", "1995", "부산", "reg-2");
		HttpRequestCustom http = new HttpRequestCustom();
		// 17 posts split into a first page of 15 and a second page of 2.
		for (int i = 1; i <= 17; i++)
			http.insertBoard(her, "사진 " + i + "번", "내용", "", "", 0);
		Activity tabs = tabs();
		AdapterView<?> grid = (AdapterView<?>) tabs.findViewById(R.id.list_board);
		waitUntil("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 15);
		// The test expects the page-2 request before any scrolling.
		waitUntil("the second page fetched", () -> sent("getBoardlist").stream().anyMatch(r -> "2".equals(r.get("page"))));
		// Selecting position 14 brings the last row of the first page into view.
		grid.setSelection(14); // the user scrolls to the end
		// 15 + 2 rows once the second page is merged into the adapter.
		waitUntil("the rest of the posts", () -> grid.getAdapter().getCount() == 17);
		assertTrue(screen(tabs), screen(tabs).contains("사진 1번"));
	}
}
