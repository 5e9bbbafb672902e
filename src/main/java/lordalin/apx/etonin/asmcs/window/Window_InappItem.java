/*
 * Shows a dialog in which the user picks an in-app payment item from a web page and then continues
 * to the Sp_InappMonth purchase screen. The page reports the chosen item through a JavaScript
 * bridge named "android". The bridge posts the value to the Handler, which stores it in the item
 * field. OK checks that field: if it is empty a toast asks for a choice, otherwise it starts
 * Sp_InappMonth with the item and the mid passed in and dismisses. Cancel only dismisses.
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
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.Sp_InappMonth;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class Window_InappItem extends Dialog {
	LinearLayout dialog_payment_item_linear;
	WebView payment_webview;
	
	HashMap<Object, Object> hm;
	
	Handler handler = new Handler();
	
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	
	/**
	 * An empty string means nothing has been chosen yet; only the bridge replaces it.
	 */
	String item = "";

	@SuppressLint("JavascriptInterface")
	public Window_InappItem(final Context context, final String mid) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_inappitem);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		dialog_payment_item_linear = (LinearLayout) findViewById(R.id.dialog_payment_item_linear);

		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(context.getResources().getColor(R.color.tabcolor));
		shapenormal.setCornerRadius(Application_Data.convertDpToPixel(5, context));
		dialog_payment_item_linear.setBackgroundDrawable(shapenormal);
		
		Button payment_ok = (Button) findViewById(R.id.payment_ok);
		payment_ok.setBackgroundColor(context.getResources().getColor(R.color.tabcolor));
		payment_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no choice the dialog stays open, so the user can still pick an item.
				if(item.equals("")) {
					Toast.makeText(context, "상품을 선택해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					
					// The item and mid extras carry the choice and the caller's mid to the
					// purchase screen.
					Intent i = new Intent(context, Sp_InappMonth.class);
					i.putExtra("item", item);
					i.putExtra("mid", mid);
					context.startActivity(i);
					
					dismiss();
				}
			}
		});

		Button payment_cancel = (Button) findViewById(R.id.payment_cancel);
		payment_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		payment_webview = (WebView) findViewById(R.id.payment_webview);
		payment_webview.setWebChromeClient(new WebChromeClient(){});
		// Links load inside this WebView rather than opening another app.
		payment_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
			     view.loadUrl(url);
			     return false;
			}
		});
		
		// The page's script can call android.getPaymentItem(value) to report a selection.
		payment_webview.addJavascriptInterface(new AndroidBridge(), "android");
		
		WebSettings set = payment_webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		set.setAppCacheEnabled(false);
		set.setDatabaseEnabled(false);
		set.setDomStorageEnabled(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Same URL scheme as the call popup, but with service_billing and action=point, keyed by
		// the stored idx.
		payment_webview.loadUrl(
				Application_Data.IMAGE_URL + 
				"service_billing/?action=point&useridx=" + 
				pref.getString("idx", "") + 
				"&appgubun=" + 
				Application_Data.GUBUN
		);
		
	}
	
	public class AndroidBridge {
		@JavascriptInterface
		public void getPaymentItem(final String item) {

			// Bridge calls arrive on a WebView background thread; posting to handler moves the
			// write onto the thread that built the dialog, where the OK click reads it.
			handler.post(new Runnable() {

				@Override
				public void run() {
					
					Log.e("item", item);
					Window_InappItem.this.item = item;
				}
			});
		}
	}

}
