/*
 * A dialog-style screen for reporting another user from a chat room. It takes a room number and
 * user id from the launching intent and draws the panel and both buttons with rounded, state-aware
 * backgrounds. A spinner picks the reason, and its last entry shows a free-text box instead.
 * Confirm sends the report on a background thread, which uses the same HTTP client, preferences
 * and local storage as the rest of the app. On reply "1" it deletes the local room, returns result
 * 1001 and closes; any other reply re-enables the button. Cancel returns 9999.
 */
package lordalin.apx.etonin.asmcs.window;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;

public class Window_ReportInChat extends Activity {
	private LocalStorageHandler localstoragehandler;
	SharedPreferences sharedPrefs;
	Application_Data cg;
	LinearLayout dialog_report_linear;
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * on the UI thread, where toasts, finish() and view changes belong.
	 */
	Handler handler = new Handler();
	
	/**
	 * Written by the spinner listener and read by the confirm handler. Position 0 counts as "no
	 * category chosen", and confirm refuses to send while it holds 0.
	 */
	int spinnerposition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_reportinchat);
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		localstoragehandler = new LocalStorageHandler(this);
		cg = (Application_Data) this.getApplication();
		
		Intent intent = getIntent();
		final String rnum = intent.getStringExtra("rnum");
		final String userid = intent.getStringExtra("userid");
		
		dialog_report_linear = (LinearLayout) findViewById(R.id.dialog_report_linear);
		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(getResources().getColor(R.color.tabcolor));
		// The corner radius is given in dp and converted, so the 5dp rounding looks the same on
		// every screen density.
		shapenormal.setCornerRadius(Application_Data.convertDpToPixel(5,this));
		dialog_report_linear.setBackgroundDrawable(shapenormal);
		
		Button report_ok = (Button) findViewById(R.id.report_ok);
		Button report_cancel = (Button) findViewById(R.id.report_cancel);

		GradientDrawable reportoknormal = new GradientDrawable();
		reportoknormal.setShape(GradientDrawable.RECTANGLE);
		reportoknormal.setColor(getResources().getColor(R.color.topbtncolor));
		reportoknormal.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		
		GradientDrawable reportokpressed = new GradientDrawable();
		reportokpressed.setShape(GradientDrawable.RECTANGLE);
		reportokpressed.setColor(getResources().getColor(R.color.topbtnselect));
		reportokpressed.setCornerRadius(Application_Data.convertDpToPixel(3,this));
	        
		// A StateListDrawable uses the first entry whose states match. So pressed and focused come
		// first and the empty state set comes last as the fallback; added first, it would match
		// always and hide the pressed look.
		StateListDrawable reportokbtnstate = new StateListDrawable();
		reportokbtnstate.addState(new int[]{
	            android.R.attr.state_pressed
	        }, reportokpressed);
		reportokbtnstate.addState(new int[]{
	            android.R.attr.state_focused
	        }, reportokpressed);
		reportokbtnstate.addState(new int[0], reportoknormal);
		report_ok.setBackgroundDrawable(reportokbtnstate);
		
		GradientDrawable reportcancelnormal = new GradientDrawable();
		reportcancelnormal.setShape(GradientDrawable.RECTANGLE);
		reportcancelnormal.setColor(getResources().getColor(R.color.btncolor));
		reportcancelnormal.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		
		GradientDrawable reportcancelpressed = new GradientDrawable();
		reportcancelpressed.setShape(GradientDrawable.RECTANGLE);
		reportcancelpressed.setColor(getResources().getColor(R.color.btnselect));
		reportcancelpressed.setCornerRadius(Application_Data.convertDpToPixel(3,this));
	        
		StateListDrawable reportcancelbtnstate = new StateListDrawable();
		reportcancelbtnstate.addState(new int[]{
	            android.R.attr.state_pressed
	        }, reportcancelpressed);
		reportcancelbtnstate.addState(new int[]{
	            android.R.attr.state_focused
	        }, reportcancelpressed);
		reportcancelbtnstate.addState(new int[0], reportcancelnormal);
		report_cancel.setBackgroundDrawable(reportcancelbtnstate);
		
		final EditText edit_report = (EditText) findViewById(R.id.edit_report);
		final Spinner spinner_report = (Spinner) findViewById(R.id.spinner_report);
		
		spinner_report.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	spinnerposition = position;
	        	// The last adapter entry means "other reason". With 5 entries, only position 4
	        	// shows the text field, and any other position hides it with GONE, so it takes no
	        	// layout space.
	        	if(spinner_report.getAdapter().getCount()-1==position){
					edit_report.setVisibility(View.VISIBLE);
				}else{
					edit_report.setVisibility(View.GONE);
				}
	        }

	        public void onNothingSelected(AdapterView<?> parent) {
	          // Do nothing.
	        }
		});
		
		report_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(spinnerposition==0){
					Toast.makeText(Window_ReportInChat.this, "분류를 선택해 주세요.", Toast.LENGTH_SHORT).show();
				}else{
					// 사유는 누른 때의 화면에서 읽고, 답이 올 때까지 다시 누르지 못하게 한다
					final String reportarticle;
					// Uses the same last-entry test as the listener, so the typed text is sent
					// only when the field is visible; otherwise the spinner item's label is sent.
					if(spinner_report.getAdapter().getCount()-1==spinnerposition){
						reportarticle = edit_report.getText().toString();
					}else{
						reportarticle = spinner_report.getSelectedItem().toString();
					}
					v.setEnabled(false);
					Thread okThread = new Thread(new Runnable() {
				        public void run() {
				    		// Runs off the main thread because this is a network call. The
				    		// reporter id comes from the "idx" preference and falls back to ""
				    		// when it is unset.
				    		String result = httpRequest.chatReport(rnum, sharedPrefs.getString("idx", ""), userid, reportarticle);
				    		Log.e("reportresult", result);
				    		// Only the exact reply "1" counts as success; any other text is
				    		// handled as a failure.
				    		if(result.equals("1")){
				    			// The local room is removed before the UI is told.
				    			localstoragehandler.deleteChatroom(rnum);
				    			handler.post(new Runnable() {
				    	            public void run() {
				    	            	Toast.makeText(Window_ReportInChat.this, "신고가 완료 되었습니다.", Toast.LENGTH_SHORT).show();
				    	            	// Result code 1001 tells the launching screen that the
				    	            	// report went through and the room is gone.
				    	            	setResult(1001);
				    	        	 
				    	        		finish();
				    	            }
				    			});
				    		}else{
				    			handler.post(new Runnable() {
			    	                public void run() {
			    	                	// Re-enabled so the user can retry after a failure.
			    	                	v.setEnabled(true);
			    	                	Toast.makeText(Window_ReportInChat.this, "신고가 실패하였습니다.", Toast.LENGTH_SHORT).show();
			    	                }
			    		    	});
				    		}
						}
					});
				    // A daemon thread does not keep the process alive if the app exits while the
				    // request is pending.
				    okThread.setDaemon(true);
				    okThread.start();
				}
			}
		});
		
		report_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 9999 tells the caller that nothing was reported.
				setResult(9999);
		    	finish();
			}
		});
	}
	
}
