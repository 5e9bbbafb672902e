/*
 * Sends each app request to the backend as an HTTP POST through one DefaultHttpClient and returns
 * the response body as a string, trimmed everywhere except getCusList. Most methods build a fresh
 * list of form fields: an action name, their own arguments and the appgubun value. They URL-encode
 * that list as UTF-8, attach it to the shared HttpPost aimed at the base address, execute it and
 * read the body. The upload methods send a multipart body instead, with a file part and text
 * parts, to a named script under the same base address. Every public method catches any exception,
 * prints it and returns whatever result then holds, which is an empty string in most of them.
 * Request and response objects live in instance fields that each call overwrites, so an instance
 * carries the last exchange from one call to the next.
 */
package lordalin.apx.etonin.asmcs.http;

import lordalin.apx.etonin.asmcs.Application_Data;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 *  액티비티와 백엔드 서버 사이의 송수신을 담당하는 클래스
 *
 */

public class HttpRequestCustom {

	/**
	 * Each form request posts to this address unchanged. The upload methods build their URLs from
	 * the same base value by appending a script name to it.
	 */
	private static final String SERVER_ADDRESS = Application_Data.BASE_URL;

	/**
	 * Sent as the appgubun field by every form request except signUpUser, which takes that field
	 * from its gubun argument instead.
	 */
	private static final String GUBUN = Application_Data.GUBUN;


	/**
	 * This field, the three below it and responsePost are replaced by each form call and keep only
	 * the last exchange. The upload methods declare locals with the same names, so they leave
	 * these fields as they were.
	 */
	HttpEntity resEntity;
	ArrayList<NameValuePair> nameValuePairs;
	UrlEncodedFormEntity entityRequest;
	HttpResponse responsePost;
	String result = ""; // 요청마다 비우고 시작한다: 실패한 요청이 앞 요청의 답을 돌려주지 않도록
	/**
	 * One client serves every call on this instance, uploads included, so the timeouts set in the
	 * constructor apply to all of them.
	 */
	HttpClient http = new DefaultHttpClient();
	/**
	 * Created once and then reused: most form methods only swap its entity. getChatRoom,
	 * updateChatRead, pnumToMember and createChat first assign a new HttpPost to this field, and
	 * later calls keep using that new object.
	 */
	HttpPost httpPost = new HttpPost(SERVER_ADDRESS);

	
    //http parameter  
    HttpParams params = http.getParams();
    
	/**
	 * Field initializers run in declaration order before this body, so http already exists when
	 * params is read from it, and the limits below go onto that same client. Connect and
	 * socket-read limits are both 20000 ms, that is 20 seconds. A server that accepts no
	 * connection, or sends no data for 20 seconds during a read, makes execute throw, and the
	 * catch turns that into the method's fallback return.
	 */
	public HttpRequestCustom(){
		//Setting the timeout period  
		//setting the timeout in miliseconds  
		HttpConnectionParams.setConnectionTimeout(params, 20000);  
	  
		//Set the default socket timeout in milliseconds  
		HttpConnectionParams.setSoTimeout(params, 20000);  
	
	}

