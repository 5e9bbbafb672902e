/*
 * Shows a paged list of member profiles, starting from a list handed to the constructor and
 * reloading from the server on swipe, on a changed search filter or on a broadcast. The parsed
 * server rows sit in `al`, and `addItem` copies them 20 at a time into `subal`, the list behind
 * the adapter, one second after it is called. When the copied rows reach the end of `al` exactly
 * at a multiple of 20, it fetches the next server page on a daemon thread and appends it to `al`.
 * Each reload resets `page` to 1, fetches on a daemon thread, then on the main handler rebuilds
 * the adapter and calls `addItem`. `mLockListView` keeps scrolling from calling `addItem` while a
 * load is pending, and without a stored "mainid" the sign-up screen opens once 20 rows are shown.
 */
package lordalin.apx.etonin.asmcs.sub;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.independence.Mt_MemberDetail;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;
import lordalin.apx.etonin.asmcs.listhelper.Helper_MemberCircle;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;
import lordalin.apx.etonin.asmcs.window.Window_SearchInChat;

import java.util.ArrayList;
import java.util.HashMap;

public class Sub_MemberCircle extends Fragment {
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	String result;
	Handler handler = new Handler();
	ListView member_list;
	Helper_MemberCircle mladapter;
	ProgressDialog proDial;
	/**
	 * Count of rows already copied from `al` into `subal`, not a page number; the scroll listener
	 * stops loading once it equals `al.size()`.
	 */
	int currentPage = 0;
	View footer;
	String search = "";
	String profiles;
	FrameLayout member_loading;
	LinearLayout icon_search;
	boolean footExist = false;
	/**
	 * Full parsed list: starts as the constructor's `memberReturn`, is replaced on each reload,
	 * and later server pages are appended to it.
	 */
	ArrayList<HashMap<Object, Object>> al;
	/**
	 * Rows the adapter displays; it grows by up to 20 per `addItem` run.
	 */
	ArrayList<HashMap<Object, Object>> subal;
	/**
	 * True while a delayed `addItem` is pending or nothing more can be shown; the scroll listener
	 * only calls `addItem` when this is false.
	 */
	boolean mLockListView;
	SharedPreferences sharedPrefs;
	LocalStorageHandler localStorageHandler;
	String type;
	String location;
	Application_Data cg;
	CustomXmlParser xml = new CustomXmlParser();
	SwipeRefreshLayout swipeRefreshLayout;
	
	boolean firstFlag = true;
	
	String sex;
	ArrayList<HashMap<Object, Object>> memberReturn;
	
	/** 조건 변수 설정 */
	String mAge = "0";
	String mLocation = "지역";
	String mSex = "성별";
	String mOrder = "최신";
	String mInterest = "0";
		String mPhoto = "사진";
		String cSex = "";
		
	/** 이전 조건값 변수 */
	String mage_cur = "0";
	/**
	 * These hold the last applied filter values; `onActivityResult` compares new choices against
	 * them to decide whether to reload, and they are sent to the search window.
	 */
	String mlocation_cur = "지역";
	String msex_cur = "성별";
	String morder_cur = "최신";
	String minterest_cur = "0";
	String mphoto_cur = "사진";
	
	/** 최종 조건값 전달변수 */
	String mphotoIndex = "";
	
	/**
	 * Request code for the search window; `onActivityResult` only reacts to this code together
	 * with result code 1001.
	 */
	static final int SEARCH_DIALOG = 2001;
	
	/**
	 * Filled by `interestThread` from the server and passed to the search window; it stays empty
	 * if the window opens before that thread finishes.
	 */
	String ment = "";
	/**
	 * Server page number sent with each request; reloads reset it to 1 and `addItem` increments it
	 * before each next-page fetch.
	 */
	int page = 1;

    /**
     * Registered at the end of `onCreateView` and unregistered in `onDestroy`.
     */
    MemberListBroadCastReceiver mlbc = new MemberListBroadCastReceiver();
	
	public Sub_MemberCircle() {}
	 
    /**
     * `memberReturn` becomes the first rows shown; a null list leads to the failure toast in
     * `onCreateView`.
     */
    public Sub_MemberCircle(String sex ,String search, ArrayList<HashMap<Object, Object>> memberReturn) {
		this.sex = sex;
		this.search = search;
		this.memberReturn = memberReturn;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_memberimagethree, container, false);


