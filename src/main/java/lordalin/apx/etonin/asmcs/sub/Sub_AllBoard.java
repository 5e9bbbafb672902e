/*
 * Shows three switchable panels: a grid of posts, an embedded web page and a list of text posts,
 * only one of which is visible at a time. Each list keeps a full backing list (al, al2) and a
 * displayed prefix (subal, subal2). addItem1 and addItem2 copy the next batch into the prefix
 * after a one-second delay and request the next server page when the backing list runs out exactly
 * on a batch boundary. Network calls run on daemon threads and hand their results to the shared
 * handler, so views are only touched on the handler's thread. Pull-to-refresh and returning write
 * screens rebuild an adapter from page 1.
 */
package lordalin.apx.etonin.asmcs.sub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.Application_Data;
import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.inapp.view.Vi_InappOnce;
import lordalin.apx.etonin.asmcs.independence.Mt_ComplexBoardDetail;
import lordalin.apx.etonin.asmcs.independence.Mt_ComplexBoardWrite;
import lordalin.apx.etonin.asmcs.independence.Mt_MemberDetail;
import lordalin.apx.etonin.asmcs.independence.Mt_PlainBoardWrite;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;
import lordalin.apx.etonin.asmcs.listhelper.Helper_ComplexBoardList;
import lordalin.apx.etonin.asmcs.listhelper.Helper_PlainBoardList;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The JavaScript suppression covers the setJavaScriptEnabled call on the embedded WebView below.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class Sub_AllBoard extends Fragment{
	// Supplies the user keys read throughout ("idx", "mainid", "sex") and the stored query values
	// "boardindata" and "board1indata" that every page request of a list reuses.
	SharedPreferences prefs;
	// Shared by every worker thread in this fragment, for both list requests and detail, notice
	// and delete calls.
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	CustomXmlParser xml = new CustomXmlParser();
	Application_Data cg;
	// frame_video, frame_playground and frame_talkbox are the three tab panels. talk_loading is
	// one loading indicator shared by both lists, so whichever batch finishes first hides it.
	FrameLayout frame_video, frame_playground, frame_talkbox,
				talk_loading, board_none, talkbox_none;
	ListView list_talk;
	WebView playground_webview;
	LinearLayout box_notice;
	TextView tv_notice_chat;
	GridView list_board;
	// al and al2 are the full backing lists and grow as later server pages arrive. subal and
	// subal2 hold the prefix handed to the adapters. photoReturn and talkReturn are the initial
	// data from the constructor.
	ArrayList<HashMap<Object, Object>> al, subal, al2, subal2, photoReturn,
									   talkReturn;
	Helper_ComplexBoardList bAdapter;
	Helper_PlainBoardList tAdapter;
	SwipeRefreshLayout swipeRefreshLayout1;
	SwipeRefreshLayout swipeRefreshLayout2;
	// Created without a looper argument, so it binds to the thread that constructs the fragment.
	// Every post from a worker thread runs there.
	Handler handler = new Handler();
	
	// currentPage and currentPage2 count how many backing items have been copied into the
	// displayed lists; they are item counts, not page numbers.
	int currentPage = 0;
	int currentPage2 = 0;
	// page1 and page2 are the last server page requested for each list. A refresh resets them to
	// 1, and each boundary fetch increments them first.
	int page1 = 1;
	int page2 = 1;
	
	// Leaves photoReturn and talkReturn null, so onCreateView shows both empty placeholders and
	// starts no batch.
	public Sub_AllBoard(){}
	
	// Keeps the caller's list references without copying. Appends made later by the paging code
	// therefore also grow these same lists.
	public Sub_AllBoard(ArrayList<HashMap<Object, Object>> photoReturn, ArrayList<HashMap<Object, Object>> talkReturn){
		this.photoReturn = photoReturn;
		this.talkReturn = talkReturn;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sub_allboard, container, false);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		cg = (Application_Data) this.getActivity().getApplication();
		
		frame_video = (FrameLayout) rootView.findViewById(R.id.frame_video);
		frame_playground = (FrameLayout) rootView.findViewById(R.id.frame_playground);
		frame_talkbox = (FrameLayout) rootView.findViewById(R.id.frame_talkbox);
		
		talk_loading = (FrameLayout) rootView.findViewById(R.id.talk_loading);
		
		list_board = (GridView) rootView.findViewById(R.id.list_board);
		board_none = (FrameLayout) rootView.findViewById(R.id.board_none);
		
		list_talk = (ListView) rootView.findViewById(R.id.list_talk);
		talkbox_none = (FrameLayout) rootView.findViewById(R.id.talkbox_none);
		
		playground_webview = (WebView) rootView.findViewById(R.id.playground_webview);
		
		// The settings object is configured after both clients are installed; every setting
		// applies before any page loads, because loading starts only from the playground tab.
		WebSettings set = playground_webview.getSettings();
		playground_webview.setWebChromeClient(new WebChromeClient(){
			// Replaces the default alert with a non-cancelable dialog. JsResult.confirm must
			// eventually be called, or the page's script stays blocked waiting for the alert.
			// Returning true tells the WebView the client has handled it.
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext())
				.setTitle("알림")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
				.setCancelable(false)
				.create()
				.show();

				return true;
			}
			// Because the dialog cannot be cancelled, exactly one of confirm or cancel is always
			// delivered back to the page's confirm() call.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext())
				.setTitle("알림")
				.setMessage(message)
				.setPositiveButton("확인",
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
				.setNegativeButton("취소", 
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
				.setCancelable(false)
				.create()
				.show();

				return true;
			}
		});
		playground_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				boolean loading = true;

				if(isServiceUrl(url)){
					view.loadUrl(url);
					loading = false;
				}else if(url.startsWith("telok:")){
					// Places the call directly only while the current page is on the service host;
					// otherwise it opens the dialer. Example: "telok:010-123-4567" becomes
					// "tel:0101234567".
					String callAction = isServiceUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
					Intent i = new Intent(callAction, Uri.parse("tel:" + url.replace("telok:", "").replaceAll("-", "")));
					startActivity(i);
				}else if(url.startsWith("telno:")){
					// "telno:" always goes to the dialer, with dashes stripped the same way.
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.replace("telno:", "").replaceAll("-", "")));
					startActivity(i); 
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					// Starts the browser intent only when some activity can resolve it, so an
					// unknown scheme is ignored instead of throwing ActivityNotFoundException.
					if(i.resolveActivity(getActivity().getPackageManager()) != null)
						startActivity(i);
				}
				return loading;
			}
		});
		// JavaScript is on for the page's alert/confirm handling. Storage and caching are off with
		// LOAD_NO_CACHE, so each tab visit fetches fresh content.
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(false);
		set.setAppCacheEnabled(false);
		set.setDatabaseEnabled(false);
		set.setDomStorageEnabled(false);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		box_notice = (LinearLayout) rootView.findViewById(R.id.box_notice);
		tv_notice_chat = (TextView) rootView.findViewById(R.id.tv_notice_chat);
		
		final TextView btn_play_sub1 = (TextView) rootView.findViewById(R.id.btn_play_sub1);
		final TextView btn_play_ground = (TextView) rootView.findViewById(R.id.btn_play_ground);
		final TextView btn_play_sub2 = (TextView) rootView.findViewById(R.id.btn_play_sub2);
		
		// The middle tab stays hidden unless the preference "hiddenpageview" is exactly "OK"; a
		// missing value defaults to "" and hides it.
		if(!prefs.getString("hiddenpageview", "").equals("OK"))
			btn_play_ground.setVisibility(View.GONE);
		
		// The tags record the selected tab ("ok") versus the others ("no"). Each click handler
		// checks its own tag so re-tapping the active tab does nothing.
		btn_play_sub1.setTag("ok");
		btn_play_ground.setTag("no");
		btn_play_sub2.setTag("no");
		
		btn_play_sub1.setBackgroundResource(R.drawable.bt_bmenu_left_over);
		btn_play_sub1.setTextColor(Color.WHITE);
		
		btn_play_ground.setBackgroundResource(R.drawable.bt_bmenu_center_normal);
		btn_play_ground.setTextColor(getResources().getColor(R.color.submenu));
		
		btn_play_sub2.setBackgroundResource(R.drawable.bt_bmenu_right_normal);
		btn_play_sub2.setTextColor(getResources().getColor(R.color.submenu));
		
		frame_video.setVisibility(View.VISIBLE);
		frame_playground.setVisibility(View.GONE);
		frame_talkbox.setVisibility(View.GONE);
		
		
		// A null or empty initial list shows the placeholder. Otherwise al references photoReturn,
		// the adapter is built over an empty subal, and addItem1 fills the first 15 items a second
		// later.
		if(photoReturn != null && photoReturn.size() > 0){
			al = photoReturn;
	        
	        subal = new ArrayList<HashMap<Object, Object>>();
			currentPage = 0;
			bAdapter = new Helper_ComplexBoardList(getActivity(), subal);
			list_board.setAdapter(bAdapter);
	        
	        if(al.size() == 0)
	            board_none.setVisibility(View.VISIBLE);
	        else{
	            board_none.setVisibility(View.GONE);
	            addItem1();
	        }
		}else{
			board_none.setVisibility(View.VISIBLE);
		}
		
		// Same setup for the text list, passing the user idx to the adapter; addItem2 adds the
		// first 20.
		if(talkReturn != null && talkReturn.size() > 0){
			al2 = talkReturn;
	        
	        subal2 = new ArrayList<HashMap<Object, Object>>();
	        currentPage2 = 0;
			tAdapter = new Helper_PlainBoardList(getActivity(), subal2, prefs.getString("idx", ""));
	        list_talk.setAdapter(tAdapter);
	        
	        if(al2.size() == 0)
	            talkbox_none.setVisibility(View.VISIBLE);
	        else{
	            talkbox_none.setVisibility(View.GONE);
	            addItem2();
	        }
		}else{
			talkbox_none.setVisibility(View.VISIBLE);
		}
		
		btn_play_sub1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!btn_play_sub1.getTag().equals("ok")){
					btn_play_sub1.setTag("ok");
					btn_play_ground.setTag("no");
					btn_play_sub2.setTag("no");
					
					btn_play_sub1.setBackgroundResource(R.drawable.bt_bmenu_left_over);
					btn_play_sub1.setTextColor(Color.WHITE);
					
					btn_play_ground.setBackgroundResource(R.drawable.bt_bmenu_center_normal);
					btn_play_ground.setTextColor(getResources().getColor(R.color.submenu));
					
					btn_play_sub2.setBackgroundResource(R.drawable.bt_bmenu_right_normal);
					btn_play_sub2.setTextColor(getResources().getColor(R.color.submenu));
					
					frame_video.setVisibility(View.VISIBLE);
					frame_playground.setVisibility(View.GONE);
					frame_talkbox.setVisibility(View.GONE);
				}
			}
		});
		
		
		btn_play_ground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!btn_play_ground.getTag().equals("ok")){
					btn_play_sub1.setTag("no");
					btn_play_ground.setTag("ok");
					btn_play_sub2.setTag("no");
					
					btn_play_sub1.setBackgroundResource(R.drawable.bt_bmenu_left_normal);
					btn_play_sub1.setTextColor(getResources().getColor(R.color.submenu));
					
					btn_play_ground.setBackgroundResource(R.drawable.bt_bmenu_center_over);
					btn_play_ground.setTextColor(Color.WHITE);
					
					btn_play_sub2.setBackgroundResource(R.drawable.bt_bmenu_right_normal);
					btn_play_sub2.setTextColor(getResources().getColor(R.color.submenu));
					
					frame_video.setVisibility(View.GONE);
					frame_playground.setVisibility(View.VISIBLE);
					frame_talkbox.setVisibility(View.GONE);
					
					// Reloads the page every time this tab becomes selected, passing the app code
					// and user idx as query parameters.
					playground_webview.loadUrl(Application_Data.IMAGE_URL + "/apps_hidden_noriter/?action=serviceinfo&appgubun=" + Application_Data.GUBUN + "&useridx=" + prefs.getString("idx", ""));
				}
			}
		});
		
		
		
		btn_play_sub2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!btn_play_sub2.getTag().equals("ok")){
					btn_play_sub1.setTag("no");
					btn_play_ground.setTag("no");
					btn_play_sub2.setTag("ok");
					
					btn_play_sub1.setBackgroundResource(R.drawable.bt_bmenu_left_normal);
					btn_play_sub1.setTextColor(getResources().getColor(R.color.submenu));
					
					btn_play_ground.setBackgroundResource(R.drawable.bt_bmenu_center_normal);
					btn_play_ground.setTextColor(getResources().getColor(R.color.submenu));
					
					btn_play_sub2.setBackgroundResource(R.drawable.bt_bmenu_right_over);
					btn_play_sub2.setTextColor(Color.WHITE);
					
					frame_video.setVisibility(View.GONE);
					frame_playground.setVisibility(View.GONE);
					frame_talkbox.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Starts locked so scroll callbacks fired during layout do not start a batch; addItem1
		// clears the lock when its batch lands. If addItem1 never runs, the grid stays locked.
		mLockListView = true;
		
        swipeRefreshLayout1 = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout1);
        swipeRefreshLayout1.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_purple, android.R.color.holo_blue_light);
        swipeRefreshLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Resets to page 1 and stores a fresh value from getNowIndata under "boardindata"
            // before requesting. commit() writes synchronously, so the read on the next line and
            // later page fetches see the new value.
            public void onRefresh() {
            	Thread mlistThread = new Thread(new Runnable(){
                    public void run(){
                    	page1 = 1;
                    	final Editor edit = prefs.edit();
						edit.putString("boardindata", Application_Data.getNowIndata());
						edit.commit();
                        final String str = httpRequest.getBoardListPage(prefs.getString("idx", ""), page1 + "", prefs.getString("boardindata", ""));
                        
                        // A null response or the string "0" is treated as failure: the placeholder
                        // shows and the spinner stops, while the old adapter contents stay.
                        if(str != null && !str.equals("0")){
                        	al = xml.getBoardXml(str);
                            handler.post(new Runnable(){
                                public void run(){
                                	// Both branches replace the adapter over a new empty subal and
                                	// reset currentPage. With data, addItem1 repopulates the grid
                                	// after its one-second delay.
                                	if(al.size() == 0){
                                		board_none.setVisibility(View.VISIBLE);
                                		
                                		subal = new ArrayList<HashMap<Object, Object>>();
                						currentPage = 0;
                						bAdapter = new Helper_ComplexBoardList(getActivity(), subal);
                						list_board.setAdapter(bAdapter);
                						bAdapter.notifyDataSetChanged();
                                	}else{
                                		subal = new ArrayList<HashMap<Object, Object>>();
                						currentPage = 0;
                						bAdapter = new Helper_ComplexBoardList(getActivity(), subal);
                						list_board.setAdapter(bAdapter);
                						addItem1();
                						board_none.setVisibility(View.GONE);
                						bAdapter.notifyDataSetChanged();
                                	}
                                	// Clears the pull-to-refresh spinner for both the empty and
                                	// non-empty result.
                                	swipeRefreshLayout1.setRefreshing(false);
                                }
                            });
                        }else{
                             handler.post(new Runnable(){
                                 public void run(){
                                     board_none.setVisibility(View.VISIBLE);
                                     swipeRefreshLayout1.setRefreshing(false);
                                 }
                             });
                        }
                    }
                });
                mlistThread.setDaemon(true);
            	mlistThread.start();
            }
        });
        
        swipeRefreshLayout2 = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout2);
        swipeRefreshLayout2.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_purple, android.R.color.holo_blue_light);
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
            	Thread mlistThread = new Thread(new Runnable(){
                    public void run(){
                    	// Same refresh flow for the text list, keyed by "board1indata" and a
                    	// separate page request method.
                    	page2 = 1;
                    	
                    	final Editor edit = prefs.edit();
						edit.putString("board1indata", Application_Data.getNowIndata());
						edit.commit();
                        final String str = httpRequest.getBoardList1Page(prefs.getString("idx", ""), page2 + "", prefs.getString("board1indata", ""));
                        
                        if(str != null && !str.equals("0")){
                        	al2 = xml.getBoardXml(str);
                            handler.post(new Runnable(){
                                public void run(){
                                	// Skips all view updates if the fragment has been detached
                                	// while the request was running, since getActivity() would be
                                	// null for the new adapter.
                                	if(getActivity() == null)
                                		return;
                                	if(al2.size() == 0){
                                		talkbox_none.setVisibility(View.VISIBLE);
                                		
                                		subal2 = new ArrayList<HashMap<Object, Object>>();
                						currentPage2 = 0;
                						tAdapter = new Helper_PlainBoardList(getActivity(), subal2, prefs.getString("idx", ""));
                						list_talk.setAdapter(tAdapter);
                						tAdapter.notifyDataSetChanged();
                                	}else{
                                		subal2 = new ArrayList<HashMap<Object, Object>>();
                						currentPage2 = 0;
                						tAdapter = new Helper_PlainBoardList(getActivity(), subal2, prefs.getString("idx", ""));
                						list_talk.setAdapter(tAdapter);
                						addItem2();
                						talkbox_none.setVisibility(View.GONE);
                						tAdapter.notifyDataSetChanged();
                                	}
                                	swipeRefreshLayout2.setRefreshing(false);
                                }
                            });
                        }else{
                             handler.post(new Runnable(){
                                 public void run(){
                                	 talkbox_none.setVisibility(View.VISIBLE);
                                     swipeRefreshLayout2.setRefreshing(false);
                                 }
                             });
                        }
                    }
                });
                mlistThread.setDaemon(true);
            	mlistThread.start();
            }
        });
		
		// Fetches the notice text once per view creation. "<br>" tags become newlines for the
		// TextView, and the notice box is hidden on a null or "0" response.
		Thread mentThread = new Thread(new Runnable(){
			public void run(){
				final String crmResult = httpRequest.getBoardMent(prefs.getString("idx", ""));
				
				handler.post(new Runnable(){
					public void run(){
						if(crmResult != null && !crmResult.equals("0")){
							String cment = xml.getBoardMent(crmResult);
							Log.e("cment", cment);
							String editment = cment.replaceAll("<br>", "\n");
							box_notice.setVisibility(View.VISIBLE);
							tv_notice_chat.setText(editment);
						}else{
							box_notice.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		mentThread.setDaemon(true);
		mentThread.start();
		
		list_board.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty "mainid" means no signed-in user, so the sign-up screen opens instead
				// of the detail screen.
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(), Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					Intent intent = new Intent(getActivity(), Mt_ComplexBoardDetail.class);
					// Indexes al rather than subal. The two agree at every shown position because
					// subal is always filled from al in order, starting at index 0.
					HashMap<Object, Object> bhm = al.get(position);
					intent.putExtra("buseridx", bhm.get("buseridx").toString());
					intent.putExtra("boardidx", bhm.get("boardidx").toString());
					intent.putExtra("btitle", bhm.get("btitle").toString());
					intent.putExtra("bcontent", bhm.get("bcontent").toString());
					intent.putExtra("bfile1", bhm.get("bfile1").toString());
					intent.putExtra("bfile2", bhm.get("bfile2").toString());
					// Request code 1000 makes onActivityResult reload the grid when the detail
					// screen returns 1001.
					startActivityForResult(intent, 1000);
				}
			}
		});
		
		list_board.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// count is the first index at which the last row is visible. Example: 15 items
				// with 6 visible gives 9, so loading starts once firstVisibleItem reaches 9.
				int count = totalItemCount - visibleItemCount;
				
				if(firstVisibleItem >= count && totalItemCount != 0 && mLockListView == false){
					// Stops asking for more once every backing item has been copied. The lock
					// prevents a second batch while one is pending.
					if(currentPage != al.size())
						addItem1();
				}
			}
		});
		
		list_talk.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(), Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					// Reads from the displayed list; its positions match the adapter.
					final HashMap<Object, Object> hm = subal2.get(position);
					// Tapping one's own post offers deletion. Tapping anyone else's fetches that
					// member's profile and opens the member detail screen.
					if(hm.get("buseridx").toString().equals(prefs.getString("idx", ""))){
						createDialog(hm, position).show();
					}else{
						Thread infoThread = new Thread(new Runnable(){
							public void run(){
								final String result = httpRequest.getMemberInfo(hm.get("buseridx").toString());
								handler.post(new Runnable(){
									public void run(){
										if(getActivity() == null)
											return;
										// Any parse failure or missing key in the profile response
										// (toString on a null value) is caught here and shown as a
										// toast.
										try {
											HashMap<Object, Object> hms = xml.getUserXml(result).get(0);
											
											Intent intent = new Intent(getActivity(), Mt_MemberDetail.class);
											intent.putExtra("idx", hms.get("idx").toString());
											intent.putExtra("userid", hms.get("userid").toString());
											intent.putExtra("profile", hms.get("profile").toString());
											intent.putExtra("username", hms.get("username").toString());
											intent.putExtra("sex", hms.get("sex").toString());
											intent.putExtra("introduce", hms.get("introduce").toString());
											intent.putExtra("interestment", hms.get("interestment").toString());
											intent.putExtra("status", hms.get("status").toString());
											intent.putExtra("location", hms.get("location").toString());
											intent.putExtra("phonenum", hms.get("phonenum").toString());
											intent.putExtra("age", hms.get("age").toString());
											intent.putExtra("pointcheck", hms.get("pointcheck").toString());
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(getActivity(), "에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
						infoThread.setDaemon(true);
						infoThread.start();
					}
				}
			}
		});

		list_talk.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int count = totalItemCount - visibleItemCount;
				
				if(firstVisibleItem >= count && totalItemCount != 0 && mLockListView2 == false){
					if(currentPage2 != al2.size())
						addItem2();
				}
			}
		});
		
		LinearLayout board_write = (LinearLayout) rootView.findViewById(R.id.board_write);
		// One oval drawable in the tab colour is shared as the background of both write buttons.
		GradientDrawable shapenormal = new GradientDrawable();
    	shapenormal.setShape(GradientDrawable.OVAL);
    	shapenormal.setColor(getResources().getColor(R.color.tabcolor));
		board_write.setBackgroundDrawable(shapenormal);
		board_write.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(), Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					if(prefs.getString("sex", "").equals("F")){
						Intent intent = new Intent(getActivity(), Mt_ComplexBoardWrite.class);
						// Request code 1000 ties a successful post back to the grid reload in
						// onActivityResult.
						startActivityForResult(intent, 1000);
					}else{
						Intent intent = new Intent(getActivity(), Mt_ComplexBoardWrite.class);
						startActivityForResult(intent, 1000);
					}
					
				}
			}
		});
		
		LinearLayout talk_write = (LinearLayout) rootView.findViewById(R.id.talk_write);
		talk_write.setBackgroundDrawable(shapenormal);
		talk_write.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(prefs.getString("mainid", "").equals("")){
					Intent intents = new Intent(getActivity(), Mt_Signup.class);
					startActivityForResult(intents, 0);
				}else{
					if(prefs.getString("sex", "").equals("F")){
						Intent intent = new Intent(getActivity(), Mt_PlainBoardWrite.class);
						// Request code 2000 routes the write screen's result codes 58 and 1001 in
						// onActivityResult.
						startActivityForResult(intent, 2000);
					}else{
						Intent intent = new Intent(getActivity(), Mt_PlainBoardWrite.class);
						startActivityForResult(intent, 2000);
					}
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
		
		switch(requestCode) {
		case 1000:
			if(resultCode == 1001){
				Thread mlistThread = new Thread(new Runnable(){
					public void run(){
						page1 = 1;
						
						final Editor edit = prefs.edit();
						edit.putString("boardindata", Application_Data.getNowIndata());
						edit.commit();
						// Unlike pull-to-refresh, a failed response here also empties the grid, so
						// no stale rows remain after returning.
						final String str = httpRequest.getBoardListPage(prefs.getString("idx", ""), page1 + "", prefs.getString("boardindata", ""));
						
						if(str != null && !str.equals("0")){
							al = xml.getBoardXml(str);
							handler.post(new Runnable(){
								public void run(){
									subal = new ArrayList<HashMap<Object, Object>>();
									currentPage = 0;
									bAdapter = new Helper_ComplexBoardList(getActivity(), subal);
									list_board.setAdapter(bAdapter);
									
									if(al.size() == 0){
										board_none.setVisibility(View.VISIBLE);
										bAdapter.notifyDataSetChanged();
									}else{
										board_none.setVisibility(View.GONE);
										addItem1();
									}
									// Harmless when no refresh is in progress; it only clears a
									// spinner if one is showing.
									swipeRefreshLayout1.setRefreshing(false);
								}
							});
						}else{
							 handler.post(new Runnable(){
								 public void run(){
									 subal = new ArrayList<HashMap<Object, Object>>();
									 currentPage = 0;
									 bAdapter = new Helper_ComplexBoardList(getActivity(), subal);
									 list_board.setAdapter(bAdapter);
									 bAdapter.notifyDataSetChanged();
									 board_none.setVisibility(View.VISIBLE);
								 }
							 });
						}
					}
				});
				mlistThread.setDaemon(true);
				mlistThread.start();
			}
			break;
		
		case 2000:
			switch (resultCode){
            case 58:
                // Result 58 from the write screen opens the purchase view without touching the
                // list.
                Intent intent = new Intent(getActivity(), Vi_InappOnce.class);
                startActivity(intent);
                break;
            case 1001:
            	Thread mlistThread = new Thread(new Runnable(){
    				public void run(){
    					page2 = 1;
    					
    					final Editor edit = prefs.edit();
    					edit.putString("board1indata", Application_Data.getNowIndata());
    					edit.commit();
    					final String str = httpRequest.getBoardList1Page(prefs.getString("idx", ""), page2 + "", prefs.getString("board1indata", ""));
    					
    					if(str != null && !str.equals("0")){
    						al2 = xml.getBoardXml(str);
    						handler.post(new Runnable(){
    							public void run(){
    								// This reload checks for a detached fragment in both branches
    								// before building a new adapter.
    								if(getActivity() == null)
    									return;
    								subal2 = new ArrayList<HashMap<Object, Object>>();
    								currentPage2 = 0;
    								tAdapter = new Helper_PlainBoardList(getActivity(), subal2, prefs.getString("idx", ""));
    								list_talk.setAdapter(tAdapter);
    								
    								if(al2.size() == 0){
    									talkbox_none.setVisibility(View.VISIBLE);
    									tAdapter.notifyDataSetChanged();
    								}else{
    									talkbox_none.setVisibility(View.GONE);
    									addItem2();
    								}
    								swipeRefreshLayout2.setRefreshing(false);
    							}
    						});
    					}else{
    						 handler.post(new Runnable(){
    							 public void run(){
    								 if(getActivity() == null)
    									 return;
    								 subal2 = new ArrayList<HashMap<Object, Object>>();
    								 currentPage2 = 0;
    								 tAdapter = new Helper_PlainBoardList(getActivity(), subal2, prefs.getString("idx", ""));
    								 list_talk.setAdapter(tAdapter);
    								 tAdapter.notifyDataSetChanged();
    								 talkbox_none.setVisibility(View.VISIBLE);
    							 }
    						 });
    					}
    				}
    			});
    			mlistThread.setDaemon(true);
    			mlistThread.start();
                break;
			}
			break;
		}
	}

	// Locks the grid, then after one second copies up to 15 more items from al into subal.
	// Example: with 30 backing items and 15 shown, items 15 to 29 are copied and currentPage
	// becomes 30. Because 30 is a multiple of 15 and equals al.size(), page1 is incremented and
	// the next server page is appended. With 37 backing items, the count ends at 37, no fetch
	// happens, and the list is treated as complete.
	public void addItem1() {
		talk_loading.setVisibility(View.VISIBLE);
		// Set before the delay, so scroll events during the one-second wait cannot queue another
		// batch.
		mLockListView = true;
		Runnable run = new Runnable() {
			public void run() {
				int tempCount = 0;
				for (int i = currentPage; i < currentPage + 15; i++) {
					if (i < al.size()) {
						subal.add(al.get(i));
						tempCount++;
					}
				}
				currentPage += tempCount;

				if (currentPage % 15 == 0 && currentPage == al.size()){
					page1++;
					Log.e("photoReturn", "photoReturn");
					Thread pageThread = new Thread(new Runnable(){
						public void run(){
							// Pages beyond the first reuse the "boardindata" value stored at the
							// last refresh, so every page is requested with the same value.
							String photoReturn = httpRequest.getBoardListPage(prefs.getString("idx", ""), page1 + "", prefs.getString("boardindata", ""));
							final ArrayList<HashMap<Object, Object>> photoAl = xml.getBoardXml(photoReturn);
							handler.post(new Runnable(){
								public void run(){
									// An empty next page leaves al unchanged. currentPage then
									// equals al.size(), and the scroll listener stops calling
									// addItem1.
									if(photoAl.size() > 0){
										for(int i = 0; i < photoAl.size(); i++)
											al.add(photoAl.get(i));
									}
									// Notifies the adapter even when nothing was appended, so the
									// items copied before the fetch are drawn. The lock is
									// released only after the fetch completes.
									bAdapter.notifyDataSetChanged();
									mLockListView = false;
									talk_loading.setVisibility(View.GONE);
								}
							});
						}
					});
					pageThread.setDaemon(true);
					pageThread.start();
				}else{
					bAdapter.notifyDataSetChanged();
					mLockListView = false;
					talk_loading.setVisibility(View.GONE);
				}
			}
		};
		handler.postDelayed(run, 1000);
	}
	
	// Works like addItem1 but in batches of 20 for the text list. Signed-in users page without
	// limit, while users without "mainid" take the capped branch below.
	public void addItem2() {
		talk_loading.setVisibility(View.VISIBLE);
		mLockListView2 = true;
		Runnable run = new Runnable() {
			public void run() {
				if(!prefs.getString("mainid", "").equals("")){
					int tempCount = 0;
					for (int i = currentPage2; i < currentPage2 + 20; i++) {
						if (i < al2.size()) {
							subal2.add(al2.get(i));
							tempCount++;
						}
					}
					currentPage2 += tempCount;
					
					// The same boundary test as the grid: a count that is a multiple of 20 and
					// equals al2.size() triggers a fetch of page2 + 1.
					if (currentPage2 % 20 == 0 && currentPage2 == al2.size()){
						page2++;
						Thread pageThread = new Thread(new Runnable(){
							public void run(){
								String talkReturn = httpRequest.getBoardList1Page(prefs.getString("idx", ""), page2 + "", prefs.getString("board1indata", ""));
								final ArrayList<HashMap<Object, Object>> talkAl = xml.getBoardXml(talkReturn);
								
								handler.post(new Runnable(){
									public void run(){
										if(talkAl.size() > 0){
											for(int i = 0; i < talkAl.size(); i++)
												al2.add(talkAl.get(i));
										}
										tAdapter.notifyDataSetChanged();
										mLockListView2 = false;
										talk_loading.setVisibility(View.GONE);
									}
								});
							}
						});
						pageThread.setDaemon(true);
						pageThread.start();
					}else{
						tAdapter.notifyDataSetChanged();
						mLockListView2 = false;
						talk_loading.setVisibility(View.GONE);
					}
				}else{
					// Guests can browse up to 60 items before being sent to sign up
					if(currentPage2 != 60){
						// The cap works because 60 is a multiple of 20: the count moves 20, 40, 60
						// while the backing list keeps pace. A shorter backing list stops below
						// 60, and the sign-up redirect is never reached.
						int tempCount = 0;
						for (int i = currentPage2; i < currentPage2 + 20; i++) {
							if (i < al2.size()) {
								subal2.add(al2.get(i));
								tempCount++;
							}
						}
						
						currentPage2 += tempCount;
						
						if (currentPage2 % 20 == 0 && currentPage2 == al2.size()){
							page2++;
							Thread pageThread = new Thread(new Runnable(){
								public void run(){
									String talkReturn = httpRequest.getBoardList1Page(prefs.getString("idx", ""), page2 + "", prefs.getString("board1indata", ""));
									final ArrayList<HashMap<Object, Object>> talkAl = xml.getBoardXml(talkReturn);
									
									handler.post(new Runnable(){
										public void run(){
											if(talkAl.size() > 0){
												for(int i = 0; i < talkAl.size(); i++)
													al2.add(talkAl.get(i));
											}
											tAdapter.notifyDataSetChanged();
											mLockListView2 = false;
											talk_loading.setVisibility(View.GONE);
										}
									});
								}
							});
							pageThread.setDaemon(true);
							pageThread.start();
						}else{
							tAdapter.notifyDataSetChanged();
							mLockListView2 = false;
							talk_loading.setVisibility(View.GONE);
						}
					}else{
						// Reached on the scroll after exactly 60 items are shown. The lock is
						// released right away, so scrolling again can re-open the sign-up screen.
						Intent intents = new Intent(getActivity(), Mt_Signup.class);
						startActivityForResult(intents, 0);
						mLockListView2 = false;
						talk_loading.setVisibility(View.GONE);
					}
				}
			}
		};
		handler.postDelayed(run, 1000);
	}
	
	// True while a batch for the matching list is pending; the scroll listeners check them before
	// calling addItem1 or addItem2.
	boolean mLockListView;
	boolean mLockListView2;
	
	private boolean isServiceUrl(String url) {
		if (url == null)
			return false;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Application_Data.IMAGE_URL);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}
		
	// Builds the delete confirmation for one of the user's own text posts. Nothing is removed
	// locally unless the server replies with exactly "1".
	private AlertDialog createDialog(final HashMap<Object, Object> hm, final int position) {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("알림");
		ab.setMessage("글을 삭제하시겠습니까?");
		ab.setCancelable(false);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
				Thread deleteThread = new Thread(new Runnable(){
					public void run(){
						// Runs the delete call off the main thread with the user idx and the
						// post's boardidx.
						final String result = httpRequest.delBoard1(prefs.getString("idx", ""), hm.get("boardidx").toString());
						handler.post(new Runnable(){
							public void run(){
								if(getActivity() == null)
									return;
								if(result.equals("1")){
									Toast.makeText(getActivity(), "글 삭제를 완료 했습니다.", Toast.LENGTH_SHORT).show();
									
									// Removes the first map in al2 that equals hm. hm is the
									// object taken from subal2, which holds the same references
									// that were copied from al2.
									al2.remove(hm);
									
									subal2 = new ArrayList<HashMap<Object, Object>>();
									// Rebuilds the displayed list from the start, so after a
									// deletion the list shows its first 20 items again once
									// addItem2's delay passes.
									currentPage2 = 0;
									tAdapter = new Helper_PlainBoardList(getActivity(), subal2, prefs.getString("idx", ""));
									list_talk.setAdapter(tAdapter);
									
									if(al2.size() == 0)
										talkbox_none.setVisibility(View.VISIBLE);
									else{
										talkbox_none.setVisibility(View.GONE);
										addItem2();
									}
			            		 }else{
			            			 Toast.makeText(getActivity(), "글 삭제가 실패 했습니다.", Toast.LENGTH_SHORT).show();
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
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancelling only closes the dialog; no request is sent.
				arg0.dismiss();
			}
		});
		
		return ab.create();
	}
}
