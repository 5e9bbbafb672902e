/*
 * Sign-up screen where the user must accept two terms texts. The texts are fetched on a background
 * thread and parsed on the main thread via a Handler, and a progress dialog shows meanwhile. Each
 * agree button disables itself and sets its own flag. The screen finishes with result 4001 only
 * after both flags are true. A cancel button or the back key finishes with 4002.
 */
package lordalin.apx.etonin.asmcs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 유저가 가입신청을 했을 때, 서비스 가입 약관을 동의 하는 화면
 *
 */
public class Sp_UseLawInSignup extends Activity {

	HttpRequestCustom httpRequest = new HttpRequestCustom();
	/**
	 * The handler is created during construction on the main thread, so runnables posted from the
	 * worker thread run where views may be changed.
	 */
	Handler handler = new Handler();
	SharedPreferences pref;
	ProgressDialog proDial;
	CustomXmlParser xml = new CustomXmlParser();

	LinearLayout list_yak;	// 이용약관 스크롤
	LinearLayout list_law;	// 개인정보 이용규약 스크롤
	TextView list_gaetext;	// 개인정보 이용규약 텍스트 ( 텍스트를 삽입해야 가변시킬 수 있음 )
	TextView list_yaktext;	// 이용약관 텍스트 ( 텍스트를 삽입해야 가변시킬 수 있음 )
	Button yak_agree;
	Button law_agree;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.superior_uselawinsignup);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		proDial = new ProgressDialog(this);
		proDial.setMessage("로딩중...");

		list_yak = (LinearLayout) findViewById(R.id.list_yak);
		list_law = (LinearLayout) findViewById(R.id.list_law);
		list_yaktext = (TextView) findViewById(R.id.list_yaktext);
		list_gaetext = (TextView) findViewById(R.id.list_gaetext);

		/**
		 * 리스트생성 프로그레스바 실행
		 */
		proDial.show();
		Thread ta = new Thread(new Runnable() {
			public void run() {
				// The network call runs off the main thread. Parsing and the text updates are
				// posted back through the handler.
				final String result = httpRequest.getCusList();
				handler.post(new Runnable() {
					public void run() {
						ArrayList<HashMap<Object, Object>> al = xml.getCusXml(result);
						// Only the first record is used, with its "cus1" and "cus2" values. An
						// empty result leaves both texts blank, and the progress dialog is
						// dismissed either way.
						if(al.size() > 0) {
							HashMap<Object, Object> hm = al.get(0);

							list_yaktext.setText(hm.get("cus1").toString());
							list_gaetext.setText(hm.get("cus2").toString());
						}
						proDial.dismiss();
					}
				}); //  handler
			}
		});
		ta.setDaemon(true);		// main 메소드 완료와 함께 종료
		ta.start();				// 쓰레드 가동

		yak_agree = (Button) findViewById(R.id.yak_agree);
		Button yak_cancel = (Button) findViewById(R.id.yak_cancel);

		law_agree = (Button) findViewById(R.id.law_agree);
		Button law_cancel = (Button) findViewById(R.id.law_cancel);

		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both cancel buttons share this listener and report 4002, the same code the back
				// key sends.
				setResult(4002);
				finish();
			}
		};

		yak_cancel.setOnClickListener(cancelListener);
		law_cancel.setOnClickListener(cancelListener);

		yak_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button makes the agreement a one-way step. The order of agreement
				// does not matter: agreeing to law first and then yak finishes on the second tap
				// with 4001.
				yak_agree.setEnabled(false);
				yak_flag = true;
				if(yak_flag && law_flag) {
					setResult(4001);
					finish();
				}
			}
		});
		law_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				law_agree.setEnabled(false);
				law_flag = true;
				if(yak_flag && law_flag) {
					setResult(4001);
					finish();
				}
			}
		});
	}

	/**
	 * The flags are declared after onCreate but set when the object is built, so both are false
	 * before any click can run.
	 */
	boolean yak_flag = false;	// 이용약관 스위치
	boolean law_flag = false;	// 개인정보 이용규약 스위치

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(4002);
				finish();
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
