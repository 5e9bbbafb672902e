/*
 * Turns XML response strings into lists of string maps, lists of strings or single strings. The
 * friend, board and single-value methods read the whole document with Jsoup's XML parser and, for
 * each record, take the text of the first matching descendant tag. The chat room, user, notice and
 * cus methods walk an XmlPullParser event stream instead: they open a map at a record's start tag,
 * fill it from attributes or text, and add it to the result when the record's end tag arrives.
 * Those pull-parser methods build their result in the shared list field, so each call replaces the
 * list an earlier call left there.
 */
package lordalin.apx.etonin.asmcs.outsidetool;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.xmlpull.v1.XmlPullParser;

public class CustomXmlParser {

	/**
	 * Holds the result of the latest pull-parser call. Each of those methods assigns a new list
	 * here before parsing and returns this field, so a list returned earlier keeps its contents
	 * when another call runs.
	 */
	ArrayList<HashMap<Object, Object>> list;
	String[] title;
	
	/**
	 * Each friend element becomes one map of twelve text values. getElementsByTag searches all
	 * descendants, and get(0) takes the first match in document order. A missing tag makes get(0)
	 * throw IndexOutOfBoundsException, which nothing here catches, so the whole call ends. A
	 * document with no friend elements gives an empty list.
	 */
	public ArrayList<HashMap<Object, Object>> getWebXmlPage(String result){

		ArrayList<HashMap<Object, Object>> list = new ArrayList<HashMap<Object, Object>>();
		Document doc = Jsoup.parse(result,"",Parser.xmlParser());
		for (Element e : doc.select("friend")) {
			HashMap<Object, Object> hm = new HashMap<Object, Object>();
		    hm.put("useridx",e.getElementsByTag("useridx").get(0).text());
		    hm.put("username",e.getElementsByTag("username").get(0).text());
		    hm.put("userid",e.getElementsByTag("userid").get(0).text());
		    hm.put("status",e.getElementsByTag("status").get(0).text());
		    hm.put("sex",e.getElementsByTag("sex").get(0).text());
		    hm.put("profile",e.getElementsByTag("profile").get(0).text());
		    hm.put("introduce",e.getElementsByTag("introduce").get(0).text());
		    hm.put("phonenum",e.getElementsByTag("phonenum").get(0).text());
		    hm.put("location",e.getElementsByTag("location").get(0).text());
		    hm.put("age",e.getElementsByTag("age").get(0).text());
		    hm.put("interestment",e.getElementsByTag("interestment").get(0).text());

		    hm.put("pointcheck",e.getElementsByTag("pointcheck").get(0).text());

			list.add(hm);
		}
		
		return list;
	}
	public ArrayList<HashMap<Object, Object>> getBoardXml(String result){

		ArrayList<HashMap<Object, Object>> list = new ArrayList<HashMap<Object, Object>>();
		Document doc = Jsoup.parse(result,"",Parser.xmlParser());
		for (Element e : doc.select("item")) {
			HashMap<Object, Object> hm = new HashMap<Object, Object>();
			// The try covers a single item. An item that lacks any of these tags is skipped with a
			// stack trace, together with the partly filled map, while the remaining items are
			// still returned.
			try {
				hm.put("boardidx",e.getElementsByTag("boardidx").get(0).text());
				hm.put("buseridx",e.getElementsByTag("buseridx").get(0).text());
				hm.put("busername",e.getElementsByTag("busername").get(0).text());
				hm.put("bstep",e.getElementsByTag("bstep").get(0).text());
				hm.put("btitle",e.getElementsByTag("btitle").get(0).text());
				hm.put("bcontent",e.getElementsByTag("bcontent").get(0).text());
				hm.put("bfile1",e.getElementsByTag("bfile1").get(0).text());
				hm.put("bfile2",e.getElementsByTag("bfile2").get(0).text());
				hm.put("bComment",e.getElementsByTag("bComment").get(0).text());
				hm.put("dt",e.getElementsByTag("dt").get(0).text());
				hm.put("sex",e.getElementsByTag("sex").get(0).text());
				hm.put("age",e.getElementsByTag("age").get(0).text());

				hm.put("pointcheck",e.getElementsByTag("pointcheck").get(0).text());
				list.add(hm);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		return list;
	}
	/**
	 * Uses the same lookup as getBoardXml but reads profile instead of age and pointcheck. It has
	 * no per-item catch, so one incomplete item makes the whole call throw.
	 */
	public ArrayList<HashMap<Object, Object>> getBoardView(String result){

		ArrayList<HashMap<Object, Object>> list = new ArrayList<HashMap<Object, Object>>();
		Document doc = Jsoup.parse(result,"",Parser.xmlParser());
		for (Element e : doc.select("item")) {
			HashMap<Object, Object> hm = new HashMap<Object, Object>();
			hm.put("dt",e.getElementsByTag("dt").get(0).text());
			hm.put("boardidx",e.getElementsByTag("boardidx").get(0).text());
			hm.put("buseridx",e.getElementsByTag("buseridx").get(0).text());
			hm.put("busername",e.getElementsByTag("busername").get(0).text());
			hm.put("bstep",e.getElementsByTag("bstep").get(0).text());
			hm.put("btitle",e.getElementsByTag("btitle").get(0).text());
			hm.put("bcontent",e.getElementsByTag("bcontent").get(0).text());
			hm.put("bfile1",e.getElementsByTag("bfile1").get(0).text());
			hm.put("bfile2",e.getElementsByTag("bfile2").get(0).text());
			hm.put("bComment",e.getElementsByTag("bComment").get(0).text());
			hm.put("profile",e.getElementsByTag("profile").get(0).text());
			hm.put("sex",e.getElementsByTag("sex").get(0).text());
			list.add(hm);
		}
		
		return list;
	}
	/**
	 * Each item overwrites ment, so the roomment of the last item is returned; with no items the
	 * result is the empty string.
	 */
	public String getChatMent(String result){
		String ment="";
		Document doc = Jsoup.parse(result,"",Parser.xmlParser());
		for (Element e : doc.select("item")) {
			ment = e.getElementsByTag("roomment").get(0).text().toString();
		}
		
		return ment;
	}
	/**
	 * Same last-item-wins rule as getChatMent, applied to boardment.
	 */
	public String getBoardMent(String result){
		String ment="";
		Document doc = Jsoup.parse(result,"",Parser.xmlParser());
		for (Element e : doc.select("item")) {
			ment = e.getElementsByTag("boardment").get(0).text().toString();
		}
		
		return ment;
	}
	/**
	 * Returns one string per item, in document order; an item without interestment throws and ends
	 * the call.
	 */
	public ArrayList<String> getInterestMent(String result){
		ArrayList<String> list = new ArrayList<String>();
		Document doc = Jsoup.parse(result,"",Parser.xmlParser());
		for (Element e : doc.select("item")) {
			list.add(e.getElementsByTag("interestment").get(0).text().toString());
		}
		
		return list;
	}
	
	/**
	 * Start tags write into the map only while isData is set, so room and user tags outside a data
	 * element are ignored. A room tag fills five keys from its attributes, and a user tag adds
	 * userkey from the userKey attribute. An absent attribute is returned as null, so that key
	 * holds null instead of being left out. The map is added at the data end tag, so <data><room
	 * useridx="5"/></data> yields one map whose useridx is 5.
	 */
	public ArrayList<HashMap<Object, Object>> getChatRoomXml(String result){
		try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(result)); //xml data 저장
            int eventType = parser.getEventType(); //현재 이벤트 타입
            HashMap<Object, Object> map = null;
            
            boolean isData = false;
           
            list = new ArrayList<HashMap<Object, Object>>();
            
            // The loop stops at END_DOCUMENT. On malformed XML, next throws, and control goes to
            // the catch below.
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch(eventType){
                case XmlPullParser.START_DOCUMENT: //문서 처음 부분
                    
                    break;
                    
                case XmlPullParser.START_TAG: //시작 태그 부분
                    String tag = parser.getName(); //태그 이름 얻어오기
                    
                    if(tag.equals("data")){
                        map = new HashMap<Object, Object>(); 
                        isData = true;
                    }
                    if(isData){
                        if(tag.equals("room")){
                        	map.put("useridx",parser.getAttributeValue(null, "useridx"));
                			map.put("username",parser.getAttributeValue(null, "username"));
                			map.put("otheridx",parser.getAttributeValue(null, "otheridx"));
                			map.put("othername",parser.getAttributeValue(null, "othername"));
                			map.put("rnum",parser.getAttributeValue(null, "rnum"));
                        }
                        if(tag.equals("user")){
                        	map.put("userkey",parser.getAttributeValue(null, "userKey"));
                        }
                    }
                  
                    break;
                    
                case XmlPullParser.TEXT: //태그의 text 부분
                    
                    break;
                    
                case XmlPullParser.END_TAG: //끝 태그 부분
                    tag = parser.getName(); //태그 이름 얻어오기
                    if(tag.equals("data")){
                        isData = false;
                        list.add(map); //data 태그가 끝났으므로 map을 list에 추가
                        map = null;
                    }
                    break;
                }
                
                eventType = parser.next(); //다음 이벤트 타입으로
            }
        } catch(Exception e) {e.printStackTrace(); list = new ArrayList<HashMap<Object, Object>>();} // 읽지 못한 답은 빈 목록: 앞 호출의 목록이나 반쪽 목록을 돌려주지 않는다
		
