/*
 * Shows privacy-policy text fetched from the server and asks the user to agree to it. onCreate
 * shows a progress dialog, fetches the text on a background thread, and posts the parsing and
 * display back to the main thread through handler. Agreeing saves a flag and a formatted timestamp
 * to the default preferences and returns result code 1; cancelling returns 0, and both buttons
 * close the activity.
 */
package lordalin.apx.etonin.asmcs.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class Window_Personal extends Activity{
	
	HttpRequestCustom httpRequest;
	CustomXmlParser xmlParser;
	Handler handler = new Handler();
	SharedPreferences.Editor edit;
	ProgressDialog proDial;
	
	Button cancel_btn;
	
	/**
	 * The pattern gives 24-hour local time to the second, and the same string is both shown in the
	 * toast and stored as "pagreetime".
	 */
	SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.window_personal);
		
		httpRequest 	= new HttpRequestCustom();
		xmlParser 		= new CustomXmlParser();
		proDial 		= new ProgressDialog(this);

		proDial.setMessage("로딩중...");

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();

		//스레드 설정
		final TextView list_personal = (TextView) findViewById(R.id.list_personal);
		proDial.show();
		// Only the network call runs off the main thread; parsing and the text view update are
		// posted back through handler, which belongs to the main looper.
		Thread setListThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = httpRequest.getCusList();
				handler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<HashMap<Object, Object>> al = xmlParser.getCusXml(result);
						// Only the first parsed entry's "cus2" value is shown, and an empty list
						// leaves the text view as the layout set it.
						if(al.size()>0){
							HashMap<Object, Object> hm = al.get(0);
							list_personal.setText(hm.get("cus2").toString());
						}
						// This runs whether or not anything was parsed, so the dialog also closes
						// on an empty result.
						proDial.dismiss();
					}
				});
			}
		});
		// Marked as a daemon so this thread does not keep the VM alive when the process shuts
		// down.
		setListThread.setDaemon(true);
		setListThread.start();
		
		//확인버튼
		Button ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String to = transFormat.format(new Date());
				Toast.makeText(Window_Personal.this, to+" 에 개인정보처리방침에 동의 하셨습니다.", Toast.LENGTH_SHORT).show();
				edit.putBoolean("pagree", true);
				edit.putString("pagreetime", to);
				edit.commit();
				// Returns code 1 along with the launching intent, which the caller receives in
				// onActivityResult.
				setResult(1, getIntent());
				finish();
			}
		});
		//취소버튼
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(Window_Personal.this, "동의 하셔야 어플리케이션을 사용 하실 수 있습니다.", Toast.LENGTH_SHORT).show();
				setResult(0);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing here stops the dialog from outliving the activity's window if the screen
		// closes before the fetch finishes.
		proDial.dismiss();
		super.onDestroy();
	}
}