	/**
	 * Posts action appreferrer with the device, app and install-referrer details.
	 * referrerclicktime and installbegintime are already strings, so String.valueOf returns them
	 * unchanged, except that a null becomes the four-letter text "null" rather than an absent
	 * value.
	 */
	public String sendReferrer(String phonenum,String packagename,String appversion,String netinfo,String deviceid,String devicename,String androidversion,String refferer, String referrerclicktime, String installbegintime) { 
		// A reply that is only whitespace also trims to empty, so the caller cannot tell it apart
		// from a failed exchange by looking at the returned string.
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			// Every form method posts to the same address, so this action value is the only field
			// that tells the requests apart. The remaining field names have to match what that
			// action reads.
			nameValuePairs.add(new BasicNameValuePair("action", "appreferrer"));
			nameValuePairs.add(new BasicNameValuePair("phonenum", phonenum));
			nameValuePairs.add(new BasicNameValuePair("packagename", packagename));
			nameValuePairs.add(new BasicNameValuePair("appversion", appversion));
			nameValuePairs.add(new BasicNameValuePair("netinfo", netinfo));
			nameValuePairs.add(new BasicNameValuePair("deviceid", deviceid));
			nameValuePairs.add(new BasicNameValuePair("devicename", devicename));
			nameValuePairs.add(new BasicNameValuePair("androidversion", androidversion));
			nameValuePairs.add(new BasicNameValuePair("refferer", refferer));
			nameValuePairs.add(new BasicNameValuePair("referrerclicktime", String.valueOf(referrerclicktime)));
			nameValuePairs.add(new BasicNameValuePair("installbegintime", String.valueOf(installbegintime)));
			// Appended last. The form body lists the pairs in the order they were added.
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));


			// Encodes the pairs as application/x-www-form-urlencoded using UTF-8, so Korean text
			// and characters such as & or = inside values are sent as percent escapes and do not
			// split the field list.
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			// setEntity replaces whatever body an earlier call left on the shared post, so each
			// request carries only its own fields.
			httpPost.setEntity(entityRequest);

			// Blocks the calling thread until the response arrives or a timeout fires. A timeout,
			// refused connection or unknown host throws into the catch below.
			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();


			// EntityUtils.toString reads the body to its end, which also frees the client's
			// connection for the next execute. It throws if the response has no entity, and that
			// is caught below. trim removes surrounding whitespace, so a reply of " 1\r\n" comes
			// back as "1".
			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			// Any failure here, whether in encoding, network or reading, prints its trace and
			// falls through to return the result that was cleared at the start.
			e.printStackTrace();
		}        	     
		return result;
	}
	
	/**
	 * Asks for action getAPKdataupdate and passes the caller's lastupdate value unchanged, along
	 * with appgubun.
	 */
	public String getResourceUpdate(String lastupdate) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getAPKdataupdate"));
			nameValuePairs.add(new BasicNameValuePair("lastupdate", lastupdate));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			// Same encode, attach, execute and read sequence as in sendReferrer. Only the field
			// list differs.
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	     
		return result;
	}
	
	
	/**
	 * Posts the content text together with useridx under action checkWord. The reply is only
	 * trimmed and returned; nothing here inspects it.
	 */
	public String checkWord(String useridx, String content) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "checkWord"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("content", content));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	     
		return result;
	}

	/**
	 * Requests action boardinfo for one user index. An exception anywhere below makes the return
	 * value an empty string.
	 */
	public String getBoardInfo(String useridx) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "boardinfo"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * The int status is turned into text with String.valueOf, so 3 is sent as "3". It goes out
	 * under the field name stats, not status.
	 */
	public String getBlackMent(int status) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getBlackment"));
			nameValuePairs.add(new BasicNameValuePair("stats", String.valueOf(status)));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	/**
	 * Needs no caller data. Only action getInterest and appgubun are sent.
	 */
	public String getInterestMent() { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getInterest"));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * result is not cleared first, but every path assigns it: a success stores the trimmed body
	 * and any exception stores the text "error". No value from an earlier call can come back from
	 * this method.
	 */
	public String getAPKVersion() { 
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getAPKVersion"));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	    	 // Failure is marked with a fixed word rather than an empty string, so a caller can
	    	 // test for it. A server reply that is literally error looks the same.
	    	 result = "error";
	     }        	 
		  return result;
	}
	
	/**
	 * Sends only action getAPKExist and appgubun, and returns the trimmed reply, or an empty
	 * string on any exception.
	 */
	public String getAPKExist() { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getAPKExist"));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();

		}        	 
		return result;
	}
	
	/**
	 * Posts connection details under action insertConnectInfo. The pnum argument goes out as
	 * phonenum. The network, SIM, IP, regid and installPackage values follow the device fields in
	 * the same order as the parameters.
	 */
	public String insertConnectInfo(String pnum,String packagename,String appversion,String netinfo,String deviceid,String devicename,String androidversion,String networkcountry,String networkname,String simcountry,String simname,String useip,String regid,String installPackage) { 
		result = "";
		
		try {

			
	        
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "insertConnectInfo"));
			nameValuePairs.add(new BasicNameValuePair("phonenum", pnum));
			nameValuePairs.add(new BasicNameValuePair("packagename",packagename));
			nameValuePairs.add(new BasicNameValuePair("appversion",appversion));
			nameValuePairs.add(new BasicNameValuePair("netinfo",netinfo));
			nameValuePairs.add(new BasicNameValuePair("deviceid",deviceid));
			nameValuePairs.add(new BasicNameValuePair("devicename",devicename));
			nameValuePairs.add(new BasicNameValuePair("androidversion",androidversion));
			
			nameValuePairs.add(new BasicNameValuePair("networkcountry",networkcountry));
			nameValuePairs.add(new BasicNameValuePair("networkname",networkname));
			nameValuePairs.add(new BasicNameValuePair("simcountry",simcountry));
			nameValuePairs.add(new BasicNameValuePair("simname",simname));
			nameValuePairs.add(new BasicNameValuePair("useip",useip));
			nameValuePairs.add(new BasicNameValuePair("regid",regid));
			nameValuePairs.add(new BasicNameValuePair("installPackage",installPackage));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	     
		return result;
	}

	/**
	 * Requests action getPaymentKey with appgubun as the only other field.
	 */
	public String getInAppKey() { 
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getPaymentKey"));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	     
		return result;
	}



	/**
	 * Sends the new account's fields, with regId as regid and phoneNum as phonenum. age is already
	 * a string and is passed as given.
	 */
	public String signUpUser(String userid,String username, String userpassword,String userintroduce,String usersex,String regId, String phoneNum, String netinfo,String age, String city,String gubun,String interestment) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "signUpUser"));
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			nameValuePairs.add(new BasicNameValuePair("username",username));
			nameValuePairs.add(new BasicNameValuePair("userpassword",userpassword));
			nameValuePairs.add(new BasicNameValuePair("userintroduce",userintroduce));
			nameValuePairs.add(new BasicNameValuePair("usersex",usersex));
			nameValuePairs.add(new BasicNameValuePair("regid",regId));
			nameValuePairs.add(new BasicNameValuePair("phonenum",phoneNum));
			nameValuePairs.add(new BasicNameValuePair("netinfo",netinfo));
			nameValuePairs.add(new BasicNameValuePair("age",age));
			nameValuePairs.add(new BasicNameValuePair("city", city));
			nameValuePairs.add(new BasicNameValuePair("interestment", interestment));
			// This is the only request that takes appgubun from a parameter. A caller passing a
			// value other than Application_Data.GUBUN sends a different appgubun from every other
			// request.
			nameValuePairs.add(new BasicNameValuePair("appgubun", gubun));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();

		}        	 
		return result;
	}

	/**
	 * The userid argument is sent under the field name useridx, as in the other user-scoped
	 * requests.
	 */
	public String signOutUser(String userid) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "signOutUser"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
				
	     }        	 
		  return result;
	}
	
	/**
	 * Posts the new regid together with the user's useridx and the deviceid under action
	 * updateRegId.
	 */
	public String updateRegId(String userid,String regid,String deviceid) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "updateRegId"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("regid", regid));
			nameValuePairs.add(new BasicNameValuePair("deviceid", deviceid));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	
	/**
	 * Fetches one page of members under action getMemberList, filtered by sex, age, interest, area
	 * and photo options. page and indata are passed through as strings.
	 */
	public String getMemberListPage(String userid, String userpassword, String sex,String listgubun,String age, String interestment,String searcharea,String searchphoto, String page,String indata) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getMemberList"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("userpassword",userpassword));
			nameValuePairs.add(new BasicNameValuePair("sex",sex));
			nameValuePairs.add(new BasicNameValuePair("age", age));
			nameValuePairs.add(new BasicNameValuePair("interestment", interestment));
			
			// Only the two recognised labels are translated, to the codes new and best. Any other
			// label adds no listgubun field at all. A null listgubun throws NullPointerException
			// here, and the catch turns that into an empty return.
			if (listgubun.equals("최신")) {
				nameValuePairs.add(new BasicNameValuePair("listgubun", "new"));
			}
			else if (listgubun.equals("인기"))
			{
				nameValuePairs.add(new BasicNameValuePair("listgubun", "best"));
			}
			// searcharea and searchphoto are added after listgubun whether or not a listgubun
			// field was added.
			nameValuePairs.add(new BasicNameValuePair("searcharea",searcharea));
			
			nameValuePairs.add(new BasicNameValuePair("searchphoto",searchphoto));
			nameValuePairs.add(new BasicNameValuePair("page", page));
			nameValuePairs.add(new BasicNameValuePair("indata", indata));
			
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}

	
	/**
	 * Requests one page of board entries under action getBoardlist, keyed by useridx, page and
	 * indata.
	 */
	public String getBoardListPage(String userid,String page,String indata) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getBoardlist"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("page", page));
			nameValuePairs.add(new BasicNameValuePair("indata", indata));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Takes the same fields as getBoardListPage but sends action getBoardlist1.
	 */
	public String getBoardList1Page(String userid,String page,String indata) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getBoardlist1"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("page", page));
			nameValuePairs.add(new BasicNameValuePair("indata", indata));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Fetches one board entry, identified by boardidx, for the given useridx.
	 */
	public String getBoardview(String userid, String boardidx) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getBoardview"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("boardidx",boardidx));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Requests action getMemberInfo for one user index, with appgubun.
	 */
	public String getMemberInfo(String userid) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getMemberInfo"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	/**
	 * Sends the user's index and password under action getChatRoom.
	 */
	public String getChatRoom(String userid,String userpassword) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getChatRoom"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("userpassword",userpassword));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
			
			// A fresh HttpPost replaces the shared field before the entity is set. The new object
			// stays in the field and is reused by later calls that only call setEntity.
			httpPost = new HttpPost(SERVER_ADDRESS);
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Sends both user indexes and the room number rnum under action hiddenCallnumber.
	 */
	public String hiddenCallnumber(String useridx,String otheridx, String rnum) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "hiddenCallnumber"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("otheridx",otheridx));
			nameValuePairs.add(new BasicNameValuePair("rnum", rnum));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	
	
	/**
	 * Requests action getchatroomment for one user and room number.
	 */
	public String getChatRoomMent(String useridx,String rnum) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getchatroomment"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("rnum", rnum));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	
	/**
	 * Requests action getboardment for one user index.
	 */
	public String getBoardMent(String useridx) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getboardment"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	
	/**
	 * Marks a room as read for a user, under action updateChatRead.
	 */
	public String updateChatRead(String useridx,String rnum) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "updateChatRead"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("rnum", rnum));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			// Like getChatRoom, this builds a new HttpPost and stores it in the shared field, so
			// later calls keep using this object.
			httpPost = new HttpPost(SERVER_ADDRESS);
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Deletes a board entry by boardidx for the given user, under action delBoard.
	 */
	public String delBoard(String userid,String boardidx) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "delBoard"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("boardidx", boardidx));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	/**
	 * Takes the same fields as delBoard but sends action delBoard1.
	 */
	public String delBoard1(String userid,String boardidx) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "delBoard1"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("boardidx", boardidx));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

    		entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
    	    httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
	        result = EntityUtils.toString(resEntity).trim();
        } catch (Exception e) {
        	e.printStackTrace();
        }        	 
		  return result;
	}
	
	/**
	 * Sends useridx, rnum and the idgroup value as given, under action deleteChat.
	 */
	public String deleteChat(String userid,String rnum, String idgroup) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "deleteChat"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("rnum", rnum));
			nameValuePairs.add(new BasicNameValuePair("idgroup", idgroup));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	/**
	 * Files a report under action Chatreport. The report text travels in singoment.
	 */
	public String chatReport(String rnum,String useridx, String otheridx, String singoment) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "Chatreport"));
			nameValuePairs.add(new BasicNameValuePair("rnum", rnum));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("otheridx", otheridx));
			// otheridx is sent a second time under targetidx, so both field names carry the same
			// index.
			nameValuePairs.add(new BasicNameValuePair("targetidx", otheridx));
			nameValuePairs.add(new BasicNameValuePair("singoment", singoment));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
				
	     }        	 
		  return result;
	}
	
	/**
	 * Sends only the room number rnum and appgubun under action blackChat.
	 */
	public String blackChat(String rnum) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "blackChat"));
			nameValuePairs.add(new BasicNameValuePair("rnum", rnum));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	/**
	 * The nickname goes out under the username field, the same field name signUpUser uses for its
	 * username argument.
	 */
	public String checkNickName(String nickname) { 
		result = "";
		try {

            nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getNickcheck"));
            nameValuePairs.add(new BasicNameValuePair("username", nickname));
            nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

            entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            
        	responsePost = http.execute(httpPost);
        	resEntity = responsePost.getEntity();

		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	/**
	 * Sends the profile changes under action updateProfile. finallocation is sent as city.
	 * timestart and timeend are ints turned into text, so 9 and 22 become "9" and "22".
	 */
	public String updateProfile(String userid,String username,String userpassword,String introduce,String finallocation,String interestment,String susinvcall,String susincall,int timestart,int timeend,String profile) { 
		result = "";
		try {


			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "updateProfile"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("userpassword", userpassword));
			nameValuePairs.add(new BasicNameValuePair("introduce", introduce));
			nameValuePairs.add(new BasicNameValuePair("profile", profile));
			nameValuePairs.add(new BasicNameValuePair("city",finallocation));
			nameValuePairs.add(new BasicNameValuePair("interestment", interestment));
			nameValuePairs.add(new BasicNameValuePair("susinvcall", susinvcall));
			nameValuePairs.add(new BasicNameValuePair("susincall", susincall));
			nameValuePairs.add(new BasicNameValuePair("timestart", String.valueOf(timestart)));
			nameValuePairs.add(new BasicNameValuePair("timeend", String.valueOf(timeend)));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	/**
	 * Builds a multipart body with the file under attachment and userid, width and height as UTF-8
	 * text parts, then posts it to uploadfile.asp under the base address.
	 */
	public String uploadFile(String fileName,String userid, String imgWidth, String imgHeight){
		result = "";
		try {
			// BROWSER_COMPATIBLE mode writes the part headers in the simpler form browsers use,
			// with the file name in each Content-Disposition line.
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The path is not checked here. A missing file only fails when execute writes the
			// body, and that exception is caught below, giving an empty return.
			File file = new File(fileName);
			
			reqEntity.addPart("attachment",new FileBody(file));
			reqEntity.addPart("name", new StringBody(userid, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("width", new StringBody(imgWidth, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("height", new StringBody(imgHeight, Charset.forName(HTTP.UTF_8)));
			
			// This is a local post, so the shared httpPost field is untouched. The script name is
			// appended with no separator, so BASE_URL must already end where a file name can
			// follow, for example in a slash.
			HttpPost httpPost = new HttpPost(Application_Data.BASE_URL+"uploadfile.asp");
			httpPost.setEntity(reqEntity);
			// Goes through the same client as the form requests, so the 20-second connect and read
			// limits from the constructor apply here too.
			HttpResponse responsePost = http.execute(httpPost);
			HttpEntity resEntity = responsePost.getEntity();
			// Returns the script's trimmed reply text. This method does not interpret it.
			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
		
	}
	
	/**
	 * Same as uploadFile but without width and height parts, posting to uploadfile_voice.asp.
	 */
	public String uploadVoice(String fileName,String userid){
		result = "";
		try {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			File file = new File(fileName);
			
			reqEntity.addPart("attachment",new FileBody(file));
			reqEntity.addPart("name", new StringBody(userid, Charset.forName(HTTP.UTF_8)));
			HttpPost httpPost = new HttpPost(Application_Data.BASE_URL+"uploadfile_voice.asp");
			httpPost.setEntity(reqEntity);
			HttpResponse responsePost = http.execute(httpPost);
			HttpEntity resEntity = responsePost.getEntity();
			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
		
	}
	
	/**
	 * Same parts as uploadVoice, the file and the name, but posted to uploadfile_voice_board.asp.
	 */
	public String uploadBoardVoice(String fileName,String userid){
		result = "";
		try {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			File file = new File(fileName);
			
			reqEntity.addPart("attachment",new FileBody(file));
			reqEntity.addPart("name", new StringBody(userid, Charset.forName(HTTP.UTF_8)));
			HttpPost httpPost = new HttpPost(Application_Data.BASE_URL+"uploadfile_voice_board.asp");
			httpPost.setEntity(reqEntity);
			HttpResponse responsePost = http.execute(httpPost);
			HttpEntity resEntity = responsePost.getEntity();
			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
		
	}
	
	/**
	 * Same four parts as uploadFile but posted to uploadfile_chat.asp.
	 */
	public String uploadPhoto(String fileName,String userid, String imgWidth, String imgHeight){
		result = "";
		try {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			File file = new File(fileName);
			
			reqEntity.addPart("attachment",new FileBody(file));
			reqEntity.addPart("name", new StringBody(userid, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("width", new StringBody(imgWidth, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("height", new StringBody(imgHeight, Charset.forName(HTTP.UTF_8)));
			
			HttpPost httpPost = new HttpPost(Application_Data.BASE_URL+"uploadfile_chat.asp");
			httpPost.setEntity(reqEntity);
			HttpResponse responsePost = http.execute(httpPost);
			HttpEntity resEntity = responsePost.getEntity();
			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
		
	}

	/**
	 * Posts a new board entry. bFile1 and bFile2 are sent as given, and the int bFile2time becomes
	 * text, so 0 is sent as "0".
	 */
	public String insertBoard(String userid,String btitle,String bcontent,String bFile1,String bFile2,int bFile2time ) { 
		result = "";
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "insertBoard"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("btitle", btitle));
			nameValuePairs.add(new BasicNameValuePair("bcontent", bcontent));
			nameValuePairs.add(new BasicNameValuePair("bFile1", bFile1));
			nameValuePairs.add(new BasicNameValuePair("bFile2", bFile2));
			nameValuePairs.add(new BasicNameValuePair("bFile2time", String.valueOf(bFile2time)));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Takes the same fields as insertBoard plus boardidx to pick the entry, under action
	 * editBoard.
	 */
	public String editBoard(String userid, String boardidx,String btitle,String bcontent,String bFile1,String bFile2,int bFile2time ) { 
		result = "";
		try {
			
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "editBoard"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("boardidx", boardidx));

			nameValuePairs.add(new BasicNameValuePair("btitle", btitle));
			nameValuePairs.add(new BasicNameValuePair("bcontent", bcontent));
			nameValuePairs.add(new BasicNameValuePair("bFile1", bFile1));
			nameValuePairs.add(new BasicNameValuePair("bFile2", bFile2));
			nameValuePairs.add(new BasicNameValuePair("bFile2time", String.valueOf(bFile2time)));

			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Sends btitle and bFile1 as empty strings, so the request carries the same field names as
	 * insertBoard while the caller supplies only the content, bFile2 and its time.
	 */
	public String insertBoard1(String userid,String bcontent,String bFile2,int bFile2time ) { 
		result = "";
		try {
			
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "insertBoard1"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("btitle", ""));
			nameValuePairs.add(new BasicNameValuePair("bcontent", bcontent));
			nameValuePairs.add(new BasicNameValuePair("bFile1", ""));
			nameValuePairs.add(new BasicNameValuePair("bFile2", bFile2));
			nameValuePairs.add(new BasicNameValuePair("bFile2time", String.valueOf(bFile2time)));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Posts a comment with title, content and bFile1, plus bidx, under action insertBoardCommnet.
	 * The action value must stay exactly as written to reach the same operation.
	 */
	public String insertBoardComment(String userid,String btitle,String bcontent,String bFile1,String bidx ) { 
		result = "";
		try {

	        nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "insertBoardCommnet"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("btitle", btitle));
			nameValuePairs.add(new BasicNameValuePair("bcontent", bcontent));
			nameValuePairs.add(new BasicNameValuePair("bFile1", bFile1));        	
			nameValuePairs.add(new BasicNameValuePair("bidx", bidx));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();									
		}        	 
		return result;
	}

	
	/**
	 * Uploads one file with the user index as its name part to uploadfile_board.asp, using a local
	 * post and response just like the other uploads.
	 */
	public String uploadBoardFile(String fileName,String userid){
		result = "";
		try {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			File file = new File(fileName);
			
			reqEntity.addPart("attachment",new FileBody(file));
			reqEntity.addPart("name", new StringBody(userid, Charset.forName(HTTP.UTF_8)));
			HttpPost httpPost = new HttpPost(Application_Data.BASE_URL+"uploadfile_board.asp");
			httpPost.setEntity(reqEntity);
			HttpResponse responsePost = http.execute(httpPost);
			HttpEntity resEntity = responsePost.getEntity();
			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
		
	}
	
	/**
	 * Requests action getNoticePart with appgubun only.
	 */
	public String getNoticePart() { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getNoticePart"));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();

			result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	/**
	 * Sends phoneNum as phonenum and netinfo as given. deviceid goes out under the field name
	 * userid.
	 */
	public String pnumToMember(String netinfo, String deviceid, String phoneNum) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "pnumToMember"));
        	nameValuePairs.add(new BasicNameValuePair("phonenum", phoneNum));
        	nameValuePairs.add(new BasicNameValuePair("netinfo", netinfo));
        	nameValuePairs.add(new BasicNameValuePair("userid", deviceid));
        	nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

        	// Replaces the shared post with a new one, as getChatRoom does, before setting the
        	// form entity.
        	httpPost = new HttpPost(SERVER_ADDRESS);
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);
			
			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		  return result;
	}
	
	/**
	 * Requests action getCusList with appgubun only.
	 */
	public String getCusList() { 
		result = "";
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getCusList"));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    // This is the one form reply returned without trim, so leading and trailing whitespace
		    // and line breaks from the server stay in the string.
		    result = EntityUtils.toString(resEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}        	 
		return result;
	}
	
	
	/**
	 * Reports purchase details under action inappStatus. userid goes out as useridx, fromuserid as
	 * otheridx and resultall under result. Every other argument is sent under its own parameter
	 * name.
	 */
	public String status_Update(String userid,String status,String item,String inappresult, String fromuserid,String orderid,String token,String resultall,String resultmessage,String sku,String purchasedata,String signature,String itemtype,String purchasestate,String purchasetime,String packagename,String developerpayload) { 
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "inappStatus"));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("otheridx", fromuserid));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			// The remaining purchase fields are all strings passed unchanged. None of them is
			// converted or checked here.
			nameValuePairs.add(new BasicNameValuePair("status", status));

			nameValuePairs.add(new BasicNameValuePair("item", item));
			nameValuePairs.add(new BasicNameValuePair("inappresult", inappresult));
			nameValuePairs.add(new BasicNameValuePair("orderid", orderid));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("result", resultall));
			nameValuePairs.add(new BasicNameValuePair("resultmessage", resultmessage));
			nameValuePairs.add(new BasicNameValuePair("sku", sku));
			nameValuePairs.add(new BasicNameValuePair("purchasedata", purchasedata));
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			nameValuePairs.add(new BasicNameValuePair("itemtype", itemtype));
			nameValuePairs.add(new BasicNameValuePair("purchasestate", purchasestate));
			nameValuePairs.add(new BasicNameValuePair("purchasetime", purchasetime));
			nameValuePairs.add(new BasicNameValuePair("packagename", packagename));
			nameValuePairs.add(new BasicNameValuePair("developerpayload", developerpayload));
			
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	e.printStackTrace();
	     }        	 
		  return result;
	}
	
	
	/**
	 * Sends sex under action getFreeCount and returns the trimmed reply.
	 */
	public String getMcount(String sex) { 
		result = "";
		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getFreeCount"));
			nameValuePairs.add(new BasicNameValuePair("sex", sex));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	
	/**
	 * Sends sex and the user index under action getchatFreeCount.
	 */
	public String getchatcount(String sex,String userid) { 
		result = "";
		try {
			
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "getchatFreeCount"));
			nameValuePairs.add(new BasicNameValuePair("sex", sex));
			nameValuePairs.add(new BasicNameValuePair("useridx", userid));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			
			
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
		return result;

	}
	
	/**
	 * Sends both user indexes and sex under action createChat.
	 */
	public String createChat(String useridx,String otheridx, String sex) { 
		result = "";
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "createChat"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("otheridx", otheridx));
			nameValuePairs.add(new BasicNameValuePair("sex", sex));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));

			// Another place where the shared post field is replaced by a new object before use.
			httpPost = new HttpPost(SERVER_ADDRESS);
	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);
			

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	
	/**
	 * Sends useridx and otheridx under action sendProfile.
	 */
	public String sendProfile(String useridx,String otheridx) { 
		result = "";
		try {


			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "sendProfile"));
			nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
			nameValuePairs.add(new BasicNameValuePair("otheridx", otheridx));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));
			

	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}
	
	/**
	 * mainid is sent as useridx and userid as otheridx, so the argument named userid fills the
	 * other-party field. message and rnum travel unchanged.
	 */
	public String sendChat(String mainid,String userid,String message,String rnum) { 
		result = "";
		try {


			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "sendChat"));
			nameValuePairs.add(new BasicNameValuePair("useridx", mainid));
			nameValuePairs.add(new BasicNameValuePair("otheridx", userid));
			nameValuePairs.add(new BasicNameValuePair("rnum", rnum));
			nameValuePairs.add(new BasicNameValuePair("message", message));
			nameValuePairs.add(new BasicNameValuePair("appgubun", GUBUN));


	        entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entityRequest);

			responsePost = http.execute(httpPost);
			resEntity = responsePost.getEntity();
			
		    result = EntityUtils.toString(resEntity).trim();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }        	 
		  return result;
	}


	
}
