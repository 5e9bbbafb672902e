/*
 * Shows two policy texts loaded from the server, each hidden under a header that toggles it open
 * and closed. onCreate shows a progress dialog, then a daemon thread calls getCusList and posts
 * the reply to the UI thread. There, the first parsed record fills both text views and the dialog
 * is dismissed. Each header switches between its stored open listener and a close listener that
 * puts the open one back.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.util.ArrayList;
import java.util.HashMap;

public class Mt_UseLaw extends Activity {
	LinearLayout activity_law_large_linear;
	LinearLayout list_law, list_yak;
	SharedPreferences pref;
	ProgressDialog proDial;
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	Handler handler = new Handler();
	CustomXmlParser xml = new CustomXmlParser();
	TextView list_yaktext, list_gaetext;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		proDial.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_uselaw);
		pref = PreferenceManager.getDefaultSharedPreferences(Mt_UseLaw.this);
		// The progress dialog is created in onCreate and dismissed again in onDestroy.
		proDial = new ProgressDialog(Mt_UseLaw.this);
		proDial.setMessage("로딩중...");
		
		list_yak = (LinearLayout) findViewById(R.id.list_yak);
		list_law = (LinearLayout) findViewById(R.id.list_law);
		list_yaktext = (TextView) findViewById(R.id.list_yaktext);
		list_gaetext = (TextView) findViewById(R.id.list_gaetext);
		activity_law_large_linear = (LinearLayout) findViewById(R.id.activity_law_large_linear);
		activity_law_large_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));
		
		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Mt_UseLaw.this.finish();
			}

			
			
		});
		
		// Each section toggles its text; the close listener restores the open listener
		yakOpenListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list_yaktext.setVisibility(View.VISIBLE);
				list_yak.setOnClickListener(null);
				// The close handler is a new object on each open, while the open handler is the
				// shared field, so closing can hand the header back to it.
				list_yak.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						list_yaktext.setVisibility(View.GONE);
						// This reads the field when tapped, not when created, so it gets the
						// listener assigned in onCreate, and the next tap opens the text again.
						list_yak.setOnClickListener(yakOpenListener);
					}
				});
			}
		};
		list_yak.setOnClickListener(yakOpenListener);
		
		gaeOpenListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list_gaetext.setVisibility(View.VISIBLE);
				list_law.setOnClickListener(null);
				list_law.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						list_gaetext.setVisibility(View.GONE);
						list_law.setOnClickListener(gaeOpenListener);
					}
				});
			}
		};
		list_law.setOnClickListener(gaeOpenListener);
		
		proDial.show();
		Thread setListThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// getCusList blocks, so it runs on this background thread; the UI is updated only
				// inside the handler post.
				final String result = httpRequest.getCusList();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						ArrayList<HashMap<Object, Object>> al = xml.getCusXml(result);
						// With no records, both texts keep their layout contents, but the dialog
						// is still dismissed below.
						if (al.size() > 0) {
							HashMap<Object, Object> hm = al.get(0);
							list_yaktext.setText(hm.get("cus1").toString());
							list_gaetext.setText(hm.get("cus2").toString());
						}
						proDial.dismiss();
					}
				});
			}
		});
		setListThread.setDaemon(true);
		setListThread.start();
	}
	
	/**
	 * These are assigned in onCreate before either header can be tapped, and the close listeners
	 * read them back at tap time.
	 */
	OnClickListener yakOpenListener;
	OnClickListener gaeOpenListener;
}
