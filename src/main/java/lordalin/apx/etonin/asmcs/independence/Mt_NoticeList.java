/*
 * Fetches the notice list from the server and shows it in an expandable list, with a close button
 * that finishes the activity. A progress dialog is shown first. A daemon thread then calls
 * HttpRequestCustom.getNoticePart for the raw response and posts parsing and adapter setup back to
 * the main thread through the Handler, since views may only be touched there. The dialog is
 * dismissed after parsing whether or not any notices came back.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.listhelper.Helper_NoticeList;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.util.ArrayList;
import java.util.HashMap;

public class Mt_NoticeList extends Activity 
{
	SharedPreferences pref;
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	Handler handler = new Handler();
	CustomXmlParser xml = new CustomXmlParser();
	ExpandableListView notice_list;
	LinearLayout activity_notice_linear;
	ProgressDialog proDial;
	
	boolean mainFlag = true;
	
	int selectBtn = 0;
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_noticelist);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		activity_notice_linear = (LinearLayout) findViewById(R.id.activity_notice_linear);
		activity_notice_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));
		
		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener(){@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		notice_list = (ExpandableListView) findViewById(R.id.noticeList);
		
		proDial = new ProgressDialog(this);
		proDial.setMessage("로딩중...");
		proDial.show();
		
		Thread setThread = new Thread(new Runnable(){
			@Override
			public void run() {
				final String result = httpRequest.getNoticePart();
				handler.post(new Runnable(){
					@Override
					public void run() {
						ArrayList<HashMap<Object, Object>> al = xml.getNoticePartXml(result);
						// An empty parse result leaves the list with no adapter, so nothing is
						// shown, but the dialog still closes.
						if(al.size()>0)
						{
							Helper_NoticeList noadapter = new Helper_NoticeList(Mt_NoticeList.this, al);
							notice_list.setAdapter(noadapter);
						}
						proDial.dismiss();
					}
				});
			}
		});
		// As a daemon, the fetch thread does not keep the process alive if the app is shutting
		// down.
		setThread.setDaemon(true);
		setThread.start();
	}
}
