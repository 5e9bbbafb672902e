package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_ChatScreen;
import lordalin.apx.etonin.asmcs.independence.Mt_IntroLoading;
import lordalin.apx.etonin.asmcs.independence.Mt_MemberDetail;
import lordalin.apx.etonin.asmcs.independence.Mt_SetAlarm;
import lordalin.apx.etonin.asmcs.independence.Mt_SetPersonalInfomation;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;
import lordalin.apx.etonin.asmcs.window.Window_Notice;
import lordalin.apx.etonin.asmcs.window.Window_SearchInChat;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Member jobs 2-7, 22, 23: sign up, the main tabs, browsing and searching members, member detail, the chat-room
 * list, my page and profile edit, alarm settings, sign out; then the rules they rest on.
 */
public class MemberJobsTest extends AppHost {

	/**
	 * Birth years are counted back from the current year so that the ages in the tests stay fixed.
	 */
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	// ------------------------------------------------------------------ jobs

	/** Job 2: a new device signs up through the form and the terms, and the app restarts into the tabs as a member. */
	@Test
	public void signUpRestartsIntoTabsAsMember() {
		// The partner exists first so that the member list has a row after signup.
		member("354000000000002", "이영희", "F", 25, "부산", "여행", "reg-2");
		Activity signup = launch();
		assertTrue(signup instanceof Mt_Signup);
		type(signup, R.id.su_nickname, "박민수");
		assertEquals("사용가능한 닉네임 입니다.", toastAfter(() -> tap(signup, R.id.checkNickName)));
		tap(signup, R.id.su_male);
		// Born YEAR - 29 makes 30 by Korean counting, the same rule member() uses.
		choose(signup, R.id.su_year, String.valueOf(YEAR - 29));
		choose(signup, R.id.su_city, "서울");
		choose(signup, R.id.su_interest, "여행");
		type(signup, R.id.su_introduce, "반갑습니다");
		tap(signup, R.id.check_agree);
		Activity terms = nextFor(signup, Sp_UseLawInSignup.class);
		assertTrue(screen(terms), screen(terms).contains("제1조 (목적)"));
		tap(terms, R.id.yak_agree);
		tap(terms, R.id.law_agree);
		returnResult(terms);
		assertEquals("회원가입에 성공하였습니다.", toastAfter(() -> tap(signup, R.id.su_signup)));
		Map<String, String> sent = last("signUpUser");
		assertEquals("박민수|M|" + (YEAR - 29) + "|서울|여행|반갑습니다", sent.get("username") + "|" + sent.get("usersex") + "|" + sent.get("age") + "|"
				+ sent.get("city") + "|" + sent.get("interestment") + "|" + sent.get("userintroduce"));

		assertTrue(signup.isFinishing());
		// Peeked, not taken, so it can be forgotten below and then started by hand.
		Intent restart = shadowOf(app).peekNextStartedActivity();
		assertEquals(Mt_IntroLoading.class.getName(), restart.getComponent().getClassName());
		forgetStarts(signup);
		Activity tabs = follow(start(Mt_IntroLoading.class, restart));
		assertTrue(tabs instanceof Sp_ActionBarTabPage);
		waitUntil("the member list", () -> rows(tabs, R.id.member_list).contains("이영희"));
		assertEquals("박민수", PreferenceManager.getDefaultSharedPreferences(app).getString("username", ""));
	}

	/** Job 3: the intro notice, four tabs switched by tapping, back twice to leave; the notice stays away after "하루동안 보지않기". */
	@Test
	public void tabsShellNoticeTabsAndBackTwiceToExit() {
		member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = launch();
		Activity notice = next(Window_Notice.class);
		// see_btn is "하루동안 보지않기"; the second launch below must not show the notice.
		tap(notice, R.id.see_btn);
		assertTrue(notice.isFinishing());

		TabHost host = tabs.findViewById(android.R.id.tabhost);
		assertTrue(shadowOf(host).getSpecByTag("Tab4") != null);
		switchTab(tabs, 3);
		assertEquals(3, ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());

		// The first back only warns; the second, within the app's window, finishes.
		assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", toastAfter(() -> back(tabs)));
		assertFalse(tabs.isFinishing());
		back(tabs);
		assertTrue(tabs.isFinishing());
		forgetStarts(tabs);

		Activity again = launch();
		assertTrue(again instanceof Sp_ActionBarTabPage);
		// Lets any delayed notice start before checking that none did.
		settle();
		assertEquals("no notice the second time", null, shadowOf(app).peekNextStartedActivity());
	}

