package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_IntroLoading;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's part under Robolectric: the stand-in server on 127.0.0.1, the phone's identity, the user's consents and
 * permission answers, GCM's delivery of pushes, and the activity manager that starts the activities the app asks for
 * and hands their results back. Each job test starts from here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public abstract class AppHost {

	/**
	 * The device id the phone reports. Tests sign the member up with this same value so that the
	 * app finds them.
	 */
	public static final String DEVICE = "354000000000001";

	protected BackendServer server;
	protected Application app;
	/** activity started for a result -> the activity that asked */
	private final Map<Activity, Activity> parents = new HashMap<Activity, Activity>();
	/**
	 * Keeps the intent each child was asked with, so that receiveResult hands the parent its own
	 * request code.
	 */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	@Before
	public void startHost() throws Exception {
		billing.BillingStandIn.takePayNext(); // a pay flag left by a test that failed before buying
		// The server listens on IMAGE_URL's port so the app's own URLs reach it.
		server = BackendServer.start(URI.create(Application_Data.IMAGE_URL).getPort());
		app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId(DEVICE);
		// Must match the operator code that signUp sends and looks members up by.
		phone.setNetworkOperator("45005");
		phone.setLine1Number("01012345678");
		// a new phone for each test: the support FileProvider keeps the last phone's storage paths in a static cache
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
	}

	@After
	public void stopHost() {
		// Stopped after each test so the next one can bind the same port.
		server.stop();
	}

	/** Runs the main thread's queue, its clock going 100 ms a step, until cond holds (the app's threads talk to the server meanwhile). */
	public static void waitUntil(String what, BooleanSupplier cond) {
		// The limit is 20 s of real time. Each step moves the looper clock by 100 ms while only
		// about 20 ms of real time passes. For example, ten steps run 1 s of main-thread timers in
		// roughly 200 ms or more of real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Gives the app's threads time to finish, running the main thread's queue. */
	public static void settle() {
		// Checks no condition and runs for 600 ms of real time. Background work slower than that
		// may still be running when this returns.
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the next activity the app has asked for, which must be of the given class. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T next(final Class<T> type) {
		// Peeks first so nothing is taken from the start list before the start exists.
		waitUntil(type.getSimpleName() + " to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("started " + intent + ", expected " + type.getSimpleName(), intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	/** Starts the activity the given one asked for with startActivityForResult; its result goes back on finish(). */
	public <T extends Activity> T nextFor(Activity parent, Class<T> type) {
		waitUntil(type.getSimpleName() + " to be started", () -> shadowOf(parent).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
		// A start for a result is also listed among the app's starts. It is dropped there so a
		// later next() does not pick it up.
		shadowOf(app).getNextStartedActivity();
		assertTrue("started " + asked.intent + ", expected " + type.getSimpleName(), asked.intent.getComponent().getClassName().equals(type.getName()));
		T child = start(type, asked.intent);
		// Only children started here can be passed to returnResult.
		parents.put(child, parent);
		requests.put(child, asked.intent);
		return child;
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before the settle.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		System.out.println("== " + type.getSimpleName() + ": " + screen(a));
		return a;
	}

	/** Hands a finished activity's result to the activity that asked for it. */
	public void returnResult(Activity child) {
		waitUntil(child.getClass().getSimpleName() + " to finish", child::isFinishing);
		// Removing the entries means a child's result can be returned only once.
		Activity parent = parents.remove(child);
		shadowOf(parent).receiveResult(requests.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** The user taps a view (a disabled one does nothing). */
	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id + " on " + a, v != null);
		// A disabled view ignores the tap, as on a device. The main queue then runs whatever the
		// click posted.
		if (v.isEnabled())
			v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user taps the launcher icon and answers the intro as a user does; returns the screen the app opens. */
	public Activity launch() {
		return follow(start(Mt_IntroLoading.class, new Intent(Intent.ACTION_MAIN).setClassName(app, Mt_IntroLoading.class.getName())));
	}

	/** The intro's questions answered: the access notice agreed to and the permissions allowed. */
	public void allow(Activity intro) {
		// The access window is only asked for while the "fagree" preference is false.
		if (!PreferenceManager.getDefaultSharedPreferences(app).getBoolean("fagree", false)) {
			Activity access = nextFor(intro, lordalin.apx.etonin.asmcs.window.Window_AccessFirst.class);
			tap(access, R.id.ok_btn);
			returnResult(access);
		}
		ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
		// The permission dialog is taken off both start lists so that later next/nextFor calls
		// skip it.
		shadowOf(intro).getNextStartedActivityForResult(); // the system's permission dialog
		shadowOf(app).getNextStartedActivity();
		// Granted in the package manager as well as in the callback, so later permission checks
		// agree with the answer.
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
	}

	/** The intro answered (access, permissions, privacy policy) and followed to the screen it opens. */
	public Activity follow(Activity intro) {
		allow(intro);
		// After the permissions the intro either finishes or asks for the privacy window, which is
		// answered here.
		waitUntil("the intro to go on", () -> intro.isFinishing() || shadowOf(intro).peekNextStartedActivityForResult() != null);
		if (!intro.isFinishing()) {
			Activity personal = nextFor(intro, lordalin.apx.etonin.asmcs.window.Window_Personal.class);
			tap(personal, R.id.ok_btn);
			returnResult(personal);
		}
		waitUntil("the intro to open the app", () -> shadowOf(app).peekNextStartedActivity() != null);
		// The class to expect is read from the pending start itself; next() then asserts it and
		// starts it.
		String target = shadowOf(app).peekNextStartedActivity().getComponent().getClassName();
		try {
			return next(Class.forName(target).asSubclass(Activity.class));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs a member up with the server through the app's own request class; returns the member's idx. */
	public String signUp(String device, String name, String sex, String year, String city, String regId) {
		HttpRequestCustom http = new HttpRequestCustom();
		http.signUpUser(device, name, "", "", sex, regId, "", "45005", year, city, Application_Data.GUBUN, "음악");
		// The member is looked up again by operator and device. The idx is taken from the first
		// user in the reply.
		String user = http.pnumToMember("45005", device, "");
		return new CustomXmlParser().getUserXml(user).get(0).get("idx").toString();
	}

	/** This device's GCM registration id. */
	public String regId() throws Exception {
		return GoogleCloudMessaging.getInstance(app).register(Application_Data.SENDER_ID);
	}

	/** GCM delivers the pushes the server queued for this device to the app's receiver. */
	public int deliverPushes() throws Exception {
		// Only the pushes queued for this device's registration id are sent, each one as its own
		// broadcast with its extras copied as strings.
		List<Map<String, String>> pushes = server.takePushes(regId());
		for (Map<String, String> push : pushes) {
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			for (Map.Entry<String, String> e : push.entrySet())
				intent.putExtra(e.getKey(), e.getValue());
			app.sendBroadcast(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return pushes.size();
	}

	/** The visible texts of a screen, list rows included. */
	public static String screen(Activity a) {
		List<String> out = new ArrayList<String>();
		texts(a.getWindow().getDecorView(), out);
		return String.join(" | ", out);
	}

	static void texts(View v, List<String> out) {
		// Invisible views and everything under them are skipped, so a GONE badge adds no text.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		// A spinner adds only its selected item. Any other adapter view has every adapter row
		// built anew, including rows off screen, and each row is wrapped in brackets.
		if (v instanceof AbsSpinner) {
			if (((AbsSpinner) v).getSelectedView() != null)
				texts(((AbsSpinner) v).getSelectedView(), out);
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				List<String> row = new ArrayList<String>();
				texts(list.getAdapter().getView(i, null, list), row);
				out.add("[" + String.join(" ", row) + "]");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The phone's camera, gallery and crop apps, installed for the intents the app sends them. */
	public void photoApps() {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		String[][] apps = { { "Camera", MediaStore.ACTION_IMAGE_CAPTURE }, { "Gallery", Intent.ACTION_PICK }, { "Crop", "com.android.camera.action.CROP" } };
		for (String[] a : apps) {
			ComponentName c = new ComponentName("com.android.camera", a[0]);
			pm.addActivityIfNotPresent(c);
			IntentFilter filter = new IntentFilter(a[1]);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filter.addDataType("image/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException(e);
			}
			pm.addIntentFilterForActivity(c, filter);
		}
	}

	/** The camera, gallery or crop app the activity opened answers: a photo taken, picked, or cropped into the output Uri. */
	public void answerPhoto(Activity a) throws Exception {
		waitUntil("a photo app to be opened", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(app).getNextStartedActivity();
		Uri out = asked.intent.getParcelableExtra(asked.intent.hasExtra(MediaStore.EXTRA_OUTPUT) ? MediaStore.EXTRA_OUTPUT : "output");
		Intent result = new Intent();
		// No output Uri means a gallery pick, so the picture travels back as the result's data
		// Uri.
		if (out == null) { // the gallery hands back a picture it holds
			File picture = new File(app.getExternalCacheDir(), "gallery.jpg");
			writePhoto(new FileOutputStream(picture));
			result.setData(Uri.fromFile(picture));
		} else {
			writePhoto(app.getContentResolver().openOutputStream(out));
		}
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
		settle();
	}

	/** The photo app the activity opened is closed without a photo (the user backs out of it). */
	public void cancelPhoto(Activity a) {
		waitUntil("a photo app to be opened", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(app).getNextStartedActivity();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		settle();
	}

	/** The colour of every photo the photo apps make. */
	static final int PHOTO = Color.rgb(200, 120, 80);

	/** The view shows the photo that the photo apps made, not a placeholder. */
	public static boolean showsPhoto(ImageView v) {
		if (!(v.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Samples only the centre pixel. A placeholder with that colour at its centre would also
		// pass.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(c) - Color.red(PHOTO)) < 30 && Math.abs(Color.green(c) - Color.green(PHOTO)) < 30 && Math.abs(Color.blue(c) - Color.blue(PHOTO)) < 30;
	}

	static void writePhoto(OutputStream out) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(PHOTO);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The phone's task list: the given activity is at the top of the app's task (what ActivityManager.getRunningTasks reports). */
	public void onTop(Activity a) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		// The task list is replaced by a single task with this activity on top.
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
	}

	/** The member buys the monthly pass, the test's own call having the billing stand-in pay for it. */
	public void buyPass() {
		// The pay flag is set before the purchase screen starts. startHost clears one left over by
		// an earlier test.
		billing.BillingStandIn.payNextPurchase();
		Activity purchase = start(Sp_InappOnce.class, new Intent(app, Sp_InappOnce.class).putExtra("item", "asmcs_month_1"));
		waitUntil("the purchase", purchase::isFinishing);
	}

	/** Forgets the starts the app asked for that the test does not follow (Robolectric lists each start twice, also among the starts for a result). */
	public void forgetStarts(Activity any) {
		// Both lists are drained until empty, because each start is listed twice.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		while (shadowOf(any).getNextStartedActivityForResult() != null)
			;
	}

	/** The form requests of that action the server got, in order. */
	public List<Map<String, String>> sent(String action) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		// The server's threads add requests while the test reads, so the list is read under its
		// lock.
		synchronized (server.requests) {
			for (Map<String, String> r : server.requests)
				if (action.equals(r.get("action")))
					l.add(r);
		}
		return l;
	}
}