		// Supplies the user password sent with every member-list request.
		cg = (Application_Data) getActivity().getApplication();
		// 로컬 저장소 핸들러 생성
		localStorageHandler = new LocalStorageHandler(getActivity());

		proDial = new ProgressDialog(getActivity());
		proDial.setMessage("로딩중...");
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Locks scroll loading until the first `addItem` run has filled the list.
		mLockListView = true;
		// Intent를 통해 type을 넘겨받는다
		Intent intent = getActivity().getIntent();
		type = intent.getStringExtra("type");
		// Intent를 통해 location을 넘겨받는다
		location = intent.getStringExtra("location");
		
		
		// 리스트 footer를 만들기 위한 inflater
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		icon_search = (LinearLayout)view.findViewById(R.id.icon_search);
		icon_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Window_SearchInChat.class);
				intent.putExtra("ment", ment);
				intent.putExtra("mage_cur", mage_cur);
				intent.putExtra("mlocation_cur", mlocation_cur);
				intent.putExtra("morder_cur", morder_cur);
				intent.putExtra("minterest_cur", minterest_cur);
				intent.putExtra("mphoto_cur", mphoto_cur);
				// Started from the fragment, so the result comes back to this fragment's
				// `onActivityResult`.
				startActivityForResult(intent, SEARCH_DIALOG);
				
			}
		});
		
		member_loading = (FrameLayout)view.findViewById(R.id.member_loading);
		// The default sex filter is the opposite of the constructor's `sex`: "F" gives "남자" and
		// "M" gives "여자"; any other value leaves "성별".
		if("F".equals(sex)) {
			mSex = "남자";
			msex_cur = "남자";
		}
		else if("M".equals(sex)) {
			mSex = "여자";
			msex_cur = "여자";
		}
		
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_red_light,  
				  android.R.color.holo_green_light, android.R.color.holo_purple,   
				  android.R.color.holo_blue_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {   
			@Override
			public void onRefresh() {
				// Reset on the main thread before the worker reads it, so the request always asks
				// for page 1.
				page = 1;
				Thread mlistThread = new Thread(new Runnable() {
					public void run() {

						// Stores `Application_Data.getNowIndata()` under "memberindata" and reads
						// it back for the request; the later page fetches in `addItem` read the
						// same stored value.
						SharedPreferences.Editor edit = sharedPrefs.edit();
						edit.putString("memberindata", Application_Data.getNowIndata());
				        edit.commit();
						
						// 서버로 부터 데이터를 받아온다.
						result = httpRequest.getMemberListPage(sharedPrefs.getString("idx", ""), cg.getUserPassword(), sharedPrefs.getString("sex", ""), mOrder, mAge, mInterest, mLocation, mphotoIndex, String.valueOf(page), sharedPrefs.getString("memberindata", ""));
						handler.post(new Runnable() {
				    		public void run() {
								// 받아온 서버의 데이터를 파싱한다.
								al = xml.getWebXmlPage(result);
				        		// An empty result keeps the current adapter and rows on screen,
				        		// although `al` already points to the new list.
				        		if (al.size() != 0) {
                                subal = new ArrayList<HashMap<Object, Object>>();
								// A fresh `subal` and adapter with `currentPage` at 0 make
								// `addItem` start again from the first row.
								currentPage = 0;
								mladapter = new Helper_MemberCircle(getActivity(), subal, sharedPrefs.getString("sex", ""));
                                member_list.setAdapter(mladapter);
								
								addItem();

							}
				        		// Stops the swipe spinner whether or not rows came back.
				        		swipeRefreshLayout.setRefreshing(false);
				    		}
						});
					}
				});
				mlistThread.setDaemon(true);
				mlistThread.start();
			}
	     });  

		// Started only at the end of `onCreateView`, as a daemon thread.
		Thread interestThread = new Thread(new Runnable() {
			public void run() {
				// 서버로 부터 데이터를 받아온다.
				ment = httpRequest.getInterestMent();
			}
		});
		
		member_list = (ListView) view.findViewById(R.id.member_list);
		footer = mInflater.inflate(R.layout.list_foot, null);
		member_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				
				// Example: 20 rows with 8 visible give `count` 12, so loading fires once the first
				// visible index reaches 12, which means the last rows are on screen. It does not
				// fire while locked or when every row of `al` is already shown.
				int count = totalItemCount - visibleItemCount;
				if (firstVisibleItem >= count && totalItemCount != 0 && mLockListView == false && currentPage != al.size()) {
					addItem();
				}
			}
		});
		member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// `position` is used directly as an index into `subal`.
				HashMap<Object, Object> hm = subal.get(position);
				// A missing key makes `toString()` throw; the catch below shows an error toast
				// instead of opening the detail screen.
				try {
					Intent intent = new Intent(getActivity(), Mt_MemberDetail.class);
					
					intent.putExtra("idx", hm.get("useridx").toString());
					intent.putExtra("userid", hm.get("userid").toString());
					intent.putExtra("profile", hm.get("profile").toString());
					intent.putExtra("username", hm.get("username").toString());
					intent.putExtra("sex", hm.get("sex").toString());
					intent.putExtra("introduce", hm.get("introduce").toString());
					intent.putExtra("location", hm.get("location").toString());
					intent.putExtra("phonenum", hm.get("phonenum").toString());
					intent.putExtra("interestment", hm.get("interestment").toString());
					intent.putExtra("status", hm.get("status").toString());
					intent.putExtra("age", hm.get("age").toString());
					intent.putExtra("pointcheck", hm.get("pointcheck").toString());
					
					startActivity(intent);
				} 
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),"에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// May be null, which is handled below by a failure toast instead of a load.
		al = memberReturn;
		subal = new ArrayList<HashMap<Object, Object>>();
		
		
		
		mladapter = new Helper_MemberCircle(getActivity(), subal, sharedPrefs.getString("sex", ""));
		
						member_list.setAdapter(mladapter);
						// A null list gives the load-failure toast, an empty list gives the "no
						// list" toast, and otherwise `addItem` shows the first 20 rows.
						if(al != null) {
							if(al.size() == 0) {
								member_list.removeFooterView(footer);
								Toast.makeText(getActivity(), "목록이 없습니다.", Toast.LENGTH_SHORT).show();
							}
							else {
								addItem();
							}
						}
						else {
							member_list.removeFooterView(footer);
							Toast.makeText(getActivity(), "목록을 불러오는데 실패했습니다. 새로고침을 해주세요.", Toast.LENGTH_SHORT).show();
						}
		
		
		proDial.dismiss();

		interestThread.setDaemon(true);
		interestThread.start();
		
		firstFlag = false;
		
		// The action is the package name plus ".member.refresh"; the receiver checks the same
		// string.
		getActivity().registerReceiver(mlbc, new IntentFilter(getActivity().getPackageName() + ".member.refresh"));
		
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the search window's result code 1001 with data leads to a reload.
		switch(requestCode) {
		case SEARCH_DIALOG:
			switch(resultCode) {
			case 1001:
				if(data != null) {
					// mAge, mLocation, mOrder, mInterest, mPhoto값을 각각 가져와서 적용해 줌
					// 이 값들은 각각의 변수에 담고, 서버연동을 통해서 현재 리스트를 다시 뿌려준다.
					boolean isChange = false;
					mAge = data.getStringExtra("mAge");
					mLocation = data.getStringExtra("mLocation");
					mOrder = data.getStringExtra("mOrder");
					mInterest = data.getStringExtra("mInterest");
					mPhoto = data.getStringExtra("mPhoto");
					
					// Each value that differs from its `_cur` copy is stored there and marks a
					// reload, so choosing the same filters again makes no network call.
					if(!mage_cur.equals(mAge)) {
						mage_cur = mAge;
						isChange = true;
					}
					if (!mlocation_cur.equals(mLocation)) {
						mlocation_cur = mLocation;
						isChange = true;
					}
					if (!morder_cur.equals(mOrder)) {
						morder_cur = mOrder;
						isChange = true;
					}
					if (!minterest_cur.equals(mInterest)) {
						minterest_cur = mInterest;
						isChange = true;
					}
					if (!mphoto_cur.equals(mPhoto)) {
						mphoto_cur = mPhoto;
						
						// The photo choice maps to the value sent to the server: "사진" gives "",
						// "있음" gives "1", "없음" gives "0"; any other value keeps the previous
						// index.
						if(mPhoto.equals("사진")) {
							mphotoIndex = "";
						}
						else if(mPhoto.equals("있음")) {
							mphotoIndex = "1";
						}
						else if(mPhoto.equals("없음")) {
							mphotoIndex = "0";
						}
						
						isChange = true;
					}

					// 갱신해야 할 필요성이 있다면 갱신해준다.
					if (isChange) {
						// The page is reset and fetched on the worker thread; the result is
						// applied on the main handler, which also dismisses the dialog shown just
						// before the thread starts.
						final Thread mlistThread = new Thread(new Runnable() {
							public void run() {
								page = 1;
								
								SharedPreferences.Editor edit = sharedPrefs.edit();
								edit.putString("memberindata", Application_Data.getNowIndata());
						        edit.commit();
								

								result = httpRequest.getMemberListPage(sharedPrefs.getString("idx", ""), cg.getUserPassword(), sharedPrefs.getString("sex", ""), mOrder, mAge, mInterest, mLocation, mphotoIndex, String.valueOf(page), sharedPrefs.getString("memberindata", ""));

								handler.post(new Runnable() {
									public void run() {
										al = xml.getWebXmlPage(result);
										subal = new ArrayList<HashMap<Object, Object>>();
										currentPage = 0;
										mladapter = new Helper_MemberCircle(getActivity(), subal, sharedPrefs.getString("sex", ""));
										member_list.setAdapter(mladapter);
										
										// Here an empty result still installs the empty adapter,
										// so the old rows are cleared.
										if(al.size() == 0) {
											member_list.removeFooterView(footer);
										} else {
											addItem();
										}
										proDial.dismiss();
									}
								});
							}
						});
						proDial.show();
						mlistThread.setDaemon(true);
						mlistThread.start();
					}
				}
			default:
				break;
			}
		}
	}
	
	/**
	 * Locks at once and shows the loading view, but does the real work 1000 ms later on the main
	 * handler, so scroll events during that delay cannot queue further runs.
	 */
	public void addItem() {
		member_loading.setVisibility(View.VISIBLE);
		mLockListView = true;
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				// Branches on whether a "mainid" is stored; without one, at most 20 rows are shown
				// before the sign-up screen opens.
				if(!sharedPrefs.getString("mainid", "").equals("")) {
					int tempCount = 0;
					// Copies `al[currentPage]` up to `al[currentPage+19]`, clipped to `al.size()`.
					// Example: with 45 rows and `currentPage` 40, 5 rows are copied and
					// `currentPage` becomes 45.
					for (int i = currentPage; i < currentPage + 20; i++) {
						 if (i < al.size()) {
							 	subal.add(al.get(i));

							 tempCount++;
						 }
					}
					mladapter.notifyDataSetChanged();
					mLockListView = false;
					currentPage += tempCount;
					 // 끝에 닿음과 동시에 데이터를 20개 추가로 가져와야 한다.
					if(currentPage % 20 == 0 && currentPage == al.size()) {
						// Incremented on the main thread before the worker starts, so the worker
						// requests the next page.
						page++;
						Thread pageThread = new Thread(new Runnable() {
							public void run() {
								String memberReturn = httpRequest.getMemberListPage(sharedPrefs.getString("idx", ""), cg.getUserPassword(), sharedPrefs.getString("sex", ""), mOrder, mAge, mInterest, mLocation, mphotoIndex, String.valueOf(page), sharedPrefs.getString("memberindata", ""));
								
								Log.e("memberReturn", memberReturn);
								
								final ArrayList<HashMap<Object, Object>> memberAl = xml.getWebXmlPage(memberReturn);
								
								handler.post(new Runnable() {
									public void run() {
										// New rows go only into `al`; they appear when the next
										// scroll to the bottom calls `addItem`.
										if(memberAl.size() > 0) {
											for(int i=0;i<memberAl.size();++i) {
												al.add(memberAl.get(i));
											}
											
										} else {
											footExist = false;
										}
										
										mladapter.notifyDataSetChanged();
										mLockListView = false;
										member_loading.setVisibility(View.GONE);
									}
								});
							}
						});
						pageThread.setDaemon(true);
						pageThread.start();
					} else {
						// Nothing left to copy: the lock stays on, so scrolling stops calling
						// `addItem`.
						if(tempCount == 0) {
							mLockListView = true;
							member_loading.setVisibility(View.GONE);
						} else {
							mladapter.notifyDataSetChanged();
							mLockListView = false;
							member_loading.setVisibility(View.GONE);
						}
					}
				} else {
					// 로그인하지 않은 상태에서는 20명까지만 보여주고 가입 화면을 띄운다.
					if (currentPage == 20) {
						Intent intents = new Intent(getActivity(), Mt_Signup.class);
						startActivityForResult(intents, 0);
						mLockListView = true;
						member_loading.setVisibility(View.GONE);
					} else {
						// Same copy and paging steps as the branch with a stored "mainid".
						int tempCount = 0;
						for (int i = currentPage; i < currentPage + 20; i++) {
							 if (i < al.size()) {
								 subal.add(al.get(i));
								 tempCount++;
							 }
						}

						mladapter.notifyDataSetChanged();
						mLockListView = false;
						currentPage += tempCount;
						 // 끝에 닿음과 동시에 데이터를 20개 추가로 가져와야 한다.
						if(currentPage % 20 == 0 && currentPage == al.size()) {
							page++;
							Thread pageThread = new Thread(new Runnable() {
								public void run() {
									String memberReturn = httpRequest.getMemberListPage(sharedPrefs.getString("idx", ""), cg.getUserPassword(), sharedPrefs.getString("sex", ""), mOrder, mAge, mInterest, mLocation, mphotoIndex, String.valueOf(page), sharedPrefs.getString("memberindata", ""));
									
									Log.e("memberReturn", memberReturn);
									
									final ArrayList<HashMap<Object, Object>> memberAl = xml.getWebXmlPage(memberReturn);
									handler.post(new Runnable() {
										public void run() {
											if(memberAl.size() > 0) {
												for(int i=0;i<memberAl.size();++i) {
													al.add(memberAl.get(i));
												}
												
											} else {
												footExist = false;
											}
											mladapter.notifyDataSetChanged();
											mLockListView = false;
											member_loading.setVisibility(View.GONE);
										}
									});
								}
							});
							pageThread.setDaemon(true);
							pageThread.start();
						} else {
							if(tempCount == 0) {
								mLockListView = true;
								member_loading.setVisibility(View.GONE);
							} else {
								mladapter.notifyDataSetChanged();
								mLockListView = false;
								member_loading.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		};
		// The one-second delay applies to every call, including the first fill in `onCreateView`.
		handler.postDelayed(run, 1000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause", "onPause");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in `onCreateView`.
		getActivity().unregisterReceiver(mlbc);
	}

    /**
     * Reloads page 1 with the current filters whenever the ".member.refresh" broadcast arrives, in
     * the same way as a swipe refresh.
     */
    public class MemberListBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals(getActivity().getPackageName()+".member.refresh")) {
            	// Set on the main thread before the worker thread reads it.
            	page = 1;
            	Thread mlistThread = new Thread(new Runnable() {
					public void run() {
						
						SharedPreferences.Editor edit = sharedPrefs.edit();
						edit.putString("memberindata", Application_Data.getNowIndata());
				        edit.commit();
						
						// 서버로 부터 데이터를 받아온다.
						result = httpRequest.getMemberListPage(sharedPrefs.getString("idx", ""), cg.getUserPassword(), sharedPrefs.getString("sex", ""), mOrder, mAge, mInterest, mLocation, mphotoIndex, String.valueOf(page), sharedPrefs.getString("memberindata", ""));
						handler.post(new Runnable() {
				    		public void run() {
								// 받아온 서버의 데이터를 파싱한다.
								al = xml.getWebXmlPage(result);
				        		if (al.size() != 0) {
								subal = new ArrayList<HashMap<Object, Object>>();
								currentPage = 0;
								mladapter = new Helper_MemberCircle(getActivity(), subal, sharedPrefs.getString("sex", ""));
								member_list.setAdapter(mladapter);
								
								if(al.size() == 0) {
									member_list.removeFooterView(footer);
								} else {
									addItem();
								}
								
							}
				        		// Clears the swipe spinner even when the reload came from the
				        		// broadcast.
				        		swipeRefreshLayout.setRefreshing(false);
				    		}
						});
					}
				});
            	mlistThread.setDaemon(true);
            	mlistThread.start();
            }
        }
    }
}
