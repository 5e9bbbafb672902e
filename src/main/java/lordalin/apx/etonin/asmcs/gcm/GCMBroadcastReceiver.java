/*
 * Receives push messages and acts on the "action" extra. Depending on the action it stores payment
 * or billing state in default shared preferences, saves incoming chat lines to local storage,
 * opens helper screens, or posts notifications on a single shared channel. onReceive sets up the
 * storage handler, notification manager, application object and preferences on every call, then
 * runs one branch. The show methods build the notifications and depend on those fields having been
 * set first. For chat, the foreground activity, the current room, a pause flag and the alarm_chat
 * setting together decide whether to post a notification, send a room broadcast or send a
 * chat-list broadcast.
 */
package lordalin.apx.etonin.asmcs.gcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.Sp_BlockGuide;
import lordalin.apx.etonin.asmcs.Sp_EtcPush;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_ChatScreen;
import lordalin.apx.etonin.asmcs.independence.Mt_IntroLoading;
import lordalin.apx.etonin.asmcs.independence.Mt_MemberDetail;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The fields below are reassigned at the start of every onReceive call, so the show methods are
 * only usable after onReceive has set mNM and sharedPrefs.
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.O)
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	Application_Data cg;

	SharedPreferences sharedPrefs;
	NotificationManager mNM;

	Handler mHandler = new Handler();

	String regId;

	private LocalStorageHandler localstoragehandler;

	/**
	 * Used as the notification sound only below Android O; from O on, the channel decides the
	 * sound.
	 */
	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	
	/**
	 * The channel id is shared by the channel created in onReceive and by every notification
	 * builder below.
	 */
	String channelId =  "msgapp";
    String channelName = "msgchat";
	 
	@Override
	public void onReceive(Context context, Intent intent) {

		//데이터베이스 관리
		localstoragehandler = new LocalStorageHandler(context);

		//알림 메니저
		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		//전역변수 어플리케이션
		cg = (Application_Data) context.getApplicationContext();
		
		//환경설정 연결
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// From API 13 on, this removes StrictMode thread checks for the thread running this
		// receiver.
		if(Build.VERSION_CODES.HONEYCOMB_MR1 < Build.VERSION.SDK_INT){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// The channel is created on every receive; for an id that already exists this keeps the
		// importance the user has set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("메세지 채널");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNM.createNotificationChannel(notificationChannel);
        }
		
		Bundle getBundle = intent.getExtras();

		// A missing action becomes the empty string, which matches no branch, so nothing happens.
		final String action = (getBundle.getString("action")==null)?"":getBundle.getString("action");

		// Any exception from a branch is caught here and printed, so a malformed payload ends the
		// receive with no further effect.
		try {
			
			if (action.equals("payment")) {
				// The single-argument URLDecoder.decode uses the platform default charset.
				String msg = URLDecoder.decode(getBundle.getString("message"));

				Editor edit = sharedPrefs.edit();
				edit.putString("payment", msg);
				edit.commit();
			} else if (action.equals("sendPush")) {
				String title = URLDecoder.decode(getBundle.getString("title"));
				final String msg = URLDecoder.decode(getBundle.getString("message"));
				String ticker = URLDecoder.decode(getBundle.getString("ticker"));
				String img = URLDecoder.decode(getBundle.getString("img"));
				final String url = URLDecoder.decode(getBundle.getString("url"));
				final String type = getBundle.getString("stype");

				// Push display is on unless the user has turned alarm_push off.
				if(sharedPrefs.getBoolean("alarm_push", true)){
					
					// An "alert" push only posts a notification; any other type also opens
					// Sp_EtcPush at once with all the fields.
					if(type.equals("alert")){
						
						showAlert(context, title, ticker, msg, type, url);
						
					} else {
						
						showAlarm(context, title, ticker, msg, type, url);

						Intent intent2 = new Intent(context, Sp_EtcPush.class);
						intent2.putExtra("title", title);
						intent2.putExtra("msg", msg);
						intent2.putExtra("ticker", ticker);
						intent2.putExtra("type", type);
						intent2.putExtra("img", img);
						intent2.putExtra("url", url);

						// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
						// replaces its extras with those of the newest push.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
						try {
							pendingIntent.send();
						} catch (CanceledException e) {
							e.printStackTrace();
						}

					}
				}
				
			} else if (action.equals("sendChat")) {
				String title = URLDecoder.decode(getBundle.getString("title"));
				final String msg = URLDecoder.decode(getBundle.getString("message"));
				final String ticker = URLDecoder.decode(getBundle.getString("ticker"));
				final String userid = getBundle.getString("sender");
				final String rnum = getBundle.getString("rnum");
				final String param = URLDecoder.decode(getBundle.getString("param"));
				
				// The stored time is the receive time on this device, formatted as yyyy-MM-dd
				// HH:mm:ss in the default time zone.
				long now = System.currentTimeMillis();
				Date redate = new Date(now);
				SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				String to = transFormat.format(redate);
				final String read = "0";

				RunningTaskInfo foregroundTaskInfo = null;
				ComponentName cn = null;

				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the first running task is asked for; its top activity decides below whether
				// a chat screen, gift dialog or call screen is showing.
				List<RunningTaskInfo> foregroundTaskInfo2 = am.getRunningTasks(1);
				
				try {
					foregroundTaskInfo = foregroundTaskInfo2.get(0);
					cn = foregroundTaskInfo.topActivity;
				} catch (IndexOutOfBoundsException e) {
					foregroundTaskInfo2 = am.getRunningTasks(1);
					if (!foregroundTaskInfo2.isEmpty()) { // 실행 중인 화면이 없으면 cn은 null로 둔다
						foregroundTaskInfo = foregroundTaskInfo2.get(0);
						cn = foregroundTaskInfo.topActivity;
					}
				}

				// 디비 저장
				long insertReturn = localstoragehandler.insert(userid, rnum, msg, to, read);

				// 디비 쓰기에 실패하면 한 번 더 시도
				if (insertReturn <= -1) {
					// Any result of -1 or lower counts as a failed write. There is a single retry,
					// and if it also fails, no notification or broadcast follows for this message.
					insertReturn = localstoragehandler.insert(userid, rnum, msg, to, read);
				}

				//디비 쓰기에 성공
				if (insertReturn > -1) {	
					
					//방을 읽음처리
					localstoragehandler.updateRead(rnum,sharedPrefs.getString("idx", ""));

					//채팅 환경설정이 켜져있다면...
					if(sharedPrefs.getBoolean("alarm_chat", true)){

						// 채팅창에 있냐 없냐 체크	
						if (cn != null && cn.getClassName().endsWith("ChatScreen")) {
							
							//현재 열어놓은 채팅창이 아니라면..
							if (!cg.getCurrentRnum().equals(rnum)) { //현재 채팅 창이 아닐때
								
								Log.e("cgrnum", cg.getCurrentRnum());
								Log.e("myrnum", rnum);

								//퇴장이 아니라면
								if (!msg.equals("@#outchatroom@#")) {
									// The third pipe-separated field of param is passed as the
									// sender's display name; with fewer than three fields the
									// index throws and the outer catch ends the receive.
									showChat(context, userid, rnum, param.split("\\|")[2], ticker, msg);
								} else { //퇴장이라면
									// The leave marker message deletes the local room instead of
									// notifying, and the chat list is told to refresh.
									localstoragehandler.deleteChatroom(rnum);
									context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chatlist.refresh"));
								}

							 } else { //현재 채팅창일때

									// A chat screen is on top and showing this same room, so the
									// static pause flag decides: if it is set, a notification is
									// posted; otherwise only the room broadcast is sent.
									final boolean check = Application_Data.isPause; //지금 백그라운드 인지!! check

									//지금 백그라운드 인것으로 판넹
									if (check) { 
										
										//퇴장이 아니라면
										if (!msg.equals("@#outchatroom@#")) {
											
											Log.e("isPause?", String.valueOf(Application_Data.isPause));
											
											showChat(context, userid, rnum, param.split("\\|")[2], ticker, msg);
											
										} else { //퇴장이라면
											
											localstoragehandler.deleteChatroom(rnum);
											context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chatlist.refresh"));
										}

									} else { //전면에서 본인 채팅창을 바라보면서 새메세지 handler 받는다면
										// The open chat screen gets the message through an action
										// of package name plus ".chat." plus the room number, for
										// example ".chat.42".
										context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chat."+rnum));
									}	
							}	
							
						} else {
							
							//퇴장이 아니라면
							if (!msg.equals("@#outchatroom@#")) {
								
								// Gift messages are not notified while the top activity's class
								// name ends with GiftSaveDialog or RtcActivity; with no known top
								// activity they are notified.
								if(msg.startsWith("gift://")){ //선물일때 조건을 걸고?
									
									//선물결재창, 통화화면에서는 푸시노티를 안보냄
									if(cn == null || (!cn.getClassName().endsWith("GiftSaveDialog")&&!cn.getClassName().endsWith("RtcActivity"))){
										showChat(context, userid, rnum, param.split("\\|")[2], ticker, msg);
									}
								} else {
									showChat(context, userid, rnum, param.split("\\|")[2], ticker, msg);
								}

							} else { //퇴장이라면
								localstoragehandler.deleteChatroom(rnum);
								context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chatlist.refresh"));
							}
						}	
						
					}else { //환경설정을 끄면...
						
						//채팅방에 있건 혹은 메세지리스트에 있건 refresh()를 보내서
						if (msg.equals("@#outchatroom@#")) {
							localstoragehandler.deleteChatroom(rnum);
							context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chatlist.refresh"));
						}
						
						// With chat alarms off, the room broadcast is sent for every message,
						// including after the leave marker has deleted the room.
						context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chat."+rnum));
					}

					//리스트 업데이트
					if(param.split("\\|").length == 4){ //새방여부 업데이트
						// For example, param "a|b|Kim|NEW" splits into four fields with "NEW"
						// last, so the list gets a full refresh. "a|b|Kim|OLD" or a three-field
						// param gets the lighter update.
						if(param.split("\\|")[3].equals("NEW")){
							context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chatlist.refresh"));
							
						}else{
							context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chatlist.update"));
						}	
					}else{
						context.sendBroadcast(new Intent().setAction(context.getPackageName()+".chatlist.update"));
					}

				}
			} else if (action.equals("getBlock")) {
				String param = URLDecoder.decode(getBundle.getString("param"));

				// The block guide opens only while the static appOpen flag is set; otherwise the
				// push is dropped.
				if(Application_Data.appOpen){
					Intent intent2 = new Intent(context, Sp_BlockGuide.class);
					intent2.putExtra("status", param);

					// FLAG_ONE_SHOT lets this pending intent be sent only once.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_ONE_SHOT);
					try {

						pendingIntent.send();
					} catch (CanceledException e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("updateChatRead")) {
				String rnum = getBundle.getString("rnum");
				// The room is marked read for the user idx stored in preferences, or the empty
				// string if none is stored.
				localstoragehandler.updateRead(rnum,sharedPrefs.getString("idx", ""));
			} else if (action.equals("billcancel")) {
				Editor edit = sharedPrefs.edit();
				// A billing cancel resets the stored "status" preference to "0".
				edit.putString("status", "0");
				edit.commit();
			} else if (action.equals("sendProfile")) {
				String useridx = getBundle.getString("idx");
				String profile = URLDecoder.decode(getBundle.getString("profile"));
				String userid = URLDecoder.decode(getBundle.getString("userid"));
				String username = URLDecoder.decode(getBundle.getString("username"));
				String sex = getBundle.getString("sex");
				String introduce = URLDecoder.decode(getBundle.getString("introduce"));
				String interestment = URLDecoder.decode(getBundle.getString("interest"));
				String location = URLDecoder.decode(getBundle.getString("location"));
				String status = getBundle.getString("status");
				String phonenum = getBundle.getString("phonenum");
				String age = getBundle.getString("age");
				String pointcheck = getBundle.getString("pointcheck");		
				
				// Every profile field goes into the notification's intent, so the detail screen
				// opens without another lookup.
				showProfile(context, useridx, userid, profile, username, sex, introduce, location, phonenum, interestment, status, age, pointcheck);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	
	/**
	 * Posts a general push whose tap action comes from type. "app" and "url" open the url with
	 * ACTION_VIEW, "call" uses ACTION_CALL, "dial" uses ACTION_DIAL, and any other type opens
	 * Mt_IntroLoading.
	 */
	public void showAlarm(Context context, String title, String ticker, String msg, String type, String url){
		
		Notification.Builder mBuilder = new Notification.Builder(context)
						.setSmallIcon(R.drawable.small_icon)
						.setAutoCancel(true)
						.setTicker(ticker)
						.setContentTitle(title)
						.setContentText(msg);
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            mBuilder.setChannelId(channelId);
	      } else {
	    	  mBuilder.setSound(soundUri);
	      }

		Intent i;
		if(type.equals("app")){
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}else if(type.equals("url")){
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}else if(type.equals("call")){
			i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		}else if(type.equals("dial")){
			i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		} else {
			i = new Intent(context, Mt_IntroLoading.class);
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

		// The notification id is the message's hash, so a push with the same text replaces the
		// earlier one, while different texts stack. Cancelling first makes the replacement alert
		// again.
		mNM.cancel(msg.hashCode());
		mNM.notify(msg.hashCode(), mBuilder.build());
		
	}
	
	/**
	 * Same notification as showAlarm, except that type and url are ignored and a tap always opens
	 * Mt_IntroLoading.
	 */
	public void showAlert(Context context, String title, String ticker, String msg, String type, String url){
		Notification.Builder mBuilder = new Notification.Builder(context)
						.setSmallIcon(R.drawable.small_icon)
						.setAutoCancel(true)
						.setTicker(ticker)
						.setContentTitle(title)
						.setContentText(msg);
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            mBuilder.setChannelId(channelId);
	      } else {
	    	  mBuilder.setSound(soundUri);
	      }

		Intent i;
		i = new Intent(context, Mt_IntroLoading.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

		mNM.cancel(msg.hashCode());
		mNM.notify(msg.hashCode(), mBuilder.build());
		
	}
	
	
	/**
	 * Builds one notification per sender for a chat line, with a shortened or prefix-based
	 * preview.
	 */
	public void showChat(Context context, String userid, String rnum, String username, String ticker, String msg){
		
		String title = username + " 님의 메세지";
		
		// Messages shorter than five characters show as they are, so "hi" stays "hi". Anything
		// else is cut to five characters plus "...": "hello world" becomes "hello..." and even
		// "abcde" becomes "abcde...".
		String text = (msg.length() < 5) ? msg : msg.substring(0, 5)+"...";
		
		// A known prefix replaces the preview with a fixed Korean sentence, so the shortened text
		// is discarded for photos, video or voice requests, gifts and recordings.
		if(msg.startsWith("photo://")){
			text = "사진이 도착했습니다.";
		} else if(msg.startsWith("video://")){
			text = "영상채팅요청이 도착했습니다.";
		} else if(msg.startsWith("voice://")){
			text = "음성채팅요청이 도착했습니다.";
		} else if(msg.startsWith("gift://")){
			text = "선물이 도착했습니다.";
		} else if(msg.startsWith("record://")){
			text = "음성메세지가 도착했습니다.";
		}	
		
		Log.e("title", title);

		Notification.Builder mBuilder = new Notification.Builder(context)
						.setSmallIcon(R.drawable.small_icon)
						.setAutoCancel(true)
						.setTicker(ticker)
						.setContentTitle(title)
						.setContentText(text);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder.setChannelId(channelId);
	      } else {
	          mBuilder.setSound(soundUri);
	      }

		Intent i;
		
		// A stored mainid sends the tap straight to the chat room; without one the tap starts at
		// Mt_IntroLoading.
		if (!sharedPrefs.getString("mainid", "").equals("")) {

			i = new Intent(context, Mt_ChatScreen.class);
			i.putExtra("userid", userid);
			i.putExtra("rnum", rnum);
			// The id group is the sender value with pipes turned into commas, so "a|b" becomes
			// "a,b".
			i.putExtra("idgroup", userid.replace("|", ","));
			i.putExtra("push", true);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		} else {
			i = new Intent(context, Mt_IntroLoading.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		// The request code is the sender's hash with FLAG_CANCEL_CURRENT, so each sender has its
		// own pending intent and a newer message replaces the older one's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, userid.hashCode(), i, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		// Keyed by sender, so a new message from the same sender replaces that sender's earlier
		// notification.
		mNM.cancel(userid.hashCode());
		mNM.notify(userid.hashCode(), mBuilder.build());
	}
	
	
	/**
	 * Notifies that a user viewed the profile; a tap opens Mt_MemberDetail with all the passed
	 * fields.
	 */
	public void showProfile(Context context, String useridx, String userid, String profile, String username, String sex, String introduce, String location
			, String phonenum, String interestment, String status, String age, String pointcheck){
		
		String title = username	+" 님이 내 프로필을 열람했습니다.";
		String ticker = title;
		String text = "눌러서 확인하기.";
		
		Notification.Builder mBuilder = new Notification.Builder(context)
						.setSmallIcon(R.drawable.small_icon)
						.setAutoCancel(true)
						.setTicker(ticker)
						.setContentTitle(title)
						.setContentText(text);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            mBuilder.setChannelId(channelId);
	      } else {
	          mBuilder.setSound(soundUri);
	      }
		
		Intent i;


		i = new Intent(context, Mt_MemberDetail.class);
		i.putExtra("idx", useridx);
		i.putExtra("userid", userid);
		i.putExtra("profile", profile);
		i.putExtra("username", username);
		i.putExtra("sex", sex);
		i.putExtra("introduce", introduce);
		i.putExtra("location", location);
		i.putExtra("phonenum", phonenum);
		i.putExtra("interestment", interestment);
		i.putExtra("status", status);
		i.putExtra("age", age);
		i.putExtra("pointcheck", pointcheck);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The pending intent is keyed by the userid hash, while the notification id below uses the
		// useridx hash.
		PendingIntent contentIntent = PendingIntent.getActivity(context, userid.hashCode(), i, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		mNM.cancel(useridx.hashCode());
		mNM.notify(useridx.hashCode(), mBuilder.build());
	}

}
