/*
 * Records up to 120 seconds of microphone audio into a timestamped file on external storage and
 * gives the file path back to the caller as the activity result. The record button switches
 * between startRec and stopRec. Each start also launches a timer thread that adds one to
 * recordTime every second, posts the display to the UI through handler, and stops the recording
 * itself at 120. The send button is enabled only while nothing is recording, and it returns the
 * path and the duration. finish stops any running take and deletes any file still named in
 * fullFilePath, so send clears that path first to keep its file.
 */
package lordalin.apx.etonin.asmcs.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Window_RecordInBoard extends Activity {
    SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Created while the activity is built on the main thread, so runnables posted from the timer
     * thread run where views may be touched.
     */
    private Handler handler = new Handler();
    HttpRequestCustom httpRequest = new HttpRequestCustom();

    /**
     * True from a record tap until the recording stops. The timer thread reads it to decide
     * whether to keep counting.
     */
    private boolean recordState = false;
    Button record_send_btn;
    ImageView record_btn;
    TextView record_time_text;
    /**
     * Elapsed seconds of the current take, counted by the timer thread from 0 up to 120 and
     * returned as "time" on send.
     */
    int recordTime = 0;

    private MediaRecorder mRecorder = null;
    volatile int recordRun = 0; // 녹음을 새로 시작할 때마다 올려서 이전 타이머 스레드를 끝낸다
    /**
     * mFilePath is the folder, mFileName the "/"-prefixed name, and fullFilePath the two joined.
     * An empty fullFilePath means no take is held.
     */
    String mFilePath = "";
    String mFileName = "";
    String fullFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.window_recordinboard);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        record_time_text = (TextView) findViewById(R.id.record_time_text);

        record_send_btn = (Button) findViewById(R.id.record_send_btn);
        record_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only when the last take's file is on disk; otherwise only a toast appears.
                final File newFile = new File(fullFilePath);
                if (newFile.exists()) {
                    Intent intent = new Intent();
                    intent.putExtra("record", fullFilePath);
                    intent.putExtra("time", recordTime);
                    // Result code 1 carries the file path under "record" and the length in seconds
                    // under "time".
                    setResult(1, intent);
                    // Clearing the path before finish keeps finish from deleting the file just
                    // handed back.
                    mFilePath = "";
                    mFileName = "";
                    fullFilePath = "";
                    Window_RecordInBoard.this.finish();
                } else {
                    Toast.makeText(Window_RecordInBoard.this, "파일이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        record_btn = (ImageView) findViewById(R.id.record_btn);
        record_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordState) {
                    record_btn.setImageResource(R.drawable.ic_record_big);
                    recordState = false;
                    // Send is re-enabled only once a take has ended, so an unfinished file is
                    // never returned.
                    record_send_btn.setEnabled(true);
                    stopRec();
                } else {
                    record_btn.setImageResource(R.drawable.ic_stop_big);
                    recordState = true;
                    record_time_text.setTextColor(Color.RED);
                    record_send_btn.setEnabled(false);

                    // A new take replaces the previous one: its file is deleted and the counter
                    // reset, so only one recording file is kept at a time.
                    if (!fullFilePath.equals("")) {
                        final File newFile = new File(fullFilePath);
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        mFilePath = "";
                        mFileName = "";
                        fullFilePath = "";
                        recordTime = 0;
                    }
                    // startRec sets recordState back to false if the recorder fails, so the timer
                    // thread started next sees false and exits on its first check.
                    startRec();

                    // Each start gets its own run number. A thread whose number no longer matches
                    // recordRun leaves its loop, so a quick stop and restart never leaves two
                    // timers adding to recordTime.
                    final int timerRun = ++recordRun;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each pass shows the current count, then either stops at 120 or
                            // sleeps one second and adds one. For example, after 75 ticks the text
                            // reads "01:15".
                            while (recordState && timerRun == recordRun) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(recordTime);
                                        record_time_text.setText(calculateTime(recordTime));
                                    }
                                });
                                if (recordTime == 120) {
                                    // Time limit reached: stop recording once
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips a second stopRec when the user already stopped
                                            // in the meantime, because stopRec needs a live
                                            // mRecorder.
                                            if (recordState) {
                                                record_btn.setImageResource(R.drawable.ic_record_big);
                                                recordState = false;
                                                record_send_btn.setEnabled(true);
                                                stopRec();
                                            }
                                        }
                                    });
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Rechecked after the sleep so that a stop or restart during
                                    // that second adds no extra tick.
                                    if (recordState && timerRun == recordRun) {
                                        recordTime++;
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        });

        ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Window_RecordInBoard.this.finish();
            }
        });
    }

    /**
     * Formats seconds as zero-padded minutes and seconds. For 120, min is 2 and sec is 0, giving
     * "02:00".
     */
    public String calculateTime(int recordTimeint) {
        int min = recordTimeint / 60;
        int sec = recordTimeint % 60;

        return zeroControl(min) + ":" + zeroControl(sec);
    }

    /**
     * Adds a leading zero to values below 10 (5 becomes "05") and leaves larger values as they
     * are.
     */
    public String zeroControl(int i) {
        String returnString = "";
        if (i < 10) {
            returnString = "0" + i;
        } else {
            returnString = i + "";
        }
        return returnString;
    }

    @SuppressLint({ "SimpleDateFormat", "ShowToast" })
    private void startRec() {
        // mkdir creates only the last folder, directly under the external storage root.
        mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Application_Data.GUBUN;
        File mPath = new File(mFilePath);
        if (!mPath.exists()) {
            mPath.mkdir();
        }

        // Names come from the time to the second, so two takes started within the same second
        // share a path.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        mFileName = "/" + timeStampFormat.format(new Date()).toString() + "Rec.mp3";
        fullFilePath = mFilePath + mFileName;

        // A new recorder is built after every stopRec, since stopRec releases the recorder and
        // sets it to null. reset puts the recorder in its initial state before it is configured.
        if (this.mRecorder == null) {
            this.mRecorder = new MediaRecorder();
            this.mRecorder.reset();
        } else {
            this.mRecorder.reset();
        }

        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            this.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            this.mRecorder.setOutputFile(fullFilePath);
            this.mRecorder.prepare();
            this.mRecorder.start();
        } catch (IllegalStateException e) {
            Toast.makeText(this, "IllegalStateException", Toast.LENGTH_LONG).show();
            record_btn.setImageResource(R.drawable.ic_record_big);
            recordState = false;
        } catch (IOException e) {
            Toast.makeText(this, "IOException", Toast.LENGTH_LONG).show();
            record_btn.setImageResource(R.drawable.ic_record_big);
            recordState = false;
        }
    }

    /**
     * Requires mRecorder to be set. stop throws when no data has been recorded yet, and that
     * exception is only logged. finally always releases and drops the recorder so the next
     * startRec builds a new one.
     */
    private void stopRec() {
        try {
            this.mRecorder.stop();
        } catch (Exception stopException) {
            stopException.printStackTrace();
        } finally {
            this.mRecorder.release();
            this.mRecorder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // An active take is stopped first so its file is closed before the delete below.
        super.finish();
        if (recordState) {
            record_btn.setImageResource(R.drawable.ic_record_big);
            recordState = false;
            record_send_btn.setEnabled(true);
            stopRec();
        }
        // Any file still named here was never sent, so it is removed on exit.
        if (!fullFilePath.equals("")) {
            File newFile = new File(fullFilePath);
            newFile.delete();
        }
        // Leaves with no enter animation and a slide-out-to-bottom exit animation.
        overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        recordState = false; // 녹음 중에 화면이 없어지면 녹음기와 타이머를 놓는다
        // Guarded because stop or finish may already have released the recorder and set it to
        // null.
        if (mRecorder != null) {
            stopRec();
        }
        super.onDestroy();
    }
}
