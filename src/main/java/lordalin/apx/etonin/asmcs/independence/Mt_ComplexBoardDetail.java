/*
 * Shows one board post with its title, body, image, optional voice clip, author card and comment
 * list, and lets the viewer post comments, play the clip, chat with the author, or edit and delete
 * their own post. onCreate reads the post fields from the launching Intent and builds the UI. It
 * then starts a background thread that fetches the author's profile; when that result is applied
 * on the main thread, the comment-loading thread is started, so comments always appear after the
 * author card is filled. All network calls run on daemon threads, and their results are posted
 * back through the shared handler. The playback counter thread and onDestroy coordinate through
 * playTime and playRun.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class Mt_ComplexBoardDetail extends Activity {

	// Shared by every background thread and click handler here for the server calls: member info,
	// board view, comment insert and delete.
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	ProgressDialog proDial;
	SharedPreferences sharedPref;
	Application_Data cg;
	Handler handler = new Handler();
	// al is overwritten by each parse, first for the author profile and then for each comment
	// list, so it only holds the latest result.
	ArrayList<HashMap<Object, Object>> al, subal;
	CustomXmlParser xmlParser = new CustomXmlParser();
	// Post fields copied from the launching Intent in onCreate; the edit screen receives them back
	// unchanged.
	String buseridx, boardidx, btitle, bfile1, bfile2, bcontent;
	EditText et_comment;

	ImageView board_image, buser_profile;
	LinearLayout buser_chat, comment_list, linear_voice, buser_my;
	ScrollView board_scrollview;
	TextView buser_name, buser_age, buser_introduce, voiceTime, voiceMax;
	Intent intent;
	Button btn_edit, btn_delete;
	ImageView member_status, voiceBtn;
	// Fades in each image URI only the first time it is loaded during this screen's life; later
	// loads of the same URI show without animation.
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized because image loads finish on loader callbacks. Because it is
		 * static, onCreate clears it so each new opening of the screen fades images in again.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		/**
		 * A null bitmap means the load failed, so nothing is recorded and a later successful load
		 * can still fade in.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// Started only once, from the author-profile callback. A Java Thread cannot be started twice,
	// so reloading comments after posting builds a new local thread instead of reusing this one.
	Thread boardComment;

	// Parses the server's comment timestamps in changeDateToString after any AM/PM marker has been
	// stripped.
	SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	LinearLayout activity_board_detail_linear;
	ProgressBar voiceProgress;
	// Seconds of playback shown so far. -1 tells the counter thread to stop; it is set on
	// completion, on manual stop and in onDestroy.
	int playTime = 0;
	volatile int playRun = 0; // 재생을 새로 시작할 때마다 올려서 이전 카운트 스레드를 끝낸다
	MediaPlayer voicePlayer;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	// Wires every view and listener first, then kicks off the background loads, so handlers posted
	// from those threads find the views ready.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_complexboarddetail);

		Intent intent = getIntent();
		buseridx = intent.getStringExtra("buseridx");
		boardidx = intent.getStringExtra("boardidx");
		btitle = intent.getStringExtra("btitle");
		bfile1 = intent.getStringExtra("bfile1");
		bfile2 = intent.getStringExtra("bfile2");
		bcontent = intent.getStringExtra("bcontent");
		cg = (Application_Data) this.getApplication();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Lifts StrictMode's ban on main-thread network use, which the comment icon click handlers
		// depend on because they call getMemberInfo directly on the UI thread.
		if (Build.VERSION_CODES.HONEYCOMB_MR1 < Build.VERSION.SDK_INT) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Mt_ComplexBoardDetail.AnimateFirstDisplayListener.displayedImages.clear();
		// Used for post and commenter images: a wait image while loading, a fallback for empty or
		// failed URIs, and memory and disk caching.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load_wait).showImageForEmptyUri(R.drawable.bg_payment).showImageOnFail(R.drawable.bg_payment)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

		activity_board_detail_linear = (LinearLayout) findViewById(R.id.activity_board_detail_linear);
		activity_board_detail_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));

		// Each button gets a rounded rectangle that switches to the selected colour while pressed
		// or focused. The empty state set is added last because a StateListDrawable picks the
		// first matching state.
		btn_edit = (Button) findViewById(R.id.btn_edit);
		GradientDrawable editnormal = new GradientDrawable();
		editnormal.setShape(GradientDrawable.RECTANGLE);
		editnormal.setColor(getResources().getColor(R.color.topbtncolor));
		editnormal.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		GradientDrawable editpressed = new GradientDrawable();
		editpressed.setShape(GradientDrawable.RECTANGLE);
		editpressed.setColor(getResources().getColor(R.color.topbtnselect));
		editpressed.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		StateListDrawable editbtnstate = new StateListDrawable();
		editbtnstate.addState(new int[] { android.R.attr.state_pressed }, editpressed);
		editbtnstate.addState(new int[] { android.R.attr.state_focused }, editpressed);
		editbtnstate.addState(new int[] {}, editnormal);
		btn_edit.setBackgroundDrawable(editbtnstate);

		btn_delete = (Button) findViewById(R.id.btn_delete);
		GradientDrawable deletenormal = new GradientDrawable();
		deletenormal.setShape(GradientDrawable.RECTANGLE);
		deletenormal.setColor(getResources().getColor(R.color.topbtncolor));
		deletenormal.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		GradientDrawable deletepressed = new GradientDrawable();
		deletepressed.setShape(GradientDrawable.RECTANGLE);
		deletepressed.setColor(getResources().getColor(R.color.topbtnselect));
		deletepressed.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		StateListDrawable deletebtnstate = new StateListDrawable();
		deletebtnstate.addState(new int[] { android.R.attr.state_pressed }, deletepressed);
		deletebtnstate.addState(new int[] { android.R.attr.state_focused }, deletepressed);
		deletebtnstate.addState(new int[] {}, deletenormal);
		btn_delete.setBackgroundDrawable(deletebtnstate);

		buser_chat = (LinearLayout) findViewById(R.id.buser_chat);
		GradientDrawable buserchatnormal = new GradientDrawable();
		buserchatnormal.setShape(GradientDrawable.RECTANGLE);
		buserchatnormal.setColor(getResources().getColor(R.color.topbtncolor));
		buserchatnormal.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		GradientDrawable buserchatpressed = new GradientDrawable();
		buserchatpressed.setShape(GradientDrawable.RECTANGLE);
		buserchatpressed.setColor(getResources().getColor(R.color.topbtnselect));
		buserchatpressed.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		StateListDrawable buserchatbtnstate = new StateListDrawable();
		buserchatbtnstate.addState(new int[] { android.R.attr.state_pressed }, buserchatpressed);
		buserchatbtnstate.addState(new int[] { android.R.attr.state_focused }, buserchatpressed);
		buserchatbtnstate.addState(new int[] {}, buserchatnormal);
		buser_chat.setBackgroundDrawable(buserchatbtnstate);

		buser_my = (LinearLayout) findViewById(R.id.buser_my);

		buser_name = (TextView) findViewById(R.id.buser_name);
		buser_age = (TextView) findViewById(R.id.buser_age);
		buser_introduce = (TextView) findViewById(R.id.buser_introduce);
		buser_profile = (ImageView) findViewById(R.id.buser_profile);
		board_image = (ImageView) findViewById(R.id.board_image);
		comment_list = (LinearLayout) findViewById(R.id.comment_list);
		et_comment = (EditText) findViewById(R.id.et_comment);
		member_status = (ImageView) findViewById(R.id.member_status);
		board_scrollview = (ScrollView) findViewById(R.id.board_scrollview);

		linear_voice = (LinearLayout) findViewById(R.id.linear_voice);
		voiceBtn = (ImageView) findViewById(R.id.voiceBtn);
		// The tag doubles as the playback state: "stop" means idle and the next tap plays, "play"
		// means playing and the next tap stops.
		voiceBtn.setTag("stop");
		voiceProgress = (ProgressBar) findViewById(R.id.voiceProgress);
		voiceTime = (TextView) findViewById(R.id.voiceTime);
		voiceMax = (TextView) findViewById(R.id.voiceMax);

		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView board_title = (TextView) findViewById(R.id.board_title);
		TextView board_article = (TextView) findViewById(R.id.board_article);

		board_title.setText(btitle);
		board_article.setText(bcontent);

		Button btn_comment = (Button) findViewById(R.id.btn_comment);
		GradientDrawable commentnormal = new GradientDrawable();
		commentnormal.setShape(GradientDrawable.RECTANGLE);
		commentnormal.setColor(getResources().getColor(R.color.topbtncolor));
		commentnormal.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		GradientDrawable commentpressed = new GradientDrawable();
		commentpressed.setShape(GradientDrawable.RECTANGLE);
		commentpressed.setColor(getResources().getColor(R.color.topbtnselect));
		commentpressed.setCornerRadius(Application_Data.convertDpToPixel(3.0f, this));
		StateListDrawable commentbtnstate = new StateListDrawable();
		commentbtnstate.addState(new int[] { android.R.attr.state_pressed }, commentpressed);
		commentbtnstate.addState(new int[] { android.R.attr.state_focused }, commentpressed);
		commentbtnstate.addState(new int[] {}, commentnormal);
		btn_comment.setBackgroundDrawable(commentbtnstate);

		// Validates the comment text, sends it on a background thread, and on success clears the
		// input and reloads the whole comment list.
		btn_comment.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepts only the listed Hangul ranges and code points plus space and '@'. '@' is
				// needed because tapping a commenter's name inserts "@name ".
				Pattern ps = Pattern.compile("^[\u3131-\u3163\uac00-\ud7a3\u318d\u119e\u11a2\u2025 @]+$");
				// Empty input is rejected before the pattern check. Input of only spaces passes
				// this check, then trims to an empty string and fails the second condition, so it
				// reaches the send branch.
				if (et_comment.getText().toString().length() <= 0) {
					Toast.makeText(Mt_ComplexBoardDetail.this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else if (!ps.matcher(et_comment.getText().toString().trim()).matches() && et_comment.getText().toString().trim().length() > 0) {
					Toast.makeText(Mt_ComplexBoardDetail.this, "댓글은 한글만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
				} else {
					Thread insertBoard = new Thread(new Runnable() {

						@Override
						public void run() {
							// Reads the text from the EditText on the worker thread at send time,
							// not the value seen during validation.
							final String insertReturn = httpRequest.insertBoardComment(sharedPref.getString("idx", ""), "", et_comment.getText().toString(), "", boardidx);
							// The server replies "1" on success, "OVER" when a limit is reached
							// (that opens the in-app purchase screen), and anything else,
							// including null, is treated as failure.
							if (insertReturn != null && insertReturn.equals("1")) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardDetail.this, "작성이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
										// Clears the input, hides the keyboard and scrolls to the
										// bottom before the list is rebuilt below.
										et_comment.setText("");
										InputMethodManager immhide = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										immhide.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
										board_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
										// A fresh thread is needed because the field thread has
										// already been started once. This local variable shadows
										// the field.
										Thread boardComment = new Thread(new Runnable() {

											@Override
											public void run() {
												final String commentResult = httpRequest.getBoardview(sharedPref.getString("idx", ""), boardidx);
												// "0" from the board view means there are no
												// comments to show, so the list that was just
												// cleared stays empty.
												if (commentResult != null && !commentResult.equals("0")) {
													handler.post(new Runnable() {

														@SuppressLint("InflateParams")
														@Override
														public void run() {
															// Builds one inflated row per comment and appends it
															// in server order. The rows mirror the initial load,
															// except that the name tap handler is set for every
															// viewer here.
															al = xmlParser.getBoardView(commentResult);
															LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
															for (int i = 0; i < al.size(); i++) {
																HashMap<Object, Object> bhm = al.get(i);
																LinearLayout comment_item = (LinearLayout) inflater.inflate(R.layout.listitem_comment, null);
																TextView bdt, text, textintroduce;
																ImageView icon;
																bdt = (TextView) comment_item.findViewById(R.id.bdt);
																text = (TextView) comment_item.findViewById(R.id.text);
																textintroduce = (TextView) comment_item.findViewById(R.id.textintroduce);
																icon = (ImageView) comment_item.findViewById(R.id.icon);
																text.setTypeface(null,Typeface.BOLD);
																// A sex of "M" or "F" picks the name colour and
																// default avatar; any other value keeps the layout
																// defaults.
																if (bhm.get("sex").toString().equals("M")) {
																	text.setTextColor(Color.parseColor("#4b8bcf"));
																	icon.setImageResource(R.drawable.img_man);
																} else if (bhm.get("sex").toString().equals("F")) {
																	text.setTextColor(Color.parseColor("#ef4974"));
																	icon.setImageResource(R.drawable.img_woman);
																}
																// A profile of "default" keeps the avatar set above.
																// Otherwise spaces in the URL are encoded as %20
																// before loading.
																if (!bhm.get("profile").toString().equals("default")) {
																	ImageLoader.getInstance().displayImage(bhm.get("profile").toString().replaceAll(" ", "%20"),
																			icon, options, animateFirstListener);
																}
																// The viewer's own comments get no avatar click
																// handler, so tapping your own icon does nothing.
																final String useridx = bhm.get("buseridx").toString();
																
																if (!useridx.equals(sharedPref.getString("idx", ""))) {
																	icon.setOnClickListener(new ImageView.OnClickListener() {

																		@Override
																		public void onClick(View v) {
																			try {
																				// Runs synchronously on the UI thread and copies the
																				// first parsed profile into the member detail
																				// screen. Any exception, such as a missing key, is
																				// only logged.
																				String result = httpRequest.getMemberInfo(useridx);
																				final HashMap<Object, Object> hms = xmlParser.getUserXml(result).get(0);
																				Intent intent = new Intent(Mt_ComplexBoardDetail.this, Mt_MemberDetail.class);
																				intent.putExtra("idx", hms.get("idx").toString());
																				intent.putExtra("userid", hms.get("userid").toString());
																				intent.putExtra("profile", hms.get("profile").toString());
																				intent.putExtra("username", hms.get("username").toString());
																				intent.putExtra("sex", hms.get("sex").toString());
																				intent.putExtra("introduce", hms.get("introduce").toString());
																				intent.putExtra("interestment", hms.get("interestment").toString());
																				intent.putExtra("status", hms.get("status").toString());
																				intent.putExtra("location", hms.get("location").toString());
																				intent.putExtra("phonenum", hms.get("phonenum").toString());
																				intent.putExtra("age", hms.get("age").toString());
																				intent.putExtra("pointcheck", hms.get("pointcheck").toString());
																				startActivity(intent);
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	});
																}
																// Tapping a commenter's name appends "@name " to the
																// input and moves the cursor to its end.
																final String buname = bhm.get("busername").toString();
																text.setOnClickListener(new OnClickListener() {

																	@Override
																	public void onClick(View v) {
																		et_comment.setText(et_comment.getText() + "@" + buname + " ");
																		et_comment.setSelection(et_comment.length());
																	}
																});
																text.setText(bhm.get("busername").toString());
																textintroduce.setText(bhm.get("bcontent").toString());
																bdt.setText(changeDateToString(bhm.get("dt").toString()));
																
																comment_list.addView(comment_item);
															}
														}
													});
												}
											}
										});

										// Both branches clear the list and start the reload the
										// same way, so the viewer's sex does not change this step.
										if (sharedPref.getString("sex", "") .equals("F")) {
											comment_list.removeAllViews();
											boardComment.setDaemon(true);
											boardComment.start();
										} else {
											comment_list.removeAllViews();
											boardComment.setDaemon(true);
											boardComment.start();
										}
									}
								});
							} else if (insertReturn != null && insertReturn.equals("OVER")) {
								// Reached when the server reports "OVER" for the comment insert.
								handler.post(new Runnable() {

									@Override
									public void run() {
										Intent intent = new Intent(Mt_ComplexBoardDetail.this, Vi_InappOnce.class);
										startActivity(intent);
									}
								});
							} else {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardDetail.this, "글등록에 실패했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});

					// Both branches start the insert thread the same way whatever the viewer's
					// sex.
					if (sharedPref.getString("sex", "").equals("F")) {
						insertBoard.setDaemon(true);
						insertBoard.start();
					} else {
						insertBoard.setDaemon(true);
						insertBoard.start();
					}
				}
			}
		});

		// Swaps the "img_board_thum" segment of the stored URL for "img_board_ong" before loading
		// into the large post image.
		if (bfile1 != null && !bfile1.equals("")) {
			ImageLoader.getInstance().displayImage(bfile1.replaceAll("img_board_thum", "img_board_ong"), board_image, options, animateFirstListener);
		}

		// A non-empty bfile2 shows the voice player. The MediaPlayer is kept in voicePlayer so
		// that onDestroy can release it.
		if (bfile2 != null && !bfile2.equals("")) {
			linear_voice.setVisibility(View.VISIBLE);
			final MediaPlayer mPlayer = new MediaPlayer();
			voicePlayer = mPlayer;
			// Natural end of the clip resets the button to its idle state. Setting playTime to -1
			// ends the counter thread.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					voiceBtn.setTag("stop");
					voiceBtn.setImageResource(R.drawable.rec_play);
					mPlayer.stop();
					playTime = -1;
				}
			});
			// bfile2 holds the voice URL followed by "&time=" and its length in seconds
			final String[] voiceInfo = bfile2.split("&time=");
			// The part after "&time=" is parsed as seconds and sets both the max label and the
			// progress bar maximum. A clip of 125 seconds shows "02:05" with max 125, matching the
			// one-per-second increments of playTime.
			int duration = Integer.parseInt(voiceInfo[1]);
			voiceMax.setText(calculateTime(duration));
			voiceProgress.setMax(duration);
			voiceProgress.setProgress(0);
			voiceTime.setText("00:00");

			// Toggles playback based on the button tag. Each start resets and re-prepares the
			// player from the URL, so playback always begins from the start.
			voiceBtn.setOnClickListener(new ImageView.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (voiceBtn.getTag().equals("stop")) {
						playTime = 0;
						voiceBtn.setTag("play");
						voiceBtn.setImageResource(R.drawable.rec_stop);
						// reset() returns the player to idle so that setDataSource can be called
						// again after an earlier play or stop.
						if (mPlayer != null)
							mPlayer.reset();
						try {
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mPlayer.setDataSource(voiceInfo[0]);//urls가 들어간다
							mPlayer.prepare();
						} catch (Exception e) {
							Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> " + e);
						}
						try {
							mPlayer.start();
							Handler mPlayHandler = new Handler() {

							};

							// Each start bumps playRun. A counter thread left over from an earlier
							// run sees a different playRun and exits, so only one thread advances
							// playTime.
							final int countRun = ++playRun;
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Ticks once per second. The condition is re-checked after the
									// sleep so a stop during the sleep does not add one more
									// second.
									while (playTime >= 0 && countRun == playRun) {
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
										}

										if (playTime < 0 || countRun != playRun)
											break;

										playTime = playTime + 1;
										// The handler was created on the main thread, so the label
										// and progress updates run there. Example: after three
										// ticks the label shows "00:03" and the bar is at 3.
										mPlayHandler.post(new Runnable() {

											@Override
											public void run() {
												voiceTime.setText(calculateTime(playTime));
												voiceProgress.setProgress(playTime);
											}
										});
									}
								}
							}).start();

							mPlayHandler.sendEmptyMessageDelayed(0, 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (voiceBtn.getTag().equals("play")) {
						voiceBtn.setTag("stop");
						voiceBtn.setImageResource(R.drawable.rec_play);
						mPlayer.stop();
						playTime = -1;
					}
				}
			});
		} else {
			linear_voice.setVisibility(View.GONE);
		}

		// Loads the comments once after the author profile is shown. Viewers whose stored sex is
		// "F" can tap a name to mention it; for everyone else the name handler is removed.
		boardComment = new Thread(new Runnable() {

			@SuppressLint("InflateParams")
			@Override
			public void run() {
				final String commentResult = httpRequest.getBoardview(sharedPref.getString("idx", ""), boardidx);
				// A null result or "0" leaves the list empty.
				if (commentResult != null && !commentResult.equals("0")) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							al = xmlParser.getBoardView(commentResult);
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							for (int i = 0; i < al.size(); i++) {
								HashMap<Object, Object> bhm = al.get(i);
								LinearLayout comment_item = (LinearLayout) inflater.inflate(R.layout.listitem_comment, null);
								TextView bdt, text, textintroduce;
								ImageView icon;
								bdt = (TextView) comment_item.findViewById(R.id.bdt);
								text = (TextView) comment_item.findViewById(R.id.text);
								textintroduce = (TextView) comment_item.findViewById(R.id.textintroduce);
								icon = (ImageView) comment_item.findViewById(R.id.icon);
								text.setTypeface(null,Typeface.BOLD);
								if (bhm.get("sex").toString().equals("M")) {
									text.setTextColor(Color.parseColor("#4b8bcf"));
									icon.setImageResource(R.drawable.img_man);
								} else if (bhm.get("sex").toString().equals("F")) {
									text.setTextColor(Color.parseColor("#ef4974"));
									icon.setImageResource(R.drawable.img_woman);
								}
								if (!bhm.get("profile").toString().equals("default")) {
									ImageLoader.getInstance().displayImage(bhm.get("profile").toString().replaceAll(" ", "%20"), icon, options, animateFirstListener);
								}
								final String useridx = bhm.get("buseridx").toString();
								if (!useridx.equals(sharedPref.getString("idx", ""))) {
									icon.setOnClickListener(new ImageView.OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												String result = httpRequest.getMemberInfo(useridx);
												final HashMap<Object, Object> hms = xmlParser.getUserXml(result).get(0);
												Intent intent = new Intent(Mt_ComplexBoardDetail.this, Mt_MemberDetail.class);
												intent.putExtra("idx", hms.get("idx").toString());
												intent.putExtra("userid", hms.get("userid").toString());
												intent.putExtra("profile", hms.get("profile").toString());
												intent.putExtra("username", hms.get("username").toString());
												intent.putExtra("sex", hms.get("sex").toString());
												intent.putExtra("introduce", hms.get("introduce").toString());
												intent.putExtra("interestment", hms.get("interestment").toString());
												intent.putExtra("status", hms.get("status").toString());
												intent.putExtra("location", hms.get("location").toString());
												intent.putExtra("phonenum", hms.get("phonenum").toString());
												intent.putExtra("age", hms.get("age").toString());
												intent.putExtra("pointcheck", hms.get("pointcheck").toString());
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
								final String buname = bhm.get("busername").toString();
								// Only when the viewer's stored sex is "F" does tapping a name
								// append "@name " to the input.
								if (sharedPref.getString("sex", "") .equals("F")) {
									text.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											et_comment.setText(et_comment.getText() + "@" + buname + " ");
											et_comment.setSelection(et_comment.length());
										}
									});
								} else {
									text.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											et_comment.setText(et_comment.getText() + "@" + buname + " ");
											et_comment.setSelection(et_comment.length());
										}
									});
									// Replaces the listener set just above, so for other viewers
									// tapping a name does nothing.
									text.setOnClickListener(null);
								}
								text.setText(bhm.get("busername").toString());
								bdt.setText(changeDateToString(bhm.get("dt").toString()));
								textintroduce.setText(bhm.get("bcontent").toString());
								comment_list.addView(comment_item);
							}
						}
					});
				}
			}
		});

		// Fetches the author profile off the main thread and applies it through handler. The
		// comment thread starts at the end of that posted block, even when the profile is "none".
		Thread bmemberThread = new Thread(new Runnable() {

			@Override
			public void run() {
				final String result = httpRequest.getMemberInfo(buseridx);
				handler.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						// "none" means no profile was found, so the author card keeps its layout
						// defaults and only the comment load proceeds.
						if (!result.equals("none")) {
							al = xmlParser.getUserXml(result);
							final HashMap<Object, Object> hms = al.get(0);
							if (hms.get("sex").toString().equals("M")) {
								buser_name.setTextColor(Color.parseColor("#4b8bcf"));
								buser_profile.setImageResource(R.drawable.img_man);
							} else if (hms.get("sex").toString().equals("F")) {
								buser_name.setTextColor(Color.parseColor("#ef4974"));
								buser_profile.setImageResource(R.drawable.img_woman);
							}
							// The author's status icon shows only when the viewer's stored sex is
							// "F" and the author's status is "1"; otherwise it is hidden.
							if (sharedPref.getString("sex", "") .equals("F")) {
								if (hms.get("status").toString().equals("1")) {
									member_status.setVisibility(View.VISIBLE);
								} else {
									member_status.setVisibility(View.GONE);
								}
							} else {
								member_status.setVisibility(View.GONE);
							}
							// The "age" field is treated as a birth year, and age is counted
							// inclusively. An author born 20 years before the current year is
							// shown as 21.
							int cyear = new java.util.Date().getYear() + 1900;
							int myear = Integer.parseInt(hms.get("age").toString());
							int intAge = cyear - myear + 1;

							buser_age.setText(" (" + intAge + ") ");
							buser_introduce.setText(hms.get("introduce").toString());
							buser_name.setText(hms.get("username").toString());
							if (!hms.get("profile").equals("default")) {
								ImageLoader.getInstance().displayImage(hms.get("profile").toString(), buser_profile);
							}
							buser_profile.setScaleType(ImageView.ScaleType.CENTER_CROP);

							// Compares the viewer's stored idx with the author idx. The owner sees
							// edit and delete; anyone else sees the chat button.
							if (sharedPref.getString("idx", "").equals(hms.get("idx").toString())) {
								buser_chat.setVisibility(View.GONE);
								buser_my.setVisibility(View.VISIBLE);

								// Opens the edit screen with request code 1000 and passes along
								// every post field this screen received.
								btn_edit.setOnClickListener(new Button.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Mt_ComplexBoardDetail.this, Mt_ComplexBoardEdit.class);
										intent.putExtra("buseridx", buseridx);
										intent.putExtra("boardidx", boardidx);
										intent.putExtra("btitle", btitle);
										intent.putExtra("bcontent", bcontent);
										intent.putExtra("bfile1", bfile1);
										intent.putExtra("bfile2", bfile2);
										startActivityForResult(intent, 1000);
									}
								});

								btn_delete.setOnClickListener(new Button.OnClickListener() {

									@Override
									public void onClick(View v) {
										createDialog().show();
									}
								});

							} else {
								buser_chat.setVisibility(View.VISIBLE);
								buser_my.setVisibility(View.GONE);

								// Chat opens only between users of different sex; if the viewer's
								// stored sex equals the author's, a toast is shown instead.
								buser_chat.setOnClickListener(new LinearLayout.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (sharedPref.getString("sex", "") .equals(hms.get("sex").toString())) {
											handler.post(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(Mt_ComplexBoardDetail.this, "이성끼리 대화가 가능합니다.", Toast.LENGTH_SHORT).show();
												}
											});

										} else {
											Intent intent = new Intent(Mt_ComplexBoardDetail.this, Mt_ChatScreen.class);
											// The id and name groups list the author first and the
											// viewer second, each pair joined with a comma.
											intent.putExtra("idgroup", buseridx + "," + sharedPref.getString("idx", ""));
											intent.putExtra("namegroup", buser_name.getText().toString() + "," + sharedPref.getString("username", ""));
											intent.putExtra("userid", buseridx);
											intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivityForResult(intent, 0);
										}
									}
								});
							}
						}

						// Starts the field thread exactly once, because this block runs once per
						// bmemberThread.
						boardComment.setDaemon(true);
						boardComment.start();
					}
				});
			}
		});

		// Daemon threads do not keep the process alive if the screen goes away while a request is
		// in flight.
		bmemberThread.setDaemon(true);
		bmemberThread.start();

		if (!sharedPref.getString("sex", "").equals("F")) {
			if (sharedPref.getString("status", "0").equals("1")) {
			}
		}
	}

	// Turns a server timestamp into a relative label: seconds, minutes, hours, or days ago up to
	// 30 days. Past 30 days or past a year it shows the first space-separated token of the
	// stripped timestamp. If parsing fails, the stripped string is returned as it is.
	public String changeDateToString(String bdts) {
		Date to;

		boolean nightf = false;
		String s;

		// Timestamps may carry a Korean AM/PM marker before a 12-hour time. The marker is removed
		// so the 24-hour pattern can parse it, and PM is remembered for later.
		if (bdts.contains("오전")) {
			bdts = bdts.replace("오전 ", "");
			// Hour 12 becomes 00 in both cases: AM 12 is midnight, and PM 12 becomes 00 plus 12 =
			// 12 below.
			bdts = bdts.replace(" 12:", " 00:");
		} else if (bdts.contains("오후")) {
			bdts = bdts.replace("오후 ", "");
			bdts = bdts.replace(" 12:", " 00:");
			nightf = true;
		}

		try {
			to = transFormat.parse(bdts);
			// Adds 12 hours for PM times, so PM 03 parses as 03 and ends up as 15.
			if (nightf)
				to.setHours(to.getHours() + 12);
			long wtime = to.getTime();
			long ctime = System.currentTimeMillis();
			// Elapsed whole seconds. Years are fixed 365-day blocks, and the later fields are
			// taken from the remainders.
			long gabtime = (ctime - wtime) / 1000;

			// Example: 3,700 seconds gives 0 years, 0 days, 1 hour, 1 minute and 40 seconds, so
			// the label is "1시간전".
			int gyear = (int) (gabtime / (60 * 60 * 24 * 365));

			int gdate = (int) ((gabtime % (60 * 60 * 24 * 365)) / (60 * 60 * 24));
			int ghour = (int) ((gabtime % (60 * 60 * 24 * 365) % (60 * 60 * 24)) / (60 * 60));
			int gmin = (int) ((gabtime % (60 * 60 * 24 * 365) % (60 * 60 * 24)) % (60 * 60)) / 60;
			int gsec = (int) ((gabtime % (60 * 60 * 24 * 365) % (60 * 60 * 24)) % (60 * 60)) % 60;

			// The largest non-zero unit wins. 45 days returns the date token, 5 days returns
			// "5일전", and 40 seconds returns "40초전".
			s = (gyear > 0) ? bdts.split(" ")[0] : (gdate > 0) ? ((gdate > 30) ? bdts.split(" ")[0] : gdate + "일전") : (ghour > 0) ? ghour + "시간전" : (gmin > 0) ? gmin + "분전"
					: gsec + "초전";
		} catch (ParseException e) {
			e.printStackTrace();
			// Falls back to the timestamp with its AM/PM marker already removed.
			s = bdts;
		}
		return s;
	}

	// Switches on resultCode, not requestCode, so the same codes apply to both the edit and chat
	// screens.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 58 opens the in-app purchase screen. 1001, as set after a delete or returned by a child
		// screen, is passed to this screen's caller before closing.
		switch (resultCode) {
		case 58:
			Intent intent = new Intent(Mt_ComplexBoardDetail.this, Vi_InappOnce.class);
			startActivity(intent);
			break;
		case 1001:
			setResult(1001);
			finish();
			break;
		}
		
	}

	// playTime = -1 ends any running counter loop. Releasing the player frees the clip.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		playTime = -1;
		if (voicePlayer != null)
			voicePlayer.release();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	// Builds the delete confirmation dialog. It cannot be dismissed by tapping outside or pressing
	// back, so the user must choose confirm or cancel.
	private AlertDialog createDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("알림");
		ab.setMessage("글을 삭제하시겠습니까?");
		ab.setCancelable(false);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Thread deleteThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Deletes on a background thread. A "1" reply shows success, sets result
						// 1001 for the caller and closes the screen; any other reply only shows a
						// failure toast.
						final String result = httpRequest.delBoard(sharedPref.getString("idx", ""), boardidx);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (result.equals("1")) {
									Toast.makeText(Mt_ComplexBoardDetail.this, "글 삭제를 완료 했습니다.", Toast.LENGTH_SHORT).show();
									setResult(1001);
									finish();
								} else {
									Toast.makeText(Mt_ComplexBoardDetail.this, "글 삭제가 실패 했습니다.", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});

				deleteThread.setDaemon(true);
				deleteThread.start();
			}
		});

		ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return ab.create();
	}

	// Blocking download and decode of an image URL. It returns null on any exception or when
	// decoding fails, and the stream is closed in finally even if decoding throws.
	public Bitmap urlToBitmap(String imgurl) {
		Bitmap bm = null;
		try {
			URL url = new URL(imgurl);
			URLConnection conn = url.openConnection();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			try {
				bm = BitmapFactory.decodeStream(bis);
			} finally {
				bis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}

	// Formats seconds as mm:ss: 125 gives 2 minutes and 5 seconds, which become "02:05". Minutes
	// are not capped at 59, so 3,600 seconds gives "60:00".
	public String calculateTime(int time) {
		int minute = time / 60;
		int second = time % 60;
		return zeroControl(minute) + ":" + zeroControl(second);
	}

	// Pads values under 10 with a leading zero, so 7 becomes "07" and 12 stays "12".
	public String zeroControl(int number) {
		String returnString;
		if (number < 10) {
			returnString = "0" + number;
		} else {
			returnString = number + "";
		}
		return returnString;
	}
}
