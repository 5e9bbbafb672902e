/*
 * Lets the signed-in member edit their profile: nickname, greeting, city, interest and profile
 * photo. On create, a background thread fetches the interest list. Its UI-thread callback builds
 * the interest spinner and only then starts authThread, which loads the member record and fills
 * the fields; the stored interest can only be selected once interestAdapter exists. Network calls
 * run on daemon threads and post their results back through the shared handler. A new photo comes
 * from the gallery or the camera and passes through a crop activity, which writes it to the path
 * kept in mCurrentPhotoPath; on confirm, that file is uploaded before the profile update is sent.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.ImageLoaderUseThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Mt_SetPersonalInfomation extends Activity {
	SharedPreferences sharedPrefs;
	Application_Data cg;
	LinearLayout activity_edit_my_page_linear;
	Spinner  su_city,su_interest;
	TextView detailAge;
	EditText editNickName,editIntroduce;
	ImageView editProfile;
	ArrayAdapter<String> subAdapter, interestAdapter;
	ArrayList<String> subtime;
	/**
	 * Request code for the gallery picker, matched by case 1 in onActivityResult; the camera uses
	 * 0 and the crop step uses 1001.
	 */
	public int TAKE_GALLERY = 1;
	private AlertDialog mDialog = null;
	/**
	 * absolutePath stays empty until a crop succeeds, and the OK handler uses empty versus
	 * non-empty to choose a plain update or upload-then-update; contentString carries the camera
	 * file path from takePicture to its result.
	 */
	String absolutePath = "",imgWidth = "",imgHeight = "",voiceString = "",contentString = "",fileType = "";
	SharedPreferences.Editor edit;
   	ImageLoaderUseThread imageLoader = new ImageLoaderUseThread();
   	Thread authThread,profileSub;
   	SeekBar voiceProgressBar;
   	HttpRequestCustom httpRequest = new HttpRequestCustom();
   	Handler handler = new Handler();
   	CustomXmlParser xml = new CustomXmlParser();
   	Button checkNickName;
   	String main_profile = "";
   	String urlFilePath;
   	/**
   	 * Server profile image path with spaces turned into %20, or "default"/empty when the member
   	 * has no photo; resent unchanged on a plain update.
   	 */
   	String profile;
   	String finalLocation;
   	/**
   	 * Path of the file the current camera shot or crop will be written to, set by createImageFile
   	 * or createSaveCropFile and copied into absolutePath once the crop returns OK.
   	 */
   	String mCurrentPhotoPath;
   	int pathType; 
   	Uri contentUri;
   	int recFlag = 0;
   	ImageView cBitmap;
   	Uri mImageCaptureUri = null;
   	/**
   	 * True only while the nickname text has passed the server check; starts true but is cleared by
   	 * any text change.
   	 */
   	boolean nickNameCheck = true;
   	/**
   	 * Both flags are loaded from the member record and sent back unchanged with every profile
   	 * update.
   	 */
   	String susinvcall = "0", susincall = "0";
   	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_setpersonalinfomation);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		cg = (Application_Data)getApplication();
		activity_edit_my_page_linear = (LinearLayout)findViewById(R.id.activity_edit_my_page_linear);	
		activity_edit_my_page_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));
		su_city = (Spinner)findViewById(R.id.su_city);
		su_interest = (Spinner)findViewById(R.id.su_interest);
		detailAge	= (TextView)findViewById(R.id.detailAge);
		editNickName	= (EditText)findViewById(R.id.editNickName);
		editIntroduce	= (EditText)findViewById(R.id.editIntroduce);
		editProfile		= (ImageView)findViewById(R.id.editProfile);
		checkNickName	= (Button)findViewById(R.id.checkNickName);
		
		// Pressed and focused states share the darker colour, and the empty state set comes last
		// because a StateListDrawable uses the first state that matches.
		GradientDrawable checknicknamenormal = new GradientDrawable();
		checknicknamenormal.setShape(GradientDrawable.RECTANGLE);
		checknicknamenormal.setColor(getResources().getColor(R.color.btncolor)); 
		checknicknamenormal.setCornerRadius(Application_Data.convertDpToPixel(3, Mt_SetPersonalInfomation.this));
		GradientDrawable checknicknamepressed = new GradientDrawable();
		checknicknamepressed.setShape(GradientDrawable.RECTANGLE);
		checknicknamepressed.setColor(getResources().getColor(R.color.btnselect));
		checknicknamepressed.setCornerRadius(Application_Data.convertDpToPixel(3, Mt_SetPersonalInfomation.this));
		StateListDrawable checknicknamebtnstate = new StateListDrawable();
		checknicknamebtnstate.addState(new int[]{android.R.attr.state_pressed}, checknicknamepressed);
		checknicknamebtnstate.addState(new int[]{android.R.attr.state_focused}, checknicknamepressed);
		checknicknamebtnstate.addState(new int[]{}, checknicknamenormal);
		checkNickName.setBackgroundDrawable(checknicknamebtnstate);	
		
    	edit = sharedPrefs.edit();
    	
    	editNickName.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This also fires when authThread fills the field with setText, so after loading
				// the flag is false; the OK handler still accepts a nickname equal to the stored
				// "username".
				nickNameCheck = false;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
    		
    	});
    	
		checkNickName.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The server check is a network call, so it runs off the UI thread, and every
				// toast is posted back through handler.
				final Thread updateThread = new Thread(new Runnable(){
					public void run(){
						if(editNickName.getText().length() > 0){
							if(editNickName.getText().toString().equals(sharedPrefs.getString("username",""))){
								handler.post(new Runnable(){
									public void run(){
										Toast.makeText(Mt_SetPersonalInfomation.this, "현재 닉네임 입니다.", Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								// Two characters or fewer are refused locally, e.g. "ab" shows the
								// length toast while "abc" goes to the server.
								if(editNickName.getText().length() <= 2){
									handler.post(new Runnable(){
										public void run(){
											Toast.makeText(Mt_SetPersonalInfomation.this, "닉네임은 3글자 이상입니다.", Toast.LENGTH_SHORT).show();
										}
									});
								}else{
									final String result = httpRequest.checkNickName(editNickName.getText().toString());
									// Server codes: "0" means available and sets nickNameCheck on
									// the UI thread; "E", "N", "C", "Z" and "U" refuse for English
									// letters, digits, special symbols, a sanctioned name or an
									// unusable length; any other reply is treated as already
									// taken.
									if(result != null && result.equals("0")){
										handler.post(new Runnable(){
											public void run(){
												Toast.makeText(Mt_SetPersonalInfomation.this, "사용가능한 닉네임 입니다.", Toast.LENGTH_SHORT).show();
												nickNameCheck = true;
											}
										});
									}else if(result.equals("E")){
										handler.post(new Runnable(){
											public void run(){
												Toast.makeText(Mt_SetPersonalInfomation.this, "영어는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
											}
										});
									}else if(result.equals("N")){
										handler.post(new Runnable(){
											public void run(){
												Toast.makeText(Mt_SetPersonalInfomation.this, "숫자는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
											}
										});
									}else if(result.equals("C")){
										handler.post(new Runnable(){
											public void run(){
												Toast.makeText(Mt_SetPersonalInfomation.this, "특수기호는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
											}
										});
									}else if(result.equals("Z")){
										handler.post(new Runnable(){
											public void run(){
												Toast.makeText(Mt_SetPersonalInfomation.this, "제제 받은 닉네임입니다. 다른 닉네임을 사용해 주세요.", Toast.LENGTH_SHORT).show();
											}
										});
									}else if(result.equals("U")){
										handler.post(new Runnable(){
											public void run(){
												Toast.makeText(Mt_SetPersonalInfomation.this, "입력한 글자 개수로는 사용불가능 합니다.", Toast.LENGTH_SHORT).show();
											}
										});
									}else{
										handler.post(new Runnable(){
											public void run(){
												Toast.makeText(Mt_SetPersonalInfomation.this, "이미 존재하는 닉네임 입니다.", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
								
							}
						}else{
							handler.post(new Runnable(){
								public void run(){
									Toast.makeText(Mt_SetPersonalInfomation.this, "닉네임을 입력해 주세요.", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				updateThread.setDaemon(true);
				updateThread.start();
			}
			
		});
		
		//액션바 셋팅하기
		ImageView close_btn = (ImageView)findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new OnClickListener(){			
			@Override
			public void onClick(View v) {		
				finish();
			}				
		});
		
		// cityAdapter is final so that authThread's callback can look up the position of the
		// stored location in it.
		String[] locations = getResources().getStringArray(R.array.location1);
		
		final ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locations); 
        su_city.setAdapter(cityAdapter);
        su_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, 
                    View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
          
            }
        });
		
		//액션바 셋팅하기
		Button ok_btn = (Button)findViewById(R.id.ok_btn);
		GradientDrawable oknormal = new GradientDrawable();
		oknormal.setShape(GradientDrawable.RECTANGLE);
		oknormal.setColor(getResources().getColor(R.color.topbtncolor)); 
		oknormal.setCornerRadius(Application_Data.convertDpToPixel(3, Mt_SetPersonalInfomation.this));
		GradientDrawable okpressed = new GradientDrawable();
		okpressed.setShape(GradientDrawable.RECTANGLE);
		okpressed.setColor(getResources().getColor(R.color.topbtnselect));
		okpressed.setCornerRadius(Application_Data.convertDpToPixel(3, Mt_SetPersonalInfomation.this));
		StateListDrawable okbtnstate = new StateListDrawable();
		okbtnstate.addState(new int[]{android.R.attr.state_pressed}, okpressed);
		okbtnstate.addState(new int[]{android.R.attr.state_focused}, okpressed);
		okbtnstate.addState(new int[]{}, oknormal);
		ok_btn.setBackgroundDrawable(okbtnstate);
		
		editProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ok_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){				
				// Accepts only Hangul jamo and syllables plus the listed escaped characters, one
				// or more of them; the greeting check below applies it only when the trimmed
				// greeting is non-empty.
				Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣\u318d\u119e\u11a2\u2025]+$");
				// Checks run in order: length of at least 3, nickname verified unless it equals
				// the stored username, interest selected, and Hangul-only greeting; e.g. a
				// greeting of "hi" is refused while an empty one passes.
				if(editNickName.getText().length() <= 2){
					Toast.makeText(Mt_SetPersonalInfomation.this, "닉네임은 3글자 이상 입니다.", Toast.LENGTH_SHORT).show();
				}else if(nickNameCheck == false && !editNickName.getText().toString().equals(sharedPrefs.getString("username", ""))){
					Toast.makeText(Mt_SetPersonalInfomation.this, "닉네임 중복체크를 해주세요.", Toast.LENGTH_SHORT).show();
				}else if(su_interest.getSelectedItem() == null){
					Toast.makeText(Mt_SetPersonalInfomation.this, "관심사를 선택 하셔야 합니다.", Toast.LENGTH_SHORT).show();
				}else if(!ps.matcher(editIntroduce.getText().toString().trim()).matches() && editIntroduce.getText().toString().trim().length() > 0){
					Toast.makeText(Mt_SetPersonalInfomation.this, "인사말은 한글만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
				}else{
					final ProgressDialog prdial = new ProgressDialog(Mt_SetPersonalInfomation.this);
					prdial.setMessage("회원정보를 업데이트 하고 있습니다.");
					prdial.show();
					Thread updateThread = new Thread(new Runnable(){
						public void run(){
							String upresult = "";
							// A non-empty absolutePath means a freshly cropped photo. A file name
							// over 50 characters gives OVERLENGTH without any network call; names
							// from this screen are shorter, e.g. "JPEG_" plus a 15-character
							// timestamp plus ".jpg" makes 24.
							if(!absolutePath.equals("")){
								File upload = new File(absolutePath);
								String path = upload.getName();
								if(path.length() > 50){
									upresult = "OVERLENGTH";
								}else{
									String result = null;
									result = httpRequest.uploadFile(absolutePath,sharedPrefs.getString("idx", ""),imgWidth,imgHeight);
									Log.e("profile",result);
									// The upload reply counts as the new image path only when it
									// contains the member idx; otherwise upresult stays empty and
									// the failure dialog is shown.
									if(result.contains(sharedPrefs.getString("idx", ""))){
										//서버 수정
										upresult = httpRequest.updateProfile(
												sharedPrefs.getString("idx", ""),
												editNickName.getText().toString(),
												"",
												editIntroduce.getText().toString(),
												su_city.getSelectedItem().toString(),
												su_interest.getSelectedItem().toString(), 
												susinvcall, susincall, 0, 0, result);
										//해당하는 프로필사진으로 세팅.
										SharedPreferences.Editor edit = sharedPrefs.edit();
								    	edit.putString("profile", result);
								    	edit.commit();
									}
								}
							}else{
								//평소 수정
								upresult = httpRequest.updateProfile(
										sharedPrefs.getString("idx", ""),
										editNickName.getText().toString(),
										"",
										editIntroduce.getText().toString(),
										su_city.getSelectedItem().toString(),
										su_interest.getSelectedItem().toString(),
										susinvcall, susincall, 0, 0, profile);
							}
							
							// "1" is success: the app-level user name and saved preferences are
							// updated, result code 1000 is returned to the caller and the screen
							// closes; any other reply except OVERLENGTH shows the modal failure
							// dialog.
							if(upresult.equals("1")){
								handler.post(new Runnable(){
									public void run(){
										prdial.dismiss();
										cg.setUserName(editNickName.getText().toString());
										Toast.makeText(Mt_SetPersonalInfomation.this, "회원정보수정이 완료되었습니다.", Toast.LENGTH_SHORT).show();
										SharedPreferences.Editor edit = sharedPrefs.edit();
									    edit.putString("username",editNickName.getText().toString());
									    edit.putString("location",su_city.getSelectedItem().toString());
									    edit.putString("introduce",editIntroduce.getText().toString());
								    	edit.commit();
										setResult(1000);
										finish();
									}
								});
							}else if(upresult.equals("OVERLENGTH")){
								handler.post(new Runnable(){
									public void run(){
										prdial.dismiss();
										Toast.makeText(Mt_SetPersonalInfomation.this, "파일 이름이 너무 깁니다.", Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								handler.post(new Runnable(){
									public void run(){
										prdial.dismiss();
										mDialog = createDialog();
										mDialog.show();
									}
								});
							}
							
						}
					});
					updateThread.setDaemon(true);
					updateThread.start();
				}
			}			
		});
		
		// Created here but started only from interestThread's callback, after interestAdapter is
		// set.
		authThread = new Thread(new Runnable(){
			public void run(){
				final String result = httpRequest.getMemberInfo(sharedPrefs.getString("idx",""));
				handler.post(new Runnable(){
					public void run(){
						ArrayList<HashMap<Object,Object>> al = xml.getUserXml(result);
						// An empty parse result leaves every field as the layout set it.
						if(al.size() == 0) return;
						HashMap<Object,Object> hm = al.get(0);
						editNickName.setText(hm.get("username").toString());
						editIntroduce.setText(hm.get("introduce").toString());
						// The record's "age" holds a birth year; Date.getYear counts from 1900,
						// and the shown age is current year minus birth year plus one, so someone
						// born the previous year shows 2.
						int cyear = (new Date().getYear()+1900);
						int myear = Integer.parseInt(hm.get("age").toString());
						int intAge = cyear - myear + 1;
						detailAge.setText(String.valueOf(intAge));
						
						// Both spinners are positioned by finding the stored text in their
						// adapters.
						su_city.setSelection(cityAdapter.getPosition(hm.get("location").toString()));
						su_interest.setSelection(interestAdapter.getPosition(hm.get("interestment").toString()));
						susinvcall = hm.get("susinvcall").toString();
						// susincall is normalised to "1" or "0", while susinvcall is copied as
						// given.
						if(hm.get("susincall").toString().equals("1")){
							susincall = "1";
						}else{
							susincall = "0";
						}
						profile = hm.get("profile").toString().replaceAll(" ","%20");
						// With no photo, tapping the image opens the gallery/camera chooser; with
						// a photo, the removal menu is attached only after the image has loaded.
						if(profile.equals("default") || profile.equals("")){
							editProfile.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									showSelectDialog();
								}	
							});
						}else{
							try {
								main_profile = hm.get("profile").toString();
								imageLoader.loadImage(profile.replaceAll(" ","%20"), new ImageLoaderUseThread.ImageLoadedListener() {   
									public void imageLoaded(Bitmap imageBitmap) {            	
										editProfile.setImageBitmap(imageBitmap);
										editProfile.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												showProfileDialog();
											}	
										});
									}
								});
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							}
						}
					}
				});
			} 
		});
		
		//관심사 목록을 먼저 불러온 뒤 회원정보를 불러온다.
		Thread interestThread = new Thread(new Runnable(){
			public void run(){
				final String ment = httpRequest.getInterestMent();
				handler.post(new Runnable(){
					public void run(){
						// Both the interest list and the member record are parsed by the same
						// CustomXmlParser instance, but these calls run one after the other on the
						// UI thread.
						interestAdapter = new ArrayAdapter<String>(Mt_SetPersonalInfomation.this, android.R.layout.simple_spinner_item, xml.getInterestMent(ment)); 
						su_interest.setAdapter(interestAdapter);
						su_interest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				            public void onItemSelected(AdapterView<?> parent, 
				                    View view, int position, long id) {
				            }
		
				            public void onNothingSelected(AdapterView<?> parent) {
				          
				            }
				        });
						authThread.setDaemon(true);
						authThread.start();
					}
				});
			}
		});
		interestThread.setDaemon(true);
		interestThread.start();
		
	}
	/**
	 * Item index 0 opens the gallery picker and index 1 the camera.
	 */
	public void showSelectDialog(){		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] dialOption = {"갤러리","카메라"};
		builder.setItems(dialOption,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:	
						//갤러리 접근하기
						takeAlbum();
						break;
					case 1:
						//카메라에 접근하기.
						takePicture();
						break;
				}
			}			
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Offers a single action, removing the profile photo, by sending an update with an empty
	 * profile path.
	 */
	public void showProfileDialog(){		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] dialOption = {"프로필사진 제거"};
		builder.setItems(dialOption,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:
						// The update sends the selected interest as text, so removal is refused
						// while none is selected.
						if(su_interest.getSelectedItem() == null){
							Toast.makeText(Mt_SetPersonalInfomation.this, "관심사를 선택 하셔야 합니다.", Toast.LENGTH_SHORT).show();
							break;
						}
						Thread upProfile = new Thread(new Runnable(){
							public void run(){
								final String upresult = httpRequest.updateProfile(
										sharedPrefs.getString("idx", ""),
										editNickName.getText().toString(),
										"",
										editIntroduce.getText().toString(),
										su_city.getSelectedItem().toString(),
										su_interest.getSelectedItem().toString(),
																susinvcall, susincall, 0, 0, "");
								handler.post(new Runnable(){
									public void run(){
										// On "1", local state goes back to no-photo: profile
										// becomes "default", the placeholder image returns, a tap
										// opens the chooser again, and "default" is saved to
										// preferences.
										if(upresult.equals("1")){
											Toast.makeText(Mt_SetPersonalInfomation.this, "프로필 사진이 제거되었습니다.", Toast.LENGTH_SHORT).show();
											//기본값
											profile = "default";
											contentString = "";
											editProfile.setImageResource(R.drawable.img_add_profile);
											editProfile.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View v) {
													showSelectDialog();
												}	
											});
											//Pref Edit
											SharedPreferences.Editor edit = sharedPrefs.edit();
									    	edit.putString("profile", "default");
									    	edit.commit();
										}else{
											Toast.makeText(Mt_SetPersonalInfomation.this, "프로필 사진 제거가 실패했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
						upProfile.setDaemon(true);
						upProfile.start();
						break;
				}
			}			
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//갤러리 부르기
	private void takeAlbum(){
		//앨범에서 이미지를 선가하는 기능
		Intent pictureActionIntent = null;
		// Picks one image from external media; the chosen URI arrives in onActivityResult case 1.
		pictureActionIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pictureActionIntent.setType("image/*");
		pictureActionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		pictureActionIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(pictureActionIntent, TAKE_GALLERY);
	}
	
	//카메라 부르기
	private void takePicture(){
		// Nothing happens unless some activity can handle image capture.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 인텐트를 처리 할 카메라 액티비티가 있는지 확인합니다.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
		    // 촬영 한 사진을 저장할 파일을 만듭니다.
		    File photoFile = null;
		    try {
		        photoFile = createImageFile();	        
		    } catch (IOException ex) {
		        // 에러 (파일 생성자 오류)
		    	ex.printStackTrace();
		    }
		    // 파일이 성공적으로 생성되었습니다.
		    if (photoFile != null) {    
		    	// contentString is set to the target file path here; onActivityResult case 0
		    	// treats an empty contentString as meaning there is no file to crop.
		    	fileType = "img";
		        contentString = photoFile.getAbsolutePath();            
		        takePictureIntent.putExtra("contentString",contentString);
		        // The file is shared through the app's FileProvider authority so the camera app
		        // can write to it via EXTRA_OUTPUT.
		        contentUri = FileProvider.getUriForFile(this, Application_Data.fileProviderName,photoFile);            
		        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		    }
		    // Request code 0 is still used when file creation failed, and then the capture runs
		    // without an output URI.
		    startActivityForResult(takePictureIntent, 0);
		}
	}
	/**
	 * Only builds a path of the form "JPEG_yyyyMMdd_HHmmss.jpg" under the "soltalk" folder in
	 * external storage and records it in mCurrentPhotoPath; the File constructor does not create
	 * anything on disk.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp;
	    File image = new File(Environment.getExternalStorageDirectory() + "/soltalk", imageFileName+".jpg");

	    mCurrentPhotoPath = image.getAbsolutePath(); //filePath
	    return image;
	}
	/**
	 * Runs the photo flow in stages: camera (0) or gallery (1) leads to a crop request (1001), and
	 * a successful crop sets absolutePath and updates the preview.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
	        // The camera shot is cropped in place to 200 by 200 at a 1:1 aspect, with output
	        // written back to the same contentUri.
	        case 0: {
	            if (resultCode == Activity.RESULT_OK) {
	            	if (contentString.equals("")){
	            		Toast.makeText(Mt_SetPersonalInfomation.this, "다시 시도 해주세요.", Toast.LENGTH_SHORT).show();
	            	}else{
	            			try {
		            			mImageCaptureUri = contentUri;
			            		Intent intent = new Intent("com.android.camera.action.CROP");
				        		intent.setDataAndType(mImageCaptureUri, "image/*");
				        		intent.putExtra("output", mImageCaptureUri);
				        		intent.putExtra("outputX", 200);
				        	    intent.putExtra("outputY", 200);
				        	    intent.putExtra("aspectX", 1);
				        	    intent.putExtra("aspectY", 1);
				        	    intent.putExtra("scale", true);
				        	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				        	    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				        	    startActivityForResult(intent, 1001);
	            			} catch (Exception e) {
	            				e.printStackTrace();
	            			} 
	            	}
	            	// Cleared after each successful camera result, so the next crop needs a new
	            	// capture to set it again.
	            	contentString = "";
	            }
	            break;
	        }
	        // The gallery case checks only for null data, not resultCode, so a cancelled pick that
	        // returns no intent is skipped.
	        case 1: {
	    		if(data!= null){
	    			Uri currImageURI = data.getData();
	    			// URIs containing "picasa" are refused with a toast.
	    			if(currImageURI.toString().contains("picasa")){
	    				Toast.makeText(Mt_SetPersonalInfomation.this, "이미지를 가져오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
		    		}else{
		    			 try {
		    					// The gallery image is cropped into a new tmp file, so the output
		    					// URI is this app's FileProvider URI.
		    					mImageCaptureUri = createSaveCropFile();
		    				 	Intent intent = new Intent("com.android.camera.action.CROP");
			    		        intent.setDataAndType(data.getData(), "image/*");
			    		        intent.putExtra("output", mImageCaptureUri);
			    		        intent.putExtra("outputX", 200);
			    		        intent.putExtra("outputY", 200);
			    		        intent.putExtra("aspectX", 1);
			    		        intent.putExtra("aspectY", 1);
			    		        intent.putExtra("scale", true);
			    		        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    		        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	                        	// Write permission on that output URI is granted to the first
	                        	// activity that answers the crop intent; if none answers, get(0)
	                        	// throws and the catch below swallows it.
	                        	ResolveInfo res = getPackageManager().queryIntentActivities(intent, 0).get(0);
	                        	grantUriPermission(res.activityInfo.packageName, mImageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    		        startActivityForResult(intent, 1001);
		    					
			        	    } catch (Exception e) {
			        			e.printStackTrace();
			        		}
		    		}
	    		}
	    		break;
	        }
	        case 1001:
	    		if (resultCode != Activity.RESULT_OK) break; // 자르기를 취소했다
	    		// From here on the next OK tap uploads the cropped file.
	    		absolutePath = mCurrentPhotoPath;
	    		try{
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inSampleSize = 8;
	    			Bitmap thumbImage;
	    			// The preview is a 128 by 128 thumbnail read back from the crop output URI.
	    			thumbImage = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri), 128, 128);
	    			ByteArrayOutputStream bs = new ByteArrayOutputStream();  
	    			thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, bs);
	    			editProfile.setImageBitmap(thumbImage);
	    			fileType = "img";
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	    		break;
	     }
	}
	
	/** 특정 임시 파일 이름을 쓰지 않음 */
	private Uri createSaveCropFile(){
	    String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	    mCurrentPhotoPath = new File(Environment.getExternalStorageDirectory(), url).getAbsolutePath(); // 자른 사진이 저장될 파일
	    return FileProvider.getUriForFile(this, Application_Data.fileProviderName,new File(Environment.getExternalStorageDirectory(), url));
	}
	/**
	 * Returns true only if the whole copy finishes; an IOException from opening, copying or
	 * closing the input gives false, and the input stream is closed in finally.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
	    boolean result = false;
	    try {
	        InputStream in = new FileInputStream(srcFile);
	        try {
	            result = copyToFile(in, destFile);
	        } finally {
	            in.close();
	        }
	    } catch (IOException e) {
	        result = false;
	    }
	    return result;
	}
	/**
	 * Copies in 4096-byte chunks until read returns -1, closing the output in finally; the input
	 * stream is left open for the caller to close.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
	    try {
	        OutputStream out = new FileOutputStream(destFile);
	        try {
	            // Transfer bytes from in to out
	            byte[] buffer = new byte[4096];
	            int bytesRead;
	            while ((bytesRead = inputStream.read(buffer)) >= 0) {
	                out.write(buffer, 0, bytesRead);
	            }
	        } finally {
	            out.close();
	        }
	        return true;
	    } catch (IOException e) {
	        return false;
	    }
	}
	/**
	 * Non-cancelable failure alert; the OK button's handler is empty because a button click
	 * already dismisses an AlertDialog.
	 */
	private AlertDialog createDialog(){
		AlertDialog.Builder ab= new AlertDialog.Builder(this);
		ab.setTitle("알림");
		ab.setMessage("회원정보수정이 실패하였습니다. \n 다시 시도해 주세요.");
		ab.setCancelable(false);
		//ok 버튼 클릭시 다이얼로그 제거
		ab.setPositiveButton("확인",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1){
			}
		});
		return ab.create();
	}
	
	/**
	 * Pads numbers below 10 with a leading zero, e.g. 7 gives "07" while 12 gives "12".
	 */
	public String checkNumSize(int numbers) {
		String snumbers = "";
		if(numbers < 10){
			snumbers = "0"+numbers;
		}else{
			snumbers = numbers+"";
		}
		return snumbers;
	}
}
