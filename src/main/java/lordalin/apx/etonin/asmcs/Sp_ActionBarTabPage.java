/*
 * Main tabbed screen that shows four fragment pages in a ViewPager, with a TabHost strip
 * underneath that stays in step with the pager. onCreate reads three ids from the intent extras
 * and uses them to get member, photo and talk lists from CustomDataHolder. It then builds the
 * pager with those lists and adds four tabs. Selecting a tab moves the pager through onTabChanged,
 * and swiping a page moves the tab through onPageSelected; both use the same 0 to 3 index. A
 * receiver registered for connectivity and Wi-Fi broadcasts shows a blocking dialog when the
 * connection drops. The shared Application_Data.appOpen flag is set to true on create and cleared
 * on destroy or when the user confirms that dialog.
 */
package lordalin.apx.etonin.asmcs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.outsidetool.BackPressCloseHandler;
import lordalin.apx.etonin.asmcs.outsidetool.CustomDataHolder;
import lordalin.apx.etonin.asmcs.outsidetool.NetworkInfoUtil;
import lordalin.apx.etonin.asmcs.sub.Sub_AllBoard;
import lordalin.apx.etonin.asmcs.sub.Sub_MemberCircle;
import lordalin.apx.etonin.asmcs.sub.Sub_Personal;
import lordalin.apx.etonin.asmcs.sub.Sub_SubMenuPage;
import lordalin.apx.etonin.asmcs.window.Window_Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Sp_ActionBarTabPage extends ActionBarActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	/**
	 * The pager holds the real page content; the TabHost is used only for its indicator row.
	 */
	ViewPager mViewPager;
	TabHost tabHost;
	FrameLayout tabs;
	/**
	 * Written in onTabChanged with the index of the selected tab.
	 */
	int viewPosition = 0;
	private BackPressCloseHandler backPressCloseHandler;
	BroadcastReceiver networkReceiver;
	AlertDialog networkAlert;
	/**
	 * The three lists are filled in onCreate before initViewPager, because the fragments receive
	 * them in their constructors.
	 */
	ArrayList<HashMap<Object, Object>> memberReturn;
	ArrayList<HashMap<Object, Object>> photoReturn;
	ArrayList<HashMap<Object, Object>> talkReturn;
	SharedPreferences prefs;

	/**
	 * 온크리에이트 함수입니다.
	 * 넘어온 데이터를 여기서 받고, 데이터를 차례차례 화면에 내려나가는 구조입니다.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.superior_actionbartabpage);

		/* 화면 캡처를 막습니다. */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		/* 인텐트로 받은 데이터셋을 한방에 화면으로 끌고 옵니다. */
		Intent intent = getIntent();

		/* 내부 데이터를 휙 가져옵니다. */
		String DataMemberId = intent.getStringExtra("DataMemberId");
		String DataPhotoId = intent.getStringExtra("DataPhotoId");
		String DataTalkId = intent.getStringExtra("DataTalkId");

		/* 이전 페이지에서 보냈던 데이터셋을 찾아서 다시 화면에 내려서 드로잉 합니다. */
		memberReturn = (ArrayList<HashMap<Object, Object>>) CustomDataHolder.popDataHolder(DataMemberId);
		photoReturn = (ArrayList<HashMap<Object, Object>>) CustomDataHolder.popDataHolder(DataPhotoId);
		talkReturn = (ArrayList<HashMap<Object, Object>>) CustomDataHolder.popDataHolder(DataTalkId);

		/* 네트워크 리시버 용도입니다. */
		networkReceiver = new NetworkChangeReceiver();

		// The same receiver instance is registered under two filters; the single
		// unregisterReceiver call in onDestroy removes all of its filters.
		IntentFilter filter2 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter2);
		IntentFilter filter3 = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
		registerReceiver(networkReceiver, filter3);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		tabs = (FrameLayout) findViewById(R.id.tabs);
		tabs.setBackgroundColor(getResources().getColor(R.color.tabcolor));

		// The pager must exist before the tab listener is installed in initTabHost, because
		// onTabChanged calls mViewPager.setCurrentItem.
		initViewPager();
		initTabHost();

		/**
		 * 현 액티비티에서 뒤로가기 버튼을 눌렀을 때, 한번 더 눌렀을 때 액티브탭을 완전히 종료 시켜버리는 리스너입니다.
		 */
		backPressCloseHandler = new BackPressCloseHandler(this);

		/**
		 * 공지 표시 여부를 쉐어드 프리퍼런스에서 확인합니다.
		 */
		Boolean first = prefs.getBoolean("shownotice", true);
		// The preference defaults to true, so the notice window opens whenever "shownotice" has
		// never been stored or is stored as true.
		if (first) {
			Intent i = new Intent(this, Window_Notice.class);
			startActivity(i);
		}

		Application_Data.appOpen = true;
	}

	/**
	 * 하단 레이아웃이 표출되었을 때, 심어져있는 탭을 동적으로 생성해주는 코드입니다.
	 */
	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// tabNames, drawables and tabTexts are read in parallel by index, so R.array.tab_texts
		// needs at least four entries or tabTexts[i] throws.
		String[] tabNames = {"Tab1", "Tab2", "Tab3", "Tab4"};
		int[] drawables = { R.drawable.actionbar_talkprofile, R.drawable.actionbar_mytalk, R.drawable.actionbar_play,
				R.drawable.actionbar_more};
		String[] tabTexts = getResources().getStringArray(R.array.tab_texts);

		for (int i = 0; i < tabNames.length; i++) {
			View item_tab = LayoutInflater.from(this).inflate(
					R.layout.tabitem_image, tabHost.getTabWidget(), false);
			ImageView icon_tab = (ImageView) item_tab
					.findViewById(R.id.icon_tab);
			icon_tab.setImageResource(drawables[i]);
			icon_tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
			TextView text_tab = (TextView) item_tab
					.findViewById(R.id.text_tab);
			text_tab.setText(tabTexts[i]);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabNames[i]);
			tabSpec.setIndicator(item_tab);
			// TabHost requires a content view for each tab; an empty placeholder is supplied
			// because the ViewPager shows the actual page.
			tabSpec.setContent(new FakeContent(getApplicationContext()));
			tabHost.addTab(tabSpec);
		}

		// The listener is attached only after all four tabs are added, so building the tabs does
		// not trigger onTabChanged.
		tabHost.setOnTabChangedListener(this);

		// Every tab indicator gets a transparent background and 5-pixel padding on each side.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(getResources().getColor(android.R.color.transparent)); // unselected

			tabHost.getTabWidget().getChildAt(i).setPadding(5, 5, 5, 5);
		}

		// setShowDividers is not available before Honeycomb, so the divider removal is skipped on
		// older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
	}

	/**
	 * 탭FramgentActivity 가 날아가기 직전의 생명주기
	 * 생성되었던 네트워크 리시버를 해제합니다.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		Application_Data.appOpen = false;
	}

	/**
	 * 탭FramgentActivity 가 작동을 중지했을 때
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen resumes, it sends a broadcast whose action is the package name
		// followed by ".chatlist.refresh".
		sendBroadcast(new Intent().setAction(this.getPackageName() + ".chatlist.refresh"));
	}

	/**
	 * Returns an empty view with zero minimum size for each tab, so the tabs take up no content
	 * area.
	 */
	public class FakeContent implements TabHost.TabContentFactory {
		Context context;
		public FakeContent(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View fakeView = new View(context);
			fakeView.setMinimumHeight(0);
			fakeView.setMinimumWidth(0);
			return fakeView;
		}
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 4 covers every page from any position. For example, from page 0 the farthest
		// page is 3, so all four fragments stay alive while the user swipes.
		mViewPager.setOffscreenPageLimit(4);
		List<Fragment> listFragments = new ArrayList<Fragment>();
		// The list order sets the page index, and it must match the tab order: member circle 0,
		// personal 1, board 2, sub menu 3.
		listFragments.add(new Sub_MemberCircle("M", "", memberReturn));
		listFragments.add(new Sub_Personal());
		listFragments.add(new Sub_AllBoard(photoReturn, talkReturn));
		listFragments.add(new Sub_SubMenuPage());
		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listFragments);
		mViewPager.setAdapter(myFragmentPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 네트워크 변경을 적용하는 수신자
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			String status;
			status = NetworkInfoUtil.getConnectivityStatusString(context);

			Log.e("status", status);

			int statusInt = NetworkInfoUtil.getConnectivityStatus(context);

			if (status.equals("Not")) {

			}
			// The dialog is created only while there is no connection and no dialog is already
			// showing. This stops the connectivity and Wi-Fi broadcasts from stacking several
			// dialogs.
			if (statusInt == NetworkInfoUtil.TYPE_NOT_CONNECTED && (networkAlert == null || !networkAlert.isShowing())) {
				networkAlert = disconnectAlert();
				networkAlert.show();
			}
		}
	}
	/**
	 * The dialog cannot be cancelled, so its one button is the only way out. That button clears
	 * appOpen and finishes every activity in this task affinity.
	 */
	private AlertDialog disconnectAlert() {

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("알림");
		ab.setMessage("본 서비스는 인터넷이 활성화 되어 있어야 사용이 가능합니다.\n활성화 후 이용해 주세요.");
		ab.setCancelable(false);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Application_Data.appOpen = false;
				ActivityCompat.finishAffinity(Sp_ActionBarTabPage.this);
			}
		});
		return ab.create();
	}
	/**
	 * onKey 이벤트 핸들러입니다.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed with no action. The back key goes to BackPressCloseHandler
		// instead of finishing at once. All other keys get the default handling.
		switch(keyCode){
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:
				backPressCloseHandler.onBackPressed();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Moving the tab here calls onTabChanged, which sets the pager to the same index, so both
	 * controls end up on that page.
	 */
	public void onPageSelected(int arg0) {
		tabHost.setCurrentTab(arg0);
	}

	/**
	 * Serves the fragment list built in initViewPager by position, so the page count equals the
	 * list size (four).
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> listFragments;
		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> listFragments) {
			super(fm);
			this.listFragments = listFragments;
		}
		@Override
		public Fragment getItem(int position) {
			return this.listFragments.get(position);
		}
		@Override
		public int getCount() {
			return this.listFragments.size();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Reads the index from the TabHost rather than mapping tabId, which relies on tabs having
		// been added in page order.
		int pos = tabHost.getCurrentTab();
		mViewPager.setCurrentItem(pos);

		// Resets every indicator's background to transparent on each change, so no tab is given a
		// selected colour.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(getResources().getColor(android.R.color.transparent)); // unselected
		}

		viewPosition = pos;
	}
}
