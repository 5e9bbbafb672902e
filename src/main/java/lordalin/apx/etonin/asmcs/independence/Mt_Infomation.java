/*
 * Hosts a server-rendered information page in a full-screen WebView, with a close button that only
 * finishes the activity. onCreate builds the page address from the static image base URL, the
 * "action" field, the app's GUBUN code and the user index saved under "idx" in default shared
 * preferences. All of these travel as query parameters. Caching, DOM storage and database storage
 * are switched off, and LOAD_NO_CACHE is set, so each opening requests the page again rather than
 * reusing stored content.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

public class Mt_Infomation extends Activity 
{
	SharedPreferences pref;
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	Handler handler = new Handler();
	CustomXmlParser xml = new CustomXmlParser();
	LinearLayout activity_info_linear;
	String action = "serviceinfo"; // 고객센터, 출금신청 화면은 같은 틀에 제 페이지를 띄운다
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_infomation);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		activity_info_linear = (LinearLayout) findViewById(R.id.activity_info_linear);
		activity_info_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));
		
		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		final WebView info_webview = (WebView) findViewById(R.id.info_webview);
		final WebSettings set = info_webview.getSettings();
		info_webview.setWebChromeClient(new WebChromeClient() {});
		// Every link is reloaded into this same WebView, so navigation never leaves the screen;
		// returning false also lets the WebView carry on with the original load.
		info_webview.setWebViewClient(new WebViewClient()
        {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
				view.loadUrl(url);
                return false;
            }
        });
		
        set.setJavaScriptEnabled(true);
        set.setBuiltInZoomControls(false);
        set.setAppCacheEnabled(false);
        set.setDatabaseEnabled(false);
        set.setDomStorageEnabled(false);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // When no "idx" has been saved, useridx is sent as an empty value rather than being
        // omitted.
        info_webview.loadUrl(Application_Data.IMAGE_URL+"service_info/?action="+action+"&appgubun="+Application_Data.GUBUN+"&useridx="+pref.getString("idx", ""));
	}
}
