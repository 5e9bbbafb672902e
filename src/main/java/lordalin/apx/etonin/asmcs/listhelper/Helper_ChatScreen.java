/*
 * Binds a list of chat messages to rows of one layout that holds both a sent bubble and a received
 * bubble. Each message is a map of string keys, and each row shows one bubble and hides the other.
 * getView picks how to draw a message from its text: a photo loaded off the UI thread through
 * showImage, a video or voice call request, a heart gift, an underlined web link or phone number,
 * a recorded voice clip with a play button, or plain text. Voice playback uses the playTime and
 * playRun fields, which all rows share, so starting one clip ends the progress counter of any clip
 * started before it.
 */
package lordalin.apx.etonin.asmcs.listhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_ImageInDetail;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.ImageLoaderUseThread;

import java.io.BufferedInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lint is silenced for building SimpleDateFormat without a locale and for the anonymous Handler
 * subclasses created in getView.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class Helper_ChatScreen extends BaseAdapter {
	Bitmap iconBm;
	// Loads photo bitmaps on a worker thread and reports back through a listener; showImage is the
	// only caller here.
	private ImageLoaderUseThread imageLoader = new ImageLoaderUseThread();
	// Held by reference, so add changes the caller's list as well, and getView reads it by
	// position.
	private final ArrayList<HashMap<Object, Object>> chatMessages;
	private Context context;
	
	// Parses the "redate" value of each message; a value in any other pattern leaves the time
	// label unset.
	SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat transFormat1 = new SimpleDateFormat("HH:mm:ss");
	
	// sex decides whether received call requests get an extra second line; status is only stored
	// here.
	String status, sex;
	
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	CustomXmlParser xml = new CustomXmlParser();
	
	// Besides storing its arguments, the constructor changes the StrictMode thread policy.
	public Helper_ChatScreen(Context context, ArrayList<HashMap<Object, Object>> chatMessages, String status, String sex) {
		this.context = context;
		this.chatMessages = chatMessages;
		this.status = status;
		this.sex = sex;
		
		// On SDK levels above HONEYCOMB_MR1, the thread that builds the adapter gets a policy that
		// permits everything, so blocking reads on that thread, such as urlToBitmap, are not
		// flagged by StrictMode.
		if (Build.VERSION_CODES.HONEYCOMB_MR1 < Build.VERSION.SDK_INT) { 
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() 
			.permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
		}
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return this.chatMessages != null ? this.chatMessages.size() : 0;
	}

	public Object getItem(int position) {
		// Always null; getView reads rows straight from chatMessages by position.
		return null;
	}

	public long getItemId(int position) {
		// The id is the position itself, so an id follows the slot, not the message, when earlier
		// messages are inserted.
		return position;
	}


	// Each map must hold "who", "message" and "redate", plus "read" for sent messages, since
	// calling toString on a missing key throws a NullPointerException. Rows are recycled, so every
	// branch sets the visibility of the image, text, icon and voice views again; this keeps
	// nothing from the earlier message on screen.
	public View getView(int position, View v, ViewGroup parent) {
		
		final HashMap<Object, Object> hm = chatMessages.get(position);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row is reused as it is, and the layout is inflated only when the list has
		// none to give; it is not attached yet, so the list view can place it.
		if (v == null) {
			v = vi.inflate(R.layout.list_item_message, parent, false);
		}

		// Both bubbles live in the same row layout; the branch below shows one and hides the
		// other.
		LinearLayout list_Receive = (LinearLayout) v.findViewById(R.id.list_message_receive);
		RelativeLayout list_Send = (RelativeLayout) v.findViewById(R.id.list_message_send);

		// "who" is "true" for messages sent by this user
		if (hm.get("who").toString().equals("true")) {
			list_Receive.setVisibility(LinearLayout.GONE);
			list_Send.setVisibility(RelativeLayout.VISIBLE);
			
			TextView send_txtMessage = (TextView) v.findViewById(R.id.send_txtMessage);
			TextView send_txtInfo = (TextView) v.findViewById(R.id.send_txtInfo);
			ImageView send_messageImage = (ImageView) v.findViewById(R.id.send_messageImage);
			ImageView send_icon = (ImageView) v.findViewById(R.id.send_icon);
			TextView send_readState = (TextView) v.findViewById(R.id.send_readState);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.send_content);
			LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.send_contentWithBackground);
			LinearLayout send_messageVoice = (LinearLayout) v.findViewById(R.id.send_messageVoice);
			TextView send_name = (TextView) v.findViewById(R.id.send_name);
			final ImageView send_voiceBtn = (ImageView) v.findViewById(R.id.send_voiceBtn);
			// The tag holds the play state of the voice button, with "stop" meaning idle;
			// resetting it here makes a recycled row start idle.
			send_voiceBtn.setTag("stop");
			TextView send_voiceTime = (TextView) v.findViewById(R.id.send_voiceTime);
			TextView send_voiceMax = (TextView) v.findViewById(R.id.send_voiceMax);
			final ProgressBar send_voiceProgress = (ProgressBar) v.findViewById(R.id.send_voiceProgress);
			
			// Message kinds are tested in this order, and the first match wins: photo prefix,
			// exact video or voice request, gift prefix, web link, phone number, recorded clip,
			// then plain text.
			if (hm.get("message").toString().startsWith("photo://")) {
				send_messageImage.setVisibility(ImageView.VISIBLE);
				send_txtMessage.setVisibility(TextView.GONE);
				send_icon.setVisibility(ImageView.GONE);
				
				showImage(send_messageImage, hm.get("message").toString().replaceAll(" ", "%20").replaceAll("photo://", ""));
				// Tapping the picture opens the detail screen with the same derived URL and "chat"
				// as its type.
				send_messageImage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, Mt_ImageInDetail.class);
						intent.putExtra("imgurl", hm.get("message").toString().replaceAll(" ", "%20").replaceAll("photo://", ""));
						intent.putExtra("imgtype", "chat");
						context.startActivity(intent);
					}
				});
				send_messageVoice.setVisibility(LinearLayout.GONE);
			} else if (hm.get("message").toString().equals("video://")) {
				send_messageImage.setVisibility(ImageView.GONE);
				send_txtMessage.setVisibility(TextView.VISIBLE);
				send_icon.setVisibility(ImageView.VISIBLE);
				send_icon.setImageResource(R.drawable.ic_video);
				send_txtMessage.setTextColor(Color.BLACK); 
				send_txtMessage.setText("영상통화 신청");
				send_messageVoice.setVisibility(LinearLayout.GONE);
			} else if (hm.get("message").toString().equals("voice://")) {
				send_messageImage.setVisibility(ImageView.GONE);
				send_txtMessage.setVisibility(TextView.VISIBLE);
				send_icon.setVisibility(ImageView.VISIBLE);
				send_icon.setImageResource(R.drawable.ic_call);
				send_txtMessage.setTextColor(Color.BLACK); 
				send_txtMessage.setText("음성통화 신청");
				send_messageVoice.setVisibility(LinearLayout.GONE);
			} else if (hm.get("message").toString().startsWith("gift://")) {
				send_messageImage.setVisibility(ImageView.GONE);
				send_txtMessage.setVisibility(TextView.VISIBLE);
				send_icon.setVisibility(ImageView.VISIBLE);
				send_icon.setImageResource(R.drawable.ic_heart);
				send_txtMessage.setTextColor(Color.BLACK); 
				send_txtMessage.setText("하트선물 " + hm.get("message").toString().replace("gift://", "") + "개를 보냈습니다.");
				send_messageVoice.setVisibility(LinearLayout.GONE);
			} else if (hm.get("message").toString().startsWith("http://") || hm.get("message").toString().startsWith("https://")) {
				SpannableString content = new SpannableString(hm.get("message").toString()); 
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
				
				send_messageImage.setVisibility(ImageView.GONE);
				send_txtMessage.setVisibility(TextView.VISIBLE);
				send_icon.setVisibility(ImageView.GONE);
				send_txtMessage.setTextColor(Color.parseColor("#1a0db2")); 
				send_txtMessage.setText(content);
				send_messageVoice.setVisibility(LinearLayout.GONE);
			} else {
				// Text that isCellPhone accepts gets the same underlined link look as a web link.
				if (isCellPhone(hm.get("message").toString())) {
					SpannableString content = new SpannableString(hm.get("message").toString()); 
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
					
					send_messageImage.setVisibility(ImageView.GONE);
					send_txtMessage.setVisibility(TextView.VISIBLE);
					send_icon.setVisibility(ImageView.GONE);
					send_txtMessage.setTextColor(Color.parseColor("#1a0db2")); 
					send_txtMessage.setText(content);
					send_messageVoice.setVisibility(LinearLayout.GONE);
				} else {
					if (hm.get("message").toString().startsWith("record://")) {
						send_messageImage.setVisibility(ImageView.GONE);
						send_txtMessage.setVisibility(TextView.GONE);
						send_icon.setVisibility(ImageView.GONE);
						send_messageVoice.setVisibility(LinearLayout.VISIBLE);
						
						// Runs when the clip plays to its end: it resets the button to idle, frees
						// the player, and sets the shared playTime to -1, which ends the counting
						// thread.
						final OnCompletionListener playDone = new OnCompletionListener() {
				            public void onCompletion(MediaPlayer mp) {
				            	send_voiceBtn.setTag("stop");
				            	send_voiceBtn.setImageResource(R.drawable.rec_play);
				            	mp.release();
				        		playTime = -1;
				            }
				        };
						
						String voiceUrl = hm.get("message").toString().replace("record://", "");
						// Splitting on "&time=" leaves the source at index 0 and the length in
						// seconds at index 1. For example, "clip.m4a&time=75" gives a progress bar
						// of 75 steps and a max label of "01:15". Text without "&time=", or with a
						// non-number after it, throws while the row is bound.
						final String[] voiceInfo = voiceUrl.split("&time=");
						int duration = Integer.parseInt(voiceInfo[1]);
						
						send_voiceMax.setText(calculateTime(duration));
						send_voiceProgress.setMax(duration);
						send_voiceProgress.setProgress(0);
						send_voiceTime.setText("00:00");
						
						send_voiceBtn.setOnClickListener(new OnClickListener() {
							MediaPlayer mPlayer; // 재생하는 동안만 두고 끝나면 놓는다
							public void onClick(View v) {
								// An idle button starts a new player; a playing one stops and
								// frees the current player.
								if (send_voiceBtn.getTag().equals("stop")) {
									// Counting restarts from 0 seconds for the clip being started;
									// this value is shared by all rows.
									playTime = 0;
									send_voiceBtn.setTag("play");
									send_voiceBtn.setImageResource(R.drawable.rec_stop);
									
								    mPlayer = new MediaPlayer();
								    mPlayer.setOnCompletionListener(playDone);
								    
								    // Setup errors are only logged, and start is still attempted
								    // below.
								    try {
								    	mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
									    mPlayer.setDataSource(voiceInfo[0]);
										// prepare blocks the calling thread until the source is
										// ready to play.
										mPlayer.prepare();
								    } catch (Exception e) {
								    	Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> "  + e);
								    }
								    
								    try {
								    	mPlayer.start();
										
										// Created on the thread that handles the click, so the
										// runnables posted to it update the views on that thread.
										Handler mPlayHandler = new Handler() {};
										// countRun keeps this playback's number, and the counting
										// thread compares it with playRun on every pass.
										final int countRun = ++playRun;
										new Thread(new Runnable() {
											public void run() {
												// Once a second the thread adds one to playTime and
												// posts the new time and progress. It ends when
												// playTime turns negative, meaning the clip finished
												// or was stopped, or when a newer playback has
												// raised playRun. The test is repeated after the
												// sleep, so a stop during the sleep adds no extra
												// second.
												while (playTime >= 0 && countRun == playRun) {
													try {
														Thread.sleep(1000);
													} catch (Exception e) {}
													if (playTime >= 0 && countRun == playRun) {
														playTime++;
														mPlayHandler.post(new Runnable() {
															public void run() {
																// playTime is read when the runnable runs on the UI
																// thread, not when it was posted.
																send_voiceTime.setText(calculateTime(playTime));
																send_voiceProgress.setProgress(playTime);
															}
														});
													} else {
														break;
													}
												}
											}
										}).start();
									    mPlayHandler.sendEmptyMessageDelayed(0, 1000);
								    } catch (Exception e) {
								    	e.printStackTrace();
								    }
								} else if (send_voiceBtn.getTag().equals("play")) {
									send_voiceBtn.setTag("stop");
									send_voiceBtn.setImageResource(R.drawable.rec_play);
							    	mPlayer.release();
							    	playTime = -1;
								}
							}
						});
					} else {
						send_messageImage.setVisibility(ImageView.GONE);
						send_txtMessage.setVisibility(TextView.VISIBLE);
						send_icon.setVisibility(ImageView.GONE);
						send_txtMessage.setTextColor(Color.BLACK); 
						send_txtMessage.setText(hm.get("message").toString());
						send_icon.setVisibility(ImageView.GONE);
						send_messageVoice.setVisibility(LinearLayout.GONE);
					}
				}
			}
			
			// sender is optional; a missing one clears the name, so a recycled row shows no old
			// name.
			if (hm.get("sender") != null) {
				send_name.setText(hm.get("sender").toString());
			} else {
				send_name.setText("");
			}
			
			try {
				// The stored time is shown as month and day, a line break, the AM/PM marker and a
				// 12-hour time. If parsing fails, the error is only printed and the label keeps
				// the text it already had.
				Date to2 =  transFormat.parse(hm.get("redate").toString());
				String stime = new SimpleDateFormat("MM월dd일\n a hh:mm").format(to2);
				send_txtInfo.setText(stime);
			} catch(ParseException e1) {
				e1.printStackTrace();
			}
			
			// A "read" value of "0" shows the read-state label on a sent message; any other value
			// hides it.
			if (hm.get("read").toString().equals("0")) {
				send_readState.setVisibility(TextView.VISIBLE);
			} else {
				send_readState.setVisibility(TextView.GONE);
			}
		} else {
			// Received messages go through the same order of checks as sent ones; they have no
			// read-state label, and call requests depend on sex.
			list_Receive.setVisibility(LinearLayout.VISIBLE);
			list_Send.setVisibility(RelativeLayout.GONE);
			
			TextView receive_txtMessage = (TextView) v.findViewById(R.id.receive_txtMessage);
			TextView receive_txtInfo = (TextView) v.findViewById(R.id.receive_txtInfo);
			ImageView receive_messageImage = (ImageView) v.findViewById(R.id.receive_messageImage);
			ImageView receive_icon = (ImageView) v.findViewById(R.id.receive_icon);
			ImageView view = (ImageView) v.findViewById(R.id.member_status);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.receive_content);
			LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.receive_contentWithBackground);
			TextView receive_name = (TextView) v.findViewById(R.id.receive_name);
			LinearLayout receive_messageVoice = (LinearLayout) v.findViewById(R.id.receive_messageVoice);
			final ImageView receive_voiceBtn = (ImageView) v.findViewById(R.id.receive_voiceBtn);
			receive_voiceBtn.setTag("stop");
			TextView receive_voiceTime = (TextView) v.findViewById(R.id.receive_voiceTime);
			TextView receive_voiceMax = (TextView) v.findViewById(R.id.receive_voiceMax);
			final ProgressBar receive_voiceProgress = (ProgressBar) v.findViewById(R.id.receive_voiceProgress);
			
			if (hm.get("message").toString().startsWith("photo://")) {
				receive_messageImage.setVisibility(ImageView.VISIBLE);
				receive_txtMessage.setVisibility(TextView.GONE);
				receive_icon.setVisibility(ImageView.GONE);
				
				showImage(receive_messageImage, hm.get("message").toString().replaceAll(" ", "%20").replaceAll("photo://", ""));
	    		receive_messageImage.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				Intent intent = new Intent(context, Mt_ImageInDetail.class);
	    				intent.putExtra("imgurl", hm.get("message").toString().replaceAll(" ", "%20").replaceAll("photo://", ""));
	    				intent.putExtra("imgtype", "chat");
	    				context.startActivity(intent);
	    			}
	    		});
	    		receive_messageVoice.setVisibility(LinearLayout.GONE);
	    	} else if (hm.get("message").toString().equals("video://")) {
	    		receive_messageImage.setVisibility(ImageView.GONE);
				receive_txtMessage.setVisibility(TextView.VISIBLE);
				receive_icon.setVisibility(ImageView.VISIBLE);
				receive_icon.setImageResource(R.drawable.ic_video);
				receive_txtMessage.setTextColor(Color.BLACK); 
				// For sex "F", a received call request gets an extra second line; a null sex
				// throws here.
				if (sex.equals("F")) {
					receive_txtMessage.setText("영상통화 신청\n(클릭)");
				} else {
					receive_txtMessage.setText("영상통화 신청");
				}
				receive_messageVoice.setVisibility(LinearLayout.GONE);
			} else if (hm.get("message").toString().equals("voice://")) {
				receive_messageImage.setVisibility(ImageView.GONE);
				receive_txtMessage.setVisibility(TextView.VISIBLE);
				receive_icon.setVisibility(ImageView.VISIBLE);
				receive_icon.setImageResource(R.drawable.ic_call);
				receive_txtMessage.setTextColor(Color.BLACK); 
				if (sex.equals("F")) {
					receive_txtMessage.setText("음성통화 신청\n(클릭)");
				} else {
					receive_txtMessage.setText("음성통화 신청");
				}
				receive_messageVoice.setVisibility(LinearLayout.GONE);
			} else if (hm.get("message").toString().startsWith("gift://")) {
				receive_messageImage.setVisibility(ImageView.GONE);
				receive_txtMessage.setVisibility(TextView.VISIBLE);
				receive_icon.setVisibility(ImageView.VISIBLE);
				receive_icon.setImageResource(R.drawable.ic_heart);
				receive_txtMessage.setTextColor(Color.BLACK); 
				receive_txtMessage.setText("하트선물 " + hm.get("message").toString().replace("gift://", "") + "개가 도착하였습니다.");
				receive_messageVoice.setVisibility(LinearLayout.GONE);
	    	} else if (hm.get("message").toString().startsWith("http://") || hm.get("message").toString().startsWith("https://")) {
	    		SpannableString content = new SpannableString(hm.get("message").toString()); 
	    		content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
				
	    		receive_messageImage.setVisibility(ImageView.GONE);
	    		receive_txtMessage.setVisibility(TextView.VISIBLE);
	    		receive_icon.setVisibility(ImageView.GONE);
	    		receive_txtMessage.setTextColor(Color.parseColor("#1a0db2")); 
	    		receive_txtMessage.setText(content);
	    		receive_messageVoice.setVisibility(LinearLayout.GONE);
	    	} else {
	    		if (isCellPhone(hm.get("message").toString())) {
					SpannableString content = new SpannableString(hm.get("message").toString()); 
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
					
					receive_messageImage.setVisibility(ImageView.GONE);
					receive_txtMessage.setVisibility(TextView.VISIBLE);
					receive_icon.setVisibility(ImageView.GONE);
					receive_txtMessage.setTextColor(Color.parseColor("#1a0db2")); 
					receive_txtMessage.setText(content);
					receive_messageVoice.setVisibility(LinearLayout.GONE);
				} else {
					// Received clips play the same way as sent ones and use the same shared
					// playTime and playRun, so a sent clip and a received clip also end each
					// other's counters.
					if (hm.get("message").toString().startsWith("record://")) {
						receive_messageImage.setVisibility(ImageView.GONE);
						receive_txtMessage.setVisibility(TextView.GONE);
						receive_icon.setVisibility(ImageView.GONE);
						receive_messageVoice.setVisibility(LinearLayout.VISIBLE);
						
						final OnCompletionListener playDone = new OnCompletionListener() {
				            public void onCompletion(MediaPlayer mp) {
				            	receive_voiceBtn.setTag("stop");
				            	receive_voiceBtn.setImageResource(R.drawable.rec_play);
				            	mp.release();
				        		playTime = -1;
				            }
				        };
						
						String voiceUrl = hm.get("message").toString().replace("record://", "");
						final String[] voiceInfo = voiceUrl.split("&time=");
						int duration = Integer.parseInt(voiceInfo[1]);
						
						receive_voiceMax.setText(calculateTime(duration));
						receive_voiceProgress.setMax(duration);
						receive_voiceProgress.setProgress(0);
						receive_voiceTime.setText("00:00");
						
						receive_voiceBtn.setOnClickListener(new OnClickListener() {
							MediaPlayer mPlayer; // 재생하는 동안만 두고 끝나면 놓는다
							public void onClick(View v) {
								if (receive_voiceBtn.getTag().equals("stop")) {
									playTime = 0;
									receive_voiceBtn.setTag("play");
									receive_voiceBtn.setImageResource(R.drawable.rec_stop);
									
								    mPlayer = new MediaPlayer();
								    mPlayer.setOnCompletionListener(playDone);
								    
								    try {
								    	mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
									    mPlayer.setDataSource(voiceInfo[0]);
										mPlayer.prepare();
								    } catch (Exception e) {
								    	Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> "  + e);
								    }
								    
								    try {
								    	mPlayer.start();
										
										Handler mPlayHandler = new Handler() {};
										final int countRun = ++playRun;
										new Thread(new Runnable() {
											public void run() {
												while (playTime >= 0 && countRun == playRun) {
													try {
														Thread.sleep(1000);
													} catch (Exception e) {}
													if (playTime >= 0 && countRun == playRun) {
														playTime++;
														mPlayHandler.post(new Runnable() {
															public void run() {
																receive_voiceTime.setText(calculateTime(playTime));
																receive_voiceProgress.setProgress(playTime);
															}
														});
													} else {
														break;
													}
												}
											}
										}).start();
									    mPlayHandler.sendEmptyMessageDelayed(0, 1000);
								    } catch (Exception e) {
								    	e.printStackTrace();
								    }
								} else if (receive_voiceBtn.getTag().equals("play")) {
									receive_voiceBtn.setTag("stop");
									receive_voiceBtn.setImageResource(R.drawable.rec_play);
							    	mPlayer.release();
							    	playTime = -1;
								}
							}
						});
					} else {
			    		receive_messageImage.setVisibility(ImageView.GONE);
						receive_txtMessage.setVisibility(TextView.VISIBLE);
						receive_icon.setVisibility(ImageView.GONE);
						receive_txtMessage.setTextColor(Color.BLACK); 
						receive_txtMessage.setText(hm.get("message").toString());
			    		receive_messageVoice.setVisibility(LinearLayout.GONE);
					}
				}
	    	}
			
			if (hm.get("sender") != null) {
				receive_name.setText(hm.get("sender").toString());
			} else {
				receive_name.setText("");
			}
			
			try {
				Date to2 =  transFormat.parse(hm.get("redate").toString());
				String stime = new SimpleDateFormat("MM월dd일\n a hh:mm").format(to2);
				receive_txtInfo.setText(stime);
			} catch(ParseException e1) {
				e1.printStackTrace();
			}
		}
		return v;
	}

	// Neither add notifies the list view, so the caller has to call notifyDataSetChanged before
	// the new rows appear.
	public void add(HashMap<Object, Object> message) {
	    chatMessages.add(message);
	}
	
	public void add(ArrayList<HashMap<Object, Object>> messages) {
		chatMessages.addAll(messages);
	}
	
	// Blocks while it downloads and decodes the image. It returns null when the URL is malformed,
	// the connection fails or the data cannot be decoded, and the error is printed.
	public Bitmap urlToBitmap(String imgurl) {
		Bitmap bm = null;

    	try {
	        URL url = new URL(imgurl);
	        URLConnection conn = url.openConnection();

	        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
	        try {
	        	bm = BitmapFactory.decodeStream(bis);
	        } finally {
	        	// The stream is closed even when decoding throws.
	        	bis.close();
	        }
        } catch (Exception e) {
	        e.printStackTrace();
        }
    	
    	return bm;
	}
	
	/** 사진을 작업 스레드에서 받아 보여준다 (스크롤 중에 UI 스레드가 멈추지 않도록) */
	private void showImage(final ImageView view, final String imgurl) {
		// Setting the tag before loading lets the listener compare it with the URL the view holds
		// when the bitmap arrives.
		view.setTag(imgurl);
		try {
			// The bitmap returned by loadImage is shown at once; the listener shows the one
			// delivered later, if the tag still matches.
			view.setImageBitmap(imageLoader.loadImage(imgurl, new ImageLoaderUseThread.ImageLoadedListener() {
				public void imageLoaded(Bitmap imageBitmap) {
					if (imgurl.equals(view.getTag())) // 그 사이 다른 메세지에 쓰인 행이 아니면
						view.setImageBitmap(imageBitmap);
				}
			}));
		} catch (MalformedURLException e) {
			// A malformed URL clears the image, so the recycled view does not keep the picture of
			// an earlier message.
			view.setImageBitmap(null);
		}
	}
	
	// Each pattern must match the whole string: 0, then one of 1, 5, 6 or 7, then one of 0, 1, 6,
	// 7, 8 or 9, a dash, three or four digits, a dash and four digits. For example,
	// "010-1234-5678" and "070-123-4567" match. "01012345678" without dashes does not, and neither
	// does a number with a trailing space.
	public boolean isCellPhone(String str) {
		boolean isCell = false;
		
		if(str.matches("(01[016789])-(\\d{3,4})-(\\d{4})")) isCell = true;
		else if(str.matches("(05[016789])-(\\d{3,4})-(\\d{4})")) isCell = true;
		else if(str.matches("(06[016789])-(\\d{3,4})-(\\d{4})")) isCell = true;
		else if(str.matches("(07[016789])-(\\d{3,4})-(\\d{4})")) isCell = true;

		return isCell;
	}
	
	// Seconds played of the current clip, shared by every row; -1 means the last playback has
	// ended or been stopped.
	int playTime = 0;
	volatile int playRun = 0; // 재생을 새로 시작할 때마다 올려서 이전 카운트 스레드를 끝낸다
	
	// Splits seconds into whole minutes and the rest, then pads each to two digits. For example,
	// 75 gives 1 and 15, so "01:15", and 3600 gives "60:00"; minutes above 99 show three digits.
	public String calculateTime(int time) {
		int minute = time / 60;
		int second = time % 60;
		
		return zeroControl(minute) + ":" + zeroControl(second);
	}
	
	// Numbers below 10 get a leading zero, so 7 becomes "07"; 10 and above are returned unchanged.
	public String zeroControl(int number) {
		String returnString;
		if(number < 10) {
			returnString = ("0"+ number);
		} else {
			returnString = String.valueOf(number);
		}
		return returnString;
	}
}
