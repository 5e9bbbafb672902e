/*
 * Shows a received push message as a dialog with a title, body text and an optional image loaded
 * by URL. The constructor builds the whole dialog. The OK button turns the message type and url
 * into an Intent, starts it, then closes the dialog. Cancel only closes it.
 */
package lordalin.apx.etonin.asmcs.window;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.independence.Mt_IntroLoading;
import lordalin.apx.etonin.asmcs.outsidetool.ImageLoaderUseThread;

import java.net.MalformedURLException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Window_EtcPush extends Dialog {

	LinearLayout dialog_push_alarm_linear;

	private ImageLoaderUseThread imageLoader = new ImageLoaderUseThread();

	/**
	 * type and img must not be null, because equals is called on each of them.
	 */
	public Window_EtcPush(final Context context,
			String title, String msg, String ticker, final String type,
			final String img, final String url) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_etcpush);

		dialog_push_alarm_linear = (LinearLayout) findViewById(R.id.dialog_push_alarm_linear);

		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setColor(context.getResources().getColor(R.color.tabcolor));
		shapenormal.setCornerRadius(Application_Data.convertDpToPixel(5,
				context));
		dialog_push_alarm_linear.setBackgroundDrawable(shapenormal);

		Button push_ok = (Button) findViewById(R.id.push_ok);
		push_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i;
				// "app" and "url" both open url with ACTION_VIEW. "call" places the call directly,
				// while "dial" only fills in the dialer. Any other type, "" included, ignores url
				// and opens Mt_IntroLoading.
				if (type.equals("app")) {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else if (type.equals("url")) {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else if (type.equals("call")) {
					i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				} else if (type.equals("dial")) {
					i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				} else {
					i = new Intent(context, Mt_IntroLoading.class);
				}

				context.startActivity(i);
				// Dismissed only after startActivity returns, so if the launch throws, the dialog
				// stays open.
				dismiss();
			}
		});

		Button push_cancel = (Button) findViewById(R.id.push_cancel);
		push_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		TextView push_title = (TextView) findViewById(R.id.push_title);
		push_title.setText(title);

		TextView push_msg = (TextView) findViewById(R.id.push_msg);
		push_msg.setText(msg);

		final ImageView push_img = (ImageView) findViewById(R.id.push_img);

		// An empty img string means the message has no picture, so the loader is skipped.
		if (!img.equals("")) {
			try {
				// The bitmap arrives through the listener, which puts it on the captured final
				// image view.
				imageLoader.loadImage(img,
						new ImageLoaderUseThread.ImageLoadedListener() {
					@Override
					public void imageLoaded(Bitmap imageBitmap) {

						push_img.setImageBitmap(imageBitmap);
					}
				});
			} catch (MalformedURLException e1) {

				// A bad image URL is only logged; the dialog still shows, with the image left
				// blank.
				e1.printStackTrace();
			}
		} else {
			// With no image, the view takes full width and wraps its content. With no bitmap set,
			// it takes only its padding in height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			push_img.setLayoutParams(params);
		}
	}
}
