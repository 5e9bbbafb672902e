/*
 * Closes the activity only on a second back press within two seconds; a first press, or one after
 * the window lapses, just records the time and shows a hint toast.
 */
package lordalin.apx.etonin.asmcs.outsidetool;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/** 뒤로 버튼을 2초 안에 한 번 더 누르면 종료 */
public class BackPressCloseHandler {

	private long backKeyPressedTime = 0;
	private Toast toast;
	private Activity activity;

	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		// Presses at 1000 ms and 2500 ms close, since 2500 is within 1000 + 2000.
		if (toast == null || SystemClock.elapsedRealtime() > backKeyPressedTime + 2000) { // 첫 번째 누름
			backKeyPressedTime = SystemClock.elapsedRealtime();
			toast = Toast.makeText(activity, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		activity.finish();
		toast.cancel();
	}
}
