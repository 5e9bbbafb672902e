/*
 * Shows a billing web page inside a dialog and hands the user's choice to the Sp_InappOnce screen.
 * Script on the page reports the chosen item through the bridge registered as "android", and that
 * value is kept in the shared item field. Either the OK button, or the page reporting skip type
 * "1", starts Sp_InappOnce with item and mid and then dismisses the dialog. Bridge calls are
 * posted to the dialog's Handler, so item is read and written on that Handler's thread.
 */
package lordalin.apx.etonin.asmcs.window;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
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
import lordalin.apx.etonin.asmcs.Sp_InappOnce;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class Window_InappOnce extends Dialog{
	
	final Context context;
	WebView payment_webview;
	LinearLayout dialog_payment_linear;
	/**
	 * Bound to the looper of the thread that constructs the dialog; bridge callbacks are posted
	 * here rather than touching item or the context directly.
	 */
	Handler handler = new Handler();
	final String mid;
	/**
	 * Starts empty, so pressing OK before the page reports a choice sends "" as the item extra.
	 */
	String item = "";
	
	@SuppressLint("JavascriptInterface")
	public Window_InappOnce(Context context, String mid) {
		super(context);
		// Must come before setContentView; Android rejects feature requests once content has been
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.window_inapponce);
		this.context	= context;
		this.mid		= mid;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		dialog_payment_linear = (LinearLayout) findViewById(R.id.dialog_payment_linear);
		// Rounded background in the tab colour with a 5dp corner radius, converted to pixels for
		// this device.
		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(context.getResources().getColor(R.color.tabcolor));
		shapenormal.setCornerRadius(Application_Data.convertDpToPixel(5, context));
		dialog_payment_linear.setBackgroundDrawable(shapenormal);		

		Button payment_ok = (Button) findViewById(R.id.payment_ok);
		payment_ok.setBackgroundColor(context.getResources().getColor(R.color.tabcolor)); 
		payment_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends whatever item holds at click time together with the mid given to the
				// constructor.
				Intent i = new Intent(context, Sp_InappOnce.class);
				i.putExtra("item", item);
				i.putExtra("mid", mid);
				context.startActivity(i);
				dismiss();				
			}
		});
		Button payment_cancel = (Button) findViewById(R.id.payment_cancel);
		payment_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		payment_webview = (WebView) findViewById(R.id.payment_webview);
		payment_webview.setWebChromeClient(new WebChromeClient());
		payment_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return false;
			}
		});
		// The page reaches AndroidBridge as the JavaScript object "android"; only methods marked
		// @JavascriptInterface are callable from script.
		payment_webview.addJavascriptInterface(new AndroidBridge(), "android"); 
		WebSettings set = payment_webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		// App cache, database, DOM storage and HTTP cache are all off, so each opening fetches the
		// page fresh.
		set.setAppCacheEnabled(false);
		set.setDatabaseEnabled(false);
		set.setDomStorageEnabled(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The user index comes from the "idx" preference, or "" when it is unset, and is appended
		// to the query string as is.
		payment_webview.loadUrl(Application_Data.IMAGE_URL+"service_billing/?action=month&useridx="+pref.getString("idx", "")+"&appgubun="+Application_Data.GUBUN);
	}
	
	/**
	 * Methods called by page script; each posts its work to handler instead of changing dialog
	 * state from the calling thread.
	 */
	public class AndroidBridge {
		@JavascriptInterface
		public void getPaymentItem(final String paymentItem) {
			// Posting keeps the write in order with getSkipType's post, so an item reported before
			// a skip is already set when the skip intent is built.
			handler.post(new Runnable() {
				@Override
				public void run() {
					item = paymentItem;
				}
			});
		}
		@JavascriptInterface
		public void getSkipType(final String skipType) {
			Log.e("item1", skipType);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only the exact string "1" launches the next screen; any other value leaves
					// the dialog open.
					if(skipType.equals("1")){
						Intent i = new Intent(context, Sp_InappOnce.class);
						i.putExtra("item", item);
						i.putExtra("mid", mid);
						context.startActivity(i);
						dismiss();							
					}
				}
			});
		}
	}
}
