/*
 * Edits an existing board post. onCreate fills the title, body, image and voice-file label from
 * Intent extras. The confirm button checks both text fields, sends the edit on a background daemon
 * thread through HttpRequestCustom.editBoard, and posts the outcome back through the shared
 * Handler. A reply of "1" sets result code 1001 and finishes the activity. onActivityResult chains
 * a camera or gallery pick into the system crop action, and shows the crop result (request 1001)
 * as a 128x128 thumbnail in boardimage. Static helpers copy files, and urlToBitmap fetches an
 * image over the network.
 */
package lordalin.apx.etonin.asmcs.independence;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class Mt_ComplexBoardEdit extends Activity {

	ImageView boardimage;
	
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	ProgressDialog proDial;
	/**
	 * Created during field initialisation on the main thread, so runnables posted from the worker
	 * thread run on the UI thread.
	 */
	Handler handler = new Handler();
	Intent intent;
	Button write_ok;
	LinearLayout activity_board_edit_linear;
	EditText et_boardtitle;
	EditText et_boardarticle;

	TextView tv_record;
	
	CustomXmlParser xmlParser = new CustomXmlParser();

	/**
	 * Case 0 of onActivityResult treats an empty value as a failed capture and resets it to empty
	 * after every camera result.
	 */
	private String contentString = "";
	/**
	 * Camera capture location. Case 0 hands it to the crop step as both input and output.
	 */
	private Uri contentUri;

	Application_Data cg;
	SharedPreferences sharedPref;
	
	String boardidx;
	String buseridx;
	
	String btitle;
	String bcontent;
	/**
	 * Image URL. Its thumbnail variant is displayed, and the value is resent as received when the
	 * edit is saved.
	 */
	String bfile1;
	/**
	 * Expected form is "<path>&time=<n>". The part before the first & is shown and resent as the
	 * voice file, and n is resent as the voice time.
	 */
	String bfile2;
	
	/**
	 * Crop output target, set by cases 0 and 1 and read by case 1001. A null value makes case 1001
	 * do nothing.
	 */
	Uri mImageCaptureUri = null;
	String absolutePath = "";
	String mCurrentPhotoPath;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.motion_complexboardedit);
		
		cg = (Application_Data)getApplication();
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		Intent intent = getIntent();
		buseridx = intent.getStringExtra("buseridx");
		boardidx = intent.getStringExtra("boardidx");
		btitle = intent.getStringExtra("btitle");
		
		bfile1 = intent.getStringExtra("bfile1");
		bfile2 = intent.getStringExtra("bfile2");
		
		bcontent = intent.getStringExtra("bcontent");
		
		activity_board_edit_linear = (LinearLayout) findViewById(R.id.activity_board_edit_linear);
		activity_board_edit_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));
		
		ImageView close_btn = (ImageView)findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	finish();
	        }
	    });
		
		
		
		
		et_boardtitle = (EditText)findViewById(R.id.et_boardtitle);
		et_boardarticle = (EditText)findViewById(R.id.et_boardarticle);
		
		// 카피붙여넣기 막기
		et_boardtitle.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the selection and paste menu never opens.
            public boolean onLongClick(View v) {
                    return true;
            }
        });

		et_boardarticle.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                    return true;
            }
        });
		
		et_boardtitle.setText(btitle);
		et_boardarticle.setText(bcontent);
		
		boardimage = (ImageView)findViewById(R.id.boardimage);
		// Skipped for a null or empty value. For example, ".../img_board_thum/a.jpg" is displayed
		// as ".../img_board_ong/a.jpg".
		if(bfile1!=null&&!bfile1.equals("")){
			ImageLoader.getInstance().displayImage(bfile1.replaceAll("img_board_thum", "img_board_ong"), boardimage);
		}
		
		Log.e("bfile2", String.valueOf(bfile2));
		
		tv_record = (TextView)findViewById(R.id.tv_record);
		if(bfile2!=null&&!bfile2.equals("")){
			String[] filenames = bfile2.split("\\/");
			tv_record.setText(filenames[filenames.length-1].split("&")[0]);
		}
		

		write_ok = (Button)findViewById(R.id.write_ok);

		/*글쓰기 버튼 지정항목*/
		GradientDrawable writeoknormal = new GradientDrawable();
		writeoknormal.setShape(GradientDrawable.RECTANGLE);
		writeoknormal.setColor(getResources().getColor(R.color.topbtncolor));
		writeoknormal.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		
		GradientDrawable writeokpressed = new GradientDrawable();
		writeokpressed.setShape(GradientDrawable.RECTANGLE);
		writeokpressed.setColor(getResources().getColor(R.color.topbtnselect));
		writeokpressed.setCornerRadius(Application_Data.convertDpToPixel(3,this));
		
		StateListDrawable writeokbtnstate = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so pressed and focused must
		// come before the empty catch-all set.
		writeokbtnstate.addState(new int[] {android.R.attr.state_pressed}, writeokpressed);
		writeokbtnstate.addState(new int[] {android.R.attr.state_focused}, writeokpressed);
		writeokbtnstate.addState(new int[] { }, writeoknormal);
		
		write_ok.setBackgroundDrawable(writeokbtnstate);
		/*글쓰기 버튼 지정항목*/
		
		write_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is checked before the body, so only one toast appears. The text is not
				// trimmed, so spaces alone pass the check.
				if(et_boardtitle.getText().toString().length()>0){
					if(et_boardarticle.getText().toString().length()>0){
						// Disabled before the thread starts so repeated taps cannot send the edit
						// twice. It is re-enabled only on failure, because success finishes the
						// activity.
						write_ok.setEnabled(false);
						
						Thread insertBoard = new Thread(new Runnable() {
							public void run() {
								
								String voiceResult="";
								int voiceTime=0;
								
								// For example, "a/b.mp3&time=42" gives voiceResult "a/b.mp3" and
								// voiceTime 42. Without bfile2 the edit sends "" and 0.
								if(bfile2!=null&&!bfile2.equals("")){
									voiceResult =  bfile2.split("&")[0];
									voiceTime =  Integer.parseInt(bfile2.split("&")[1].replace("time=", ""));
								}
								
								
								// The user index comes from the "idx" preference, or empty if it
								// is absent. The image is sent as the bfile1 extra unchanged.
								String insertReturn = httpRequest.editBoard(sharedPref.getString("idx", ""), boardidx, et_boardtitle.getText().toString(), et_boardarticle.getText().toString(),bfile1, voiceResult, voiceTime);

								// Only the exact reply "1" counts as success. A null reply or any
								// other text takes the failure branch.
								if(insertReturn!=null&&insertReturn.equals("1")){
									handler.post(new Runnable(){
										public void run() {
											Toast.makeText(Mt_ComplexBoardEdit.this, "수정이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
											
											// Result code 1001 reaches the caller's
											// onActivityResult when this activity was started for
											// a result.
											setResult(1001);
											
											finish();
										}
									});
								}else{
									
									handler.post(new Runnable(){
										public void run() {
											Toast.makeText(Mt_ComplexBoardEdit.this, "수정이 실패했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
											write_ok.setEnabled(true);
										}
									});
								}

							}

						});
						// Marked daemon so it does not hold the JVM open at exit.
						insertBoard.setDaemon(true);
						insertBoard.start();
					}else{
						Toast.makeText(Mt_ComplexBoardEdit.this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(Mt_ComplexBoardEdit.this, "제목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
	} // onCreate




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 0 and 1 return from the camera and the gallery. Both start a crop that comes back
		// as 1001.
		switch (requestCode) {
		case 0: { // camera

			if (!contentString.equals("")) {
				try {

					mImageCaptureUri = contentUri;

					Intent i = new Intent("com.android.camera.action.CROP");
					i.setDataAndType(mImageCaptureUri, "image/*");

					// The crop writes over the captured file, so case 1001 later reads the cropped
					// image from the same URI.
					i.putExtra("output", mImageCaptureUri);

					// Requests a 1:1 crop scaled to 200x200.
					i.putExtra("outputX", 200);
					i.putExtra("outputY", 200);
					i.putExtra("aspectX", 1);
					i.putExtra("aspectY", 1);
					i.putExtra("scale", true);
					// Lets the crop activity read and write the content URI passed as the intent
					// data.
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					startActivityForResult(i, 1001);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				Toast.makeText(this,"다시 시도 해주세요.", Toast.LENGTH_SHORT).show();
			}

			contentString = "";
			
			break;
		}
		case 1: { // gallery

			if (data != null) {

				Uri currImageURI = data.getData();

				// Gallery URIs containing "picasa" are rejected with a toast before any crop is
				// set up.
				if (currImageURI.toString().contains("picasa")) {
					Toast.makeText(this, "이미지를 가져오는데 실패했습니다.",
							Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					
					// The crop output goes to a fresh FileProvider URI rather than back to the
					// gallery item.
					mImageCaptureUri = createSaveCropFile();

					Intent i = new Intent("com.android.camera.action.CROP");
					i.setDataAndType(currImageURI, "image/*");

					i.putExtra("outputX", 200);
					i.putExtra("outputY", 200);
					i.putExtra("aspectX", 1);
					i.putExtra("aspectY", 1);
					i.putExtra("scale", true);
					i.putExtra("output", mImageCaptureUri);

					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					List<ResolveInfo> resInfoList = getPackageManager()
							.queryIntentActivities(i, 0);

					// Takes the first activity that can handle the crop and grants it read and
					// write on the output URI explicitly, since that URI travels as an extra
					// rather than as the intent data. An empty list throws here, and the catch
					// turns that into the failure toast.
					ResolveInfo res = resInfoList.get(0);

					grantUriPermission(res.activityInfo.packageName,
							mImageCaptureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(i, 1001);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "이미지를 가져오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
				}

			}

			break;
		}
		case 1001: {
			// A cancelled crop or a missing target leaves the current image unchanged.
			if (resultCode != RESULT_OK || mImageCaptureUri == null) break;
			absolutePath = mImageCaptureUri.getPath();
			
			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;

				
				// Loads the full cropped image through the content resolver before it is reduced
				// for display.
				Bitmap userimage = MediaStore.Images.Media.getBitmap(
						getContentResolver(), mImageCaptureUri);

				// Extract 128x128 from center of bmp
				Bitmap thumbImage = ThumbnailUtils.extractThumbnail(userimage,
						128, 128);
				
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
		        thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, bs);

				boardimage.setImageBitmap(thumbImage);

			} catch (Exception e) {
				// On failure the stack trace is printed and boardimage keeps its previous picture.
				e.printStackTrace();
			}
			break;
		}

		default: {
			break;
		}
		}
	}

	
	
	
	
	private Uri createSaveCropFile() {

		// With currentTimeMillis 12345 the name is tmp_12345.jpg, in the external storage root.
		// The file itself is not created here; only a URI under the cg.fileProviderName authority
		// is returned, and any exception from getUriForFile reaches the caller's catch.
		String url = "tmp_" + String.valueOf(System.currentTimeMillis())
				+ ".jpg";

		return FileProvider.getUriForFile(this,cg.fileProviderName, new File(Environment.getExternalStorageDirectory(), url));

	}

	
	/**
	 * Copies srFile to dtFile.
	 * 
	 * @return false if an I/O error occurred
	 */
	public static boolean copyFile(File srFile, File dtFile) {
		// The source stream is closed in finally whether or not the copy succeeds. An IOException
		// from opening or closing it returns false.
		try {
			InputStream in = new FileInputStream(srFile);
			try {
				return copyToFile(in, dtFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Streams in 4096-byte chunks until read returns -1, creating or truncating destFile. The
	 * output is closed in finally, any IOException yields false, and inputStream is left for the
	 * caller to close.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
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
	 * Connects and reads on the calling thread. Any exception, such as a malformed URL or network
	 * error, is printed and yields null, and decodeStream also gives null for data it cannot
	 * decode.
	 */
	public Bitmap urlToBitmap(String imgurl) {

		Bitmap bm = null;
		try {
			URL url = new URL(imgurl);
			URLConnection conn = url.openConnection();
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());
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
	

	
	
}
