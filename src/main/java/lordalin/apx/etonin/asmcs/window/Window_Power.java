/*
 * A consent screen with five agreement checkboxes and one "all" box that sets or clears all five
 * together. OK stays disabled until all five are ticked and is disabled again as soon as any one
 * is cleared. On OK it stores the agreement flag and a timestamp in default shared preferences,
 * then returns result 1. Cancel returns result 0 and stores nothing.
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
import android.widget.CheckBox;

import lordalin.apx.etonin.asmcs.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class Window_Power extends Activity{
	
	/**
	 * Editor on the default preferences; its changes are committed only from the OK handler.
	 */
	SharedPreferences.Editor edit;
	
	CheckBox cb_agree_0,cb_agree_1,cb_agree_2,cb_agree_3,cb_agree_4,cb_agree_all;
	Button ok_btn,cancel_btn;
	
	/**
	 * 24-hour local time down to seconds, stored as the agreement time.
	 */
	SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.window_power);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		
		cb_agree_0 = (CheckBox) findViewById(R.id.cb_agree_0);
		cb_agree_1 = (CheckBox) findViewById(R.id.cb_agree_1);
		cb_agree_2 = (CheckBox) findViewById(R.id.cb_agree_2);
		cb_agree_3 = (CheckBox) findViewById(R.id.cb_agree_3);
		cb_agree_4 = (CheckBox) findViewById(R.id.cb_agree_4);
		cb_agree_all = (CheckBox) findViewById(R.id.cb_agree_all);

		//체크박스
		cb_agree_0.setOnClickListener(new View.OnClickListener() {
			// ok_btn is assigned further down in onCreate; clicks only arrive after onCreate
			// returns, so it is set by then.
			public void onClick(View v) {
				// Enables OK only when all five boxes are ticked; for example, with boxes 0 to 3
				// ticked, ticking box 4 enables it.
				if(cb_agree_0.isChecked() && cb_agree_1.isChecked()&&cb_agree_2.isChecked()&&cb_agree_3.isChecked()&&cb_agree_4.isChecked()){
					ok_btn.setEnabled(true);
				}
				// Clearing this box also clears "all" and disables OK; this cannot clash with the
				// check above, which needs this box ticked.
				if(!cb_agree_0.isChecked()){
					cb_agree_all.setChecked(false);
					ok_btn.setEnabled(false);
				}
			}
		});
		cb_agree_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(cb_agree_0.isChecked() && cb_agree_1.isChecked()&&cb_agree_2.isChecked()&&cb_agree_3.isChecked()&&cb_agree_4.isChecked()){
					ok_btn.setEnabled(true);
				}
				if(!cb_agree_1.isChecked()){
					cb_agree_all.setChecked(false);
					ok_btn.setEnabled(false);
				}
			}
		});
		cb_agree_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(cb_agree_0.isChecked() && cb_agree_1.isChecked()&&cb_agree_2.isChecked()&&cb_agree_3.isChecked()&&cb_agree_4.isChecked()){
					ok_btn.setEnabled(true);
				}
				if(!cb_agree_2.isChecked()){
					cb_agree_all.setChecked(false);
					ok_btn.setEnabled(false);
				}
			}
		});
		cb_agree_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(cb_agree_0.isChecked() && cb_agree_1.isChecked()&&cb_agree_2.isChecked()&&cb_agree_3.isChecked()&&cb_agree_4.isChecked()){
					ok_btn.setEnabled(true);
				}
				if(!cb_agree_3.isChecked()){
					cb_agree_all.setChecked(false);
					ok_btn.setEnabled(false);
				}
			}
		});
		cb_agree_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(cb_agree_0.isChecked() && cb_agree_1.isChecked()&&cb_agree_2.isChecked()&&cb_agree_3.isChecked()&&cb_agree_4.isChecked()){
					ok_btn.setEnabled(true);
				}
				if(!cb_agree_4.isChecked()){
					cb_agree_all.setChecked(false);
					ok_btn.setEnabled(false);
				}
			}
		});
		cb_agree_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setChecked does not fire the boxes' click listeners, so OK is enabled or
				// disabled here directly.
				if(cb_agree_all.isChecked()){
					cb_agree_0.setChecked(true);
					cb_agree_1.setChecked(true);
					cb_agree_2.setChecked(true);
					cb_agree_3.setChecked(true);
					cb_agree_4.setChecked(true);
					ok_btn.setEnabled(true);
				}else{
					cb_agree_0.setChecked(false);
					cb_agree_1.setChecked(false);
					cb_agree_2.setChecked(false);
					cb_agree_3.setChecked(false);
					cb_agree_4.setChecked(false);
					ok_btn.setEnabled(false);
				}
			}
		});
		
		//확인버튼
		ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String to = transFormat.format(new Date());
				edit.putBoolean("dagree", true);
				edit.putString("dagreetime", to);
				// Written with commit rather than apply, so the values are saved before the caller
				// gets the result.
				edit.commit();
				// Returns 1 with the launching intent as the data.
				setResult(1, getIntent());
				finish();
			}
		});
		//취소버튼
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns 0 with no data intent.
				setResult(0);
				finish();
			}
		});
		// OK starts disabled, whatever the layout declares, until a checkbox click enables it.
		ok_btn.setEnabled(false);
	}
}
