/*
 * Runs the notification settings screen: the chat and push switches are read from and written
 * straight to the default shared preferences, while the call switch and the rest of the member
 * profile are stored on the server. On creation a daemon thread fetches the member record by the
 * stored "idx", and a handler post parses it on the UI thread into the profile fields and the call
 * switch, then enables OK. Pressing OK sends all those fields back through updateProfile on a
 * second daemon thread, then shows a toast on success or a dialog on failure.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.ImageLoaderUseThread;

import java.util.ArrayList;
import java.util.HashMap;

public class Mt_SetAlarm extends Activity {
	Switch alarm_chat, alarm_call, alarm_push;
	SharedPreferences sharedPrefs; 
	SharedPreferences.Editor edit;
	ImageView editProfile;
	int pathType;
	String profile;
	Application_Data cg;
	Thread authThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_setalarm);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		cg = ((Application_Data)Mt_SetAlarm.this.getApplication());
		activity_edit_alarm_linear = (LinearLayout) findViewById(R.id.activity_edit_alarm_linear);
		activity_edit_alarm_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));
		
		editProfile = (ImageView)findViewById(R.id.editProfile);
		alarm_chat = (Switch)findViewById(R.id.alarm_chat);
		alarm_push = (Switch)findViewById(R.id.alarm_push);
		alarm_call = (Switch)findViewById(R.id.alarm_call);
		// Both keys default to true, so a user who has never touched these switches sees them
		// turned on.
		if(sharedPrefs.getBoolean("alarm_chat", true)) alarm_chat.setChecked(true); else alarm_chat.setChecked(false);
		if(sharedPrefs.getBoolean("alarm_push", true)) alarm_push.setChecked(true); else alarm_push.setChecked(false);
		
		// One editor is shared by both listeners, and each change is committed synchronously, so
		// the preference is saved the moment the switch flips.
		edit = sharedPrefs.edit();
		alarm_chat.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				edit.putBoolean("alarm_chat", isChecked);
				edit.commit();
			}
			
		});
		
		alarm_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				edit.putBoolean("alarm_push", isChecked);
				edit.commit();
			}
			
		});
		
		// The call setting is only held in susincall here; it reaches the server only when OK is
		// pressed.
		alarm_call.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) susincall = "1";
				else susincall = "0";
			}
			
		});
		
		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Mt_SetAlarm.this.finish();
			}

			
			
		});
		
		final Button ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setEnabled(false); // 내 정보를 불러온 뒤에 저장할 수 있다
		GradientDrawable oknormal = new GradientDrawable();
		oknormal.setShape(GradientDrawable.RECTANGLE);
		oknormal.setColor(getResources().getColor(R.color.btncolor));
		oknormal.setCornerRadius(Application_Data.convertDpToPixel(3, this));
		
		GradientDrawable okpressed = new GradientDrawable();
		okpressed.setShape(GradientDrawable.RECTANGLE);
		okpressed.setColor(getResources().getColor(R.color.btnselect));
		okpressed.setCornerRadius(Application_Data.convertDpToPixel(3, this));
		
		// A StateListDrawable uses the first entry whose states match, so the empty state set has
		// to come last as the fallback; placed first, it would hide the pressed look.
		StateListDrawable okbtnstate = new StateListDrawable();
		okbtnstate.addState(new int[] {android.R.attr.state_pressed}, okpressed);
		okbtnstate.addState(new int[] {android.R.attr.state_focused}, okpressed);
		okbtnstate.addState(new int[] {}, oknormal);
		ok_btn.setBackgroundDrawable(okbtnstate);
		
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					final ProgressDialog prdial = new ProgressDialog(Mt_SetAlarm.this);
					prdial.setMessage("설정을 저장 하고 있습니다.");
					prdial.show();
					// The network call runs off the UI thread, and its outcome returns through
					// handler, which was created with the activity on the UI thread, so the dialog
					// and toast calls run there.
					Thread updateThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// Every profile field is sent back as it was loaded, with only
							// susincall possibly changed; any reply other than exactly "1" counts
							// as failure.
							String result = httpRequest.updateProfile(sharedPrefs.getString("idx", ""), 
									nickname, "", introduce, city, interest, susinvcall, susincall, 0, 0, profile);
							if(result.equals("1"))
							{
								handler.post(new Runnable() {

									@Override
									public void run() {
										prdial.dismiss();
										
										Toast.makeText(Mt_SetAlarm.this, "설정 저장이 완료되었습니다.", Toast.LENGTH_SHORT).show();
									}
									
								});
							}
							else {
								
								handler.post(new Runnable() {

									@Override
									public void run() {
										prdial.dismiss();
										mDialog = createDialog();
										mDialog.show();
									}
									
								});
							}
						}
						
					});
					// As a daemon thread it does not keep the process alive on its own.
					updateThread.setDaemon(true);
					updateThread.start();
			}
			
		});
		
		authThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// If no "idx" is saved, an empty string is sent as the member key.
				final String result = httpRequest.getMemberInfo(sharedPrefs.getString("idx", ""));
				handler.post(new Runnable() {

					@Override
					public void run() {
						ArrayList<HashMap<Object, Object>> al = xml.getUserXml(result);
						// An empty parse returns early and leaves OK disabled, so the blank
						// default fields can never be sent.
						if (al.size() == 0) return;
						HashMap<Object, Object> hm = al.get(0);
						nickname = hm.get("username").toString();
						introduce = hm.get("introduce").toString();
						city = hm.get("location").toString();
						interest = hm.get("interestment").toString();
						susinvcall = hm.get("susinvcall").toString();
						// Only the string "1" turns the call switch on; any other value turns it
						// off and stores "0".
						if (hm.get("susincall").toString().equals("1"))
						{
							alarm_call.setChecked(true);
							susincall = "1";
						}
						else 
						{
							alarm_call.setChecked(false);
							susincall = "0";
						}
						// Spaces in the profile path are URL-encoded
						profile = hm.get("profile").toString().replaceAll(" ", "%20");
						// OK is enabled only after every field it sends has been filled from the
						// server record.
						ok_btn.setEnabled(true);
					}
					
				});
			}
			
		});
		authThread.setDaemon(true);
		authThread.start();
	}
	
	LinearLayout activity_edit_alarm_linear;
	public int TAKE_GALLERY = 1;
	
	private AlertDialog mDialog = null;
	
	String mCurrentPhotoPath;
	Uri contentUri;
	
	String absolutePath = "";
	String imgWidth = "";
	String imgHeight = "";
	String voiceString = "";
	String contentString = "";
	String fileType = "";
	ImageLoaderUseThread imageLoader = new ImageLoaderUseThread();
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	Handler handler = new Handler();
	CustomXmlParser xml = new CustomXmlParser();
	String main_profile = ""; 
	
	Uri mImageCaptureUri = null;
	SeekBar voiceProgressBar;
	
	boolean nickNameCheck = true;
	/**
	 * Server flags are held as "1" or "0" strings, and both stay "0" until the member record
	 * arrives.
	 */
	String susinvcall = "0";
	String susincall = "0";
	
	String nickname = "", age = "", interest = "", introduce = "", city = "";
	/**
	 * A new dialog is built for each failed save and kept in mDialog; it cannot be cancelled by
	 * back or an outside tap, and its button only closes it.
	 */
	private AlertDialog createDialog() {
		
		AlertDialog.Builder ab = new AlertDialog.Builder(Mt_SetAlarm.this);
		ab.setTitle("알림");
		ab.setMessage("설정 저장이 실패하였습니다. \n 다시 시도해 주세요.");
		ab.setCancelable(false);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		return ab.create();
	}
	
	
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12"; -3 is also below 10 and gives "0-3".
	 */
	public String checkNumSize(int numbers){
		String snumbers;
		if(numbers < 10){
			snumbers = "0"+numbers;
		}else{
			snumbers = ""+numbers;
		}
		return snumbers;
	}
}
