/*
 * Shows a Window_InappOnce dialog for the "mid" value passed in the launching intent, inside a
 * titleless activity that keeps the screen on and blurs what lies behind it. The dialog is
 * stretched to full width, and the activity finishes once the dialog is dismissed.
 */
package lordalin.apx.etonin.asmcs.inapp.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.window.Window_InappOnce;

import java.util.ArrayList;
import java.util.HashMap;

public class Vi_InappOnce extends Activity {


	HttpRequestCustom httpRequest = new HttpRequestCustom();
	String paymentresult = "";
	CustomXmlParser xmlParser = new CustomXmlParser();

	ArrayList<HashMap<Object, Object>> al = new ArrayList<HashMap<Object, Object>>();

	String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is attached to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		
		Intent intent = getIntent();

		// The value is passed to the dialog as is, so it is null when the extra is absent.
		mid = intent.getStringExtra("mid");
		
		Window_InappOnce recDialog = new Window_InappOnce(this, mid);

		ViewGroup.LayoutParams lp = recDialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The width and height edits take effect only when this call applies the attributes to the
		// dialog's window.
		recDialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);

		recDialog.show();

		// Dismissing the dialog also closes this host activity.
		recDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
			finish();
            }
        });

	}

}
