/*
 * Shows one image in a zoomable WebView by loading a server page built from the launching intent's
 * extras. The thumbnail path in "imgurl" is rewritten to its full-size name before loading. When
 * "imgtype" is "chat", the chat naming is used. Otherwise the profile naming is used and the
 * "imgc" count (0 when absent) is appended.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;

public class Mt_ImageInDetail extends Activity {

	Application_Data cg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_imageindetail);

		cg = (Application_Data) getApplication();

		WebView web = (WebView) findViewById(R.id.webView1);

		WebSettings set = web.getSettings();
		set.setSupportZoom(true);
		set.setBuiltInZoomControls(true);
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);
		// A plain WebViewClient keeps any link navigation inside this WebView instead of handing
		// it to an external browser.
		web.setWebViewClient(new WebViewClient());

		Intent intent = getIntent();
		String imgurl = intent.getStringExtra("imgurl");

		int imgc = intent.getIntExtra("imgc", 0);
		String imgtype = intent.getStringExtra("imgtype");
		if (imgtype != null && imgtype.equals("chat"))
			web.loadUrl(Application_Data.BASE_URL + "showimage.asp?image="
					+ imgurl.replace("img_chat_thum", "img_chat_ong"));
		else
			web.loadUrl(Application_Data.BASE_URL + "showimage.asp?image="
					+ imgurl.replace("img_profile_thum", "img_profile_ong")
					+ "&imgc=" + imgc);
	}
}
