/*
 * Shows a consent screen and reports the user's choice back to the activity that started it.
 * Pressing OK saves the agreement flag "fagree" and a timestamp "fagreetime" in the default shared
 * preferences, then finishes with result code 1. Pressing cancel finishes with result code 0 and
 * writes nothing.
 */
package lordalin.apx.etonin.asmcs.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import lordalin.apx.etonin.asmcs.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class Window_AccessFirst extends Activity {

	Button cancel_btn;

	SharedPreferences.Editor edit;

	/**
	 * The pattern uses a 24-hour clock (HH, 0-23) and second precision, so the stored timestamp
	 * sorts correctly as text.
	 */
	SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.window_accessfirst);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(Window_AccessFirst.this);
		// The editor is kept in a field so the OK click handler can write through it later.
		edit = pref.edit();

		Button ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String to = transFormat.format(new Date());
				
				edit.putBoolean("fagree", true);
				edit.putString("fagreetime", to);
				// commit writes synchronously, so the flag is stored before the caller sees the
				// result.
				edit.commit();
				
				// Passing back the launching intent with code 1 lets the caller tell agreement
				// apart from cancel's code 0.
				setResult(1, getIntent());
				finish();
			}
		});

		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
	}
	
}
