/*
 * Shows a notice popup whose body is a web page, with two buttons: one closes it, and the other
 * saves today's day of the month and a false "shownotice" flag in the default shared preferences
 * before closing. All setup happens in onCreate. The rounded panel and button backgrounds are
 * built in code, then the WebView is configured and pointed at a URL that carries the stored user
 * index. The preferences editor is kept in a field so the button listener can write through it
 * later.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.util.Date;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class Window_Notice extends Activity{
	
	HttpRequestCustom httpRequest;
	CustomXmlParser xmlParser;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted through it
	 * run on the UI thread; AndroidBridge hands its work off through it.
	 */
	Handler handler = new Handler();
	SharedPreferences.Editor edit;
	LinearLayout dialog_notice_linear;
	Button see_btn;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.window_notice);
		
		httpRequest 	= new HttpRequestCustom();
		xmlParser 		= new CustomXmlParser();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		dialog_notice_linear = (LinearLayout) findViewById(R.id.dialog_notice_linear);
		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(getResources().getColor(R.color.tabcolor));
		shapenormal.setCornerRadius(Application_Data.convertDpToPixel(5, this));
		dialog_notice_linear.setBackgroundDrawable(shapenormal);
		
		WebView notice_webview = (WebView) findViewById(R.id.notice_webview);
		notice_webview.setWebChromeClient(new WebChromeClient());
		// Every link the page follows is loaded back into this same WebView, and returning true
		// tells WebView the URL was handled here, so no outside browser is opened.
		notice_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
			}
		});
		// Page scripts reach an AndroidBridge instance under the global name "android". This is
		// registered before loadUrl so it is present when the notice page loads, and it relies on
		// JavaScript being enabled below.
		notice_webview.addJavascriptInterface(new AndroidBridge(), "android");
		WebSettings set = notice_webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		// App cache, Web SQL database and DOM storage are turned off, and LOAD_NO_CACHE forces a
		// network fetch, so each opening shows the page as the server currently serves it.
		set.setAppCacheEnabled(false);
		set.setDatabaseEnabled(false);
		set.setDomStorageEnabled(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// When no "idx" has been stored, the getString default leaves the useridx parameter
		// present but blank.
		notice_webview.loadUrl(Application_Data.IMAGE_URL+"service_info/?action=intropopup&useridx="+pref.getString("idx", "")+"&appgubun="+Application_Data.GUBUN);
		
		//확인버튼
		Button ok_btn = (Button) findViewById(R.id.ok_btn);
		GradientDrawable oknormal = new GradientDrawable();
		oknormal.setShape(GradientDrawable.RECTANGLE);
		oknormal.setColor(getResources().getColor(R.color.topbtncolor));
		oknormal.setCornerRadius(Application_Data.convertDpToPixel(3, this));
		GradientDrawable okpressed = new GradientDrawable();
		okpressed.setShape(GradientDrawable.RECTANGLE);
		okpressed.setColor(getResources().getColor(R.color.topbtnselect));
		okpressed.setCornerRadius(Application_Data.convertDpToPixel(3, this));
		StateListDrawable okbtnstate = new StateListDrawable();
		// A StateListDrawable checks states in insertion order and uses the first match. The empty
		// state set matches anything, so it must stay last as the fallback. Pressed and focused
		// share the same drawable.
		okbtnstate.addState(new int[]{ android.R.attr.state_pressed }, okpressed); 
		okbtnstate.addState(new int[]{ android.R.attr.state_focused }, okpressed); 
		okbtnstate.addState(new int [] {}, oknormal);
		ok_btn.setBackgroundDrawable(okbtnstate);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//하루동안 보지않기
		see_btn = (Button) findViewById(R.id.see_btn);
		GradientDrawable seenormal = new GradientDrawable();
		seenormal.setShape(GradientDrawable.RECTANGLE);
		seenormal.setColor(getResources().getColor(R.color.btncolor));
		seenormal.setCornerRadius(Application_Data.convertDpToPixel(3, this));
		GradientDrawable seepressed = new GradientDrawable();
		seepressed.setShape(GradientDrawable.RECTANGLE);
		seepressed.setColor(getResources().getColor(R.color.btnselect));
		seepressed.setCornerRadius(Application_Data.convertDpToPixel(3, this));
		StateListDrawable seebtnstate = new StateListDrawable();
		seebtnstate.addState(new int[]{ android.R.attr.state_pressed }, seepressed); 
		seebtnstate.addState(new int[]{ android.R.attr.state_focused }, seepressed); 
		seebtnstate.addState(new int [] {}, seenormal);
		see_btn.setBackgroundDrawable(seebtnstate);
		see_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Date noticeTime = new Date();
				// Date.getDate yields only the day of the month, from 1 to 31; opened on the 14th
				// this stores 14, so the saved value carries no month or year.
				edit.putInt("noticeday", noticeTime.getDate());
				edit.putBoolean("shownotice", false);
				// commit writes synchronously, so both values are persisted before finish closes
				// the popup.
				edit.commit();
				finish();
			}
		});
	}
	
	
	//안드로이드
	public class AndroidBridge {
		/**
		 * Page script calls this as android.getPaymentItem(item). It arrives on a WebView
		 * background thread rather than the UI thread, which is why it posts through handler.
		 */
		@JavascriptInterface
		public void getPaymentItem(final String item) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
}
