/*
 * Activity that shows a push message as a dialog with no title bar, blurred background and screen
 * kept on. It reads six string extras from its launching intent, passes them unchanged to a
 * Window_EtcPush dialog, makes the dialog full width, shows it and finishes itself once the dialog
 * is dismissed.
 */
package lordalin.apx.etonin.asmcs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import lordalin.apx.etonin.asmcs.window.Window_EtcPush;

public class Sp_EtcPush extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		/* 인텐트로 받은 데이터셋을 한방에 화면으로 끌고 옵니다. */
		Intent intent = getIntent();

		// A missing extra comes back as null and is passed to the dialog as is.
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		String ticker = intent.getStringExtra("ticker");
		String type = intent.getStringExtra("type");
		String img = intent.getStringExtra("img");
		String url = intent.getStringExtra("url");

		Window_EtcPush recDialog = new Window_EtcPush(this, title, msg, ticker, type, img, url);
		ViewGroup.LayoutParams params = recDialog.getWindow().getAttributes();
		params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		// The attributes object is really a WindowManager.LayoutParams, so the cast back is valid.
		recDialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

		try {
			recDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Closing the dialog also ends this activity. If show threw earlier, the dialog never
		// appears and the activity stays open.
		recDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 액티비티를 종료합니다.
				finish();
			}
		});
	}
}
