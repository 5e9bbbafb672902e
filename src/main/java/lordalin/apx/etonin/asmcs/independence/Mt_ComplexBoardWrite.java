/*
 * Lets the user compose a board post with a title, body text, an optional cropped photo and an
 * optional voice recording, then submits it to the server. Photo selection runs as a chain of
 * activity results: an album pick (request 1) or a camera capture (request 0) leads to a crop
 * request (1001), whose output path is kept in absolutePath for upload. The recording screen
 * returns a file path and a duration through RECORD_DIALOG. Submission runs on a daemon thread
 * that filters the text, uploads the media and inserts the post, posting every UI change back
 * through the main-thread handler.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Mt_ComplexBoardWrite extends Activity {

	Application_Data cg;
	/**
	 * One HTTP helper, shared by the hint-fetching thread and the submit thread.
	 */
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	SharedPreferences sharedPref;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; the worker threads use it for every toast and button change.
	 */
	Handler handler = new Handler();

	CustomXmlParser xmlParser = new CustomXmlParser();

	LinearLayout activity_board_write_linear;

	ProgressDialog proDial;

	EditText et_boardtitle, et_boardarticle;

	ImageView boardimage;

	Intent intent;

	Button write_ok, bt_rec;

	/**
	 * FileProvider URI of the pending camera capture; set by takePicture and passed to the crop
	 * step for request 0.
	 */
	private Uri contentUri;
	/**
	 * Absolute path of the pending camera file; it is non-empty only between takePicture and its
	 * result, which always clears it again.
	 */
	private String contentString = "";

	TextView tv_rec;

	/**
	 * URI the crop activity writes to; request 1001 reads the cropped image from it.
	 */
	Uri mImageCaptureUri = null;
	String mCurrentPhotoPath;
	/**
	 * Path of the cropped image to upload; empty means the post is sent without an image.
	 */
	String absolutePath = "";
	/**
	 * Path returned by the recording screen; empty means there is no recording and the record
	 * button is in record mode.
	 */
	String voiceFile = "";
	/**
	 * Recording length from the "time" extra, sent with the post; reset to 0 when the recording is
	 * deleted.
	 */
	int voiceTime = 0;

	Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣]+$");


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.motion_complexboardwrite);

		cg = (Application_Data)getApplication();

		sharedPref =
				PreferenceManager.getDefaultSharedPreferences(this);

		activity_board_write_linear = (LinearLayout) findViewById(R.id.activity_board_write_linear);
		activity_board_write_linear.setBackgroundColor(getResources().getColor(R.color.tabcolor));

		ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
		// Closing goes through the same confirmation as the back key, so a recording is deleted
		// before leaving.
		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showOutDialog();
			}
		});


		et_boardtitle = (EditText) findViewById(R.id.et_boardtitle);
		et_boardarticle = (EditText) findViewById(R.id.et_boardarticle);
		// Returning true consumes the long press, so the field's default long-press handling, such
		// as text selection, does not run.
		et_boardtitle.setOnLongClickListener(new OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View view) {
	            return true;
	        }
	    });
		et_boardarticle.setOnLongClickListener(new OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View view) {
	            return true;
	        }
	    });

		boardimage = (ImageView) findViewById(R.id.boardimage);
		boardimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSelectDialog();
			}
		});

		tv_rec = (TextView) findViewById(R.id.tv_record);
		bt_rec = (Button) findViewById(R.id.btn_record);
		// The button's label is its mode: with the record label it opens the recording screen, and
		// with the delete label it removes the current recording and switches back to record mode.
		bt_rec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(bt_rec.getText().equals("녹음")) {
					Intent intent = new Intent(Mt_ComplexBoardWrite.this, Window_RecordInBoard.class);
					startActivityForResult(intent, RECORD_DIALOG);
					overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
				} else if(bt_rec.getText().equals("삭제")) {
					File delFile = new File(voiceFile);
					try {
						// File.delete reports failure by returning false rather than throwing, so
						// a missing file still leads to the state reset below.
						delFile.delete();
					} catch(Exception e) {}
					voiceFile = "";
					voiceTime = 0;
					bt_rec.setText("녹음");
					tv_rec.setText("파일없음");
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
		// StateListDrawable uses the first state set that matches, so the empty set, which matches
		// every state, must be added last as the default.
		StateListDrawable writeokbtnstate = new StateListDrawable();
		writeokbtnstate.addState(new int[] {android.R.attr.state_pressed}, writeokpressed);
		writeokbtnstate.addState(new int[] {android.R.attr.state_focused}, writeokpressed);
		writeokbtnstate.addState(new int[] { }, writeoknormal);
		write_ok.setBackgroundDrawable(writeokbtnstate);

		write_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both fields must be non-empty; text made only of spaces passes this check.
				if(et_boardtitle.getText().toString().length() <= 0) {
					Toast.makeText(Mt_ComplexBoardWrite.this, "제목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else if(et_boardarticle.getText().toString().length() <= 0) {
					Toast.makeText(Mt_ComplexBoardWrite.this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					// The button stays disabled until the request ends, so a second tap cannot
					// start a parallel submission; every rejection or failure branch re-enables
					// it.
					write_ok.setEnabled(false);
					Thread insertBoard = new Thread(new Runnable() {
						@Override
						public void run() {
							// Title and body are checked together, joined by one space; the
							// returned code chooses the branch, and each rejection code only shows
							// its own message and re-enables the button.
							String filteringResult = httpRequest.checkWord(sharedPref.getString("idx", ""), et_boardtitle.getText().toString() + " " + et_boardarticle.getText().toString());
							if(filteringResult.equals("1")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardWrite.this, "금칙어가 포함되어 있습니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							} else if(filteringResult.equals("E")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardWrite.this, "영어는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							} else if(filteringResult.equals("N")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardWrite.this, "숫자는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							} else if(filteringResult.equals("C")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardWrite.this, "특수기호는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							} else if(filteringResult.equals("Z")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardWrite.this, "제제 받은 닉네임입니다. 다른 닉네임을 사용해 주세요.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							} else if(filteringResult.equals("U")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Mt_ComplexBoardWrite.this, "입력한 글자 개수로는 사용불가능 합니다.", Toast.LENGTH_SHORT).show();
										write_ok.setEnabled(true);
									}
								});
							} else if(filteringResult.equals("0")) {
								// result stays empty when no image was chosen; otherwise the
								// upload's return value is passed to insertBoard unchanged.
								String result = "";
								if(absolutePath != null && !absolutePath.equals("")) {
									result = httpRequest.uploadBoardFile(absolutePath, sharedPref.getString("idx", ""));
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(Mt_ComplexBoardWrite.this, "이미지전송중 입니다.", Toast.LENGTH_SHORT).show();
										}
									});
								}

								String voiceResult = "";
								Log.e("voiceFile", voiceFile);
								if(voiceFile != null && !voiceFile.equals("")) {
									File f = new File(voiceFile);
									voiceResult = httpRequest.uploadBoardVoice(f.getAbsolutePath(), sharedPref.getString("idx", ""));
									Log.e("voiceResult", voiceResult);
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(Mt_ComplexBoardWrite.this, "음성전송중 입니다.", Toast.LENGTH_SHORT).show();
										}
									});
									// Only a reply starting with the server URL prefix counts as
									// uploaded, and then the local recording is deleted; otherwise
									// voiceResult is cleared so the post is still inserted without
									// a voice attachment.
									if(voiceResult.startsWith(Application_Data.IMAGE_URL)) {
										f.delete();
									} else {
										voiceResult = "";
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(Mt_ComplexBoardWrite.this, "음성 전송에 실패했습니다", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
								//보드에 아이템 입력
								String insertReturn = httpRequest.insertBoard(sharedPref.getString("idx", ""),
										et_boardtitle.getText().toString(),
										et_boardarticle.getText().toString(),
										result, voiceResult, voiceTime);
								// "1" finishes with result code 1001 for the caller; "OVER" opens
								// the Vi_InappOnce screen and leaves the button disabled; anything
								// else, including null, re-enables the button for a retry.
								if(insertReturn != null && insertReturn.equals("1")) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(Mt_ComplexBoardWrite.this, "작성이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
											setResult(1001);
											finish();
										}
									});
								} else if(insertReturn != null && insertReturn.equals("OVER")) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(Mt_ComplexBoardWrite.this, Vi_InappOnce.class);
											startActivity(intent);
										}
									});
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(Mt_ComplexBoardWrite.this, "글등록에 실패했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
											write_ok.setEnabled(true);
										}
									});
								}
							}
						}
					});
					insertBoard.setDaemon(true);
					insertBoard.start();
				}
			}
		});

		// Fetches text from the server to use as the body field's hint; a null reply leaves the
		// layout's own hint in place.
		Thread getBoardInfo = new Thread(new Runnable() {
			@Override
			public void run() {
				final String infoResult = httpRequest.getBoardInfo(sharedPref.getString("idx", ""));
				Log.e("infoResult", infoResult);
				if(infoResult != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							et_boardarticle.setHint(infoResult);
						}
					});

				}
			}
		});
		getBoardInfo.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is intercepted and replaced by the exit confirmation; every other key gets the
		// default handling.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			showOutDialog();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 0 is the camera capture, 1 the album pick, 1001 the crop and
		// RECORD_DIALOG the recording screen.
		switch(requestCode) {
			case 0 : {
				switch(resultCode) {
					case Activity.RESULT_OK : {
						// contentString is empty when takePicture could not create its file, and
						// then there is no captured image to crop.
						if(!contentString.equals("")) {
							try {
								// The camera case crops in place, because the crop output is the
								// same URI as the captured photo.
								mImageCaptureUri = contentUri;
								Intent intent = new Intent("com.android.camera.action.CROP");
								intent.setDataAndType(mImageCaptureUri, "image/*");
								intent.putExtra("output", mImageCaptureUri);
								// Asks the crop activity for a square 200 by 200 result with a 1:1
								// aspect ratio.
								intent.putExtra("outputX", 200);
								intent.putExtra("outputY", 200);
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("scale", true);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								startActivityForResult(intent, 1001);
							} catch(Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(this, "다시 시도 해주세요.", Toast.LENGTH_SHORT).show();
						}
					} break;
					default : {
					} break;
				}
				// Cleared for every result code, so a cancelled capture does not leave a stale
				// path for the next one.
				contentString = "";
			} break;
			case 1 : {
				if(data != null) {
					Uri currImageURI = data.getData();
					// Images whose URI contains "picasa" are refused with a failure toast.
					if(currImageURI.toString().contains("picasa")) {
						Toast.makeText(this, "이미지를 가져오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// The album case writes the crop to a new tmp file, so the picked
							// image itself is not overwritten.
							mImageCaptureUri = createSaveCropFile();

							Intent intent = new Intent("com.android.camera.action.CROP");
							intent.setDataAndType(currImageURI, "image/*");

							intent.putExtra("outputX", 200);
							intent.putExtra("outputY", 200);
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("scale", true);
							intent.putExtra("output", mImageCaptureUri);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							// Grants the first activity that can handle the crop intent access to
							// the output URI; if no such activity exists, get(0) throws and the
							// catch shows the failure toast.
							List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
							ResolveInfo res = resInfoList.get(0);
							grantUriPermission(res.activityInfo.packageName, mImageCaptureUri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							startActivityForResult(intent, 1001);
						} catch(Exception e) {
							e.printStackTrace();
							Toast.makeText(this, "이미지를 가져오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} break;
			case 1001 : {
				if(resultCode != Activity.RESULT_OK || mImageCaptureUri == null) break;
				// The file path is rebuilt from the URI's last path segment under external
				// storage: a crop output named tmp_123.jpg gives <external storage>/tmp_123.jpg.
				// This matches only files created directly in that directory, as
				// createSaveCropFile and createImageFile do.
				absolutePath = new File(Environment.getExternalStorageDirectory(), mImageCaptureUri.getLastPathSegment()).getPath(); // 크롭된 파일
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 8;
					// Shows a 128 by 128 center-cropped thumbnail of the cropped image as the
					// preview; if this fails, absolutePath is already set and only the preview is
					// missing.
					Bitmap thumbImage = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri), 128, 128);
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, bs);
					boardimage.setImageBitmap(thumbImage);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} break;
			case RECORD_DIALOG : {
				switch(resultCode) {
					// Result code 1 carries the recording path in "record" and its length in
					// "time"; any other result code leaves the current recording untouched.
					case 1 : {
						bt_rec.setText("삭제");
						voiceFile = data.getStringExtra("record");
						voiceTime = data.getIntExtra("time", 0);
						tv_rec.setText(voiceFile);
					} break;
				}

			} break;
			default : {
			} break;
		}
	}

	private void takeAlbum() {
		// The gallery picker for images; its result arrives as request 1.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, 1);
	}

	private void takePicture() {
		// The camera starts only if some app can handle the capture intent. Its output goes to a
		// new file through FileProvider; if that file cannot be created the camera still starts
		// without an output, and request 0 then finds contentString empty and asks the user to
		// retry.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if(photoFile != null) {
				contentString = photoFile.getAbsolutePath();
				contentUri = FileProvider.getUriForFile(this, Application_Data.fileProviderName, photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			}
			startActivityForResult(takePictureIntent, 0);
		}
	}

	private Uri createSaveCropFile() {
		// Names the crop target tmp_<current milliseconds>.jpg at the external storage root and
		// returns its FileProvider URI; the file itself is left for the crop activity to write.
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return FileProvider.getUriForFile(this, Application_Data.fileProviderName, new File(Environment.getExternalStorageDirectory(), url));
	}

	/**
	 * Copies srcFile to destFile, returning false if either file cannot be opened or any read or
	 * write fails; the source stream is closed in every case.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = true;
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
	 * Streams in 4096-byte chunks until read returns -1; the output is closed even on failure, so
	 * a false result can leave a partly written destination.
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
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Names the file JPEG_ plus a yyyyMMdd_HHmmss timestamp, so two captures within the same
		// second get the same path; only the File object is made here, not the file on disk.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp;
		File image = new File(
				Environment.getExternalStorageDirectory(),
				imageFileName+".jpg"
		);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Request code for the recording screen, matched in onActivityResult.
	 */
	public static final int RECORD_DIALOG = 9001;

	public void showSelectDialog() {
		// Offers two image sources: the first item opens the album picker and the second the
		// camera.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		//	업로드를 위한 다이얼로그
		//	내 기기, 카메라로 등의 옵션을 선택하게 한다.
		CharSequence[] dialOption = {"사진", "카메라"};
		builder.setItems(dialOption, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0 : {
						takeAlbum();
					} break;
					case 1 : {
						takePicture();
					} break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("안내")
				.setMessage("페이지를 나가면 지금까지 작성한 데이터는 사라집니다.\n글작성을 취소할까요?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Confirming deletes any recorded voice file before the activity closes;
						// the negative button does nothing beyond dismissing the dialog.
						if(voiceFile != null && !voiceFile.equals("")) {
							File delFile = new File(voiceFile);
							try {
								delFile.delete();
							} catch(Exception e) {}
						}
						finish();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
