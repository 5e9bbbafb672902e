/*
 * Shows a notice text passed in the "ment" extra and closes either when OK is pressed or five
 * seconds after creation. A daemon thread sleeps for the delay and then posts finish() through the
 * Handler created with the activity. onDestroy interrupts that thread, so an early close cuts the
 * sleep short and the delayed finish is not posted.
 */
package lordalin.apx.etonin.asmcs.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.R;

@SuppressLint("SetJavaScriptEnabled")
public class Window_NoticeInChat extends Activity{
	
	Button chat_notice_ok;
	Handler handler = new Handler();
	Thread endThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.window_noticeinchat);
		// Marks the window secure, so the notice is kept out of screenshots and screen recordings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); 
		
		String ment = getIntent().getStringExtra("ment");
		
		TextView tv_notice_chat = (TextView) findViewById(R.id.tv_notice_chat);
		tv_notice_chat.setText(ment);
		
		chat_notice_ok = (Button) findViewById(R.id.chat_notice_ok);
		chat_notice_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Sleeps 5000 ms, then posts finish() so it runs on the handler's thread rather than this
		// worker.
		endThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Log.e("finish","finish");
							finish();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
		});
		// As a daemon, this thread does not hold the process open while it sleeps.
		endThread.setDaemon(true);
		endThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			endThread.interrupt();
			endThread.stop();
		}catch(Exception e){}
	}

}
