/*
 * Runs the sign-up screen, where a user enters a nickname, birth year, region, interest, sex and
 * greeting, and agrees to the terms. The nickname must pass a server check first, and that result
 * is kept in nickNameCheck until the text changes again. Submitting validates the form, registers
 * for a GCM id and posts the form with phone and device details on a background thread. The
 * outcome is handled on the main thread through the shared Handler. Success stores any existing
 * member record in SharedPreferences and opens Mt_IntroLoading.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.Sp_UseLawInSignup;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.BackPressCloseHandler;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.jsoup.helper.StringUtil;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Mt_Signup extends Activity {
	private BackPressCloseHandler backPressCloseHandler;
	RadioGroup su_sex_radiogroup;

	EditText su_nickname, su_introduce;
	Spinner su_year, su_city, su_interest;
	/**
	 * Set just before the sign-up thread starts and cleared on the main thread once that request
	 * finishes, so a second tap while a request is pending only shows a toast.
	 */
	boolean signupFlag = false;
	
	
	/**
	 * city follows the region spinner, but the request reads su_city's selected item directly. sex
	 * stays "" if no radio button is checked at submit time.
	 */
	String city, sex = "";
	
	protected static final int USERNAME_AND_PASSWORD_LENGTH_SHORT = 5;
	protected static final int TYPE_SAME_PASSWORD_IN_PASSWORD_FIELDS = 1;

	SharedPreferences pref;
	/**
	 * Filled by the sign-up thread from TelephonyManager and later read by the main-thread success
	 * handler, so they must be set before that handler is posted.
	 */
	String phoneNum = "", deviceid = "", netinfo = "";

	HttpRequestCustom httpRequest = new HttpRequestCustom();
	private Handler handler = new Handler();
	CustomXmlParser xml = new CustomXmlParser();

	ArrayList<String> years;
	CheckBox check_agree;
	
	Application_Data cg;
	
	Button checkNickName;
	
	LinearLayout dialog_signup_linear;
	
	/**
	 * True only after the server answers "0" for the current text. Any edit resets it, so
	 * submitting requires a check of exactly the text being sent.
	 */
	boolean nickNameCheck=false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_signup);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 화면
																		// 캡처방지
																		// 및
																		// 최근
																		// 사용
																		// 미리보기
																		// 방지
		if (Build.VERSION_CODES.GINGERBREAD < Build.VERSION.SDK_INT) { // 메인
																		// 스레드에서의
																		// 네트워크
																		// 사용
																		// 허용
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			// Lifting the main-thread network ban matters because some calls run inside
			// handler.post, on the main thread: pnumToMember and updateRegId after a successful
			// sign-up.
			StrictMode.setThreadPolicy(policy);
		}
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		cg=(Application_Data)getApplication();
		
		backPressCloseHandler = new BackPressCloseHandler(this);
		
		Intent intent = getIntent();
		// When started with the "first" extra, touches outside the window don't close the screen,
		// and the back key goes to backPressCloseHandler (see the end of onCreate and onKeyDown).
		isFirst = intent.getBooleanExtra("first", false);
		
		dialog_signup_linear = (LinearLayout) findViewById(R.id.dialog_signup_linear);
		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(getResources().getColor(R.color.tabcolor)); 
		dialog_signup_linear.setBackgroundDrawable(shapenormal);
		
		su_sex_radiogroup = (RadioGroup) findViewById(R.id.su_sex_radiogroup);

		su_introduce = (EditText) findViewById(R.id.su_introduce);
		su_nickname = (EditText) findViewById(R.id.su_nickname);

		check_agree = (CheckBox) findViewById(R.id.check_agree);
		check_agree
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box opens the terms screen with request code 4000.
						// Unchecking opens nothing. The box stays checked unless onActivityResult
						// sees result code 4002.
						if (isChecked) {
							Intent intent = new Intent(Mt_Signup.this,
									Sp_UseLawInSignup.class);
							startActivityForResult(intent, 4000);
						}
					}
				});
		
		su_year = (Spinner) findViewById(R.id.su_year);
		su_city = (Spinner) findViewById(R.id.su_city);
		su_interest = (Spinner) findViewById(R.id.su_interest);

		// Date.getYear counts from 1900, so adding 1900 gives the calendar year.
		int year = new Date().getYear() + 1900;
		years = new ArrayList<String>();
		// Index 0 is a placeholder that submit rejects by string comparison. It is followed by 70
		// years, from the current year down to the current year minus 69.
		years.add("생년");

		for (int i = 0; i < 70; i++) {
			years.add((year - i) + "");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, years);
		su_year.setAdapter(adapter);
		su_year.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final String locations[] = getResources().getStringArray(
				R.array.location1);
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, locations);
		su_city.setAdapter(cityAdapter);
		su_city.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same array the adapter was built from, so it maps
				// one-to-one to a region name.
				city = locations[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The interest list is fetched off the main thread and bound on it through the handler.
		// Until this finishes su_interest has no adapter, and getSelectedItem returns null, which
		// submit reports as no interest chosen.
		Thread interestThread = new Thread(new Runnable() {
			public void run() {
				final String ment = httpRequest.getInterestMent();
				handler.post(new Runnable() {
					public void run() {
						ArrayAdapter<String> interestAdapter = new ArrayAdapter<String>(
								Mt_Signup.this,
								android.R.layout.simple_spinner_item,
								xml.getInterestMent(ment));
						su_interest.setAdapter(interestAdapter);

						su_interest
								.setOnItemSelectedListener(new OnItemSelectedListener() {
									
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										
										
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
										
									}
								});
					}
				});
			}
		});
		interestThread.setDaemon(true);
		interestThread.start();
		
		checkNickName=(Button)findViewById(R.id.checkNickName);
		GradientDrawable checknicknamenormal = new GradientDrawable();
		checknicknamenormal.setShape(GradientDrawable.RECTANGLE);
		checknicknamenormal.setColor(getResources().getColor(R.color.btncolor));	
		checknicknamenormal.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		GradientDrawable checknicknamepressed = new GradientDrawable();
		checknicknamepressed.setShape(GradientDrawable.RECTANGLE);
		checknicknamepressed.setColor(getResources().getColor(R.color.btnselect));	
		checknicknamepressed.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		StateListDrawable checknicknamebtnstate = new StateListDrawable(); 
		checknicknamebtnstate.addState(new int[] { android.R.attr.state_pressed }, checknicknamepressed);
		checknicknamebtnstate.addState(new int[] { android.R.attr.state_focused }, checknicknamepressed);
		// StateListDrawable uses the first state set that matches, so the empty set, which matches
		// everything, must be added last or the pressed color would never show.
		checknicknamebtnstate.addState(new int[] {}, checknicknamenormal);
		checkNickName.setBackgroundDrawable(checknicknamebtnstate);
		
		su_nickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit, even retyping the same text, invalidates an earlier successful check.
				nickNameCheck=false;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		checkNickName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Thread updateThread = new Thread(new Runnable() {
					public void run() {
						// Runs on a new daemon thread because checkNickName makes a network call.
						// Every toast and the nickNameCheck update are posted back to the main
						// thread.
						if (su_nickname.getText().length() > 0) {
							// A nickname equal to the stored "username" preference is reported as
							// the current one and never sent to the server, so nickNameCheck stays
							// false for it.
							if (su_nickname.getText().toString()
									.equals(pref.getString("username", ""))) {
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(Mt_Signup.this,
												"현재 닉네임 입니다.",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								// A length of 2 or less is rejected locally. For example "ab"
								// stops here and "abc" goes to the server.
								if(su_nickname.getText().length()<=2) {
									handler.post(new Runnable() {
										public void run() {
											Toast.makeText(Mt_Signup.this,
													"닉네임은 3글자 이상입니다.",
													Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									String result = httpRequest
											.checkNickName(su_nickname.getText()
													.toString());
									// Only "0" marks the nickname usable. "E", "N", "C", "Z" and
									// "U" each get their own message, and any other non-null reply
									// is reported as a name that already exists.
									if (result != null && result.equals("0")) {
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														Mt_Signup.this,
														"사용가능한 닉네임 입니다.",
														Toast.LENGTH_SHORT).show();
												nickNameCheck=true;
											}
										});
									}
									else if (result.equals("E")) {
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														Mt_Signup.this,
														"영어는 사용할 수 없습니다.",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else if (result.equals("N")) {
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														Mt_Signup.this,
														"숫자는 사용할 수 없습니다.",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else if (result.equals("C")) {
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														Mt_Signup.this,
														"특수기호는 사용할 수 없습니다.",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else if (result.equals("Z")) {
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														Mt_Signup.this,
														"제제 받은 닉네임입니다. 다른 닉네임을 사용해 주세요.",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else if (result.equals("U")) {
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														Mt_Signup.this,
														"입력한 글자 개수로는 사용불가능 합니다.",
														Toast.LENGTH_SHORT).show();
											}
										});
									} else {
										// This branch covers every reply not matched above.
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														Mt_Signup.this,
														"이미 존재하는 닉네임 입니다.",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							}
						} else {
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(Mt_Signup.this,
											"닉네임을 입력해 주세요.", Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				});
				updateThread.setDaemon(true);
				updateThread.start();
				
			}
		});
		
		Button su_signup = (Button) findViewById(R.id.su_signup);
		GradientDrawable signupnormal = new GradientDrawable();
		signupnormal.setShape(GradientDrawable.RECTANGLE);
		signupnormal.setColor(getResources().getColor(R.color.topbtncolor));	
		signupnormal.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		GradientDrawable signuppressed = new GradientDrawable();
		signuppressed.setShape(GradientDrawable.RECTANGLE);
		signuppressed.setColor(getResources().getColor(R.color.topbtnselect));	
		signuppressed.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		StateListDrawable signupbtnstate = new StateListDrawable(); 
		signupbtnstate.addState(new int[] { android.R.attr.state_pressed }, signuppressed);
		signupbtnstate.addState(new int[] { android.R.attr.state_focused }, signuppressed);
		signupbtnstate.addState(new int[] {}, signupnormal);
		su_signup.setBackground(signupbtnstate);
		
		su_signup.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pattern allows only Hangul syllables and jamo plus a few extra symbols, one
				// or more of them for the whole trimmed text. An empty greeting is allowed by the
				// length test further down.
				Pattern ps = Pattern
						.compile("^[ㄱ-ㅣ가-힣ㆍᆞᆢ\u2025]+$"); // 한글, 한글 자모만 가능

				// Checks run in order and stop at the first failure: length, nickname check, birth
				// year, interest loaded, terms agreed, age, greeting.
				if (su_nickname.getText().toString().length() <= 2) { // 닉네임이 3글자 미만이면
																		// 안됨
					Toast.makeText(Mt_Signup.this, "닉네임은 3글자 이상입니다.",
							Toast.LENGTH_SHORT).show();
				} else if (!nickNameCheck) { // 닉네임 중복체크 필수
					Toast.makeText(Mt_Signup.this, "닉네임 중복체크를 해주세요.",
							Toast.LENGTH_SHORT).show();
				} else if (su_year.getSelectedItem().toString().equals("생년")) {
					Toast.makeText(Mt_Signup.this, "생년을 선택 하셔야 합니다.",
							Toast.LENGTH_SHORT).show();
				} else if (su_interest.getSelectedItem() == null) { // 관심사 목록을 아직 불러오지 못했다
					Toast.makeText(Mt_Signup.this, "관심사를 선택 하셔야 합니다.",
							Toast.LENGTH_SHORT).show();
				} else if (!check_agree.isChecked()) {
					Toast.makeText(Mt_Signup.this, "모든 약관에 동의하셔야 합니다.",
							Toast.LENGTH_SHORT).show();
				}
				else if(new Date().getYear()+1900-Integer.parseInt(su_year.getSelectedItem().toString())+1<19) {
					// The age counted here is current year minus birth year plus one, and sign-up
					// needs at least 19. With current year Y, birth year Y-17 gives 18 and is
					// refused, while Y-18 gives 19 and passes.
					Toast.makeText(Mt_Signup.this, "미성년자는 가입할 수 없습니다.",
							Toast.LENGTH_SHORT).show();
				} else if (!ps.matcher(su_introduce.getText().toString().trim()).matches()
						&& su_introduce.getText().toString().trim().length()>0) {
					// Shown only when the trimmed greeting is non-empty and contains a character
					// outside the pattern.
					Toast.makeText(Mt_Signup.this, "인사말은 한글만 입력 가능합니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Stops a second submission while one is still running.
					if (signupFlag) {
						Toast.makeText(Mt_Signup.this, "회원가입을 요청중입니다.",
								Toast.LENGTH_SHORT).show();
					} else {
						// A checked-radio id that matches neither case leaves sex at its earlier
						// value.
						switch (su_sex_radiogroup.getCheckedRadioButtonId()) {
						case R.id.su_male:
							sex = "M";
							break;
						case R.id.su_female:
							sex = "F";
							break;
						}
						// Set before the thread starts, so the guard above holds at once. Both the
						// success path and the no-GCM-id path clear it on the main thread.
						signupFlag = true;
						final ProgressDialog prodial = new ProgressDialog(
								Mt_Signup.this);
						prodial.setMessage("회원가입을 요청중입니다.");
						prodial.show();
						Thread thread = new Thread() {
							String result = new String();
							// Google Cloud Message ID값 초기화
							String regId = "";

							public void run() {
								GoogleCloudMessaging.getInstance(getApplicationContext());
								GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
								try {
									// If register throws IOException, regId stays "" and the else
									// branch below reports failure without calling the sign-up
									// server.
									regId = GoogleCloudMessaging.getInstance(getApplicationContext())
											.register(SENDER_ID);
								} catch (IOException e1) {
									e1.printStackTrace();
								}

								if (!regId.equals("")) {
									TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
									phoneNum = telManager.getLine1Number();
									// A number starting with "+" loses its first three characters
									// and gains a leading 0, so "+8210…" becomes "010…". A null
									// number is sent unchanged.
									if (phoneNum != null && phoneNum.startsWith("+")) { // 국가번호를 0으로 바꿈
										phoneNum = "0"+ phoneNum.substring(3, phoneNum.length());
									}
									deviceid = telManager.getDeviceId();
									netinfo = telManager.getNetworkOperator().trim();

									// Region and interest come straight from the spinners'
									// selected items, and the third argument is always empty.
									result = httpRequest.signUpUser(deviceid,
											su_nickname.getText().toString(),
											"", 
											su_introduce.getText().toString(),
											sex, regId, 
											phoneNum,
											netinfo,
											su_year.getSelectedItem().toString(),
											su_city.getSelectedItem().toString(),
											Application_Data.GUBUN,
											su_interest.getSelectedItem().toString()); // 회원가입
										
										handler.post(new Runnable() { // 메인에 띄워주는
																		// 부분
											public void run() {
												// Runs on the main thread. The dialog is dismissed
												// first so every outcome below starts with it
												// closed.
												prodial.dismiss(); // progressDialog
																	// 죽이고
												if (result.equals(SERVER_RES_RES_SIGN_UP_SUCCESFULL)) { // 회원가입
																			// 성공시
																	cg.setUserId(deviceid); // 전역변수에
																							// deviceid
																							// 값을
																							// 저장
												
													String result=httpRequest.pnumToMember(netinfo,deviceid,phoneNum);
												
													// pnumToMember looks up a member by network, device
													// and phone. "none" means no record, and then only
													// "inresult" is written.
													Editor edit = pref.edit();
													// Only the first parsed record is used, and its
													// fields overwrite the stored profile keys. The user
													// id and name in Application_Data are then replaced
													// with the record's values.
													if(!result.equals("none")) { //기존 회원정보를 가져왔을 때
														ArrayList<HashMap<Object,Object>> al=xml.getUserXml(result);												
														HashMap<Object,Object> hm=al.get(0);
														// The server's stored regid is replaced only when
														// the new id is longer than 50 characters and
														// differs from it.
														if(regId.length()>50 && !hm.get("regid").toString().equals(regId)) { //일단 유효한 값이 들어왔을 때
															httpRequest.updateRegId(hm.get("idx").toString(),regId, deviceid);
														}											
														edit.putString("idx", hm.get("idx").toString());												
														edit.putString("mainid", hm.get("userid")
																.toString());
														edit.putString("username",
																hm.get("username")
																		.toString());
														edit.putString("status", hm.get("status")
																.toString());
														edit.putString("sex", hm.get("sex")
																.toString());

														edit.putString("location",
																hm.get("location")
																		.toString());
														edit.putString("phoneNum",
																		phoneNum);	
														edit.putString("age",
																hm.get("age")
																		.toString());	
														edit.putString("profile",
																hm.get("profile")
																		.toString());	
														edit.putString("introduce",
																hm.get("introduce")
																		.toString());	
														edit.putString("interestment",
																hm.get("interestment")
																		.toString());
														edit.putString("point",
																hm.get("point")
																		.toString());
														// Commits the profile here, and the "inresult" flag
														// below is committed separately, so the flag is
														// written on both branches.
														edit.commit();
														cg.setUserId(hm.get("userid").toString());
														cg.setUserName(hm.get("username").toString());
														}
													// "inresult" = "OK" is written after every
													// successful sign-up, whether or not a member record
													// was found.
													edit.putString("inresult", "OK");
													edit.commit();			
													Toast.makeText(
															getApplicationContext(),
															"회원가입에 성공하였습니다.",
															Toast.LENGTH_LONG)
															.show();
												
													// This activity finishes before the loading screen
													// starts, so back from there won't return to the
													// form.
													Application_Data.appOpen = false;
													finish(); // 현재 액티비티 종료 후 로딩 화면 시작
													Intent intent = new Intent(
															Mt_Signup.this,
															Mt_IntroLoading.class);
													startActivity(intent);
												} else if (result.equals(SERVER_RES_SIGN_UP_USERNAME_CRASHED)) { // 회원가입
																					// 실패시
													Toast.makeText(
															getApplicationContext(),
															"회원가입에 실패하였습니다.",
															Toast.LENGTH_LONG)
															.show();

												} else if (result != null
														&& StringUtil.isNumeric(result)) {// 회원가입
																							// 실패시
													final int status = Integer
															.parseInt(result); // 서버
																				// 결과는
																				// 문자열
																				// 타입의
																				// 숫자
													// 70 이상이면 차단 안내 문구를 받아와 표시
													if (status >= 70) {

														// A numeric reply of 70 or more fetches a block
														// message on another thread and shows it, with a
														// generic device message if the fetch returns null.
														// Numeric replies below 70 get the plain failure
														// toast.
														new Thread(new Runnable() {
															@Override
															public void run() {
																final String blockResult = httpRequest
																		.getBlackMent(status);

																handler.post(new Runnable() {

																	@Override
																	public void run() {
																		if (blockResult != null) {
																			Toast.makeText(
																					getApplicationContext(),
																					blockResult,
																					Toast.LENGTH_LONG)
																					.show();
																		} else {
																			Toast.makeText(
																					getApplicationContext(),
																					"서비스를 사용하실 수 없는 단말기 입니다.",
																					Toast.LENGTH_LONG)
																					.show();
																		}
																	}

																});
															}
														}).start();
													} else {
														Toast.makeText(
																getApplicationContext(),
																"회원가입에 실패하였습니다.",
																Toast.LENGTH_LONG)
																.show();
													}
												}
												else {
													Toast.makeText(
															getApplicationContext(),
															"회원가입에 실패하였습니다.",
															Toast.LENGTH_LONG)
															.show();
												}
												// Cleared after every reply, including the
												// block-message case, where the follow-up fetch
												// still runs in the background.
												signupFlag = false;
											}
										});
								} else {
									// No GCM id was obtained, so no sign-up request was sent. This
									// path only closes the dialog, re-enables submit and reports
									// failure.
									handler.post(new Runnable() {
										public void run() {
											prodial.dismiss();
											signupFlag = false;
											Toast.makeText(
													getApplicationContext(),
													"회원가입에 실패하였습니다.",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						};
						thread.setDaemon(true);
						thread.start();
					}
				}
			}
		});
		
		if(isFirst){
			setFinishOnTouchOutside(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4002 from the terms screen has an effect: it unchecks the agree box, so
		// submit rejects the form until the terms are accepted again.
		switch (resultCode) {
		case 4002:
			check_agree.setChecked(false);
		}
	}

	protected static final String SENDER_ID = Application_Data.SENDER_ID; // GCM 발신자 ID
	/**
	 * The sign-up server answers with a string code. "1" means success here, "2" is a failure, and
	 * a numeric code of 70 or more leads to the block-message path.
	 */
	private static final String SERVER_RES_RES_SIGN_UP_SUCCESFULL = "1"; 										// 가입 성공 시 서버 응답 값
	private static final String SERVER_RES_SIGN_UP_USERNAME_CRASHED = "2";
	
	/**
	 * Set in onCreate from the "first" extra. It decides both outside-touch handling and back-key
	 * handling.
	 */
	boolean isFirst=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// When isFirst is set, the back key is consumed and handed to backPressCloseHandler.
		// Otherwise the default handling runs.
		if(isFirst&&keyCode==KeyEvent.KEYCODE_BACK){
			backPressCloseHandler.onBackPressed();
			result=true;
		} else {
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
