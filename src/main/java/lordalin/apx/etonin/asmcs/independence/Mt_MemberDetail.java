/*
 * Shows another member's profile from values passed in the launching intent, with a button that
 * either closes the screen or opens a chat. The viewer's own data comes from default shared
 * preferences ("sex", "status", "profile", "mainid", "idx"). Comparing it with the shown member
 * decides which badge appears, whether the photo is blurred and whether chat is allowed. Any
 * screen started for a result that returns code 58 leads to Vi_InappOnce. For a registered viewer
 * of the other sex, a daemon thread reports the profile view unless "alarm_profile" is off.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.npi.blureffect.Blur;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.ImageLoaderUseThread;
import lordalin.apx.etonin.asmcs.outsidetool.NetworkStateReceiver;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Mt_MemberDetail extends Activity {
	
	LinearLayout chat_connect_btn;
	boolean isChat = false;
	ArrayList<HashMap<Object, Object>> al;
	ArrayList<HashMap<Object, Object>> subal;
	ImageLoaderUseThread imageLoader = new ImageLoaderUseThread();
	Handler handler = new Handler();
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	CustomXmlParser xmlParser = new CustomXmlParser();
	NetworkStateReceiver m_NetworkStateReceiver = null;
	Application_Data cg;

	TelephonyManager telephony;
	Thread safeNumThread;
	String result;
	boolean mLockListView;
	int currentPage = 0;
	
	ImageView member_status, member_best;
	
	SharedPreferences sharedPref;
	SharedPreferences.Editor edit;

	String phonenum, sex, profile, idx;
	
	ListView m_meeting_list;
	View footer;
	ProgressDialog proDial;
	
	boolean callFlag = true;
	boolean callOkFlag = false;
	boolean internetOk = true;
	
	ConnectivityManager m_ConnManager;
	
	int calltime = 0;

	LinearLayout dialog_member_detail_linear, profile_main;

	String username, userid, age, voice;
	ImageView profileimg;
	String pointcheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_memberdetail);
		
		cg = (Application_Data) getApplication();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = sharedPref.edit();
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_ConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		proDial = new ProgressDialog(this);
		proDial.setMessage("로딩중...");

		Intent intent = getIntent();
		idx = intent.getStringExtra("idx");
		profile = intent.getStringExtra("profile");
		userid = intent.getStringExtra("userid");
		username = intent.getStringExtra("username");
		sex = intent.getStringExtra("sex");
		String introduce = intent.getStringExtra("introduce");
		String interest = intent.getStringExtra("interestment");
		String location = intent.getStringExtra("location");
		String status = intent.getStringExtra("status");
		phonenum = intent.getStringExtra("phonenum");
		age = intent.getStringExtra("age");
		pointcheck = intent.getStringExtra("pointcheck");
		// When the "chat" extra is true, the chat button only finishes this screen instead of
		// starting a conversation.
		isChat = intent.getBooleanExtra("chat", false);
		
		TextView detailNickname = (TextView) findViewById(R.id.detailNickname);
		TextView detailAge = (TextView) findViewById(R.id.detailAge);
		TextView detailLocation = (TextView) findViewById(R.id.detailLocation);
		TextView detailIntroduce = (TextView) findViewById(R.id.detailIntroduce);
		TextView detailInterest = (TextView) findViewById(R.id.detailInterest);
		
		profileimg = (ImageView) findViewById(R.id.profileimg);
		member_status = (ImageView) findViewById(R.id.member_status);
		member_best = (ImageView) findViewById(R.id.member_best);
		
		member_status.setImageResource(R.drawable.ic_medal);
		member_best.setImageResource(R.drawable.ic_best);
		
		// A female viewer sees the medal badge when the member's "status" extra is "1"; any other
		// viewer sees the best badge when "pointcheck" is "OK"; the other badge is always hidden.
		if (sharedPref.getString("sex", "").equals("F"))
		{

			if (status.equals("1"))
				member_status.setVisibility(View.VISIBLE);
			else
				member_status.setVisibility(View.GONE);
			
			member_best.setVisibility(View.GONE);
		}
		else
		{
			if (pointcheck.equals("OK"))
				member_best.setVisibility(View.VISIBLE);
			else
				member_best.setVisibility(View.GONE);
			
			member_status.setVisibility(View.GONE);
		}
		
		TextView profile_top_name = (TextView) findViewById(R.id.profile_top_name);
		profile_top_name.setText(username);
		
		detailInterest.setText(interest);
		// The "age" extra holds a birth year, and the shown age counts the birth year as 1. For
		// example, a member born 20 years before the current year shows as 21.
		int cyear = new Date().getYear() + 1900;
		int myear = Integer.parseInt(age);
		int intAge = cyear - myear + 1;

		// The built-in man or woman picture is set first and stays unless a downloaded photo
		// replaces it; a sex other than "M" or "F" keeps the layout's own image.
		if (sex.equals("M"))
			profileimg.setImageResource(R.drawable.img_man);
		else if (sex.toString().equals("F"))
			profileimg.setImageResource(R.drawable.img_woman);
		
		
		// A profile of "default" keeps the placeholder and starts no download; otherwise spaces in
		// the address are encoded as %20 before loading.
		if (!profile.equals("default")) {
			try {
				imageLoader.loadImage(profile.replaceAll(" ", "%20"), new ImageLoaderUseThread.ImageLoadedListener() {
					@Override
					public void imageLoaded(Bitmap imageBitmap) {
						Bitmap trueIamge = imageBitmap;
						// Male viewers without premium status and without their own profile photo see a blurred image
						if (sharedPref.getString("sex", "").equals("M")
								&& !sharedPref.getString("status", "0").equals("1")
								&& (sharedPref.getString("profile", "").equals("") || sharedPref
										.getString("profile", "").equals(
												"default"))) {

							// Blur radius 8; if blurring throws, the unblurred bitmap is still
							// displayed below.
							try {
								trueIamge = Blur.fastblur(
										Mt_MemberDetail.this, imageBitmap, 8);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The click listener is attached only in the blurred case, prompting
							// the viewer to register a profile first.
							profileimg
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Toast.makeText(
													Mt_MemberDetail.this,
													"프로필 등록 후 이용해 주세요.",
													Toast.LENGTH_SHORT).show();
										}
									});

						}
						profileimg.setImageBitmap(trueIamge);

					}
				});
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
		}
		profileimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		detailNickname.setText(username);
		if (sex.equals("M")) {
			detailNickname.setTextColor(Color.parseColor("#4b8bcf"));
		} else if (sex.equals("F")) {
			detailNickname.setTextColor(Color.parseColor("#ef4974"));
		}
		detailAge.setText(" (" + intAge + ") ");
		detailLocation.setText(location);
		detailIntroduce.setText(introduce);
		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);

		chat_connect_btn = (LinearLayout) findViewById(R.id.chat_connect_btn);
		chat_connect_btn.setBackgroundColor(getResources().getColor(R.color.tabcolor));
		profile_main = (LinearLayout) findViewById(R.id.profile_main);

		if (isChat) 
		{
			chat_connect_btn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		} 
		else 
		{
			
			chat_connect_btn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					
					// An empty "mainid" sends the viewer to sign-up, started for a result so
					// onActivityResult can react to it.
					if (sharedPref.getString("mainid", "").equals("")) 
					{
						Intent intents = new Intent(Mt_MemberDetail.this, Mt_Signup.class);
						startActivityForResult(intents, 0);
					}
					else 
					{
						// A chat opens only between members of different sex; the same sex gets
						// just a toast.
						if (sharedPref.getString("sex", "").equals(sex)) 
						{
							Toast.makeText(Mt_MemberDetail.this, "이성끼리 대화가 가능합니다." , Toast.LENGTH_SHORT).show();
						} 
						else 
						{
							Intent intent = new Intent(Mt_MemberDetail.this,Mt_ChatScreen.class);
							// Both user indices and both names go to the chat as comma-joined
							// pairs, with the shown member first and the viewer second.
							intent.putExtra("idgroup", idx + "," + sharedPref.getString("idx", ""));
							intent.putExtra("namegroup", username + "," + cg.getUserName());
							intent.putExtra("userid", idx);
							// FLAG_ACTIVITY_CLEAR_TOP reuses a chat screen already in the back
							// stack and clears the activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent,0);
							
							// This detail screen closes itself only when cg.getAppOpen() returns
							// true.
							if(cg.getAppOpen()){
								finish();
							}
						}
					}
				}
			});
		}

		dialog_member_detail_linear = (LinearLayout) findViewById(R.id.dialog_member_detail_linear);
		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(getResources().getColor(R.color.tabcolor));
		dialog_member_detail_linear.setBackgroundDrawable(shapenormal);

		close_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
				// Calling overridePendingTransition right after finish() plays
				// comment_translate_hide as the exit animation, with no enter animation.
				overridePendingTransition(0, R.anim.comment_translate_hide);
			}

		});

		
		// The view report is sent only outside chat mode, for a viewer with a "mainid" and a known
		// sex different from the member's, while "alarm_profile" is on (true by default). It
		// carries the viewer's idx first and the member's idx second.
		if (!isChat && !sharedPref.getString("mainid", "").equals("")
				&& !sharedPref.getString("sex", "").equals("")
				&& !sharedPref.getString("sex", "").equals(sex)
				&& sharedPref.getBoolean("alarm_profile", true)) 
		{
	
			Thread profileThread = new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					httpRequest.sendProfile(sharedPref.getString("idx", ""), idx);
				}
			});
			profileThread.setDaemon(true);
			profileThread.start();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2) 
	{
		super.onActivityResult(requestCode, resultCode, arg2);
		// The switch is on the result code, not the request code, so the sign-up or chat screen
		// started here opens Vi_InappOnce with this member's userid by returning 58.
		switch (resultCode) {
		case 58:
			Intent intent = new Intent(this, Vi_InappOnce.class);
			intent.putExtra("mid", userid);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Pads to two digits: 7 becomes "07" and 12 stays "12"; a negative number is also below 10, so
	 * -3 becomes "0-3".
	 */
	public String checkNumSize(int numbers) 
	{
		String snumbers = "";
		if (numbers < 10) {
			snumbers = "0" + numbers;
		} else {
			snumbers = numbers + "";
		}
		return snumbers;
	}
}
