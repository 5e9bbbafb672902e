package lordalin.apx.etonin.asmcs.independence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.listhelper.Helper_ChatScreen;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;
import lordalin.apx.etonin.asmcs.window.Window_CallReceiveInChat;
import lordalin.apx.etonin.asmcs.window.Window_CallSendInChat;
import lordalin.apx.etonin.asmcs.window.Window_NoticeInChat;
import lordalin.apx.etonin.asmcs.window.Window_RecordInChat;
import lordalin.apx.etonin.asmcs.window.Window_ReportInChat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({"NewApi", "InflateParams", "SimpleDateFormat"})
public class Mt_ChatScreen extends Activity {

	// Chat Screen
	ListView chatContainer;
	private EditText messageText;
	private Button sendMessageButton;
	// Cursor over the room's rows from LocalStorageHandler.get(rnum). Column 2 is the sender id, 3
	// the message, 4 the date string and 5 the read flag. The receiver and onBackPressed close it
	// and fetch it again.
	private Cursor dbCursor;
	private LocalStorageHandler localstoragehandler;
	// In onCreate this first holds the parsed member XML, then it is replaced by the message list
	// given to the adapter. The item click handler indexes into it by row position.
	ArrayList<HashMap<Object, Object>> al;
	private Helper_ChatScreen chatAdapter;
	// Holds the last out or block dialog, so that its cancel button can dismiss it.
	AlertDialog mDialog;
	// Comma-separated member ids from the "idgroup" extra. The number of ids decides the header
	// setup, and the whole string is passed to deleteChat.
	String member;
	String mname;
	// Inflated from list_head but attached as a footer of chatContainer in onCreate.
	View header;
	// Footer that the receiver adds, filled with the other member's name, when a leave marker
	// arrives.
	View memberout;

	LinearLayout activity_chatting_linear;
	LinearLayout chataddbt;
	Button chat_send_voice;
	Button chat_send_record;

	// 상대방 정보
	ImageView img_other;
	TextView text_other_name;
	TextView text_other_age_location;
	ImageView other_member_status;
	ImageView other_member_best;

	// 내 정보
	ImageView img_my;
	TextView text_my_name;
	TextView text_my_age_location;
	ImageView my_member_status;
	ImageView my_member_best;

	// Etc
	String status;
	String type = "";
	// Profile URL and sex of the other member, copied into every message map so the adapter can
	// draw the other side's rows.
	String memberImage = "";
	String memberSex = "";
	// Id of the last other member processed in onCreate; passed as "mid" to the purchase screen.
	String otherMember;
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	CustomXmlParser xml = new CustomXmlParser();
	SharedPreferences sharedPrefs;
	Application_Data cg;

	// Room number, taken from the extra or from createChat. It keys local storage, the broadcast
	// action, the current-room value in the application object, and every server call.
	String rnum;
	String result;
	// Set to the stored row count in onCreate and in the receiver, and incremented by each local
	// send.
	int cursornum = 0;
	// Own messages counted while replaying stored rows, plus every gated send. It is compared with
	// chatmcount for male users whose status is not "1". A value of zero after replay triggers the
	// room notice lookup.
	int mycount = 0;
	int ccount = 0;
	// Per-user limit from the first "|" field of getchatcount; it falls back to 3 when the reply
	// is null or not a number.
	int chatmcount = 0;

	// Created during construction on the main thread, so posted runnables can touch views and show
	// toasts.
	Handler handler = new Handler();
	Uri mImageCaptureUri = null;
	String userid;

	// Member id to username, used to fill each message's "sender" label.
	HashMap<String, String> memberhm = new HashMap<String, String>();
	String susinvcall = "0";
	// Copied from the other member's info; initVoiceChat refuses a voice call when susincall is
	// "1".
	String susincall = "0";

	// onDestroy unregisters only when this is non-null, because onCreate can return before
	// reaching the registration.
	ChatBroadCastReceiver cbcr; // 방이 정해진 뒤에만 등록된다

