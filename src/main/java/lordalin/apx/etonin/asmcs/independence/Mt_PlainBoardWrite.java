/*
 * Activity screen for writing a short text board post, with an optional attached voice recording.
 * onCreate wires the views: a live character counter, a record button that either launches the
 * recording screen (its result comes back through onActivityResult) or deletes the attached file,
 * and a submit button. Submitting checks the length, then a worker thread runs the server word
 * check, uploads the voice file if one is attached and inserts the post, handing every view update
 * back to the main thread through handler. A second thread fetches hint text when the screen
 * opens. The close icon and the back key both go through showOutDialog before leaving.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.window.Window_RecordInBoard;

import java.io.File;

public class Mt_PlainBoardWrite extends Activity{
	
	/**
	 *  클래스내 전역변수
	 */
	EditText et_boardarticle;
	TextView tv_record;
	TextView char_count;
	Button bt_record;
    Button write_ok;
	Application_Data cg;
	/**
	 * Shared by both worker threads; its blocking network calls are only made off the main thread
	 * in this class.
	 */
	HttpRequestCustom httpRequest = new HttpRequestCustom();
    SharedPreferences sharedPref; 
    /**
     * Created as a field initializer while the activity is built on the main thread, so runnables
     * posted from the worker threads run there and can touch views.
     */
    Handler handler = new Handler();
    ProgressDialog proDial;
    CustomXmlParser xmlParser = new CustomXmlParser();
    Intent intent;
    LinearLayout activity_talk_write_linear;
    
    /**
     * An empty string means no recording is attached; it is set in onActivityResult, cleared on
     * delete and checked before upload.
     */
    String voiceFile = "";
    /**
     * Recording duration taken from the recorder's "time" extra (default 0) and sent with the post
     * even when no file is attached.
     */
    int voiceTime = 0;

    /**
     * 다이얼로그 코드 설정
     */
    public static final int RECORD_DIALOG = 9001;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.motion_plainboardwrite);
		
		cg = (Application_Data) getApplication();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		

		activity_talk_write_linear = (LinearLayout) findViewById(R.id.activity_talk_write_linear);
		activity_talk_write_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));


		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOutDialog();
			}
		});
		
		
		char_count = (TextView) findViewById(R.id.char_count);
		et_boardarticle = (EditText) findViewById(R.id.et_boardarticle);
		// Returning true consumes the long press, so the field's default long-press handling does
		// not run.
		et_boardarticle.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		et_boardarticle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the count on every change and turns red past 200, the same limit submit
				// enforces: 200 characters stay black and can be posted, 201 turn red and are
				// rejected.
				char_count.setText(String.valueOf(s.length()));
				if(s.length()>200){
					char_count.setTextColor(Color.RED);
				}
				else{
					char_count.setTextColor(Color.BLACK);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    tv_record = (TextView) findViewById(R.id.tv_record);
		bt_record = (Button) findViewById(R.id.btn_record);
		bt_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button label doubles as state: "녹음" means nothing attached, "삭제" means a
				// file is attached, so these exact strings must match those set in the delete
				// branch and in onActivityResult.
				if (bt_record.getText().equals("녹음")) {
					Intent intent = new Intent(Mt_PlainBoardWrite.this, Window_RecordInBoard.class);
					startActivityForResult(intent, RECORD_DIALOG);
					overridePendingTransition(R.anim.abc_slide_in_bottom,0);
				}
				else if (bt_record.getText().equals("삭제")) {
					File voice = new File(voiceFile);
					try {
						// The delete result is ignored; the fields and labels are reset either
						// way.
						voice.delete();
					} catch (Exception e) {
					}
					voiceFile = "";
					voiceTime = 0;
					bt_record.setText("녹음");
					tv_record.setText("파일없음");
				}
			}
		});
		write_ok = (Button) findViewById(R.id.write_ok);
		
		
		GradientDrawable writeoknormal = new GradientDrawable();
		writeoknormal.setShape(GradientDrawable.RECTANGLE);
		writeoknormal.setColor(getResources().getColor(R.color.topbtncolor));  
		writeoknormal.setCornerRadius(Application_Data.convertDpToPixel(3, this));  
		
		GradientDrawable writeokpressed = new GradientDrawable();
		writeokpressed.setShape(GradientDrawable.RECTANGLE);
		writeokpressed.setColor(getResources().getColor(R.color.topbtnselect));  
		writeokpressed.setCornerRadius(Application_Data.convertDpToPixel(3, this)); 
		 
		// StateListDrawable picks the first entry whose states match, so the empty state set must
		// be added last as the fallback.
		StateListDrawable writeokbtnstate = new StateListDrawable();
		writeokbtnstate.addState(new int[] {android.R.attr.state_pressed},writeokpressed);
		writeokbtnstate.addState(new int[] {android.R.attr.state_focused},writeokpressed);
		writeokbtnstate.addState(new int[] {},writeoknormal);
		
		write_ok.setBackgroundDrawable(writeokbtnstate);  


		write_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows a toast and more than 200 characters another; only lengths
				// 1 to 200 reach the server.
				if(et_boardarticle.getText().toString().length() <= 0){
					Toast.makeText(Mt_PlainBoardWrite.this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				}
				else if(et_boardarticle.getText().toString().length() > 200){
					Toast.makeText(Mt_PlainBoardWrite.this, "200자를 초과했습니다.", Toast.LENGTH_SHORT).show();
				}
				else{
					// Disabled to block repeat taps while the request runs; each rejection branch
					// re-enables it, while the success branch finishes the screen and the "OVER"
					// branch leaves it disabled.
					write_ok.setEnabled(false);
					Thread insertBoard = new Thread(new Runnable() {
						public void run() {	
	
							// The check returns a code: "0" lets the post go ahead, while "1"
							// (forbidden word), "E" (English), "N" (digits), "C" (special
							// symbols), "Z" (sanctioned nickname) and "U" (character count) each
							// show their own toast; any other code matches no branch, so nothing
							// is shown and the button stays disabled.
							String filteringResult =  httpRequest.checkWord(sharedPref.getString("idx", ""),et_boardarticle.getText().toString());
							Log.e("filteringResult", filteringResult);
							if(filteringResult.equals("1")){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(Mt_PlainBoardWrite.this, "금칙어가 포함되어 있습니다.", Toast.LENGTH_SHORT).show();
			                			write_ok.setEnabled(true);
									}
								});								
							}
							else if(filteringResult.equals("E")){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(Mt_PlainBoardWrite.this, "영어는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							}
							else if(filteringResult.equals("N")){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(Mt_PlainBoardWrite.this, "숫자는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							}
							else if(filteringResult.equals("C")){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(Mt_PlainBoardWrite.this, "특수기호는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							}
							else if(filteringResult.equals("Z")){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(Mt_PlainBoardWrite.this, "제제 받은 닉네임입니다. 다른 닉네임을 사용해 주세요.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							}

							else if(filteringResult.equals("U")){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(Mt_PlainBoardWrite.this, "입력한 글자 개수로는 사용불가능 합니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							}
							//검색된 단어가 없으므로 글을 등록해라
							else if(filteringResult.equals("0")){
								// Stays empty when no file is attached or the upload fails, so the
								// post is inserted without voice.
								String voiceResult = "";
								Log.e("voiceFile", voiceFile);
								
								if (voiceFile != null && !voiceFile.equals("")) {
									File voice = new File(voiceFile);
									voiceResult = httpRequest.uploadBoardVoice(voice.getAbsolutePath(), 
											sharedPref.getString("idx", ""));
									Log.e("voiceResult", voiceResult);
									
									// Posted only after the blocking upload has returned, so this
									// toast appears once the upload is over.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(Mt_PlainBoardWrite.this, "음성전송중 입니다.", Toast.LENGTH_SHORT).show();
										}
									});

									
									// Upload success is judged by the reply starting with
									// Application_Data.IMAGE_URL; the local file is then deleted
									// and the returned URL becomes the voice value sent with the
									// post.
									if (voiceResult.startsWith(Application_Data.IMAGE_URL)) {
										voice.delete();
									}
									else {
										voiceResult = "";
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(Mt_PlainBoardWrite.this, "음성 전송에 실패했습니다", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}						
								// Runs whether or not the voice upload succeeded; a failed upload
								// only drops the voice part.
								String insertReturn = httpRequest.insertBoard1(sharedPref.getString("idx", ""),
										et_boardarticle.getText().toString(), voiceResult, voiceTime);
								// "1" means success: result code 1001 goes back to the caller and
								// the screen closes; a null reply falls through to the failure
								// branch.
								if(insertReturn != null && insertReturn.equals("1")){
									handler.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(Mt_PlainBoardWrite.this, "작성이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
											setResult(1001);
											finish();
										}


									});
								}
								else if ("OVER".equals(insertReturn)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Intent intent = new Intent(Mt_PlainBoardWrite.this, Vi_InappOnce.class);
											startActivity(intent);
										}
									});
								}
								else{
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(Mt_PlainBoardWrite.this, "글등록에 실패했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
						        			write_ok.setEnabled(true);
										}
									});
								}
							}
						}
					});
					// A daemon thread does not keep the process's JVM from exiting.
					insertBoard.setDaemon(true);				
					insertBoard.start();
				}							
			}
		});		

		
		// Fetches the hint once at startup; a null reply leaves the layout's hint unchanged.
		Thread thread = new Thread(new Runnable() {

		    public void run() {
		    	
				final String infoResult =  httpRequest.getBoardInfo(sharedPref.getString("idx", ""));
				if(infoResult != null){
					handler.post(new Runnable() {
								
		                    @Override
		                    public void run() {
		                    	et_boardarticle.setHint(infoResult);
		                    }
		            });  					
				}
		    }
		});
		thread.start();
			
	}

	/**
	 * Back shows the confirm dialog and returns false; every other key returns true and is
	 * consumed here without reaching super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRTN = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			bRTN = false;
			showOutDialog();
		} 

		return bRTN;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 1 from the recorder is handled; a cancel or any other code leaves the
		// current attachment as it was.
		switch (requestCode) {
		case RECORD_DIALOG:
			switch (resultCode) {
			case 1 :
				bt_record.setText("삭제");
				// The path from the "record" extra is both stored for upload and shown as the file
				// label; data must be non-null for code 1.
				voiceFile = data.getStringExtra("record");
				voiceTime = data.getIntExtra("time", 0);
				tv_record.setText(voiceFile);
				break;
			}
		}
	}

	
	
	 /**
	  * Confirming calls finish with no result set, dropping the draft; cancelling just dismisses
	  * the dialog and keeps the text and any attached recording.
	  */
	 public void showOutDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setTitle("안내");
	 		builder.setMessage("페이지를 나가면 지금까지 작성한 데이터는 사라집니다.\n글작성을 취소할까요?")
	 		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
	 		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
	 		
	 		AlertDialog alert = builder.create();
	 		alert.show();	    	
	 }

}