		return list;
	}
	
	/**
	 * Follows the same data-element pattern as getChatRoomXml, copying every listed attribute of a
	 * user tag inside data under the same key name; an absent attribute is stored as null.
	 */
	public ArrayList<HashMap<Object, Object>> getUserXml(String result){
		try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(result)); //xml data 저장
            int eventType = parser.getEventType(); //현재 이벤트 타입
            HashMap<Object, Object> map = null;
            
            boolean isData = false;
           
            list = new ArrayList<HashMap<Object, Object>>();
            
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch(eventType){
                case XmlPullParser.START_DOCUMENT: //문서 처음 부분
                    
                    break;
                    
                case XmlPullParser.START_TAG: //시작 태그 부분
                    String tag = parser.getName(); //태그 이름 얻어오기
                    
                    if(tag.equals("data")){
                        map = new HashMap<Object, Object>(); 
                        isData = true;
                    }
                    if(isData){
                        if(tag.equals("user")){
                        	map.put("idx",parser.getAttributeValue(null, "idx"));
                			map.put("userid",parser.getAttributeValue(null, "userid"));
                			map.put("password",parser.getAttributeValue(null, "password"));
                			map.put("username",parser.getAttributeValue(null, "username"));
                			map.put("status",parser.getAttributeValue(null, "status"));
                			map.put("sex",parser.getAttributeValue(null, "sex"));
                			map.put("profile",parser.getAttributeValue(null, "profile"));
                			map.put("voice",parser.getAttributeValue(null, "voice"));
                			map.put("introduce",parser.getAttributeValue(null, "introduce"));
                			map.put("location",parser.getAttributeValue(null, "location"));
                			map.put("regid",parser.getAttributeValue(null, "regid"));
                			map.put("netop",parser.getAttributeValue(null, "netop"));
                			map.put("inresult",parser.getAttributeValue(null, "inresult"));
                			map.put("phonenum",parser.getAttributeValue(null, "phonenum"));
                			map.put("age",parser.getAttributeValue(null, "age"));
                			map.put("interestment",parser.getAttributeValue(null, "interestment"));
                			map.put("usetime",parser.getAttributeValue(null, "usetime"));
                			map.put("roomcount",parser.getAttributeValue(null, "roomcount"));
                			map.put("callcount",parser.getAttributeValue(null, "callcount"));
                			map.put("msgcount",parser.getAttributeValue(null, "msgcount"));
                			map.put("profilecount",parser.getAttributeValue(null, "profilecount"));
                			map.put("point",parser.getAttributeValue(null, "point"));
                			map.put("susincall",parser.getAttributeValue(null, "susincall"));
                			map.put("susinvcall",parser.getAttributeValue(null, "susinvcall"));
                			map.put("billpageview",parser.getAttributeValue(null, "billpageview"));
                			map.put("hiddenpageview",parser.getAttributeValue(null, "hiddenpageview"));

                			map.put("pointcheck",parser.getAttributeValue(null, "pointcheck"));
                        }
                    }
                  
                    break;
                    
                case XmlPullParser.TEXT: //태그의 text 부분
                    
                    break;
                    
                case XmlPullParser.END_TAG: //끝 태그 부분
                    tag = parser.getName(); //태그 이름 얻어오기
                    if(tag.equals("data")){
                        isData = false;
                        list.add(map); //data 태그가 끝났으므로 map을 list에 추가
                        map = null;
                    }
                    break;
                }
                
                eventType = parser.next(); //다음 이벤트 타입으로
            }
        } catch(Exception e) {e.printStackTrace(); list = new ArrayList<HashMap<Object, Object>>();}
		
		return list;
	}
	
	/**
	 * Notice values come from text events, not attributes. Start tags for title, article and date
	 * raise a flag, and the matching end tag lowers it. Text is stored only inside a notice while
	 * a flag is up, and because the flags drop at each end tag, whitespace between sibling tags is
	 * never stored. For example, <notice><title>Hi</title></notice> gives a map with title set to
	 * Hi.
	 */
	public ArrayList<HashMap<Object, Object>> getNoticePartXml(String result){
		try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(result)); //xml data 저장
            int eventType = parser.getEventType(); //현재 이벤트 타입
            HashMap<Object, Object> map = null;
            
            boolean isNotice = false;
            boolean isTitle = false;
            boolean isArticle = false;
            boolean isDate = false;
           
            list = new ArrayList<HashMap<Object, Object>>();
            
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch(eventType){
                case XmlPullParser.START_DOCUMENT: //문서 처음 부분
                    
                    break;
                    
                case XmlPullParser.START_TAG: //시작 태그 부분
                    String tag = parser.getName(); //태그 이름 얻어오기
                    
                    if(tag.equals("notice")){
                        map = new HashMap<Object, Object>(); 
                        isNotice = true;
                    }else if(tag.equals("title")){
                    	isTitle = true;
                    }
                    else if(tag.equals("article")){
                    	isArticle = true;
                    }
                    else if(tag.equals("date")){
                    	isDate = true;
                    }
                  
                    break;
                    
                case XmlPullParser.END_TAG: //끝 태그 부분
                    tag = parser.getName(); //태그 이름 얻어오기
                    if(tag.equals("notice")){
                        isNotice = false;
                        // A notice that holds no stored text still adds an empty map.
                        list.add(map); //notice 태그가 끝났으므로 map을 list에 추가
                        map = null;
                    }else if(tag.equals("title")){
                    	isTitle = false;
                    }
                    else if(tag.equals("article")){
                    	isArticle = false;
                    }
                    else if(tag.equals("date")){
                    	isDate = false;
                    }
                    break;
                    
                case  XmlPullParser.TEXT: //태그의 text 부분
                	// Text outside a notice is skipped here, because map is null there.
                	if(isNotice){
                		tag = parser.getName(); //태그 이름 얻어오기
                        if(isTitle){
                            // A later text event under the same flag replaces the earlier value
                            // for that key.
                            map.put("title", parser.getText());
                        }
                        else if(isArticle){
                        	map.put("article", parser.getText());
                        }
                        else if(isDate){
                        	map.put("date", parser.getText());
                        }
                	}
            		
            		
            	
                }
                
                eventType = parser.next(); //다음 이벤트 타입으로
            }
        } catch(Exception e) {e.printStackTrace(); list = new ArrayList<HashMap<Object, Object>>();}
		
		return list;
	}


	/**
	 * Nothing here ties cus1 and cus2 to a data element. Text inside one of them but outside any
	 * data meets a null map and throws NullPointerException, and the catch then returns an empty
	 * list for the whole document. Inside data, <data><cus1>a</cus1><cus2>b</cus2></data> gives
	 * cus1 a and cus2 b.
	 */
	public ArrayList<HashMap<Object, Object>> getCusXml(String result){
		try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(result)); //xml data 저장
            int eventType = parser.getEventType(); //현재 이벤트 타입
            HashMap<Object, Object> map = null;
            
            boolean isCus1 = false;
            boolean isCus2 = false;
           
            list = new ArrayList<HashMap<Object, Object>>();
            
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch(eventType){
                case XmlPullParser.START_DOCUMENT: //문서 처음 부분
                    
                    break;
                    
                case XmlPullParser.START_TAG: //시작 태그 부분
                    String tag = parser.getName(); //태그 이름 얻어오기
                    
                    if(tag.equals("data")){
                        map = new HashMap<Object, Object>(); 
                    }else if(tag.equals("cus1")){
                    	isCus1 = true;
                    }
                    else if(tag.equals("cus2")){
                    	isCus2 = true;
                    }
                  
                    break;
                    
                case XmlPullParser.END_TAG: //끝 태그 부분
                    tag = parser.getName(); //태그 이름 얻어오기
                    if(tag.equals("data")){

                        // A data element with no cus children still adds an empty map.
                        list.add(map); //data 태그가 끝났으므로 map을 list에 추가
                        map = null;
                    }else if(tag.equals("cus1")){
                    	isCus1 = false;
                    }
                    else if(tag.equals("cus2")){
                    	isCus2 = false;
                    }
                    break;
                    
                case  XmlPullParser.TEXT: //태그의 text 부분
                	// These are two separate ifs, so text under a cus1 nested inside a cus2 is
                	// written under both keys.
                	if(isCus1){
                		map.put("cus1", parser.getText());
                	}
                	if(isCus2){
                		map.put("cus2", parser.getText());
                	}
            		
                }
                
                eventType = parser.next(); //다음 이벤트 타입으로
            }
        } catch(Exception e) {e.printStackTrace(); list = new ArrayList<HashMap<Object, Object>>();}
		
		return list;
	}

	
}