	/** Job 4: the member list shows the other sex; the search window narrows it to one city. */
	@Test
	public void browseAndSearchMembers() {
		member("354000000000002", "이영희", "F", 25, "부산", "여행", "reg-2");
		member("354000000000003", "최지은", "F", 33, "서울", "영화", "reg-3");
		member("354000000000004", "정우성", "M", 30, "부산", "영화", "reg-4");
		member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = openTabs();
		waitUntil("the member list", () -> rows(tabs, R.id.member_list).contains("최지은"));
		String list = rows(tabs, R.id.member_list);
		// Only the other sex is listed: the man 정우성 is absent. Rows read "[name age greeting
		// interest city]".
		assertTrue(list, list.contains("[이영희 25세 이영희입니다 여행 부산]") && !list.contains("정우성"));

		Activity search = nextSearch(tabs);
		choose(search, R.id.spinner_location, "부산");
		tap(search, R.id.search_ok);
		returnResult(search);
		waitUntil("the filtered list", () -> rows(tabs, R.id.member_list).contains("이영희") && !rows(tabs, R.id.member_list).contains("최지은"));
	}

	/** Job 5: a row opens the profile card (the member is told), and its chat button opens the chat with that member. */
	@Test
	public void memberDetailFromRowThenChat() {
		String her = member("354000000000002", "이영희", "F", 25, "부산", "여행", "reg-2");
		member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = openTabs();
		waitUntil("the member list", () -> rows(tabs, R.id.member_list).contains("이영희"));
		clickRow(tabs, R.id.member_list, 0);
		Activity detail = next(Mt_MemberDetail.class);
		assertTrue(screen(detail), screen(detail).contains("이영희 | 이영희 |  (25)  | 부산 | 여행 | 이영희입니다 | 대화하기"));
		assertEquals("354000000000002", detail.getIntent().getStringExtra("userid")); // her member id, as the board and chat send it
		waitUntil("the member to be told", () -> server.requests.stream().anyMatch(r -> "sendProfile".equals(r.get("action"))));
		assertEquals(her, request("sendProfile").get("otheridx"));

		tap(detail, R.id.chat_connect_btn);
		Activity chat = nextFor(detail, Mt_ChatScreen.class);
		assertEquals(her, chat.getIntent().getStringExtra("userid"));
		waitUntil("the partner in the chat header", () -> screen(chat).contains("이영희"));
		// The member card finishes once the chat opens.
		assertTrue(detail.isFinishing());
	}

