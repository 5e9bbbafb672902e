/*
 * Reads a "status" string extra, turns it into an integer, and shows a Window_Block_Guide dialog
 * built with that number. When the dialog is dismissed for any reason, appOpen is cleared and
 * every activity in the task affinity is finished, so the app closes.
 */
package lordalin.apx.etonin.asmcs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Window;

import lordalin.apx.etonin.asmcs.window.Window_Block_Guide;

import org.jsoup.helper.StringUtil;

public class Sp_BlockGuide extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();

		// Status stays 0 when the extra is missing or not numeric. For example, "3" gives 3, while
		// "abc" gives 0.
		int status = 0;
		if (intent.getStringExtra("status") != null) {
			if(StringUtil.isNumeric(intent.getStringExtra("status"))) {
				status = Integer.parseInt(intent.getStringExtra("status"));
			}
		}

		Window_Block_Guide recDialog = new Window_Block_Guide(this, status);
		recDialog.show();
		recDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Application_Data.appOpen = false;
				ActivityCompat.finishAffinity(Sp_BlockGuide.this);
			}
		});
	}
}
