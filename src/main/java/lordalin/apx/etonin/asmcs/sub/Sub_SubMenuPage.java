/*
 * Builds the "more" menu tab. It loads a server page into an embedded WebView and wires each menu
 * row to its own screen. Rows that need a signed-in user first check the stored "mainid"
 * preference and open Mt_Signup when it is empty. The sign-out row asks for confirmation, calls
 * the server on a worker thread, and on success wipes the saved profile and local storage before
 * closing the app's activities.
 */
package lordalin.apx.etonin.asmcs.sub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_CustomerCenter;
import lordalin.apx.etonin.asmcs.independence.Mt_InappError;
import lordalin.apx.etonin.asmcs.independence.Mt_Infomation;
import lordalin.apx.etonin.asmcs.independence.Mt_NoticeList;
import lordalin.apx.etonin.asmcs.independence.Mt_RequestAccountTransfer;
import lordalin.apx.etonin.asmcs.independence.Mt_SetAlarm;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;
import lordalin.apx.etonin.asmcs.independence.Mt_UseLaw;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;

@SuppressLint("NewApi")
public class Sub_SubMenuPage extends Fragment {

	/**
	 * Assigned in onCreateView and read later by the click listeners and the sign-out dialog, so
	 * those work only after the view has been created.
	 */
	SharedPreferences prefs;
	HttpRequestCustom httpRequest =new HttpRequestCustom();
	CustomXmlParser xml = new CustomXmlParser();
	/**
	 * Created along with the fragment, so it posts to the looper of the thread that constructed
	 * it. The sign-out worker uses it to get back to that thread before touching preferences and
	 * the UI.
	 */
	Handler handler = new Handler();
	
	Application_Data appData;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.sub_submenupage, container, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The cast needs Application_Data to be the application class; otherwise it throws
		// ClassCastException.
		appData = (Application_Data)getActivity().getApplication();
		
		LinearLayout more_notice 	= (LinearLayout)rootView.findViewById(R.id.more_notice);
		LinearLayout more_yak 		= (LinearLayout)rootView.findViewById(R.id.more_yak);
		LinearLayout more_cus 		= (LinearLayout)rootView.findViewById(R.id.more_cus);
		LinearLayout more_info 		= (LinearLayout)rootView.findViewById(R.id.more_info);
		LinearLayout more_pay 		= (LinearLayout)rootView.findViewById(R.id.more_pay);
		LinearLayout more_account 	= (LinearLayout)rootView.findViewById(R.id.more_account);		
		LinearLayout more_signout 	= (LinearLayout)rootView.findViewById(R.id.more_signout);	
	
		LinearLayout more_alarm 	= (LinearLayout)rootView.findViewById(R.id.more_alarm);
		
		WebView more_webview		= (WebView)rootView.findViewById(R.id.more_webview);
		
		WebSettings set = more_webview.getSettings();

		more_webview.setWebChromeClient(new WebChromeClient());
		// Sends store, web and phone links to other apps and loads any other scheme inside this
		// WebView.
		more_webview.setWebViewClient(new WebViewClient() {

				// 마켓, http(s), 전화 링크는 외부 앱으로 열고 그 외는 웹뷰에서 로드
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					boolean override = false;
					Intent i;
					// Only this branch checks that some activity can handle the intent before
					// starting it.
					if (url.startsWith("market://")) {
						override = true;
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if (i.resolveActivity(getActivity().getPackageManager()) != null)
							startActivity(i);
					}
					else if (url.startsWith("http://") || url.startsWith("https://")) {
						override = true;
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
					else if (url.startsWith("tel://")) {
						override = true;
						i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
						startActivity(i);
					} 
					else if (url.startsWith("number://")) {
						override = true;
						url = url.replaceAll("number://","tel://");
						i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(i);
					} 
					else {
						view.loadUrl(url);
					}

					// Returns true for the four external schemes so the WebView does not also
					// navigate to them.
					return override;
				}

			});