	/** Job 6: a message from a partner makes a room row with her name and the message; a long press leaves the room. */
	@Test
	public void chatRoomListAndLeaveByLongPress() throws Exception {
		String her = member("354000000000002", "이영희", "F", 25, "부산", "여행", "reg-2");
		// My own push registration, so her message reaches this phone.
		String me = member(DEVICE, "김철수", "M", 30, "서울", "음악", regId());
		HttpRequestCustom http = new HttpRequestCustom();
		String rnum = http.createChat(her, me, "F");
		http.sendChat(her, me, "주말에 시간 되세요", rnum);
		Activity tabs = openTabs();
		switchTab(tabs, 1);
		onTop(tabs);
		assertEquals(1, deliverPushes());
		waitUntil("the room row", () -> rows(tabs, R.id.chat_list).contains("이영희 주말에 시간 되세요"));

		ListView list = tabs.findViewById(R.id.chat_list);
		// The listener is called directly with a null view; only the position matters.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("대화방을 나가시겠습니까.", shadowOf(ask).getMessage().toString());
		assertEquals("나가기가 완료되었습니다.", toastAfter(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		// The row goes at once; the server and local storage are checked below.
		assertEquals("", rows(tabs, R.id.chat_list));
		assertEquals(rnum, request("deleteChat").get("rnum"));
		assertEquals(0, new LocalStorageHandler(app).get(rnum).getCount());
	}

	/** Job 7: my page shows me; editing the nickname (checked), greeting and city saves them, my call settings kept, and my page shows them. */
	@Test
	public void editProfileShowsOnMyPage() throws Exception {
		// Set before the form loads, so the save below must carry susinvcall "1" through
		// unchanged.
		videoCallsRefused(member(DEVICE, "김철수", "M", 30, "서울", "음악", ""));
		Activity tabs = openTabs();
		switchTab(tabs, 1);
		tap(tabs, R.id.btn_my_sub2);
		assertTrue(screen(tabs), screen(tabs).contains("김철수 |  (30)  | 김철수입니다 | 정보수정"));

		tap(tabs, R.id.my_edit);
		Activity edit = nextFor(tabs, Mt_SetPersonalInfomation.class);
		waitUntil("my profile in the form", () -> text(edit, R.id.editNickName).equals("김철수"));
		assertTrue(screen(edit), screen(edit).contains("서울 | 음악"));
		forgetStarts(edit);
		shadowOf(app).checkActivities(true); // the phone has no camera app
		tap(edit, R.id.editProfile);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 카메라
		// No camera app is found, so nothing starts and the form must not crash.
		assertEquals(null, shadowOf(edit).peekNextStartedActivityForResult());
		shadowOf(app).checkActivities(false);
		photoApps();
		tap(edit, R.id.editProfile);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 갤러리
		answerPhoto(edit);
		cancelPhoto(edit); // the crop app closed without a picture

		type(edit, R.id.editNickName, "박민수"); // typed on the soft keyboard: no key events
		type(edit, R.id.editIntroduce, "운동좋아해요");
		choose(edit, R.id.su_city, "대전");
		// The nickname changed, so the save asks for a new check first.
		assertEquals("닉네임 중복체크를 해주세요.", toastAfter(() -> tap(edit, R.id.ok_btn)));
		assertEquals("사용가능한 닉네임 입니다.", toastAfter(() -> tap(edit, R.id.checkNickName)));
		assertEquals("회원정보수정이 완료되었습니다.", toastAfter(() -> tap(edit, R.id.ok_btn)));
		Map<String, String> sent = last("updateProfile");
		assertEquals("박민수|운동좋아해요|대전|음악|1|default", sent.get("username") + "|" + sent.get("introduce") + "|" + sent.get("city") + "|"
				+ sent.get("interestment") + "|" + sent.get("susinvcall") + "|" + sent.get("profile"));
		returnResult(edit);
		assertTrue(screen(tabs), screen(tabs).contains("박민수 |  (30)  | 운동좋아해요"));
	}

	/** Job 7, the photo: gallery, crop, save; the cropped file is uploaded and my page shows the photo. */
	@Test
	public void profilePhotoFromGalleryUploadedAndShown() throws Exception {
		photoApps();
		String me = member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = openTabs();
		switchTab(tabs, 1);
		tap(tabs, R.id.btn_my_sub2);
		tap(tabs, R.id.my_edit);
		Activity edit = nextFor(tabs, Mt_SetPersonalInfomation.class);
		waitUntil("my profile in the form", () -> text(edit, R.id.editNickName).equals("김철수"));
		tap(edit, R.id.editProfile);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 갤러리
		answerPhoto(edit); // the gallery hands a picture
		answerPhoto(edit); // the crop app writes the cropped picture
		assertEquals("회원정보수정이 완료되었습니다.", toastAfter(() -> tap(edit, R.id.ok_btn)));

		Map<String, String> upload = last("uploadfile.asp");
		assertEquals(me, upload.get("name"));
		// The cropped file is uploaded under a name of the form tmp_<digits>.jpg.
		assertTrue(upload.get("attachment"), upload.get("attachment").matches("tmp_\\d+\\.jpg"));
		String url = last("updateProfile").get("profile");
		// The profile URL is the thumbnail path starting with my idx and "_".
		assertTrue(url, url.startsWith(Application_Data.IMAGE_URL + "upload/img_profile_thum/" + me + "_"));
		assertEquals(url, new CustomXmlParser().getUserXml(new HttpRequestCustom().getMemberInfo(me)).get(0).get("profile"));
		returnResult(edit);
		ImageView photo = tabs.findViewById(R.id.my_profile);
		waitUntil("my photo on my page", () -> showsPhoto(photo));
	}

	/** Job 22: chat alarm off is kept on the phone, call refusal on is saved with the profile (video calls kept); a failed save says so; both come back next time. */
	@Test
	public void alarmSettingsSaved() {
		videoCallsRefused(member(DEVICE, "김철수", "M", 30, "서울", "음악", ""));
		// The setup's 9–18 call hours, as sent with the profile.
		assertEquals("9|18", request("updateProfile").get("timestart") + "|" + request("updateProfile").get("timeend"));
		Activity tabs = openTabs();
		switchTab(tabs, 3);
		tap(tabs, R.id.more_alarm);
		Activity alarm = next(Mt_SetAlarm.class);
		// The switches follow my data once getMemberInfo has answered; settle() lets them update.
		waitUntil("my settings", () -> server.requests.stream().anyMatch(r -> "getMemberInfo".equals(r.get("action"))));
		settle();
		assertTrue(((Switch) alarm.findViewById(R.id.alarm_chat)).isChecked());
		assertFalse(((Switch) alarm.findViewById(R.id.alarm_call)).isChecked());
		tap(alarm, R.id.alarm_chat);
		tap(alarm, R.id.alarm_call);
		assertEquals("설정 저장이 완료되었습니다.", toastAfter(() -> tap(alarm, R.id.ok_btn)));
		Map<String, String> sent = last("updateProfile");
		// Call refusal now "1", video refusal "1" kept, name and city unchanged; the chat alarm is
		// not sent, since it is kept on the phone.
		assertEquals("1|1|김철수|서울", sent.get("susincall") + "|" + sent.get("susinvcall") + "|" + sent.get("username") + "|" + sent.get("city"));
		server.failing.add("updateProfile"); // the next save gets no answer
		tap(alarm, R.id.ok_btn);
		waitUntil("the failure notice", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("설정 저장이 실패"));
		server.failing.clear();

		tap(alarm, R.id.close_btn);
		tap(tabs, R.id.more_alarm);
		Activity again = next(Mt_SetAlarm.class);
		// The call switch comes from the server and the chat switch from the phone, so both
		// survive closing the window.
		waitUntil("my settings again", () -> ((Switch) again.findViewById(R.id.alarm_call)).isChecked());
		assertFalse(((Switch) again.findViewById(R.id.alarm_chat)).isChecked());
	}

	/** Job 23: sign out from the more tab: the server drops me, my stored chats and login are wiped, the app closes. */
	@Test
	public void signOutWipesLocalDataAndClosesApp() throws Exception {
		String her = member("354000000000002", "이영희", "F", 25, "부산", "여행", "reg-2");
		String me = member(DEVICE, "김철수", "M", 30, "서울", "음악", regId());
		HttpRequestCustom http = new HttpRequestCustom();
		String rnum = http.createChat(her, me, "F");
		http.sendChat(her, me, "안녕하세요", rnum);
		Activity tabs = openTabs();
		onTop(tabs);
		deliverPushes();
		assertEquals(1, new LocalStorageHandler(app).get(rnum).getCount());

		switchTab(tabs, 3);
		tap(tabs, R.id.more_signout);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("탈퇴하시면 모든 정보가 삭제됩니다.\n정말 탈퇴하시겠습니까?", shadowOf(ask).getMessage().toString());
		assertEquals("회원 탈퇴가 성공하였습니다.", toastAfter(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertTrue(tabs.isFinishing());
		assertEquals(me, request("signOutUser").get("useridx"));
		assertEquals(0, new LocalStorageHandler(app).get(rnum).getCount());
		// The "x" default tells the two cases apart: "" means idx was overwritten with an empty
		// value, not removed.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("idx", "x"));
		// The device no longer maps to any member.
		assertEquals("none", http.pnumToMember("45005", DEVICE, ""));
	}

	/** Job 23, the user leaves the app before the server answers: the sign-out still completes. */
	@Test
	public void signOutCompletesAfterUserLeft() {
		member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = openTabs();
		switchTab(tabs, 3);
		tap(tabs, R.id.more_signout);
		// Per the comment, the answer waits until this block ends, which is after the tabs are
		// destroyed.
		synchronized (server) { // the server is slow to answer
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil("the request", () -> !sent("signOutUser").isEmpty());
			controller(tabs).pause().stop().destroy(); // the user has left the app
		}
		// The toast and the wipe still happen without the activity.
		waitUntil("the answer", () -> "회원 탈퇴가 성공하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("idx", "x"));
	}

	/** Job 3, the phone is rotated: the tabs come back and ask for a refresh of the list they no longer hold. */
	@Test
	public void tabsRecreatedOnRotation() {
		member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = openTabs();
		// The new instance holds no member list, so it asks for a refresh.
		assertEquals("목록을 불러오는데 실패했습니다. 새로고침을 해주세요.", toastAfter(tabs::recreate));
		// controller(tabs).get() is the recreated activity, not the old one.
		assertTrue(screen(controller(tabs).get()), screen(controller(tabs).get()).contains("게시글이 없습니다. | 글쓰기 | 공지사항"));
	}

	// ------------------------------------------------------------------ rules

	/** Signup refuses a short nickname, a Latin one, a taken one, an unchecked one, a missing year, unagreed terms, a minor, a non-Korean greeting. */
	@Test
	public void signupRefusesBadNicknameAndMissingFields() {
		member("354000000000002", "이영희", "F", 25, "부산", "여행", "reg-2");
		Activity signup = launch();
		// Two letters are refused by both the check and the signup button.
		type(signup, R.id.su_nickname, "민수");
		assertEquals("닉네임은 3글자 이상입니다.", toastAfter(() -> tap(signup, R.id.checkNickName)));
		assertEquals("닉네임은 3글자 이상입니다.", toastAfter(() -> tap(signup, R.id.su_signup)));
		type(signup, R.id.su_nickname, "gildong");
		assertEquals("영어는 사용할 수 없습니다.", toastAfter(() -> tap(signup, R.id.checkNickName)));
		type(signup, R.id.su_nickname, "이영희");
		assertEquals("이미 존재하는 닉네임 입니다.", toastAfter(() -> tap(signup, R.id.checkNickName)));
		assertEquals("닉네임 중복체크를 해주세요.", toastAfter(() -> tap(signup, R.id.su_signup)));
		type(signup, R.id.su_nickname, "박민수");
		assertEquals("사용가능한 닉네임 입니다.", toastAfter(() -> tap(signup, R.id.checkNickName)));
		// Changing the text after a passed check voids the check.
		type(signup, R.id.su_nickname, "최지은"); // changed after the check
		assertEquals("닉네임 중복체크를 해주세요.", toastAfter(() -> tap(signup, R.id.su_signup)));
		// A check that gets no answer does not count as passed.
		server.failing.add("getNickcheck"); // the check gets no answer
		toastAfter(() -> tap(signup, R.id.checkNickName));
		assertEquals("닉네임 중복체크를 해주세요.", toastAfter(() -> tap(signup, R.id.su_signup)));
		server.failing.clear();
		type(signup, R.id.su_nickname, "박민수");
		assertEquals("사용가능한 닉네임 입니다.", toastAfter(() -> tap(signup, R.id.checkNickName)));
		assertEquals("생년을 선택 하셔야 합니다.", toastAfter(() -> tap(signup, R.id.su_signup)));
		choose(signup, R.id.su_year, String.valueOf(YEAR - 29));
		assertEquals("모든 약관에 동의하셔야 합니다.", toastAfter(() -> tap(signup, R.id.su_signup)));

		tap(signup, R.id.check_agree);
		Activity terms = nextFor(signup, Sp_UseLawInSignup.class);
		tap(terms, R.id.yak_agree);
		tap(terms, R.id.law_cancel);
		returnResult(terms);
		assertFalse("cancelled terms untick the box", ((CheckBox) signup.findViewById(R.id.check_agree)).isChecked());
		tap(signup, R.id.check_agree);
		terms = nextFor(signup, Sp_UseLawInSignup.class);
		tap(terms, R.id.yak_agree);
		tap(terms, R.id.law_agree);
		returnResult(terms);

		choose(signup, R.id.su_year, String.valueOf(YEAR - 17)); // 18 years old, counted the Korean way
		assertEquals("미성년자는 가입할 수 없습니다.", toastAfter(() -> tap(signup, R.id.su_signup)));
		choose(signup, R.id.su_year, String.valueOf(YEAR - 18)); // 19
		type(signup, R.id.su_introduce, "hello");
		assertEquals("인사말은 한글만 입력 가능합니다.", toastAfter(() -> tap(signup, R.id.su_signup)));
		// None of the refused attempts reached the server.
		assertTrue(server.requests.stream().noneMatch(r -> "signUpUser".equals(r.get("action")) && "박민수".equals(r.get("username"))));
		// An empty greeting is allowed.
		type(signup, R.id.su_introduce, "");
		assertEquals("회원가입에 성공하였습니다.", toastAfter(() -> tap(signup, R.id.su_signup)));
	}

	/** My data or the interest list does not come (the request fails): the alarm, profile and signup screens neither crash nor save. */
	@Test
	public void screensWhoseDataFailedSaveNothing() {
		member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		openTabs();
		// With no member data, neither the alarm save nor the profile form may send updateProfile.
		server.failing.add("getMemberInfo");
		tap(start(Mt_SetAlarm.class, new Intent(app, Mt_SetAlarm.class)), R.id.ok_btn);
		start(Mt_SetPersonalInfomation.class, new Intent(app, Mt_SetPersonalInfomation.class));
		settle();
		assertEquals(0, sent("updateProfile").size());

		server.failing.clear();
		// With no interest list, both forms refuse for want of an interest.
		server.failing.add("getInterest");
		Activity edit = start(Mt_SetPersonalInfomation.class, new Intent(app, Mt_SetPersonalInfomation.class));
		waitUntil("my profile in the form", () -> text(edit, R.id.editNickName).equals("김철수"));
		assertEquals("관심사를 선택 하셔야 합니다.", toastAfter(() -> tap(edit, R.id.ok_btn)));
		Activity signup = start(Mt_Signup.class, new Intent(app, Mt_Signup.class));
		type(signup, R.id.su_nickname, "박민수");
		assertEquals("사용가능한 닉네임 입니다.", toastAfter(() -> tap(signup, R.id.checkNickName)));
		choose(signup, R.id.su_year, String.valueOf(YEAR - 29));
		assertEquals("관심사를 선택 하셔야 합니다.", toastAfter(() -> tap(signup, R.id.su_signup)));
	}

	/** The search filters go to the server as the list expects them, and the list pages by 20 as the user scrolls. */
	@Test
	public void memberListFiltersAndPaging() {
		// 24 members with devices ending 'a'..'x' and names 회원가님, 회원각님, and so on; with 이영희 that
		// makes 25 women.
		for (int i = 0; i < 24; i++)
			member("35400000000010" + (char) ('a' + i), "회원" + (char) ('가' + i) + "님", "F", 25, "서울", "영화", "reg-x" + i);
		member("354000000000002", "이영희", "F", 34, "부산", "여행", "reg-2");
		member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = openTabs();
		waitUntil("the first page", () -> count(tabs, R.id.member_list) == 20);
		assertTrue(rows(tabs, R.id.member_list).startsWith("[이영희 34세"));
		ListView list = tabs.findViewById(R.id.member_list);
		// Page 2 is fetched before the scroll; the scroll only shows it.
		waitUntil("the second page to be fetched", () -> server.requests.stream().anyMatch(r -> "getMemberList".equals(r.get("action")) && "2".equals(r.get("page"))));
		list.setSelection(19); // the user scrolls to the end
		waitUntil("the second page shown", () -> count(tabs, R.id.member_list) == 25);

		Activity search = nextSearch(tabs);
		choose(search, R.id.spinner_age, "30대");
		choose(search, R.id.spinner_interest, "여행");
		choose(search, R.id.spinner_photo, "없음");
		choose(search, R.id.spinner_order, "인기");
		tap(search, R.id.search_ok);
		returnResult(search);
		waitUntil("the filtered list", () -> count(tabs, R.id.member_list) == 1);
		assertTrue(rows(tabs, R.id.member_list).startsWith("[이영희 34세"));
		Map<String, String> sent = last("getMemberList");
		// Worked example: "30대" → age 30, "여행" → interest 2, no city → "지역", "없음" → photo 0, "인기"
		// → "best", page back to 1.
		assertEquals("30|2|지역|0|best|1", sent.get("age") + "|" + sent.get("interestment") + "|" + sent.get("searcharea") + "|" + sent.get("searchphoto") + "|"
				+ sent.get("listgubun") + "|" + sent.get("page"));

		Activity again = nextSearch(tabs); // the window opens on the filters in force
		assertTrue(screen(again), screen(again).contains("30대 | 지역 | 여행 | 인기 | 없음"));
	}

	/** A man without premium and without his own photo sees a member's photo blurred (and is told to add his own); with his own photo, clear. */
	@Test
	public void memberPhotoBlurredForManWithoutPhotoClearOnceHeHasOne() throws Exception {
		String her = member("354000000000002", "이영희", "F", 25, "부산", "여행", "reg-2");
		photo(her, "이영희", "부산", "여행");
		String me = member(DEVICE, "김철수", "M", 30, "서울", "음악", "");
		Activity tabs = openTabs();
		ImageView blurred = openMember(tabs);
		// Pixel 19 is the last black column, next to white; blurring pulls its red into 40..215,
		// while the clear image keeps pure black.
		int edge = ((BitmapDrawable) blurred.getDrawable()).getBitmap().getPixel(19, 20);
		assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.red(edge) < 215); // black and white run together
		assertEquals("프로필 등록 후 이용해 주세요.", toastAfter(blurred::performClick));

		photo(me, "김철수", "서울", "음악");
		forgetStarts(tabs);
		Activity again = openTabs();
		ImageView clear = openMember(again);
		assertEquals(Color.BLACK, ((BitmapDrawable) clear.getDrawable()).getBitmap().getPixel(19, 20));
		ShadowToast.reset();
		clear.performClick();
		settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ helpers

	/** The activity's lifecycle as the system drives it. */
	static ActivityController<?> controller(Activity a) {
		// Reads Robolectric's private "controller" field of the activity shadow; renaming that
		// field breaks this helper.
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** Gives a member a profile photo (left half black, right half white) through the app's own upload and profile requests (setup). */
	static void photo(String idx, String name, String city, String interest) throws Exception {
		// Left half (x < 20) black, right half white, so the edge shows whether the image was
		// blurred.
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 40; y++)
				img.setRGB(x, y, x < 20 ? 0x000000 : 0xFFFFFF);
		File f = File.createTempFile("photo", ".png");
		ImageIO.write(img, "png", f);
		HttpRequestCustom http = new HttpRequestCustom();
		String url = http.uploadFile(f.getPath(), idx, "40", "40");
		// "1" is the profile update's success answer.
		assertEquals("1", http.updateProfile(idx, name, "", name + "입니다", city, interest, "0", "0", 0, 0, url));
		f.delete();
	}

	/** The member refuses video calls and takes calls from 9 to 18 o'clock, through the app's own profile request (setup). */
	static void videoCallsRefused(String idx) {
		new HttpRequestCustom().updateProfile(idx, "김철수", "", "김철수입니다", "서울", "음악", "1", "0", 9, 18, "");
	}

	/** Taps the first member row and returns the photo on the profile card once it has loaded. */
	ImageView openMember(Activity tabs) {
		waitUntil("the member list", () -> count(tabs, R.id.member_list) > 0);
		clickRow(tabs, R.id.member_list, 0);
		Activity detail = next(Mt_MemberDetail.class);
		ImageView photo = detail.findViewById(R.id.profileimg);
		waitUntil("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
		return photo;
	}

	/** A member created through the app's own request class (setup); age counted the Korean way. Returns the idx. */
	String member(String device, String name, String sex, int age, String city, String interest, String regid) {
		HttpRequestCustom http = new HttpRequestCustom();
		// Birth year YEAR - age + 1: age 30 gives YEAR - 29. The idx is read back through the
		// device lookup.
		http.signUpUser(device, name, "", name + "입니다", sex, regid, "", "45005", String.valueOf(YEAR - age + 1), city, Application_Data.GUBUN, interest);
		return new CustomXmlParser().getUserXml(http.pnumToMember("45005", device, "")).get(0).get("idx").toString();
	}

	/** Launches as a member and dismisses the intro notice. */
	Activity openTabs() {
		Activity tabs = launch();
		assertTrue(tabs instanceof Sp_ActionBarTabPage);
		tap(next(Window_Notice.class), R.id.ok_btn);
		return tabs;
	}

	/** The user taps tab i (Robolectric's TabHost keeps its own tab list, so the tap goes straight to setCurrentTab). */
	void switchTab(Activity tabs, int i) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		settle();
	}

	Activity nextSearch(Activity tabs) {
		tap(tabs, R.id.icon_search);
		return nextFor(tabs, Window_SearchInChat.class);
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The user picks the spinner entry with that text. */
	static void choose(Activity a, int id, String item) {
		Spinner s = a.findViewById(id);
		// Entries may load from the server, so wait until the item is present.
		waitUntil(item + " in the spinner", () -> position(s.getAdapter(), item) >= 0);
		s.setSelection(position(s.getAdapter(), item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int position(Adapter adapter, String item) {
		// A missing adapter or item gives -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i).toString().equals(item))
				return i;
		return -1;
	}

	/** The rows a list shows, each as "[texts]". */
	static String rows(Activity a, int id) {
		List<String> out = new ArrayList<String>();
		texts(a.findViewById(id), out);
		return String.join(" ", out);
	}

	static int count(Activity a, int id) {
		ListView l = a.findViewById(id);
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	static void clickRow(Activity a, int id, int position) {
		ListView l = a.findViewById(id);
		// getChildAt counts only laid-out rows, so the position must be on screen.
		View row = l.getChildAt(position - l.getFirstVisiblePosition());
		l.performItemClick(row, position, l.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a user action and waits for the toast it brings. */
	static String toastAfter(Runnable action) {
		// Clears earlier toasts so that the wait sees only one brought by this action.
		ShadowToast.reset();
		action.run();
		waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first form request of that action the server got. */
	Map<String, String> request(String action) {
		List<Map<String, String>> l = sent(action);
		assertTrue("no " + action, !l.isEmpty());
		return l.get(0);
	}

	Map<String, String> last(String action) {
		List<Map<String, String>> l = sent(action);
		assertTrue("no " + action, !l.isEmpty());
		return l.get(l.size() - 1);
	}
}