	// Builds the whole screen synchronously, making server calls on the main thread. The order
	// matters: identity and limits, room number, member info, adapter, replay of stored rows,
	// receiver, then button handlers. Several failure paths call finish(); finish() only schedules
	// the close, so where no return follows, the rest of the setup still runs for this pass.
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, otherwise the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.motion_chatscreen);

		// FLAG_SECURE keeps the chat out of screenshots and shows it blank in the recent-apps
		// list.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// Allows all operations on the main thread, which the synchronous HttpRequestCustom calls
		// below (chat count, room creation, member info) depend on.
		if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT) {
			ThreadPolicy tp = new ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(tp);
		}
		// ImageLoader초기화
		Mt_ComplexBoardDetail.AnimateFirstDisplayListener.displayedImages
				.clear();

		// Shared display options for both avatars: a waiting image while loading, a fallback
		// drawable for empty or failed URIs, memory and disk caching, and EXIF rotation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_load_wait)
				.showImageForEmptyUri(R.drawable.bg_payment)
				.showImageOnFail(R.drawable.bg_payment).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		// EndImageLoader

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Application object that holds the currently open room and whether the app was already
		// open.
		cg = (Application_Data) getApplication();
		localstoragehandler = new LocalStorageHandler(this);

		// Intent로 전달받은 값 처리
		Intent intent = getIntent();
		// All five extras may be absent. When rnum is null, a room is created below.
		userid = intent.getStringExtra("userid");
		rnum = intent.getStringExtra("rnum");
		member = intent.getStringExtra("idgroup");
		mname = intent.getStringExtra("namegroup");
		type = intent.getStringExtra("type");

		// 푸시로 들어왔을때 대화방이 없으면 종료
		if (intent.getBooleanExtra("push", false)) {
			// Opened from a push notification and the room has no stored rows: close. If the app
			// was not already running, restart from Mt_IntroLoading with a cleared task.
			dbCursor = localstoragehandler.get(rnum);
			if (dbCursor.getCount() == 0) {
				if (cg.getAppOpen()) {
					finish();
				} else {
					finish();
					Intent intents = new Intent(this, Mt_IntroLoading.class);
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intents.putExtra("isScreen", true);
					startActivity(intents);
				}
				return;
			}

		}

		// 화면 UI설정
		activity_chatting_linear = (LinearLayout) findViewById(R.id.activity_chatting_linear);
		activity_chatting_linear.setBackgroundColor(getResources().getColor(
				R.color.tabcolor));

		img_other = (ImageView) findViewById(R.id.img_other);
		text_other_name = (TextView) findViewById(R.id.text_other_name);
		text_other_age_location = (TextView) findViewById(R.id.text_other_age_location);
		other_member_status = (ImageView) findViewById(R.id.other_member_status);
		other_member_best = (ImageView) findViewById(R.id.other_member_best);
		img_my = (ImageView) findViewById(R.id.img_my);
		text_my_name = (TextView) findViewById(R.id.text_my_name);
		text_my_age_location = (TextView) findViewById(R.id.text_my_age_location);
		my_member_status = (ImageView) findViewById(R.id.my_member_status);
		my_member_best = (ImageView) findViewById(R.id.my_member_best);

		// A profile value of "" or "default" means no photo; the sex-based drawable is used
		// instead, and anything other than "M" gets the female drawable.
		if (!sharedPrefs.getString("profile", "").equals("")
				&& !sharedPrefs.getString("profile", "").equals("default")) {
			ImageLoader.getInstance().displayImage(
					sharedPrefs.getString("profile", ""),
					img_my, options, animateFirstListener);
		} else {
			if (sharedPrefs.getString("sex", "").equals("M")) {
				img_my.setImageResource(R.drawable.img_man);
			} else {
				img_my.setImageResource(R.drawable.img_woman);
			}
		}
		img_my.setScaleType(ScaleType.CENTER_CROP);

		if (sharedPrefs.getString("sex", "").equals("M")) {
			text_my_name.setTextColor(Color.parseColor("#4b8bcf"));
		} else if (sharedPrefs.getString("sex", "").equals("F")) {
			text_my_name.setTextColor(Color.parseColor("#ef4974"));
		}

		// Date.getYear counts from 1900, so adding 1900 gives the calendar year. Age is year minus
		// birth year plus one, so a user born the previous year shows 2. The "age" preference must
		// hold a numeric year, or parseInt throws.
		int cyear = new Date().getYear() + 1900;
		int myear = Integer.parseInt(sharedPrefs.getString("age", ""));
		int intAge = cyear - myear + 1;

		text_my_name.setText(sharedPrefs.getString("username", ""));
		text_my_age_location.setText(String.valueOf(intAge) + " / "
				+ sharedPrefs.getString("location", ""));

		String[] members = member.split(",");

		// 나의 오늘 대화량 체크
		String getchatcount = httpRequest.getchatcount(sharedPrefs.getString(
				"sex", "M"), sharedPrefs.getString("idx", ""));
		// Only the part before the first "|" is used. A reply starting "5|" gives a limit of 5,
		// and null or non-numeric replies give 3.
		if (getchatcount != null) {
			try {
				chatmcount = Integer.parseInt(getchatcount.split("\\|")[0]);
			} catch (NumberFormatException nfe) {
				chatmcount = 3;
			}
		} else {
			chatmcount = 3;
		}

		// No room number was passed, so ask the server for one. "BLACK" means a block (toast, then
		// close), and "OVER" returns result code 58 to the caller. "0" leaves rnum null, and any
		// other reply becomes the room number. The value is then saved as "beforernum".
		if (rnum == null) { // 생성
			String roomnumber = "";

			roomnumber = httpRequest.createChat(sharedPrefs.getString("idx", ""),
					userid, sharedPrefs.getString("sex", "M"));
			if (roomnumber.equals("BLACK")) {
				Toast.makeText(this,
						getResources().getString(R.string.blockchat),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else if (roomnumber.equals("OVER")) {
				setResult(58);
				finish();
				return;
			} else if (!roomnumber.equals("0")) {
				rnum = roomnumber;
			}
			SharedPreferences.Editor edit = sharedPrefs.edit();
			edit.putString("beforernum", rnum);
			edit.commit();
		}
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// 리스트뷰 헤드 리스트뷰가 아닌 리니어 레이아웃 하나
		header = mInflater.inflate(R.layout.list_head, null);
		memberout = mInflater.inflate(R.layout.list_memberout, null);

		// Marks this room as the open one; onResume sets it again and onBackPressed clears it to
		// "".
		cg.setCurrentRnum(rnum);

		String result = "";

		// One id means only one member remains, so the title says the other side left. Two ids is
		// a one-on-one room whose header is filled from the member that is not self. More ids take
		// the group branch.
		if (members.length == 1) {
			setTitle("상대방이 대화방을 나갔습니다.");
		} else if (members.length == 2) {
			for (int i = 0; i < members.length; i++) {
				if (!members[i].equals(sharedPrefs.getString("idx", ""))) {

					result = httpRequest.getMemberInfo(members[i]);
					// A null reply, "none", or XML that parses to no rows is treated as a
					// withdrawn member: a toast is shown and the screen is closed.
					if (result != null && !result.equals("none")) {
						al = xml.getUserXml(result);
						if (al.size() > 0) {
							final HashMap<Object, Object> hms = al.get(0);
							memberImage = hms.get("profile").toString();
							memberSex = hms.get("sex").toString();
							otherMember = members[i];
							memberhm.put(members[i], hms.get("username")
									.toString());

							// Male members show the status badge only when status is "1". Female
							// members show the best badge only when pointcheck is "OK". Each
							// branch hides the other badge.
							if (hms.get("sex").toString().equals("M")) {
								if (hms.get("status").toString().equals("1")) {
									other_member_status
											.setVisibility(View.VISIBLE);
								} else {
									other_member_status
											.setVisibility(View.GONE);
								}
								other_member_best.setVisibility(View.GONE);
							} else {
								if (hms.get("pointcheck").toString()
										.equals("OK")) {
									other_member_best
											.setVisibility(View.VISIBLE);
								} else {
									other_member_best.setVisibility(View.GONE);
								}
								other_member_status.setVisibility(View.GONE);
							}

							if (!hms.get("profile").toString().equals("")
									&& !hms.get("profile").toString()
											.equals("default")) {
								ImageLoader.getInstance().displayImage(hms.get("profile")
										.toString(), img_other, options,
										animateFirstListener);
							} else {
								if (hms.get("sex").toString().equals("M")) {
									img_other
											.setImageResource(R.drawable.img_man);
								} else {
									img_other
											.setImageResource(R.drawable.img_woman);
								}
							}
							img_other.setScaleType(ScaleType.CENTER_CROP);

							// Opens the member detail screen with the looked-up fields and
							// chat=true. A missing key throws inside toString(), which is caught
							// and logged, so the tap then does nothing.
							img_other.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									try {
										Intent intent = new Intent(
												Mt_ChatScreen.this,
												Mt_MemberDetail.class);
										intent.putExtra("userid", hms.get(
												"userid").toString());
										intent.putExtra("profile", hms.get(
												"profile").toString());
										intent.putExtra("username", hms.get(
												"username").toString());
										intent.putExtra("sex", hms.get("sex")
												.toString());
										intent.putExtra("introduce",
												hms.get("introduce").toString());
										intent.putExtra("interestment",
												hms.get("interestment")
														.toString());
										intent.putExtra("status", hms.get(
												"status").toString());
										intent.putExtra("location",
												hms.get("location").toString());
										intent.putExtra("phonenum",
												hms.get("phonenum").toString());
										intent.putExtra("age",
												hms.get("age").toString());
										intent.putExtra("pointcheck",
												hms.get("pointcheck").toString());
										intent.putExtra("chat", true);
										startActivity(intent);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});

							if (hms.get("sex").toString().equals("M")) {
								text_other_name
										.setTextColor(Color.parseColor("#4b8bcf"));
							} else if (hms.get("sex").toString().equals("F")) {
								text_other_name
										.setTextColor(Color.parseColor("#ef4974"));
							}
							int cyearo = new Date().getYear() + 1900;
							int myearo = Integer.parseInt(hms.get("age")
									.toString());
							int intAgeo = cyearo - myearo + 1;

							text_other_name.setText(hms.get("username")
									.toString());
							text_other_age_location.setText(String
									.valueOf(intAgeo)
									+ " / "
									+ hms.get("location").toString());
							// These values feed the adapter (status, memberSex) and the voice-call
							// check (susincall) later on.
							status = hms.get("status").toString();
							susinvcall = hms.get("susinvcall").toString();
							susincall = hms.get("susincall").toString();

						} else {
							Toast.makeText(this, "탈퇴한 회원입니다.",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					} else {
						Toast.makeText(this, "탈퇴한 회원입니다.", Toast.LENGTH_SHORT)
								.show();
						finish();
					}

				}
			}

		} else if (members.length > 2) {
			int membercount = 0;

			for (int i = 0; i < members.length; i++) {
				if (!members[i].equals(sharedPrefs.getString("idx", ""))) {
					String cMember = members[i];
					membercount++;
					result = httpRequest.getMemberInfo(cMember);

					// In the group case each non-self member is fetched in turn, and memberImage,
					// memberSex, status and the call flags end up from the last one processed.
					al = xml.getUserXml(result);
					if (al.size() == 0) { // 탈퇴한 회원: 아래에서 알리고 닫는다
						result = "none";
						break;
					}
					final HashMap<Object, Object> hms = al.get(0);
					otherMember = cMember;
					memberImage = hms.get("profile").toString();
					memberSex = hms.get("sex").toString();

					memberhm.put(members[i], hms.get("username").toString());
					status = hms.get("status").toString();
					susinvcall = hms.get("susinvcall").toString();
					susincall = hms.get("susincall").toString();
				}
			}

			// result is "none" only when the loop broke on an empty parse; otherwise it holds the
			// last member's raw reply.
			if (result.equals("none")) {
				Toast.makeText(this, "탈퇴한 회원입니다.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		messageText = (EditText) findViewById(R.id.message);

		// Returning true consumes the long press, so the edit box's default long-press action does
		// not appear.
		messageText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		// Only warns at 100 or more characters; nothing here truncates the text.
		messageText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (messageText.getText().length() >= 100) {
					Toast.makeText(Mt_ChatScreen.this, "글자수 100자 제한입니다.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		sendMessageButton = (Button) findViewById(R.id.sendMessageButton);

		// Rounded send-button background; the same pattern is repeated below for the attach,
		// report, out and block buttons.
		GradientDrawable sendmessagenormal = new GradientDrawable();
		sendmessagenormal.setShape(GradientDrawable.RECTANGLE);
		sendmessagenormal.setColor(getResources().getColor(R.color.topbtncolor));
		sendmessagenormal.setCornerRadius(Application_Data
				.convertDpToPixel(3, this));

		GradientDrawable sendmessagepressed = new GradientDrawable();
		sendmessagepressed.setShape(GradientDrawable.RECTANGLE);
		sendmessagepressed.setColor(getResources().getColor(
				R.color.topbtnselect));
		sendmessagepressed.setCornerRadius(Application_Data
				.convertDpToPixel(3, this));

		// StateListDrawable uses the first state set that matches, so the pressed and focused
		// entries must come before the empty default set.
		StateListDrawable sendmessagebtnstate = new StateListDrawable();
		sendmessagebtnstate.addState(new int[] { android.R.attr.state_pressed },
				sendmessagepressed);
		sendmessagebtnstate.addState(new int[] { android.R.attr.state_focused },
				sendmessagepressed);
		sendmessagebtnstate.addState(new int[] {}, sendmessagenormal);
		sendMessageButton
				.setBackground(sendmessagebtnstate);

		chatContainer = (ListView) findViewById(R.id.chatContainer);

		al = new ArrayList<HashMap<Object, Object>>();
		// status and memberSex must already be filled by the member lookup above, because the
		// adapter receives their values here.
		chatAdapter = new Helper_ChatScreen(this, al, status, memberSex);
		chatContainer.setAdapter(chatAdapter);

		chatContainer.addFooterView(header);
		// Reads the room's rows and then marks the other side's messages in local storage as read
		// for this user.
		dbCursor = localstoragehandler.get(rnum);
		localstoragehandler.updateReadOther(rnum,
				sharedPrefs.getString("idx", ""));
		cursornum = dbCursor.getCount();

		// 만약 디비에 기존의 대화가 남아 있다면..
		if (dbCursor.getCount() > 0) {
			int n = 0;
			mycount = 0;
			dbCursor.moveToFirst();
			while (!dbCursor.isAfterLast() && n < (dbCursor.getCount())) {
				n++;
				SimpleDateFormat transFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String to = dbCursor.getString(4);
				HashMap<Object, Object> hm = new HashMap<Object, Object>();
				hm.put("message", dbCursor.getString(3));
				hm.put("redate", to);
				hm.put("profile", memberImage);
				hm.put("sex", memberSex);
				hm.put("read", dbCursor.getString(5));
				if (!dbCursor.getString(2).equals(
						sharedPrefs.getString("idx", ""))) {
					hm.put("userid", (dbCursor.getString(2)).replace("|", "")
							.replace(sharedPrefs.getString("idx", ""), ""));
					hm.put("sender", memberhm.get((dbCursor.getString(2))
							.replace("|", "")
							.replace(sharedPrefs.getString("idx", ""), "")));
					hm.put("who", false);

					// A stored leave marker means the other side left. The room is deleted on the
					// server and locally, a toast is shown and the screen closes.
					if (dbCursor.getString(3).equals("@#outchatroom@#")) {
						httpRequest.deleteChat(sharedPrefs.getString("idx", ""), rnum, member);
						localstoragehandler.deleteChatroom(rnum);
						Toast.makeText(this, "상대방이 대화를 종료했습니다.", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {

						if (hm.get("message").equals("video://")
								|| !hm.get("message").toString()
										.startsWith("video://")) {
							if (hm.get("message").equals("voice://")
									|| !hm.get("message").toString()
											.startsWith("voice://")) {
								showMessage(hm);
							}
						}
					}

				} else {
					// Own rows count toward the limit, so replayed history uses up the allowance.
					mycount++;
					hm.put("userid", dbCursor.getString(2));
					hm.put("sender", memberhm.get((dbCursor.getString(2))));
					hm.put("who", true);

					if (dbCursor.getString(3).equals("@#outchatroom@#")) {
						httpRequest.deleteChat(sharedPrefs.getString("idx", ""), rnum, member);
						localstoragehandler.deleteChatroom(rnum);
						Toast.makeText(this, "상대방이 대화를 종료했습니다.", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						if (hm.get("message").equals("video://")
								|| !hm.get("message").toString()
										.startsWith("video://")) {
							if (hm.get("message").equals("voice://")
									|| !hm.get("message").toString()
											.startsWith("voice://")) {
								showMessage(hm);
							}
						}
					}
				}
				dbCursor.moveToNext();
			}
		}
		// Other methods keep calling this handler after this close (insert, get, deleteChatroom).
		localstoragehandler.close();

		// 브로드캐스트 수신자 등록
		registerReceiver(cbcr = new ChatBroadCastReceiver(), new IntentFilter(getPackageName() + ".chat."
				+ rnum));

		// No own messages yet, so fetch the room notice. A null or "0" reply means there is none.
		// Otherwise the parsed text has "<br>" replaced by newlines and is shown in
		// Window_NoticeInChat.
		if (mycount == 0) {
			String crmResult = httpRequest.getChatRoomMent(
					sharedPrefs.getString("idx", ""), rnum);
			Log.e("crmResult", crmResult);
			if (crmResult != null && !crmResult.equals("0")) {
				String cment = xml.getChatMent(crmResult);
				String editment = cment.replaceAll("<br>", "\n");
				Intent inotice = new Intent(this, Window_NoticeInChat.class);
				inotice.putExtra("ment", editment);
				startActivity(inotice);
			}
		}

		// Female users always send. Male users with status "1" send without counting. Others send
		// while mycount is below chatmcount, counting each send. With limit 3 and mycount 3, the
		// purchase screen opens instead. Empty text neither counts nor sends.
		sendMessageButton.setOnClickListener(new View.OnClickListener() {

			CharSequence message;

			public void onClick(View arg0) {

				// 남자이고 프리미엄이 아니면 하루 대화 횟수 제한
				message = messageText.getText();

				if (sharedPrefs.getString("sex", "").equals("F")) {
					if (message.length() > 0) {
						sendMessage(message.toString());
					}
				} else {
					if (sharedPrefs.getString("status", "0").equals("1")) {
						if (message.length() > 0) {
							sendMessage(message.toString());
						}
					} else if (mycount >= chatmcount) {
						Intent intent = new Intent(Mt_ChatScreen.this,
								Vi_InappOnce.class);
						intent.putExtra("mid", otherMember);
						startActivity(intent);
					} else {
						if (message.length() > 0) {
							mycount++;
							sendMessage(message.toString());
						}
					}
				}
			}
		});

		chataddbt = (LinearLayout) findViewById(R.id.chataddbt);

		GradientDrawable chataddnormal = new GradientDrawable();
		chataddnormal.setShape(GradientDrawable.RECTANGLE);
		chataddnormal.setColor(getResources().getColor(R.color.topbtncolor));
		chataddnormal.setCornerRadius(Application_Data
				.convertDpToPixel(3, this));

		GradientDrawable chataddpressed = new GradientDrawable();
		chataddpressed.setShape(GradientDrawable.RECTANGLE);
		chataddpressed
				.setColor(getResources().getColor(R.color.topbtnselect));
		chataddpressed.setCornerRadius(Application_Data.convertDpToPixel(3,
				this));

		StateListDrawable chataddbtnstate = new StateListDrawable();
		chataddbtnstate.addState(new int[] { android.R.attr.state_pressed },
				chataddpressed);
		chataddbtnstate.addState(new int[] { android.R.attr.state_focused },
				chataddpressed);
		chataddbtnstate.addState(new int[] {}, chataddnormal);
		chataddbt.setBackground(chataddbtnstate);
		// Same gating as the send button, but opening the dialog does not count. Each chosen
		// action counts only where its own result path increments mycount.
		chataddbt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				if (sharedPrefs.getString("sex", "").equals("F")) {
					showSelectDialog();
				} else {
					if (sharedPrefs.getString("status", "").equals("1")) {
						showSelectDialog();
					} else if (mycount >= chatmcount) {
						Intent intent = new Intent(Mt_ChatScreen.this,
								Vi_InappOnce.class);
						intent.putExtra("mid", otherMember);
						startActivity(intent);

					} else {
						showSelectDialog();
					}
				}

			}
		});

		// Maps a tapped row to the message list by subtracting header views. Footer rows fall past
		// al.size() and are ignored.
		chatContainer
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Log.e("position", String.valueOf(position));

						int rposition = 0;

						if (chatContainer.getHeaderViewsCount() != 0) {
							rposition = position
									- chatContainer.getHeaderViewsCount();
						} else {
							rposition = position;
						}

						if (position >= chatContainer.getHeaderViewsCount()) {
							if (rposition < al.size()) {
								HashMap<Object, Object> hm = al
										.get(rposition);
								Log.e("who", hm.get("who").toString());
								Log.e("message", hm.get("message").toString());
								if (hm.get("who").toString().equals("false")) {
									if (hm.get("message").equals("voice://")) {
										initVoiceChat();
									}
								}

								if (hm.get("message").toString()
										.startsWith("http://")
										|| hm.get("message").toString()
												.startsWith("https://")) {
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse(hm.get("message")
													.toString()));
									startActivity(i);
								}

								 if (isCellPhone(hm.get("message").toString()))
								 { Intent i = new Intent(Intent.ACTION_DIAL,
								 Uri.parse("tel://" +
								 hm.get("message").toString())); startActivity
								  (i); }
								 

							}
						}
					}
				});

		LinearLayout reportbtn = (LinearLayout) findViewById(R.id.reportbtn);
		
		GradientDrawable reportormal = new GradientDrawable();
		reportormal.setShape(GradientDrawable.RECTANGLE);
		reportormal.setColor(getResources().getColor(R.color.topbtncolor));
		reportormal.setCornerRadius(Application_Data
				.convertDpToPixel(3, this));

		GradientDrawable reportpressed = new GradientDrawable();
		reportpressed.setShape(GradientDrawable.RECTANGLE);
		reportpressed
				.setColor(getResources().getColor(R.color.topbtnselect));
		reportpressed.setCornerRadius(Application_Data.convertDpToPixel(3,
				this));

		StateListDrawable reportbtnstate = new StateListDrawable();
		reportbtnstate.addState(new int[] { android.R.attr.state_pressed },
				reportpressed);
		reportbtnstate.addState(new int[] { android.R.attr.state_focused },
				reportpressed);
		reportbtnstate.addState(new int[] {}, reportormal);
		reportbtn.setBackground(reportbtnstate);
		// When userid contains "|", the room number and the pipes are removed to get the other
		// member's id. With rnum "7", userid "7|34" becomes "34". The report window's result 1001
		// closes this screen.
		reportbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(Mt_ChatScreen.this,
						Window_ReportInChat.class);
				String reportrnum = rnum;
				String reportoidx;
				if (userid.contains("|")) {
					reportoidx = userid.replace(rnum, "").replace("|", "");
				} else {
					reportoidx = userid;
				}
				intent.putExtra("rnum", reportrnum);
				intent.putExtra("userid", reportoidx);
				startActivityForResult(intent, REPORT_DIALOG);

			}
		});

		Button outbtn = (Button) findViewById(R.id.outbtn);
		GradientDrawable outnormal = new GradientDrawable();
		outnormal.setShape(GradientDrawable.RECTANGLE);
		outnormal.setColor(getResources().getColor(R.color.topbtncolor));
		outnormal.setCornerRadius(Application_Data
				.convertDpToPixel(3, this));

		GradientDrawable outpressed = new GradientDrawable();
		outpressed.setShape(GradientDrawable.RECTANGLE);
		outpressed
				.setColor(getResources().getColor(R.color.topbtnselect));
		outpressed.setCornerRadius(Application_Data.convertDpToPixel(3,
				this));

		StateListDrawable outbtnstate = new StateListDrawable();
		outbtnstate.addState(new int[] { android.R.attr.state_pressed },
				outpressed);
		outbtnstate.addState(new int[] { android.R.attr.state_focused },
				outpressed);
		outbtnstate.addState(new int[] {}, outnormal);
		outbtn.setBackground(outbtnstate);
		// The dialog is kept in mDialog so its cancel button can dismiss it; the block button
		// below does the same.
		outbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog = outDialog();
				mDialog.show();
			}
		});
		
		Button blockbtn = (Button) findViewById(R.id.blockbtn);
		GradientDrawable blocknormal = new GradientDrawable();
		blocknormal.setShape(GradientDrawable.RECTANGLE);
		blocknormal.setColor(getResources().getColor(R.color.topbtncolor));
		blocknormal.setCornerRadius(Application_Data
				.convertDpToPixel(3, this));

		GradientDrawable blockpressed = new GradientDrawable();
		blockpressed.setShape(GradientDrawable.RECTANGLE);
		blockpressed
				.setColor(getResources().getColor(R.color.topbtnselect));
		blockpressed.setCornerRadius(Application_Data.convertDpToPixel(3,
				this));

		StateListDrawable blockbtnstate = new StateListDrawable();
		blockbtnstate.addState(new int[] { android.R.attr.state_pressed },
				blockpressed);
		blockbtnstate.addState(new int[] { android.R.attr.state_focused },
				blockpressed);
		blockbtnstate.addState(new int[] {}, blocknormal);
		blockbtn.setBackground(blockbtnstate);
		blockbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog = blockDialog();
				mDialog.show();
			}
		});

		chat_send_voice = (Button) findViewById(R.id.chat_send_voice);
		chat_send_voice.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				initVoiceChat();

			}
		});

		chat_send_record = (Button) findViewById(R.id.chat_send_record);
		// Male users with status "1" record freely. Other male users record until mycount reaches
		// chatmcount; the count is increased in onActivityResult once a recording is sent. Female
		// users always record, and any other sex value goes to the purchase screen.
		chat_send_record.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// 녹음
				if (sharedPrefs.getString("sex", "").equals("M")) {
					if (sharedPrefs.getString("status", "0").equals("1")) {
						voiceMessage();
					} else if (mycount >= chatmcount) {
						Intent intent = new Intent(Mt_ChatScreen.this,
								Vi_InappOnce.class);
						startActivity(intent);
					} else {
						voiceMessage();
					}
				} else if (sharedPrefs.getString("sex", "").equals("F")) {
					voiceMessage();
				} else {
					Intent intent = new Intent(Mt_ChatScreen.this,
							Vi_InappOnce.class);
					startActivity(intent);
				}

			}
		});

		// Reports the room as read to the server off the main thread; as a daemon thread it does
		// not keep the process alive.
		Thread updateChatRead = new Thread(new Runnable() {

			@Override
			public void run() {
				httpRequest.updateChatRead(sharedPrefs.getString("idx", ""),
						rnum);
			}
		});
		updateChatRead.setDaemon(true);
		updateChatRead.start();

	}

	// Unregisters the receiver only if onCreate got far enough to register it.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cbcr != null) unregisterReceiver(cbcr);
	}

	// Appends one message map, refreshes the list and scrolls to the bottom.
	public void showMessage(HashMap<Object, Object> message) {
		chatAdapter.add(message);
		chatAdapter.notifyDataSetChanged();
		scrollDown();
	}

	// Batch form of the method above.
	public void showMessage(ArrayList<HashMap<Object, Object>> messages) {
		chatAdapter.add(messages);
		chatAdapter.notifyDataSetChanged();
		scrollDown();
	}

	// Selects the last row, counting footers, so the newest content is visible.
	private void scrollDown() {
		chatContainer.setSelection(chatContainer.getCount() - 1);
	}

	// The option order matters, because "which" is the option index: 0 gallery, 1 camera, 2 voice
	// call request, 3 voice message.
	public void showSelectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final CharSequence[] dialOption = { "사진", "카메라", "음성통화 신청",
				"음성메세지" };

		builder.setItems(dialOption, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					takeAlbum();
					break;
				case 1:
					takePicture();
					break;
				case 2:
					initVoiceChat();
					break;
				case 3:
					voiceMessage();
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	// Picks an image from the media store; the result arrives as request code 1.
	private void takeAlbum() {

		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, 1);

	}

	// Uses request code 0. When the image file path is built, its path goes to contentString and
	// its FileProvider URI to contentUri, and case 0 of onActivityResult reads both. If no path
	// was set, case 0 shows a retry toast.
	private void takePicture() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				contentString = photoFile.getAbsolutePath();
				contentUri = FileProvider.getUriForFile(this,
						Application_Data.fileProviderName, photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			}
		}
		startActivityForResult(takePictureIntent, 0);
	}
	
	private String contentString = "";
	String mCurrentPhotoPath;

	// Only builds the path (a name with a timestamp to the second, e.g. JPEG_yyyyMMdd_HHmmss.jpg,
	// in the external storage root); no file is created here. Two captures within the same second
	// share a name.
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp;
		File image = new File(Environment.getExternalStorageDirectory(),
				imageFileName + ".jpg");
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	// Opens the recorder window sliding in from the bottom; its result arrives as RECORD_DIALOG.
	private void voiceMessage() {
		Intent intent = new Intent(Mt_ChatScreen.this,
				Window_RecordInChat.class);
		startActivityForResult(intent, RECORD_DIALOG);
		overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
	}

	// Request codes passed to startActivityForResult and matched in onActivityResult; crop uses
	// the literal 1001, gallery uses 1 and camera uses 0.
	public static final int GIFT_DIALOG = 7282;
	public static final int PAY_DIALOG = 8001;
	public static final int RECORD_DIALOG = 9001;
	public static final int REPORT_DIALOG = 8282;
	public static final int RTC_ACTIVITY = 7001;
	public static final int VIDEO_RECEIVE_DIALOG = 5002;
	public static final int VIDEO_SEND_DIALOG = 5001;
	public static final int VOICE_RECEIVE_DIALOG = 6002;
	public static final int VOICE_SEND_DIALOG = 6001;
	private Uri contentUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Crops the captured file in place: input and output are the same FileProvider URI, and
		// read and write grants go to the crop app.
		case 0: {
			if (resultCode == RESULT_OK) {
				if (!contentString.equals("")) {
					try {
						mImageCaptureUri = contentUri;
						final Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(mImageCaptureUri, "image/*");
						intent.putExtra("output", mImageCaptureUri);
						intent.putExtra("outputX", 200);
						intent.putExtra("outputY", 200);
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("scale", true);
						
						
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(intent, 1001);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "다시 시도 해주세요.", Toast.LENGTH_SHORT)
							.show();
				}
				// Reset on every successful result, so a later result without a fresh file shows
				// the retry toast.
				contentString = "";
			}

		}
			break;
		case 1: {
			// data is null when the picker is cancelled. Image URIs containing "picasa" are
			// rejected with a toast.
			if (data != null) {
				Uri currImageURI = data.getData();
				// picasa 이미지는 크롭하지 않는다.
				if (currImageURI.toString().contains("picasa")) {
					Toast.makeText(this, "이미지를 가져오는데 실패했습니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// 크롭 결과를 저장할 파일
						mImageCaptureUri = createSaveCropFile();
						final Intent intent = new Intent(
								"com.android.camera.action.CROP");
						intent.setDataAndType(currImageURI, "image/*");
						intent.putExtra("outputX", 200);
						intent.putExtra("outputY", 200);
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("scale", true);
						intent.putExtra("output", mImageCaptureUri);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						// Grants the first app that handles the crop intent access to the output
						// URI. When none exists, get(0) throws, and the catch below ends the flow
						// silently.
						ResolveInfo res = getPackageManager()
								.queryIntentActivities(intent, 0).get(0);
						grantUriPermission(res.activityInfo.packageName,
								mImageCaptureUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION
										| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						startActivityForResult(intent, 1001);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
			break;

		// The path is rebuilt from the URI's last segment under the external storage root. This
		// matches both the camera file and the crop temp file, which are created directly in that
		// root.
		case 1001: {
			if (resultCode != RESULT_OK) // 크롭을 취소하면 보내지 않는다
				break;
			// Crop된 이미지를 업로드 후 전송
			final String absolutePath = new File(Environment.getExternalStorageDirectory(), mImageCaptureUri.getLastPathSegment()).getPath(); // 크롭된 파일
			// The upload runs off the main thread. The message is then sent through the Handler,
			// because sendMessage touches views and the counter.
			Thread imgUpThread = new Thread(new Runnable() {

				@Override
				public void run() {
					String result = httpRequest.uploadPhoto(absolutePath,
							sharedPrefs.getString("mainid", ""), "", "");
					final String message = "photo://" + result;
					handler.post(new Runnable() {

						@Override
						public void run() {
							mycount++;
							sendMessage(message);
						}
					});
				}
			});
			imgUpThread.setDaemon(true);
			imgUpThread.start();
			Toast.makeText(this, "이미지전송중 입니다.", Toast.LENGTH_SHORT).show();

		}
			break;

		// Result 1 from the outgoing call windows sends the bare request marker; any other result
		// sends nothing.
		case VIDEO_SEND_DIALOG:
			switch (resultCode) {
			case 1:

				sendMessage("video://");
				break;
			}
			break;

		// Answers to an incoming request: result 1 sends "ok" and result 2 sends "no". The type
		// argument is "1" here and "2" for voice.
		case VIDEO_RECEIVE_DIALOG:
			switch (resultCode) {
			case 1:

				intentVideoChat("1", "ok");
				break;
			case 2:

				intentVideoChat("1", "no");
				break;

			}
			break;

		case VOICE_SEND_DIALOG:
			switch (resultCode) {
			case 1:

				sendMessage("voice://");
				break;
			}
			break;

		case VOICE_RECEIVE_DIALOG:
			switch (resultCode) {
			case 1:

				intentVideoChat("2", "ok");
				break;
			case 2:

				intentVideoChat("2", "no");
				break;

			}
			break;
		// Result 1001 from the report window closes this screen, or restarts from Mt_IntroLoading
		// when the app was not already open.
		case REPORT_DIALOG:
			switch (resultCode) {
			case 1001:
				if (cg.getAppOpen()) {
					finish();
				} else {
					Intent intent = new Intent(this, Mt_IntroLoading.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isScreen", true);
					startActivity(intent);
				}
				break;
			}
			break;

		case RECORD_DIALOG:
			switch (resultCode) {
			case 1:
				mycount++;
				sendMessage("record://" + data.getStringExtra("record")
						+ "&time=" + data.getIntExtra("time", 0));
				break;

			}
		}
	}

	// Looks up the file path in the media store's data column. A null URI means the newest
	// external image, because rows are sorted by date_modified descending. Returns null when there
	// is no cursor or no row.
	private File getImageFile(Uri uri) {

		File file = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		uri = (uri == null) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri;
		Cursor mCursor = getContentResolver().query(uri, projection, null, null,
				"date_modified desc");
		if (mCursor == null || mCursor.getCount() < 1) {
			return file; // no cursor or no record
		}

		int column_index = mCursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		mCursor.moveToFirst();
		String path = mCursor.getString(column_index);

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		file = new File(path);
		return file;
	}

	// Gives the crop a fresh output name, tmp_ followed by the current milliseconds and .jpg, in
	// the external storage root, wrapped as a FileProvider URI.
	private Uri createSaveCropFile() {
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return FileProvider.getUriForFile(this, Application_Data.fileProviderName, 
				new File(Environment.getExternalStorageDirectory(), url));
	}

	// Returns false when the source can't be opened or any copy step throws; the input stream is
	// closed in every case once it is open.
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				result = copyToFile(in, destFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	// Copies in 4096-byte chunks until read returns -1. The output is closed even on failure, and
	// any IOException gives false.
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// Reads the media store data column for the URI through an activity-managed cursor; the first
	// row's path is returned.
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// Builds an own-side map with the current time as "yyyy-MM-dd HH:mm:ss" and read "0". The
	// leave marker is sent but never shown or stored, while every other message is shown and
	// inserted locally first. The input box is cleared even for photo and record sends. A server
	// reply of "0", or any exception, shows the cannot-send toast on the main thread.
	public void sendMessage(final String message) {
		// 메세지객체 HashMap이다.
		HashMap<Object, Object> hm = new HashMap<Object, Object>();
		long now = System.currentTimeMillis();
		Date redate = new Date(now);
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String to = transFormat.format(redate);
		hm.put("message", message.toString());
		hm.put("profile", memberImage);
		hm.put("sex", memberSex);
		hm.put("redate", to);
		hm.put("who", true);
		hm.put("read", "0");

		if (!message.equals("@#outchatroom@#")) {
			showMessage(hm);
			localstoragehandler.insert(sharedPrefs.getString("idx", ""), rnum, message.toString(), to, "0");
		}
		// Counted for every send, including the leave marker.
		cursornum++;
		messageText.setText("");
		Thread thread = new Thread() {
			public void run() {

				try {
					String sendreturn = httpRequest.sendChat(
							sharedPrefs.getString("idx", ""), userid,
							message.toString(), rnum);
					Log.e("sendreturn", sendreturn);
					if (sendreturn.equals("0")) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.message_cannot_be_sent,
										Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.message_cannot_be_sent,
									Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		};

		thread.setDaemon(true);
		thread.start();
	}

	// Same as sendMessage except that the caller supplies the timestamp, the message is stored and
	// shown as read ("1"), and the leave marker gets no special handling.
	public void sendMessageDelay(final String message, String redate) {
		// 메세지객체 HashMap이다.
		HashMap<Object, Object> hm = new HashMap<Object, Object>();
		hm.put("message", message);
		hm.put("profile", memberImage);
		hm.put("sex", memberSex);
		hm.put("redate", redate);
		hm.put("who", true);
		hm.put("read", "1");

		showMessage(hm);
		localstoragehandler.insert(sharedPrefs.getString("idx", ""), rnum,
				message, redate, "1");

		cursornum++;
		messageText.setText("");
		Thread thread = new Thread() {
			public void run() {

				try {
					String sendreturn = httpRequest.sendChat(
							sharedPrefs.getString("idx", ""), userid, message,
							rnum);
					if (sendreturn.equals("0")) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.message_cannot_be_sent,
										Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.message_cannot_be_sent,
									Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		};

		thread.setDaemon(true);
		thread.start();
	}

	// Handles this room's broadcasts by re-reading storage and looking only at the last row. Rows
	// sent by self are skipped, since sendMessage already showed them. Only one new row is taken
	// per broadcast.
	public class ChatBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals(getPackageName() + ".chat." + Mt_ChatScreen.this.rnum)) {
				dbCursor.close();
				dbCursor = localstoragehandler.get(rnum);
				dbCursor.moveToLast();
				// Stays "-99" when the cursor is empty, because moveToLast fails and getString
				// throws CursorIndexOutOfBoundsException; the count check below then skips the
				// row.
				String lastMsgIdx = "-99";
				try {
					lastMsgIdx = dbCursor.getString(2);
				} catch (CursorIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				if (dbCursor.getCount() > 0 && !lastMsgIdx.equals(sharedPrefs.getString("idx", ""))) {
					cursornum = dbCursor.getCount();
					String to = dbCursor.getString(4);
					HashMap<Object, Object> hm = new HashMap<Object, Object>();
					hm.put("message", dbCursor.getString(3));
					hm.put("redate", to);
					hm.put("profile", memberImage);
					hm.put("sex", memberSex);
					hm.put("read", dbCursor.getString(5));
					if (!dbCursor.getString(2).equals(
							sharedPrefs.getString("idx", ""))) {
						hm.put(
								"userid",
								(dbCursor.getString(2)).replace("|", "").replace(
										sharedPrefs.getString("idx", ""), ""));
						hm.put("sender", memberhm
								.get((dbCursor.getString(2)).replace("|", "")
										.replace(
												sharedPrefs.getString("idx", ""),
												"")));
						hm.put("who", false);
					} else {
						mycount++;
						hm.put("who", true);
					}

					// The other side left: show the memberout footer with their name, disable
					// typing, attachments, sending, calls, recording and row taps, and delete the
					// room locally. The screen stays open.
					if (dbCursor.getString(3).equals("@#outchatroom@#")) {
						TextView list_memberout_text = (TextView) memberout
								.findViewById(R.id.list_memberout_text);
						list_memberout_text.setText(text_other_name.getText());
						chatContainer.addFooterView(memberout);
						messageText.setEnabled(false);
						chataddbt.setEnabled(false);
						sendMessageButton.setEnabled(false);
						chat_send_voice.setEnabled(false);
						chat_send_record.setEnabled(false);
						chatContainer.setOnItemClickListener(null);
						localstoragehandler.deleteChatroom(rnum);
					} else {

						if (sharedPrefs.getString("sex", "M").equals("F")) {
							if (hm.get("message").equals("voice://")) {
								Intent intent1 = new Intent(Mt_ChatScreen.this,
										Window_CallReceiveInChat.class);
								startActivityForResult(intent1,
										VOICE_RECEIVE_DIALOG);
							}
							showMessage(hm);
						} else {
							if (!hm.get("message").equals("voice://")
									&& hm.get("message").toString()
											.startsWith("voice://")) {
								String CHID = hm.get("message").toString()
										.replace("voice://", "");
								Log.e("CHID", CHID);
								if (CHID.equals("ok")) {

									Thread numberThread = new Thread(
											new Runnable() {

												@Override
												public void run() {
													final String numberResult = httpRequest
															.hiddenCallnumber(
																	sharedPrefs
																			.getString(
																					"idx",
																					""),
																	userid, rnum);
													Log.e("numberResult",
															numberResult);
													// "ERROR" means no call is possible. Any other
													// non-null reply is dialled directly, with "#"
													// encoded as %23 because a raw "#" would start the
													// URI fragment. A null reply does nothing.
													if (numberResult != null
															&& numberResult
																	.equals("ERROR")) {
														handler.post(new Runnable() {

															@Override
															public void run() {
																Toast.makeText(
																		Mt_ChatScreen.this,
																		"전화통화를 하실 수 없습니다.",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
													} else if (numberResult != null) {
														handler.post(new Runnable() {

															@Override
															public void run() {
																Intent i = new Intent(
																		Intent.ACTION_CALL,
																		Uri.parse("tel://"
																				+ numberResult
																						.replaceAll(
																								"#",
																								"%23")));
																startActivity(i);
															}
														});
													}
												}

											});
									numberThread.setDaemon(true);
									numberThread.start();
								} else if (CHID.equals("no")) {
									Toast.makeText(Mt_ChatScreen.this,
											"상대방이 통화를 거절 하였습니다.",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								showMessage(hm);
							}
						}
					}

					// Marks every listed message map as read once an incoming row has been
					// handled.
					for (int i = 0; i < al.size(); i++) {
						al.get(i).put("read", "1");
					}
				}
			}
		}
	}

	// Shared image-loading listener passed with every avatar display in onCreate.
	private ImageLoadingListener animateFirstListener = new Mt_ComplexBoardDetail.AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	// super.onBackPressed already finishes the activity. When the room has no stored rows, it is
	// deleted on the server in the background and then locally on the main thread. The current
	// room is cleared, and when the app was not already open, the intro screen is started with a
	// cleared task.
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		dbCursor.close();
		dbCursor = localstoragehandler.get(rnum);

		if (dbCursor.getCount() == 0) {

			Thread okThread = new Thread(new Runnable() {
				@Override
				public void run() {
					final String result = httpRequest.deleteChat(
							sharedPrefs.getString("idx", ""), rnum, member);

					handler.post(new Runnable() {
						@Override
						public void run() {
							localstoragehandler.deleteChatroom(rnum);
							if (result.equals("1")) {

							}
						}
					});

				}
			});
			okThread.setDaemon(true);
			okThread.start();
		}

		cg.setCurrentRnum("");

		if (cg.getAppOpen()) {
			finish();
		} else {
			finish();
			Intent intent = new Intent(this, Mt_IntroLoading.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isScreen", true);
			startActivity(intent);
		}
	}

	// Saves this room as "lastidx" every time the screen stops.
	@Override
	protected void onStop() {
		super.onStop();

		Log.e("stop", "stop");
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("lastidx", rnum);
		edit.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.motion_chatscreen, menu);
		return true;
	}

	// The menu's block and out items open the same dialogs as the on-screen buttons.
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_block:

			mDialog = blockDialog();
			mDialog.show();

			break;

		case R.id.action_out:

			mDialog = outDialog();
			mDialog.show();

			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	// Sets the current room again, because onBackPressed clears it.
	@Override
	protected void onResume() {
		super.onResume();
		cg.setCurrentRnum(rnum);

	}

	public void initVoiceChat() {
		if (sharedPrefs.getString("sex", "").equals("M")) {
			if (sharedPrefs.getString("status", "0").equals("1")) {
				if (susincall.equals("1")) {
					Toast.makeText(this, "상대방이 음성통화 수신거부 상태입니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Mt_ChatScreen.this,
							Window_CallSendInChat.class);
					startActivityForResult(intent, VOICE_SEND_DIALOG);
				}
			} else {
				Intent intent = new Intent(Mt_ChatScreen.this, Vi_InappOnce.class);
				startActivity(intent);
			}
		} else if (sharedPrefs.getString("sex", "").equals("F")) {
			if (susincall.equals("1")) {
				Toast.makeText(this, "상대방이 음성통화 수신거부 상태입니다.",
						Toast.LENGTH_SHORT).show();
			} else {
				sendMessage("voice://");
			}
		} else {
			Intent intent = new Intent(Mt_ChatScreen.this, Vi_InappOnce.class);
			startActivity(intent);
		}
	}

	public void intentVideoChat(String vtype, String CHID) {
		Thread thread = new Thread() {
			public void run() {

				try {
					String header = "voice://";
					String sendreturn = httpRequest.sendChat(
							sharedPrefs.getString("idx", ""), userid, header
									+ CHID, rnum);
					if (sendreturn.equals("0")) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.message_cannot_be_sent,
										Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.message_cannot_be_sent,
									Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		};

		thread.setDaemon(true);
		thread.start();
	}

	// 채팅방 종료 다이얼로그 창
	private AlertDialog outDialog() {
		// Confirming first sends the leave marker. Only a non-null reply other than "0" goes on to
		// deleteChat. A delete reply of "1" removes the room locally and closes with result 7999
		// (or restarts the intro when the app was not already open); any other reply shows a
		// failure toast. When the marker send fails, nothing is shown.
		Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("알림");
		ab.setMessage("대화방을 나가시겠습니까?");
		ab.setCancelable(false);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Thread okThread = new Thread(new Runnable() {
					@Override
					public void run() {

						// 상대에게 나가기 메세지 전송 후 대화방 삭제
						String outResult = httpRequest.sendChat(
								sharedPrefs.getString("idx", ""), userid,
								"@#outchatroom@#", rnum);
						if (outResult != null && !outResult.equals("0")) {
							String result = httpRequest.deleteChat(
									sharedPrefs.getString("idx", ""), rnum,
									member);
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (result.equals("1")) {
										localstoragehandler
												.deleteChatroom(rnum);
										Toast.makeText(Mt_ChatScreen.this,
												"나가기가 완료되었습니다.",
												Toast.LENGTH_SHORT).show();
										if (cg.getAppOpen()) {
											setResult(7999);
											finish();
										} else {
											finish();
											Intent intent = new Intent(
													Mt_ChatScreen.this,
													Mt_IntroLoading.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("isScreen", true);
											startActivity(intent);
										}
									} else {
										Toast.makeText(Mt_ChatScreen.this,
												"나가기가 실패하였습니다.",
												Toast.LENGTH_SHORT).show();
									}

								}
							});
						}

					}
				});
				okThread.setDaemon(true);
				okThread.start();

			}
		});
		ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mDialog.dismiss();
			}
		});
		return ab.create();
	}

	private AlertDialog blockDialog() {
		// Confirming calls blackChat for this room on a worker thread. A reply of "1" deletes the
		// room locally, then shows a toast and closes on the main thread; any other reply shows a
		// failure toast.
		Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("차단");
		ab.setMessage(getResources().getString(R.string.blockment));
		ab.setCancelable(false);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Thread okThread = new Thread(new Runnable() {
					@Override
					public void run() {

						final String blockResult = httpRequest.blackChat(rnum);

						if (blockResult.equals("1")) {
							localstoragehandler.deleteChatroom(rnum);
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Mt_ChatScreen.this,
											"차단이 완료 되었습니다.",
											Toast.LENGTH_SHORT).show();
									if (cg.getAppOpen()) {
										finish();
									} else {
										finish();
										Intent intent = new Intent(
												Mt_ChatScreen.this,
												Mt_IntroLoading.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("isScreen", true);
										startActivity(intent);
									}
								}
							});
						} else {

							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Mt_ChatScreen.this,
											"차단이 실패하였습니다.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
				});
				okThread.setDaemon(true);
				okThread.start();

			}
		});
		ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mDialog.dismiss();
			}
		});
		return ab.create();
	}

	// Accepts only hyphenated numbers: a prefix of 01, 05, 06 or 07 followed by 0, 1, 6, 7, 8 or
	// 9, then three or four digits, then four digits. The same digits without hyphens fail.
	public boolean isCellPhone(String str) {
		boolean isCellPhone = false;
		if (str.matches("(01[016789])-(\\d{3,4})-(\\d{4})")) {
			isCellPhone = true; // 휴대폰번호 체크
		} else if (str.matches("(05[016789])-(\\d{3,4})-(\\d{4})")) {
			isCellPhone = true; // 휴대폰번호 체크
		} else if (str.matches("(06[016789])-(\\d{3,4})-(\\d{4})")) {
			isCellPhone = true; // 휴대폰번호 체크
		} else if (str.matches("(07[016789])-(\\d{3,4})-(\\d{4})")) {
			isCellPhone = true; // 휴대폰번호 체크
		} else {
			isCellPhone = false;
		}
		return isCellPhone;
	}

	// True when Double.parseDouble accepts the text; a null argument throws NullPointerException,
	// which is not caught here.
	public static boolean isStringDouble(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
