/*
 * Shows a fragment with two tabs: the signed-in user's chat rooms, and a "my page" built from
 * stored profile data plus a server web page. Each chat list load calls
 * HttpRequestCustom.getChatRoom with the idx and mainpwd preferences on a background thread and
 * stores the reply in the shared result field. It then posts a Runnable to the handler, which
 * shows the empty-state frame for "0" or parses the reply into al and binds a new adapter and row
 * listeners. The list loads when the view is created, on swipe-to-refresh, from refreshList after
 * any activity result, and on the chatlist.refresh broadcast. Tapping a row opens the chat screen,
 * and a long press offers to leave the room through createDialog.
 */
package lordalin.apx.etonin.asmcs.sub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import lordalin.apx.etonin.asmcs.independence.Mt_ChatScreen;
import lordalin.apx.etonin.asmcs.independence.Mt_SetPersonalInfomation;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;
import lordalin.apx.etonin.asmcs.listhelper.Helper_PersonalChatList;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class Sub_Personal extends Fragment{
	/**
	 * A single request helper used by every chat list load and by the leave-room request in
	 * createDialog.
	 */
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	CustomXmlParser xml = new CustomXmlParser();
	TextView my_name, my_introduce, my_age;
	ImageView my_profile;
	ProgressDialog proDial;
	/**
	 * Holds the last raw reply from getChatRoom. Each load thread writes it and then posts a
	 * Runnable that reads the field when that Runnable runs on the handler's thread. "0" means the
	 * user has no rooms; any other value goes to the XML parser.
	 */
	String result;
	/**
	 * Created when the fragment is constructed, so posted Runnables run on that thread's looper.
	 * Every view and adapter update from the load and delete threads goes through it.
	 */
	Handler handler = new Handler();
	/**
	 * Backs the current adapter and is read by position in the row click and long-click listeners.
	 * Each load replaces both al and cladapter together, so the index a listener reads always
	 * matches the list on screen.
	 */
	ArrayList<HashMap<Object, Object>> al;
	Helper_PersonalChatList cladapter;
	/**
	 * Holds the last leave-room dialog. It is set before show() so the dialog's own negative
	 * button can dismiss it through this field.
	 */
	private AlertDialog mDialog = null;
	FrameLayout frame_chatlist, frame_mypage, chatlist_none;
	ListView chat_list;
	Application_Data cg;
	SharedPreferences prefs;
	LocalStorageHandler localstoragehandler;
	SwipeRefreshLayout swipeRefreshLayout;
	WebView mywebview;
	
	/**
	 * One receiver instance serves both chat list actions. It is registered in onCreateView and
	 * unregistered in onDestroy.
	 */
	ChatListBroadCastReceiver clbcr = new ChatListBroadCastReceiver();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sub_personal, container, false);
		// The default preferences hold the session and profile values read throughout: idx,
		// mainpwd, mainid, username, introduce, sex, profile and age.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		cg = (Application_Data) getActivity().getApplication();
		TextView btn_my_sub1 = (TextView)rootView.findViewById(R.id.btn_my_sub1);
		final TextView btn_my_sub2 = (TextView)rootView.findViewById(R.id.btn_my_sub2);
		
		my_name = (TextView)rootView.findViewById(R.id.my_name);
		my_introduce = (TextView)rootView.findViewById(R.id.my_introduce);
		my_age = (TextView)rootView.findViewById(R.id.my_age);
		my_profile = (ImageView)rootView.findViewById(R.id.my_profile);
		
		LinearLayout my_edit = (LinearLayout) rootView.findViewById(R.id.my_edit);
		// The normal and pressed fills differ only in colour and share a 3dp corner radius
		// converted to pixels.
		final GradientDrawable editnormal=new GradientDrawable();
		editnormal.setShape(GradientDrawable.RECTANGLE);
		editnormal.setColor(getResources().getColor(R.color.topbtncolor));
		editnormal.setCornerRadius(Application_Data.convertDpToPixel(3,getActivity()));
		
		final GradientDrawable editpressed=new GradientDrawable();
		editpressed.setShape(GradientDrawable.RECTANGLE);
		editpressed.setColor(getResources().getColor(R.color.topbtnselect));
		editpressed.setCornerRadius(Application_Data.convertDpToPixel(3,getActivity()));
		
		// A StateListDrawable uses the first state that matches, so the pressed and focused
		// entries must be added before the WILD_CARD entry. Otherwise the wildcard would match
		// every state.
		StateListDrawable editstate = new StateListDrawable();
		editstate.addState(new int[] {android.R.attr.state_pressed}, editpressed);
		editstate.addState(new int[] {android.R.attr.state_focused}, editpressed);
		editstate.addState(StateSet.WILD_CARD, editnormal);
		my_edit.setBackground(editstate);
		
		frame_chatlist = (FrameLayout)rootView.findViewById(R.id.frame_chatlist);
		frame_mypage = (FrameLayout)rootView.findViewById(R.id.frame_mypage);
		
		chat_list = (ListView)rootView.findViewById(R.id.chat_list);
		// The tags record which tab is selected ("ok") or not ("no"). Each click handler checks
		// its own tag so that tapping the selected tab does nothing.
		btn_my_sub1.setTag("ok"); btn_my_sub2.setTag("no");
		
		// 초기 탭 채팅 상태로
		btn_my_sub1.setBackgroundResource(R.drawable.bt_bmenu_left_over);
		btn_my_sub1.setTextColor(Color.WHITE);
		btn_my_sub2.setBackgroundResource(R.drawable.bt_bmenu_right_normal);
		btn_my_sub2.setTextColor(getResources().getColor(R.color.submenu));
		frame_chatlist.setVisibility(View.VISIBLE);
		frame_mypage.setVisibility(View.GONE);
		
		localstoragehandler = new LocalStorageHandler(getActivity());
		chatlist_none = (FrameLayout)rootView.findViewById(R.id.chatlist_none);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		// The four colours cycle in the refresh spinner.
		swipeRefreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_purple, android.R.color.holo_blue_light );
		// A pull gesture repeats the chat list load, and the posted Runnable clears the spinner
		// when the reply has been applied.
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Thread chatListThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The network call runs here, off the main thread. The result is applied
						// only inside the Runnable posted to handler, because views may be touched
						// only on the main thread.
						result = httpRequest.getChatRoom(prefs.getString("idx", ""), prefs.getString("mainpwd", ""));
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// A "0" reply binds a new adapter over an empty list so the old
								// rows disappear, then shows the empty-state frame.
								if (result.equals("0")) {
									al = new ArrayList<HashMap<Object, Object>>();
									cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);
									chat_list.setAdapter(cladapter);
									chatlist_none.setVisibility(View.VISIBLE);
								}
								else {
									al = xml.getChatRoomXml(result);
									cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);
								chat_list.setAdapter(cladapter);
									chatlist_none.setVisibility(View.GONE);
									// Listeners are attached again on every successful load. They
									// read the field al, not a captured list, so a tap indexes
									// whichever list is current.
									chat_list.setOnItemClickListener(new OnItemClickListener() {
		
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	 
											HashMap<Object, Object> hm = al.get(position);										
											
											// A room missing either participant index cannot be
											// opened; the user gets a "cannot chat" toast and
											// nothing starts.
											if (hm.get("useridx").toString().equals("")) {
												Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();											
											}
											else if (hm.get("otheridx").toString().equals("")) {
												Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
											}
											else {
												Intent intent = new Intent(getActivity(), Mt_ChatScreen.class);
												// The userid extra is always the other participant.
												// Example: with own idx "7" and a row with useridx
												// "7" and otheridx "12", userid is "12", and when
												// useridx is "12", userid is "12" as well.
												if (hm.get("useridx").toString().equals(prefs.getString("idx", ""))) {
													intent.putExtra("userid", hm.get("otheridx").toString());
												}
												else {
													intent.putExtra("userid", hm.get("useridx").toString());
												}
												intent.putExtra("rnum", hm.get("rnum").toString());
												// Both participants are joined in useridx,otheridx
												// order, e.g. "7,12". namegroup joins username and
												// othername the same way.
												intent.putExtra("idgroup", hm.get("useridx").toString()+","+hm.get("otheridx").toString());
												intent.putExtra("namegroup", hm.get("username").toString()+","+hm.get("othername").toString());
												// Request code 1101 carries no special case in
												// onActivityResult. Returning from the chat still
												// reloads the list, because onActivityResult calls
												// refreshList for every request.
												startActivityForResult(intent, 1101);
											}
										}
									});
									
									// A long press opens the leave-room dialog for that row's map.
									chat_list.setOnItemLongClickListener(new OnItemLongClickListener() {									
										
										@Override
										public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
											mDialog = createDialog(al.get(position), position);
											mDialog.show();
											// Returning true consumes the long press, so the
											// normal item click does not also fire and open the
											// chat.
											return true;
										}
									});
								}
								
								// This runs after both branches so the spinner stops whether or
								// not rooms were found.
								swipeRefreshLayout.setRefreshing(false);
							}
						});
					}
				});
				
				// As a daemon, the thread does not keep the process's VM from exiting while a
				// request is still pending.
				chatListThread.setDaemon(true);
				chatListThread.start();
			}
		});
		
		// An empty list and adapter exist before the first reply arrives, so cladapter is non-null
		// if a chatlist.update broadcast calls notifyDataSetChanged early.
		al = new ArrayList<HashMap<Object, Object>>();
		cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);

		// This is the first load at view creation. Unlike the other loads, its "0" branch only
		// resets al and shows the empty-state frame, and no spinner is touched.
		Thread chatListThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				result = httpRequest.getChatRoom(prefs.getString("idx", ""), prefs.getString("mainpwd", ""));
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (result.equals("0")) {
							al = new ArrayList<HashMap<Object, Object>>();
							chatlist_none.setVisibility(View.VISIBLE);
						}
						else {
							al = xml.getChatRoomXml(result);
							cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);
							chat_list.setAdapter(cladapter);
							chatlist_none.setVisibility(View.GONE);
							chat_list.setOnItemClickListener(new OnItemClickListener() {
	
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	 
									HashMap<Object, Object> hm = al.get(position);										
									
									if (hm.get("useridx").toString().equals("")) {
										Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();											
									}
									else if (hm.get("otheridx").toString().equals("")) {
										Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
									}
									else {
										Intent intent = new Intent(getActivity(), Mt_ChatScreen.class);
										if (hm.get("useridx").toString().equals(prefs.getString("idx", ""))) {
											intent.putExtra("userid", hm.get("otheridx").toString());
										}
										else {
											intent.putExtra("userid", hm.get("useridx").toString());
										}
										intent.putExtra("rnum", hm.get("rnum").toString());
										intent.putExtra("idgroup", hm.get("useridx").toString()+","+hm.get("otheridx").toString());
										intent.putExtra("namegroup", hm.get("username").toString()+","+hm.get("othername").toString());
										startActivityForResult(intent, 1101);
									}
								}
							});
							
							chat_list.setOnItemLongClickListener(new OnItemLongClickListener() {									
								
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
									mDialog = createDialog(al.get(position), position);
									mDialog.show();
									return true;
								}
							});
						}
					}
				});
			}
		});
		 chatListThread.setDaemon(true);
		 chatListThread.start();
		 
		 // Both actions are prefixed with the package name and go to the same receiver.
		 // onDestroy's single unregisterReceiver call removes every filter registered for it.
		 getActivity().registerReceiver(clbcr, new IntentFilter(getActivity().getPackageName() + ".chatlist.refresh"));
		 getActivity().registerReceiver(clbcr, new IntentFilter(getActivity().getPackageName() + ".chatlist.update"));
		 
		// The chat tab only switches styles and frames; it does not reload the list.
		btn_my_sub1.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (btn_my_sub1.getTag().equals("ok")) {
				}
				else { // 채팅 그림
					btn_my_sub1.setTag("ok"); btn_my_sub2.setTag("no");
					btn_my_sub1.setBackgroundResource(R.drawable.bt_bmenu_left_over);
					btn_my_sub1.setTextColor(Color.WHITE);
					btn_my_sub2.setBackgroundResource(R.drawable.bt_bmenu_right_normal);
					btn_my_sub2.setTextColor(getResources().getColor(R.color.submenu));
					frame_chatlist.setVisibility(View.VISIBLE);
					frame_mypage.setVisibility(View.GONE);
				}
			}
		});
		
		btn_my_sub2.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// With no mainid stored, the user is not signed up, so the my-page tab opens
				// signup (request code 0) instead of switching tabs.
				if (prefs.getString("mainid", "").equals("")) {
					Intent intents = new Intent(getActivity(), Mt_Signup.class);
					startActivityForResult(intents, 0);
				}
				else {
				// The tag is already "ok" only when my page is showing, and then nothing needs
				// redrawing.
				if (btn_my_sub2.getTag().equals("ok")) {
				}  // 마이페이지 클릭
				else { // 마이페이지 그림
					btn_my_sub1.setTag("no"); btn_my_sub2.setTag("ok");
					btn_my_sub2.setBackgroundResource(R.drawable.bt_bmenu_right_over);
					btn_my_sub2.setTextColor(Color.WHITE);
					btn_my_sub1.setBackgroundResource(R.drawable.bt_bmenu_left_normal);
					btn_my_sub1.setTextColor(getResources().getColor(R.color.submenu));
					frame_chatlist.setVisibility(View.GONE);
					frame_mypage.setVisibility(View.VISIBLE);
					
					// 정보 뿌려주기
					my_name.setText(prefs.getString("username", ""));
					my_introduce.setText(prefs.getString("introduce", ""));
					
					// The name colour and placeholder picture follow the stored sex; any value
					// other than "M" or "F" leaves both unchanged.
					if (prefs.getString("sex", "").toString().equals("M")) {
						my_name.setTextColor(Color.parseColor("#4b8bcf"));
						my_profile.setImageResource(R.drawable.img_man);				
					}
					else if (prefs.getString("sex", "").toString().equals("F")) {
						my_name.setTextColor(Color.parseColor("#ef4974"));
						my_profile.setImageResource(R.drawable.img_woman);
					}
					
					// The "default" fallback means no custom picture is stored, so the sex
					// placeholder stays. Spaces in the stored URL are encoded as %20 before
					// loading.
					if (!prefs.getString("profile", "default").toString().equals("default")) {
						ImageLoader.getInstance().displayImage(prefs.getString("profile", "default").replaceAll(" ", "%20"), my_profile, options, animateFirstListener);
					}
					
					my_profile.setScaleType(ScaleType.CENTER_CROP);
					
					// Date.getYear counts from 1900, hence the +1900. The age preference is read
					// as a birth year and must parse as an integer. The age counts the birth year
					// as 1: with a birth year 30 below the current year, the label shows " (31) ".
					int cyear = new Date().getYear()+1900;
					int myear = Integer.parseInt(prefs.getString("age", "").toString());
					int intAge = cyear-myear+1;
					my_age.setText(" ("+intAge+") ");
				}
				}
			}
		});
		
		 // Clearing the shared set makes each profile image fade in again the first time it loads
		 // in this view.
		 AnimateFirstDisplayListener.displayedImages.clear();
		 // options is built here, after the click listeners that use it are created. It is still
		 // ready before any click, because clicks can only arrive after onCreateView returns.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_load_wait) // 로딩 중 이미지
			.showImageForEmptyUri(R.drawable.bg_payment) // Uri가 비었을 경우 이미지
			.showImageOnFail(R.drawable.bg_payment) // 실패했을 경우 이미지
			.cacheInMemory(true) // 메모리에 캐시
			.cacheOnDisk(true) // 디스크에 캐시
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		
		 // Request code 1001 with result code 1000 makes onActivityResult redraw the profile views
		 // and reload the web page.
		 my_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 내 내정보 수정
					Intent intent = new Intent(getActivity(), Mt_SetPersonalInfomation.class);
					startActivityForResult(intent, 1001);
				}
		});
		 
		mywebview = (WebView)rootView.findViewById(R.id.mywebview);
		// JavaScript alert and confirm calls from the page are shown as native dialogs instead of
		// the WebView defaults.
		mywebview.setWebChromeClient(new WebChromeClient() {
	    	
	          public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	            new AlertDialog.Builder(view.getContext())
	                .setTitle("알림")
	                .setMessage(message)
	                .setPositiveButton(android.R.string.ok,
	                    new AlertDialog.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // Calling confirm releases the page's waiting alert() call. Since
	                            // the dialog cannot be cancelled, OK is the only way to close it.
	                            result.confirm();
	                        }
	                    })
	                .setCancelable(false)
	                .create()
	                .show();
	            // Returning true tells the WebView this client is handling the dialog, so it shows
	            // none of its own.
	            return true;
	          };

	          @Override
	          public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	            new AlertDialog.Builder(view.getContext())
	                .setTitle("알림")
	                .setMessage(message)
	                .setPositiveButton("확인",
	                     new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int which) {
	                             // confirm makes the page's confirm() call return true, and cancel
	                             // in the other button makes it return false.
	                             result.confirm();
	                         }
	                     })
	                .setNegativeButton("취소",
	                         new DialogInterface.OnClickListener() {
	                             public void onClick(DialogInterface dialog, int which) {
	                                 result.cancel();
	                             }
	                         })
	                .setCancelable(false)
	                .create()
	                .show();
	            return true;
	          };
	    	
	    });
		// Every link opens inside this same WebView rather than an outside browser, and returning
		// true stops the default handling.
		mywebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mywebview.loadUrl(url);
				return true;
			}
		});
		
		// JavaScript is on, but app cache, database and DOM storage are off, and LOAD_NO_CACHE
		// makes every load go to the network.
		WebSettings set = mywebview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		set.setAppCacheEnabled(false);
		set.setDatabaseEnabled(false);		
		set.setDomStorageEnabled(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// The my-page web content is keyed by the idx preference and Application_Data.GUBUN.
		mywebview.loadUrl(Application_Data.IMAGE_URL+"service_mypage/?action=webmypage&webuseridx="+prefs.getString("idx", "")+"&appgubun="+Application_Data.GUBUN);
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chat list reloads after every returning activity, whatever the request or result
		// code, before the switch handles profile edits.
		refreshList();
		switch (requestCode) {
		 case (1001) :
				 switch (resultCode) {
				// Result code 1000 from the edit screen redraws everything the my-page tab shows,
				// from the same preferences, and reloads the web page.
				case 1000:		
		    		mywebview.loadUrl(Application_Data.IMAGE_URL+"service_mypage/?action=webmypage&webuseridx="+prefs.getString("idx", "")+"&appgubun="+Application_Data.GUBUN);
					my_name.setText(prefs.getString("username", ""));
					my_introduce.setText(prefs.getString("introduce", ""));
					
					if (prefs.getString("sex", "").toString().equals("M")) {
						my_name.setTextColor(Color.parseColor("#4b8bcf"));
						my_profile.setImageResource(R.drawable.img_man);				
					}
					else if (prefs.getString("sex", "").toString().equals("F")) {
						my_name.setTextColor(Color.parseColor("#ef4974"));
						my_profile.setImageResource(R.drawable.img_woman);
					}
					
					if (!prefs.getString("profile", "default").toString().equals("default")) {
						ImageLoader.getInstance().displayImage(prefs.getString("profile", "default").replaceAll(" ", "%20"), my_profile, options, animateFirstListener);
					}
					
					my_profile.setScaleType(ScaleType.CENTER_CROP);
	    			
					int cyear = new Date().getYear()+1900;
					int myear = Integer.parseInt(prefs.getString("age", "").toString());
					int intAge = cyear-myear+1;
					my_age.setText(" ("+intAge+") ");
					break;
					
				default:
					break;
				}
				break;
		default:
			break;
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This one call removes both registrations made in onCreateView, since unregistering a
		// receiver drops all of its filters.
		getActivity().unregisterReceiver(clbcr);
	}
	
	/**
	 * Builds, but does not show, a non-cancelable dialog asking whether to leave the room
	 * described by hm.
	 */
	private AlertDialog createDialog(final HashMap<Object, Object> hm, final int position) {	
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("알림");
		ab.setMessage("대화방을 나가시겠습니까.");
		ab.setCancelable(false);
		
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// getActivity() is read once on the main thread when the user confirms, so the
				// later toasts use that reference.
				final Activity activity = getActivity();
				Thread deleteThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The leave request sends the user's idx, the room number and the
						// "useridx,otheridx" pair, in the same form as the idgroup extra.
						final String result = httpRequest.deleteChat(prefs.getString("idx", ""), hm.get("rnum").toString(), hm.get("useridx").toString()+","+hm.get("otheridx").toString());		
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// Only a "1" reply counts as success. Then the locally stored room
								// is deleted and the map is removed from al, so the adapter can
								// redraw without another network load.
								if (result.equals("1")) {
									localstoragehandler.deleteChatroom(hm.get("rnum").toString());
									Toast.makeText(activity, "나가기가 완료되었습니다.", Toast.LENGTH_SHORT).show();
							        // remove(Object) drops the first map in al that equals hm,
							        // using HashMap equality, and leaves the list unchanged if
							        // there is none.
							        al.remove(hm);
							        cladapter.notifyDataSetChanged();
								}		
								else {
									Toast.makeText(activity, "나가기가 실패하였습니다.", Toast.LENGTH_SHORT).show();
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
			public void onClick(DialogInterface arg0, int arg1) {
				// mDialog is the dialog this builder creates, because each caller stores the
				// result of createDialog there before calling show().
				mDialog.dismiss();
			}
		});
		
		return ab.create();
	}
	
	/**
	 * Runs the same load as onCreateView from outside the view setup; onActivityResult calls it.
	 * It binds an empty adapter on "0" and notifies, but never touches the swipe spinner.
	 */
	public void refreshList() {
		Thread chatListThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				result = httpRequest.getChatRoom(prefs.getString("idx", ""), prefs.getString("mainpwd", ""));
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (result.equals("0")) {
							al = new ArrayList<HashMap<Object, Object>>();
							cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);
							chat_list.setAdapter(cladapter);
							// Invalidating and then notifying the new empty adapter makes the
							// ListView drop its current rows straight away.
							cladapter.notifyDataSetInvalidated();
							cladapter.notifyDataSetChanged();
							chatlist_none.setVisibility(View.VISIBLE);
						}
						else {
							al = xml.getChatRoomXml(result);
							cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);
							chat_list.setAdapter(cladapter);
							chatlist_none.setVisibility(View.GONE);
							chat_list.setOnItemClickListener(new OnItemClickListener() {
	
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	 
									HashMap<Object, Object> hm = al.get(position);										
									
									if (hm.get("useridx").toString().equals("")) {
										Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();											
									}
									else if (hm.get("otheridx").toString().equals("")) {
										Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
									}
									else {
										Intent intent = new Intent(getActivity(), Mt_ChatScreen.class);
										if (hm.get("useridx").toString().equals(prefs.getString("idx", ""))) {
											intent.putExtra("userid", hm.get("otheridx").toString());
										}
										else {
											intent.putExtra("userid", hm.get("useridx").toString());
										}
										intent.putExtra("rnum", hm.get("rnum").toString());
										intent.putExtra("idgroup", hm.get("useridx").toString()+","+hm.get("otheridx").toString());
										intent.putExtra("namegroup", hm.get("username").toString()+","+hm.get("othername").toString());
										startActivityForResult(intent, 1101);
									}
								}
							});
							
							chat_list.setOnItemLongClickListener(new OnItemLongClickListener() {									
								
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
									mDialog = createDialog(al.get(position), position);
									mDialog.show();
									return true;
								}
							});
							cladapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		 chatListThread.setDaemon(true);
		 chatListThread.start();
	}
	
	/**
	 * Handles the two package-prefixed actions registered in onCreateView. The refresh action
	 * performs a full network reload, and the update action only redraws from the current adapter.
	 */
	public class ChatListBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared with getActivity().getPackageName(), so the fragment must
			// still be attached to its activity when a broadcast arrives.
			if (action.equals(getActivity().getPackageName() + ".chatlist.refresh")) {
				Thread chatListThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						result = httpRequest.getChatRoom(prefs.getString("idx", ""), prefs.getString("mainpwd", ""));
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (result.equals("0")) {
									al = new ArrayList<HashMap<Object, Object>>();
									cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);
									chat_list.setAdapter(cladapter);
									cladapter.notifyDataSetChanged();
									chatlist_none.setVisibility(View.VISIBLE);
								}
								else {
									al = xml.getChatRoomXml(result);
									cladapter = new Helper_PersonalChatList(getActivity(), prefs.getString("idx", ""), prefs.getString("username", ""), al);
									chat_list.setAdapter(cladapter);
									chatlist_none.setVisibility(View.GONE);
									cladapter.notifyDataSetChanged();
									chat_list.setOnItemClickListener(new OnItemClickListener() {
			
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	 
											HashMap<Object, Object> hm = al.get(position);										
											
											if (hm.get("useridx").toString().equals("")) {
												Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();											
											}
											else if (hm.get("otheridx").toString().equals("")) {
												Toast.makeText(getActivity(), "채팅을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
											}
											else {
												Intent intent = new Intent(getActivity(), Mt_ChatScreen.class);
												if (hm.get("useridx").toString().equals(prefs.getString("idx", ""))) {
													intent.putExtra("userid", hm.get("otheridx").toString());
												}
												else {
													intent.putExtra("userid", hm.get("useridx").toString());
												}
												intent.putExtra("rnum", hm.get("rnum").toString());
												intent.putExtra("idgroup", hm.get("useridx").toString()+","+hm.get("otheridx").toString());
												intent.putExtra("namegroup", hm.get("username").toString()+","+hm.get("othername").toString());
												startActivityForResult(intent, 1101);
											}
										}
									});
									
									chat_list.setOnItemLongClickListener(new OnItemLongClickListener() {									
										
										@Override
										public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
											mDialog = createDialog(al.get(position), position);
											mDialog.show();
											return true;
										}
									});
								}
								// A broadcast-driven refresh also clears the swipe spinner, in
								// case a pull refresh is running at the same time.
								swipeRefreshLayout.setRefreshing(false);
							}
						});
					}
				});
				 chatListThread.setDaemon(true);
				 chatListThread.start();
			}
			else if (action.equals(getActivity().getPackageName() + ".chatlist.update")) {
				Log.e("update", "update");
				// No reload happens here; the adapter redraws rows from the list it already holds.
				cladapter.notifyDataSetChanged();
			}
		}
		
	}
	

	private DisplayImageOptions options;
	/**
	 * This one listener is passed with options to every profile image load in this fragment.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Fades an image in only the first time its URI finishes loading. displayedImages is static,
	 * so the record is shared by all instances until onCreateView clears it.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	                                     
	    /**
	     * The list is wrapped as synchronized because loading-complete callbacks may add to it
	     * while another instance reads or clears it.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        // A null bitmap means nothing loaded, so there is nothing to animate or record.
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                // The fade lasts 500 ms. The URI is recorded after the fade starts, so later
	                // loads of the same image appear without animation.
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}
