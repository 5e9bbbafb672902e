/*
 * Startup screen that decides whether the app may open and where to send the user. onCreate builds
 * introThread but starts it only after consent screens (fagree, and on pre-API-23 devices dagree)
 * are accepted and, on API 23 and up, every permission in MANDATORY_PERMISSIONS is granted;
 * onActivityResult and onRequestPermissionsResult carry the later steps. The thread checks
 * connectivity, the server's package and version, registers for push, reports device details,
 * looks the member up by phone and device id, and preloads member and board lists. It then routes
 * to a block dialog, the personal-consent screen, the main tabs or signup. All view changes from
 * the thread are posted through handler, and results are shared through sharedPrefs and the
 * Application_Data object.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.Sp_ActionBarTabPage;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomDataHolder;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.NetworkInfoUtil;
import lordalin.apx.etonin.asmcs.window.Window_AccessFirst;
import lordalin.apx.etonin.asmcs.window.Window_Block_Guide;
import lordalin.apx.etonin.asmcs.window.Window_Personal;
import lordalin.apx.etonin.asmcs.window.Window_Power;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.jsoup.helper.StringUtil;

@SuppressLint("SimpleDateFormat")
public class Mt_IntroLoading extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to continue the
	 * startup chain after each consent screen closes.
	 */
	public static final int ACCESS_DIALOG = 2001;
	/**
	 * Boolean preference read with a default of true, so the install-referrer lookup happens only
	 * until the first pass sets it to false.
	 */
	public static final String KEY_PREFS_FIRST_LAUNCH = "first_launch";
	public static final int PERSONAL_DIALOG = 1001;
	public static final int POWER_DIALOG = 3001;
	
	private final int MY_PERMISSION_REQUEST_STORAGE = 100; // Permission 사용 Check code 임의로 생성한값 (Permission 응답 콜백함수에서 확인할 값)
	/**
	 * Request code used when opening this app's system settings page; when the user comes back,
	 * the permissions are requested again.
	 */
	public static final int REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_SETTING = 31;

	Application_Data cg;
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	/**
	 * Built during field initialisation, which runs on the main thread, so every Runnable the
	 * worker posts here runs on the UI thread.
	 */
	Handler handler = new Handler();
	Intent intent;
	/**
	 * A Thread object can be started only once; a second start() throws
	 * IllegalThreadStateException, so only one of the start paths may run per activity instance.
	 */
	Thread introThread;
	String phoneNum = "";
	ProgressBar progress_intro;
	TextView loadingText;
	SharedPreferences sharedPrefs;

	CustomXmlParser xml = new CustomXmlParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_introloading);

		cg = (Application_Data) getApplication();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		progress_intro = (ProgressBar) findViewById(R.id.progress_intro);

		loadingText = (TextView) findViewById(R.id.loadingText);

		// Everything in run() does blocking network work off the main thread; the only view
		// changes go through handler.post.
		introThread = new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					handler.post(new Runnable() {
						@SuppressLint("SimpleDateFormat")
						public void run() {
							loadingText.setText("네트워크를 체크합니다.");
							progress_intro.setProgress(0);
						}
					});

					String status = NetworkInfoUtil
							.getConnectivityStatusString(Mt_IntroLoading.this);// 접속상태
																				// 체크
					String serverPackage = httpRequest.getAPKExist();

					handler.post(new Runnable() {
						public void run() {
							progress_intro.setProgress(100);
						}
					});

					// The utility returns "Not" when no connection is available; the screen then
					// shows a toast and closes.
					if (status.equals("Not")) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(Mt_IntroLoading.this, "네트워크 연결이 필요합니다.",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});

					} else if (!serverPackage.equals(getApplication()
							.getPackageName())
							&& !serverPackage.equals("none")) {

						// Empty package name from the server is treated as maintenance; the only
						// way out of the non-cancelable dialog is to close the screen.
						if (serverPackage.equals("")) {
							handler.post(new Runnable() {
								public void run() {
									new AlertDialog.Builder(
											Mt_IntroLoading.this)
											.setTitle("안내")
											.setMessage(
													"서버점검중입니다.\n10분뒤에 다시 시도해 주세요.")
											.setPositiveButton(
													"확인",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													}).setCancelable(false)
											.show();
								}
							});

						} else {
							// A different package name makes the dialog open the market page for
							// that package instead of this one.
							handler.post(new Runnable() {
								public void run() {

									new AlertDialog.Builder(
											Mt_IntroLoading.this)
											.setTitle("업데이트")
											.setMessage(
													" 마켓에 새로운 버전이 출시되었습니다.\n 마켓으로 이동하시겠습니까?")
											.setPositiveButton(
													"확인",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															Intent intent = new Intent(
																	Intent.ACTION_VIEW);
															intent.setData(Uri
																	.parse("market://details?id="
																			+ serverPackage));
															startActivity(intent);
															finish();
														}
													})
											.setNegativeButton(
													"닫기",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													}).setCancelable(false)
											.show();

								}
							});
						}
					} else {// 어플리케이션 업데이트 여부 확인

						handler.post(new Runnable() {
							public void run() {
								loadingText.setText("어플리케이션 설정을 체크합니다.");
								progress_intro.setProgress(0);
							}
						});

						// The reply is "|"-separated, with the version first, then the list type,
						// the RTC key and the sender id. A reply with fewer than four fields makes
						// the split indexing throw, which the outer catch turns into the
						// maintenance dialog.
						String versionResult = httpRequest.getAPKVersion();
						// An "error" reply shows the maintenance dialog from the UI thread; the
						// return below ends run() so no later step executes.
						if (versionResult.equals("error")) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									fixAlert().show();
								}
							});

							try {
								introThread.stop();
							} catch (Exception e) {
							}
							return;

						}

						String serverVersion = versionResult.split("\\|")[0];// 버전정보
						SharedPreferences.Editor edit1;
						edit1 = sharedPrefs.edit();
						edit1.putString("LISTTYPE", versionResult.split("\\|")[1]);
						edit1.commit();
						// These static fields are read by other code after startup; SENDER_ID is
						// used below for push registration.
						Application_Data.LISTTYPE = versionResult.split("\\|")[1];
						Application_Data.RTCKEY = versionResult.split("\\|")[2];
						Application_Data.SENDER_ID = versionResult.split("\\|")[3];

						// After this second commit the stored LISTTYPE preference is "list", while
						// Application_Data.LISTTYPE keeps the value from the server.
						SharedPreferences.Editor edit10;
						edit10 = sharedPrefs.edit();
						edit10.putString("LISTTYPE", "list");
						edit10.commit();
						handler.post(new Runnable() {
							public void run() {
								progress_intro.setProgress(100);
							}
						});

						PackageInfo packageInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						final String clientVersion = packageInfo.versionName;// 기기에
																				// 설치된
																				// 버전
						String[] sv = serverVersion.split("\\."), cv = clientVersion.split("\\.");
						// Worked cases: server "2.0" against client "1.9.5" stops at the first
						// part with 2 > 1, so the update dialog appears. "1.2" against "1.2.0"
						// compares the missing part as 0 and ends equal. A non-numeric part such
						// as "beta" makes parseInt throw and ends in the maintenance dialog.
						int versionCompare = 0; // 1.10 은 1.9 보다 높다: 점으로 나눈 자리마다 숫자로 비교
						for (int i = 0; versionCompare == 0 && i < Math.max(sv.length, cv.length); i++)
							versionCompare = Integer.compare(i < sv.length ? Integer.parseInt(sv[i]) : 0, i < cv.length ? Integer.parseInt(cv[i]) : 0);
						// Only a strictly newer server version blocks startup; an equal or older
						// server version continues normally.
						if (versionCompare > 0) {

							handler.post(new Runnable() {
								public void run() {

									new AlertDialog.Builder(
											Mt_IntroLoading.this)
											.setTitle("업데이트")
											.setMessage(
													" 마켓에 새로운 버전이 출시되었습니다."
															+ "\n 현재버전("
															+ clientVersion
															+ ") 마켓버전("
															+ serverVersion
															+ ")"
															+ "\n 마켓으로 이동하시겠습니까?")
											.setPositiveButton(
													"확인",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															Intent intent = new Intent(
																	Intent.ACTION_VIEW);
															intent.setData(Uri
																	.parse("market://details?id="
																			+ getPackageName()));
															startActivity(intent);
															finish();
														}
													})
											.setNegativeButton(
													"닫기",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													}).setCancelable(false)
											.show();

								}
							});

						} else {

							if (sharedPrefs.getBoolean(KEY_PREFS_FIRST_LAUNCH,
									true)) {

								// startConnection returns at once and the listener runs later, so
								// the first-launch flag below is cleared whether or not the
								// referrer is ever read.
								final InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(Mt_IntroLoading.this).build();
								mReferrerClient.startConnection(new InstallReferrerStateListener() {
									@Override
									public void onInstallReferrerSetupFinished(int responseCode) {
										switch (responseCode) {
											case InstallReferrerClient.InstallReferrerResponse.OK:
												// Connection established:
												try {
													Log.v("InstallReferrerClient", "InstallReferrer conneceted");
													ReferrerDetails response = mReferrerClient.getInstallReferrer();
													// handleReferrer sends the details on its own
													// thread, so this callback does not block on the
													// network.
													handleReferrer(response);
												} catch (RemoteException e) {
													e.printStackTrace();
												}
												break;
											case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
												Log.w("InstallReferrerClient", "InstallReferrer not supported");
												break;
											case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
												Log.w("InstallReferrerClient", "Unable to connect to the service");
												break;
											default:
												Log.w("InstallReferrerClient", "responseCode not found.");
										}
										// Reached for every response code, so the referrer
										// connection is closed after a single answer.
										mReferrerClient.endConnection();
									}
									@Override
									public void onInstallReferrerServiceDisconnected() {}
								});

								sharedPrefs.edit().putBoolean(KEY_PREFS_FIRST_LAUNCH, false).commit();

							}

							String regId = "";
							GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(Mt_IntroLoading.this.getApplicationContext());
	    					try {
								// register is a blocking network call; on IOException regId stays
								// empty and startup continues without a push id.
								regId = gcm.register(Application_Data.SENDER_ID);
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// 전화번호 읽기 6.0 이상에선 허가 형식으로 바뀌었기에 기존대로 받아오면 오류생긴다
							// 권한 승인을 해야만 정보를 받아 올수있다 주의할것
							TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							// On API 23 and up the thread only runs after READ_PHONE_STATE and the
							// rest of MANDATORY_PERMISSIONS were granted, which these
							// TelephonyManager reads need.
							phoneNum = telManager.getLine1Number();
							String deviceid = telManager.getDeviceId();

							String netinfo = "";
							String netOp = telManager.getNetworkOperator().trim();
							if (netOp != null)
								netinfo = netOp;

							String myid = "";

							PackageManager pm = getPackageManager();
							// getInstallerPackageName returns null when no installer is recorded,
							// so an empty string is sent instead.
							String installPackage = pm.getInstallerPackageName(getApplication().getPackageName());
							if(installPackage==null){
								installPackage = "";
							}

							// myid is always sent as an empty string from this screen.
							httpRequest.insertConnectInfo(phoneNum,
									getApplication().getPackageName(),
									clientVersion, netinfo, deviceid,
									Build.MODEL, Build.VERSION.RELEASE,
									telManager.getNetworkCountryIso(),
									telManager.getNetworkOperatorName(),
									telManager.getSimCountryIso(),
									telManager.getSimOperatorName(), myid,
									regId,
									installPackage);

							SharedPreferences.Editor edit;
							edit = sharedPrefs.edit();

							edit.putString("phoneNum", phoneNum);

							// The server returns "none" when no member matches; any other reply is
							// user XML whose first row is used.
							String result1 = httpRequest.pnumToMember(netinfo,
									deviceid, phoneNum);// Members P_NUM으로
														// 정보
														// 가져옴

							if (!result1.equals("none")) {

								ArrayList<HashMap<Object, Object>> al = xml
										.getUserXml(result1);
								// An empty parse result makes get(0) throw, and the outer catch
								// then shows the maintenance dialog.
								HashMap<Object, Object> hm = al.get(0);

								//회원정보업데이트
								if(regId.length() > 50 && !hm.get("regid").toString().equals(regId)){
									httpRequest.updateRegId(hm.get("idx").toString(), regId, deviceid);
								}


								// Member 정보 저장
								edit.putString("idx", hm.get("idx").toString());
								edit.putString("mainid", hm.get("userid")
										.toString());
								edit.putString("username", hm.get("username")
										.toString());
								edit.putString("status", hm.get("status")
										.toString());

								edit.putString("sex", hm.get("sex").toString());
								edit.putString("location",
										hm.get("location").toString());
								edit.putString("phoneNum", phoneNum);

								edit.putString("age", hm.get("age").toString());
								edit.putString("profile", hm.get("profile")
										.toString());
								edit.putString("point", hm.get("point")
										.toString());
								edit.putString("introduce", hm.get("introduce")
										.toString());
								edit.putString("interestment",
										hm.get("interestment").toString());

								edit.putString("billpageview",
										hm.get("billpageview").toString());
								edit.putString("hiddenpageview",
										hm.get("hiddenpageview").toString());

								// Committed before the list requests below, because they read idx
								// and sex back from sharedPrefs.
								edit.commit();

								cg.setUserId(hm.get("userid").toString());// 회원아이디
																			// 데이터
																			// 정보
																			// 저장
								cg.setUserName(hm.get("username").toString());// 회원명

								handler.post(new Runnable() {
									public void run() {
										loadingText.setText("회원리스트를 불러오는 중입니다.");
										progress_intro.setProgress(100);
									}
								});

								Calendar cal = Calendar.getInstance();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmm");
								// Twelve digits from year down to minute; the same value is saved
								// under three keys and sent with all three list requests.
								String now = sdf.format(cal.getTime()) + "";

								edit.putString("memberindata", now);
								edit.putString("boardindata", now);
								edit.putString("board1indata", now);
								edit.commit();

								String memberReturn = httpRequest
										.getMemberListPage(sharedPrefs
												.getString("idx", ""),
												cg.getUserPassword(), sharedPrefs
														.getString("sex", ""),
												"최신", "0", "0", "지역", "", "1",
												now);
								final ArrayList<HashMap<Object, Object>> memberAl = xml
										.getWebXmlPage(memberReturn);

								handler.post(new Runnable() {
									public void run() {
										loadingText.setText("게시판리스트를 불러오는 중입니다.");
										progress_intro.setProgress(100);
									}
								});

								String photoReturn = httpRequest
										.getBoardListPage(
												sharedPrefs.getString("idx", ""),
												"1", now);
								final ArrayList<HashMap<Object, Object>> photoAl;
								// A null or "0" reply becomes an empty list, so the holder and the
								// next screen always get a list object.
								if (photoReturn == null
										|| photoReturn.equals("0")) {
									photoAl = new ArrayList<HashMap<Object, Object>>();
								} else {
									photoAl = xml.getBoardXml(photoReturn);
								}

								String talkReturn = httpRequest
										.getBoardList1Page(
												sharedPrefs.getString("idx", ""),
												"1", now);
								final ArrayList<HashMap<Object, Object>> talkAl;
								if (talkReturn == null
										|| talkReturn.equals("0")) {
									talkAl = new ArrayList<HashMap<Object, Object>>();
								} else {
									talkAl = xml.getBoardXml(talkReturn);
								}

								handler.post(new Runnable() {
									public void run() {

										// A non-numeric status closes the screen. A numeric status
										// of 70 or more shows the block dialog, whose dismissal
										// closes the screen; lower values continue.
										if (sharedPrefs.getString("status", "0") != null
												&&
												StringUtil.isNumeric(sharedPrefs
														.getString("status", "0"))) {

											int status = Integer
													.parseInt(sharedPrefs
															.getString(
																	"status",
																	"0"));

											if (status >= 70) {
												Window_Block_Guide blockDial = new Window_Block_Guide(
														Mt_IntroLoading.this,
														status);
												blockDial.show();

												blockDial
														.setOnDismissListener(new DialogInterface.OnDismissListener() {

															@Override
															public void onDismiss(
																	DialogInterface dialog) {
																finish();
															}
														});

											} else {

												boolean pagree = sharedPrefs
														.getBoolean("pagree",
																false);

												// Without personal consent the three preloaded lists
												// go through CustomDataHolder, and only their holder
												// ids travel as extras; the consent screen returns
												// them and onActivityResult forwards them to the
												// main tabs.
												if (!pagree) {
													Intent noticeIntent = new Intent(
															Mt_IntroLoading.this,
															Window_Personal.class);

													String DataMemberId = CustomDataHolder
															.putDataHolder(memberAl);
													noticeIntent.putExtra(
															"DataMemberId",
															DataMemberId);
													String DataPhotoId = CustomDataHolder
															.putDataHolder(photoAl);
													noticeIntent.putExtra(
															"DataPhotoId",
															DataPhotoId);
													String DataTalkId = CustomDataHolder
															.putDataHolder(talkAl);
													noticeIntent.putExtra(
															"DataTalkId",
															DataTalkId);
													noticeIntent.putExtra(
															"type", "member");
													startActivityForResult(
															noticeIntent,
															PERSONAL_DIALOG);
												}

												else {
													// finish() only schedules this activity to close, so
													// startActivity below still runs and the main tabs
													// replace the intro screen.
													finish();
													intent = new Intent(
															Mt_IntroLoading.this,
															Sp_ActionBarTabPage.class);													
													String DataMemberId = CustomDataHolder
															.putDataHolder(memberAl);
													intent.putExtra(
															"DataMemberId",
															DataMemberId);
													String DataPhotoId = CustomDataHolder
															.putDataHolder(photoAl);
													intent.putExtra(
															"DataPhotoId",
															DataPhotoId);
													String DataTalkId = CustomDataHolder
															.putDataHolder(talkAl);
													intent.putExtra(
															"DataTalkId",
															DataTalkId);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TOP);
													cg.setAppOpen(true);
													startActivity(intent);
												}
											}
										} else {
											finish();
										}

									}
								});

							} else {// Members 없면 회원가입으로

								// No member matched, so the cached profile and user id are blanked
								// before the user is sent toward signup.
								edit.putString("idx", "");
								edit.putString("mainid", "");
								edit.putString("username", "");
								edit.putString("status", "");

								edit.putString("sex", "");
								edit.putString("location", "");
								edit.putString("phoneNum", "");

								edit.putString("age", "");
								edit.putString("profile", "");
								edit.putString("introduce", "");
								edit.putString("point", "");

								edit.putString("billpageview", "");

								edit.commit();

								cg.setUserId("");// 회원아이디
								cg.setUserName("");// 회원명

								// 여기서는 회원가입 창으로 넘어가야 합니다.
								if (!sharedPrefs.getBoolean("pagree", false)) {
									Intent noticeIntent = new Intent(
											Mt_IntroLoading.this,
											Window_Personal.class);
									noticeIntent.putExtra("type", "no");
									startActivityForResult(noticeIntent,
											PERSONAL_DIALOG);
								} else {

									finish();

									intent = new Intent(Mt_IntroLoading.this,
											Mt_Signup.class);

									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									cg.setAppOpen(true);
									startActivity(intent);
								}

							}

						}// 버전끝
					}// 네트워크끝
				}
				catch (Exception e) {
					 // Any exception anywhere in the flow, such as a parse failure or a missing
					 // field, ends with the maintenance dialog.
					 e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							fixAlert().show();
						}
					});
				}
			}// run()끝
		});

		// Startup gate order is first-access consent, then runtime permissions on API 23 and up,
		// or the power consent on older versions, and only then the worker thread.
		boolean fagree = sharedPrefs.getBoolean("fagree", false);

		if (!fagree) {
			Intent noticeIntent = new Intent(this,
					Window_AccessFirst.class);
			noticeIntent.putExtra("type", "no");
			startActivityForResult(noticeIntent, ACCESS_DIALOG);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermission(MANDATORY_PERMISSIONS);
			} else {
				boolean dagree = sharedPrefs.getBoolean("dagree", false);
				if (!dagree) {
					Intent noticeIntent = new Intent(this,
							Window_Power.class);
					noticeIntent.putExtra("type", "no");
					startActivityForResult(noticeIntent, POWER_DIALOG);
				} else {
					introThread.setDaemon(true);
					introThread.start();
				}
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case MY_PERMISSION_REQUEST_STORAGE:
				// An empty grantResults array, as when the request is interrupted, starts nothing
				// and shows nothing. Any single denial shows the settings dialog instead of
				// starting the thread.
				boolean isGranted = true;
				if (grantResults.length != 0) {
					for(int i = 0; i < grantResults.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							isGranted = false;
							break;
						}
					}
					if (isGranted) {
						introThread.setDaemon(true);
						introThread.start();
					} else {
						grantedAlert().show();
					}
				}

				break;

			default:
				break;

		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermission(String[] permissions) {
		// The result arrives in onRequestPermissionsResult under MY_PERMISSION_REQUEST_STORAGE.
		requestPermissions(permissions, MY_PERMISSION_REQUEST_STORAGE);
	}

	/**
	 * Requested together in one call, and the thread starts only if every one of them is granted.
	 */
	public static final String[] MANDATORY_PERMISSIONS = { Manifest.permission.CAMERA,
														   				 		   Manifest.permission.GET_ACCOUNTS,
														   				 		   Manifest.permission.RECORD_AUDIO,
															                   Manifest.permission.READ_EXTERNAL_STORAGE,
															                   Manifest.permission.WRITE_EXTERNAL_STORAGE,
															                   Manifest.permission.CALL_PHONE,
														   			           Manifest.permission.READ_PHONE_STATE,
														                     	   Manifest.permission.PROCESS_OUTGOING_CALLS
														                     };

	/**
	 * "Settings" opens this app's detail page; returning from it re-requests the permissions, so
	 * the user cycles until all are granted or "Close" finishes the screen.
	 */
	private AlertDialog grantedAlert() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("알림");
		ab.setMessage("[설정] > [권한]에서 해당권한을 활성화해주세요");
		ab.setCancelable(false);
		ab.setPositiveButton("설정", new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
				startActivityForResult(intent, REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_SETTING);
			}
		});
		ab.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		return ab.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each consent screen reports 1 for accepted; 0 or any other code closes the intro screen.
		switch (requestCode) {

		    case ACCESS_DIALOG :
		    	switch (resultCode) {
				    case 1 :
				    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				    			checkPermission(MANDATORY_PERMISSIONS);
				    		} else {

				    			boolean dagree = sharedPrefs.getBoolean(
				    					"dagree", false);
				    			if (!dagree) {
				    				Intent noticeIntent = new Intent(
				    						this,
				    						Window_Power.class);
				    				noticeIntent.putExtra("type", "no");
				    				startActivityForResult(noticeIntent,
				    						POWER_DIALOG);
				    			} else {
				    				introThread.setDaemon(true);
				    				introThread.start();
				    			}
				    		}

				    	break;
				    case 0 :
				    	finish();
					    break;

				default:
					finish();
					break;
				}
		    	break;

		    case REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_SETTING:
			    checkPermission(MANDATORY_PERMISSIONS);

			    Log.e("aa", "?????0");

			    break;

		    case PERSONAL_DIALOG :
		    	switch (resultCode) {
		    	    case 1:
		    	    	finish();

					    // The type extra set when the consent screen was opened picks the target:
					    // "member" goes to the main tabs with the holder ids passed back, "no"
					    // goes to signup.
					    if(data.getStringExtra("type").equals("member")) {

						    intent = new Intent(this, Sp_ActionBarTabPage.class);

						    intent.putExtra("DataMemberId",
								    data.getStringExtra("DataMemberId"));
						    intent.putExtra("DataPhotoId",
								    data.getStringExtra("DataPhotoId"));
						    intent.putExtra("DataTalkId",
								    data.getStringExtra("DataTalkId"));

						    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    cg.setAppOpen(true);
						    startActivity(intent);


					    } else if(data.getStringExtra("type").equals("no")) {
	                       intent = new Intent(this, Mt_Signup.class);

	                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                       cg.setAppOpen(true);
	                       startActivity(intent);

				        }

		    	    	break;
		    	    case 0:
		    	    	finish();
		    	    	break;
					default:
						finish();
						break;
		    	}

		break;

		case POWER_DIALOG :
	    	switch (resultCode) {
	    	    case 1:
	    	        // This path is reached only from the pre-API-23 branches, where no runtime
	    	        // permission check happens.
	    	        introThread.setDaemon(true);
		    	    introThread.start();
	    	    	break;
	    	    case 0:
	    	    	finish();
	    	    	break;
				default:
					finish();
					break;
	    	}

	    break;

		}

	}

	/**
	 * Non-cancelable maintenance dialog whose only button closes the screen; built on demand and
	 * shown from the UI thread.
	 */
	private AlertDialog fixAlert() {
		AlertDialog.Builder ab = new AlertDialog.Builder(Mt_IntroLoading.this);
		ab.setTitle("알림");
		ab.setMessage("서비스 점검중입니다.");
		ab.setCancelable(false);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		return ab.create();
	}

	/**
	 * Called from the referrer callback on first launch. It collects the referrer, its click and
	 * install-begin times in seconds, and device details, then sends them on a new thread because
	 * the request blocks; any failure is only printed.
	 */
	public void handleReferrer(ReferrerDetails response){

		try {
			String referrer = response.getInstallReferrer();
			long referrerclicktime = response.getReferrerClickTimestampSeconds();
			long installbegintime = response.getInstallBeginTimestampSeconds();

			final String packagename = getApplicationContext().getPackageName();
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			final String appversion = packageInfo.versionName;
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String phonenum = telManager.getLine1Number();
			final String deviceid = telManager.getDeviceId();

			String netinfo = "";

			String netOp = telManager.getNetworkOperator().trim();
			if (netOp != null)
				netinfo = netOp;

			final String netinfos = netinfo;
			final String devicename = Build.MODEL;
			final String androidversion = Build.VERSION.RELEASE;

			Thread thread = new Thread(new Runnable() {
				public void run() {
					new HttpRequestCustom().sendReferrer(phonenum,packagename,appversion,netinfos,deviceid,devicename,androidversion,referrer,referrerclicktime+"",installbegintime+"");
				}
			});
			thread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads the URL in argument 0 into the app's folder under Android/Data on external
	 * storage, using the name in argument 1, and drives the intro progress bar. On completion that
	 * name is saved under "chatback".
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				// Used below as the divisor for the percentage reported to the progress bar.
				int lenghtOfFile = conection.getContentLength();

				input = new BufferedInputStream(url.openStream(),
						8192);

				output = new FileOutputStream(Environment
						.getExternalStorageDirectory().toString()
						+ "/Android/Data/"
						+ getApplication().getPackageName() + "/" + f_url[1]);

				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					// Example: with a 4096-byte file, after two 1024-byte reads total is 2048, so
					// "50" is published.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				try { // 실패해도 스트림은 닫는다
					// The streams are closed here too when a read or write fails, so a partial
					// download does not leave them open.
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e2) {
				}
			}

			// The file name is returned even when the download failed, so onPostExecute stores it
			// in either case.
			return f_url[1];
		}

		/**
		 * AsyncTask calls this on the UI thread, so it can set the progress bar directly.
		 */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			progress_intro.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			SharedPreferences.Editor edit3 = sharedPrefs.edit();
			edit3.putString("chatback", file_url);
			edit3.commit();

		}
	}
}
