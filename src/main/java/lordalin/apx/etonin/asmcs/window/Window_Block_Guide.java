/*
 * Shows a dialog explaining that the device is blocked. The constructor builds the rounded panel,
 * then fetches the explanation text for the given status on a worker thread. The result goes back
 * through a Handler to set the text view, and a fixed message is shown when the request returns
 * null. The OK button only dismisses the dialog.
 */
package lordalin.apx.etonin.asmcs.window;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;

public class Window_Block_Guide extends Dialog {
	LinearLayout dilaog_block_linear;
	TextView block_text;
	
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	
	/**
	 * Handler() binds to the Looper of the thread that constructs the dialog, so the dialog must
	 * be built on the UI thread for the posted text update to be allowed.
	 */
	Handler handler = new Handler();

	public Window_Block_Guide(final Context context, final int status) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_blockguide);
		
		block_text = (TextView) findViewById(R.id.block_text);

		dilaog_block_linear = (LinearLayout) findViewById(R.id.dilaog_block_linear);

		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(context.getResources().getColor(R.color.tabcolor));
		// 5 dp is converted to pixels so the corner radius looks the same at every screen density.
		shapenormal.setCornerRadius(Application_Data.convertDpToPixel(5,
				context));
		dilaog_block_linear.setBackgroundDrawable(shapenormal);
		
		// The request runs off the UI thread so the dialog can appear at once; the text view is
		// only touched inside handler.post.
		new Thread(
			new Runnable() {

				@Override
				public void run() {
					final String blockResult = httpRequest.getBlackMent(status);
					
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A null result from the request falls back to the built-in message,
							// so the text is never left blank.
							if(blockResult != null) {
								block_text.setText(blockResult);
							} else {
								block_text.setText("서비스를 사용하실 수 없는 단말기 입니다.");
							}
						}
					});
					
				}
			
			}
		).start();

		Button block_ok = (Button) findViewById(R.id.block_ok);
		block_ok.setBackgroundColor(context.getResources()
				.getColor(R.color.tabcolor));

		block_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