		// These settings are applied before the loadUrl call below so that the first page already
		// runs with JavaScript on and caching off.
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		set.setAppCacheEnabled(false);
		set.setDatabaseEnabled(false);
		set.setDomStorageEnabled(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		

		// The user index comes from the "idx" preference and is empty when nobody is signed in.
		// For example, idx "57" ends the query with "&useridx=57".
		more_webview.loadUrl(Application_Data.IMAGE_URL+"service_info/?action=moreview&appgubun="+Application_Data.GUBUN+"&useridx="+prefs.getString("idx", ""));

		more_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Mt_NoticeList.class);
				startActivity(intent);
			}
		});
		more_yak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), Mt_UseLaw.class);
				startActivity(intent);

			}
		});
		more_cus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Five rows (customer center, alarm, withdrawal, sign-out and payments) share this
				// gate: an empty "mainid" opens sign-up with request code 0 instead of the target
				// screen. Notice, terms and info open without it.
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(),Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					// If the launch throws, the user sees a generic error toast instead of the
					// fragment crashing.
					try{
						Intent intent = new Intent(getActivity(),Mt_CustomerCenter.class);
						startActivity(intent);
					}catch(Exception e){
						Toast.makeText(getActivity(), "에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		more_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), Mt_Infomation.class);
				startActivity(intent);

			}
		});
		
		// 알람설정
		more_alarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(),Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					try
					{
						Intent intent = new Intent(getActivity(),Mt_SetAlarm.class);
						startActivity(intent);
					}
					catch(Exception e)
					{
						Toast.makeText(getActivity(), "에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
					}
				}

				
			}
		});

		//출금
		more_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(),Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					try
					{
						Intent intent = new Intent(getActivity(),Mt_RequestAccountTransfer.class);
						startActivity(intent);
					}
					catch(Exception e)
					{
						Toast.makeText(getActivity(), "에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
		//회원 탈퇴
		more_signout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(),Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					// The dialog is built fresh on each tap, and nothing changes until the user
					// confirms.
					signOutAlert().show();
				}
					
			}
		});
		
		//결제내역
		more_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(),Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					try
					{
						Intent intent = new Intent(getActivity(),Mt_InappError.class);
						startActivity(intent);
					}
					catch(Exception e)
					{
						Toast.makeText(getActivity(), "에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
			
		// The payment and withdrawal rows are shown only when "billpageview" is exactly "OK".
		// INVISIBLE keeps their layout space.
		if(prefs.getString("billpageview", "").equals("OK")){
			more_pay.setVisibility(View.VISIBLE);
			more_account.setVisibility(View.VISIBLE);
		}else{
			more_pay.setVisibility(View.INVISIBLE);
			more_account.setVisibility(View.INVISIBLE);
		}
		
		// This runs after the check above, so it overrides it. With billpageview "OK" and sex "F",
		// both rows end up invisible.
		if(prefs.getString("sex", "").equals("F")){
			more_pay.setVisibility(View.INVISIBLE);
			more_account.setVisibility(View.INVISIBLE);
		}
		
		return rootView;
	}


	/**
	 * Builds the sign-out confirmation. The positive button performs the network call and the
	 * local cleanup; the negative button only dismisses the dialog.
	 */
	private AlertDialog signOutAlert(){
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("탈퇴");
		ab.setMessage(getResources().getString(R.string.signout));
		
		ab.setCancelable(false);  //주변 공간 터치 or 백버튼 클릭 차단
	
		ab.setPositiveButton("확인",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The activity is captured now, while the fragment is attached, so the delayed
				// callback does not depend on getActivity() later.
				final Activity activity = getActivity();
				// The server request runs off the UI thread, and its result is handed back through
				// the handler.
				new Thread(new Runnable(){
					@Override
					public void run() {
						final String signOutResult =httpRequest.signOutUser(prefs.getString("idx", ""));
						
						handler.post(new Runnable(){
							@Override
							public void run() {
								// Only the exact string "0" counts as success. A null or any other
								// reply leaves all data intact and shows a retry toast.
								if(signOutResult!=null && signOutResult.equals("0")){ 

									SharedPreferences.Editor edit = prefs.edit();
									// Blanks every stored profile field, including "mainid", so
									// the login gates treat the user as signed out.
									edit.putString("idx", ""); //회원고유번호 
									edit.putString("mainid", ""); //아이디
									edit.putString("username", ""); //맴버이름
									edit.putString("status", ""); //회원 상태
									edit.putString("sex", ""); //성별
									edit.putString("location",""); //소재지
									edit.putString("phoneNum",""); //전화번호 
									edit.putString("age", "");
									edit.putString("profile", "");
									edit.putString("introduce", "");
									edit.putString("point", "");
									
									// commit writes synchronously, so the cleared values are saved
									// before the activities are closed below.
									edit.commit();
									
									//db 지우는 부분
									LocalStorageHandler localStorageHandler = new LocalStorageHandler(activity);
									// Also deletes the locally stored records for this account.
									localStorageHandler.deleteAll();
									
									Toast.makeText(activity, "회원 탈퇴가 성공하였습니다.", Toast.LENGTH_SHORT).show();
									Application_Data.appOpen=false; //appOpen false 처리
			        				// Finishes this activity and every activity below it with the
			        				// same affinity in the current task. Together with appOpen
			        				// being false, this forces a fresh start next time.
			        				ActivityCompat.finishAffinity(activity);  
							
								}else{
									Toast.makeText(activity, "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();

			}
		});
		
		
		ab.setNegativeButton("취소",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel only closes the dialog; no request is sent and no data is touched.
				arg0.dismiss();
			}
		});
		
		return ab.create();
	}
	
}
