/*
 * Holds process-wide state for the app: server address constants built from a system property,
 * static flags shared by every screen, and per-instance login and chat-room values kept on the
 * Application object. onCreate initialises the image loader singleton and registers lifecycle
 * callbacks that keep isPause in step with whether an activity is in the foreground.
 */
package lordalin.apx.etonin.asmcs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Application_Data extends Application {

	/**
	 * BASE_URL is built from this value when the class loads, so the property must be set before
	 * first use; a property of "x/" gives a BASE_URL of "x/app/".
	 */
	public static final String IMAGE_URL = System.getProperty("asmcs.server", "http://127.0.0.1:18431/"); // 웹, 파일 주소
	public static final String BASE_URL = IMAGE_URL + "app/"; // 서버 액션 주소
	public static final String GUBUN = "asmcs";
	public static final String fileProviderName = "lordalin.apx.etonin.asmcs.fileprovider";

	public static String LISTTYPE = "list";
	public static String RTCKEY = "";
	public static String SENDER_ID = "123456789012"; // getAPKVersion 응답으로 바뀜

	public static boolean appOpen = false;
	public static boolean isPause = false; // 화면이 백그라운드인지

	private String currentRnum = "";
	private String userId = "";
	private String userName = "";
	private String userPassword = "";

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				// Switching screens pauses the old activity before resuming the new one, so the
				// flag ends false while any activity is visible.
				isPause = false;
			}
			public void onActivityPaused(Activity activity) {
				isPause = true;
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	public static String getNowIndata() {
		// Twelve digits at minute precision; a time of 15:07 ends the string in 1507.
		return new SimpleDateFormat("yyyyMMddHHmm").format(Calendar.getInstance().getTime());
	}

	public static float convertDpToPixel(float dp, Context context) {
		// densityDpi over 160 is the scale factor: at 480 dpi, 10 dp becomes 10 * 3 = 30 px.
		return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	/**
	 * appOpen is static, so this getter and setter read and write one value shared by every
	 * instance.
	 */
	public boolean getAppOpen() {
		return appOpen;
	}

	public void setAppOpen(boolean open) {
		appOpen = open;
	}

	public String getCurrentRnum() {
		return currentRnum;
	}

	public void setCurrentRnum(String rnum) {
		// A null argument is stored as an empty string, so getCurrentRnum never returns null.
		currentRnum = (rnum == null) ? "" : rnum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String name) {
		userName = name;
	}

	public void setUserId(String id) {
		userId = id;
	}

	public String getUserPassword() {
		return userPassword;
	}
}
