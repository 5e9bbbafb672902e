/*
 * Runs a dialog-style activity that asks the user to accept or reject a call request from a chat.
 * It returns 1 for accept and 2 for reject to the caller through setResult. The close icon
 * finishes without setting a result, so the caller receives RESULT_CANCELED (0). A WebView fills
 * the body with an info page whose URL carries the stored user index "idx" and the app's GUBUN
 * value. The panel and both buttons are styled in code with rounded GradientDrawables, and each
 * button gets pressed and normal states.
 */
package lordalin.apx.etonin.asmcs.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

public class Window_CallSendInChat extends Activity {
	Application_Data cg;
	LinearLayout dialog_send_voice_linear;

	SharedPreferences.Editor edit;
	SharedPreferences sharedPref;

	Handler handler = new Handler();
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	CustomXmlParser xmlParser = new CustomXmlParser();

	WebView sendvoice_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_callsendinchat);
		// The cast requires the manifest's application class to be Application_Data, otherwise it
		// throws ClassCastException.
		cg = (Application_Data) getApplication();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		dialog_send_voice_linear = (LinearLayout) findViewById(R.id.dialog_send_voice_linear);

		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(getResources().getColor(R.color.tabcolor));
		shapenormal.setCornerRadius(Application_Data.convertDpToPixel(5, this));
		dialog_send_voice_linear.setBackgroundDrawable(shapenormal);

		Button voice_accept = (Button) findViewById(R.id.voice_accept);
		Button voice_rejection = (Button) findViewById(R.id.voice_rejection);

		// 수락 버튼
		GradientDrawable voiceacceptnormal = new GradientDrawable();
		voiceacceptnormal.setShape(GradientDrawable.RECTANGLE);
		voiceacceptnormal.setColor(getResources().getColor(R.color.topbtncolor));
		voiceacceptnormal.setCornerRadius(Application_Data.convertDpToPixel(3,
				this));

		GradientDrawable voieacceptpressed = new GradientDrawable();
		voieacceptpressed.setShape(GradientDrawable.RECTANGLE);
		voieacceptpressed
				.setColor(getResources().getColor(R.color.topbtnselect));
		voieacceptpressed.setCornerRadius(Application_Data.convertDpToPixel(3,
				this));

		// StateListDrawable picks the first entry whose states match, so the empty state set must
		// be added last. Added earlier, it would match every state and hide the pressed look.
		StateListDrawable voiceacceptbtnstate = new StateListDrawable();
		// Pressed and focused share one drawable, so keyboard focus looks the same as a touch.
		voiceacceptbtnstate.addState(new int[] { android.R.attr.state_pressed },
				voieacceptpressed);
		voiceacceptbtnstate
				.addState(new int[] { android.R.attr.state_focused },
						voieacceptpressed);
		voiceacceptbtnstate.addState(new int[] {}, voiceacceptnormal);

		voice_accept.setBackgroundDrawable(voiceacceptbtnstate);

		// 거부 버튼
		GradientDrawable voicerejectionnormal = new GradientDrawable();
		voicerejectionnormal.setShape(GradientDrawable.RECTANGLE);
		voicerejectionnormal.setColor(getResources().getColor(R.color.btncolor));
		voicerejectionnormal.setCornerRadius(Application_Data.convertDpToPixel(
				3, this));

		GradientDrawable voicerejectionpressed = new GradientDrawable();
		voicerejectionpressed.setShape(GradientDrawable.RECTANGLE);
		voicerejectionpressed.setColor(getResources()
				.getColor(R.color.btnselect));
		voicerejectionpressed
				.setCornerRadius(Application_Data.convertDpToPixel(3, this));

		StateListDrawable voicerejectionbtnstate = new StateListDrawable();
		voicerejectionbtnstate.addState(
				new int[] { android.R.attr.state_pressed },
				voicerejectionpressed);
		voicerejectionbtnstate.addState(
				new int[] { android.R.attr.state_focused },
				voicerejectionpressed);
		voicerejectionbtnstate.addState(new int[] {}, voicerejectionnormal);

		voice_rejection.setBackgroundDrawable(voicerejectionbtnstate);
		
		voice_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1 means accepted; the caller must check for this exact value.
				setResult(1);
				finish();
			}
		});

		voice_rejection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 2 means rejected, kept distinct from 1 and from the 0 returned by the close
				// icon or the back key.
				setResult(2);
				finish();
			}
		});

		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult here, so the caller gets the default RESULT_CANCELED (0).
				Window_CallSendInChat.this.finish();
				// This must follow finish; 0 means no enter animation, and comment_translate_hide
				// plays as this screen leaves.
				overridePendingTransition(0, R.anim.comment_translate_hide);
			}
		});
		
		sendvoice_webview = (WebView) findViewById(R.id.sendvoice_webview);
		
		WebSettings set = sendvoice_webview.getSettings();
		// JavaScript is on, while caching, database and DOM storage are off and LOAD_NO_CACHE is
		// set, so the page is fetched fresh on every open.
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		set.setAppCacheEnabled(false);
		set.setDatabaseEnabled(false);
		set.setDomStorageEnabled(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// For example, with idx "42" the URL is IMAGE_URL +
		// "service_info/?action=callpopupM&useridx=42&appgubun=" + GUBUN. If no idx is stored,
		// useridx is sent empty.
		sendvoice_webview.loadUrl(
				Application_Data.IMAGE_URL + 
				"service_info/?action=callpopupM&useridx=" + 
				sharedPref.getString("idx", "") + 
				"&appgubun=" + 
				Application_Data.GUBUN
		);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
