/*
 * Stand-in for the app's backend server (the web service behind Application_Data.BASE_URL and IMAGE_URL,
 * which cannot be had): the form actions POSTed to /app/, the multipart uploads to /app/uploadfile*.asp,
 * the uploaded files, and the pages the app shows in WebViews. Members, chat rooms, boards, reports,
 * blocks and purchases live in memory; the operator's settings come from stubs/backend/data.properties.
 * GCM pushes are queued per registration id (takePushes). Runs alone with: java stubs/backend/BackendServer.java
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	static class Member {
		int idx;
		String userid, username, introduce, sex, regid, phonenum, netop, age, location, interestment;
		String profile = "default", status = "0", susincall = "0", susinvcall = "0", billpageview, hiddenpageview;
		long created;
		int profilecount, callcount, point;
		List<Long> roomTimes = new ArrayList<>(), writeTimes = new ArrayList<>(), sentTimes = new ArrayList<>();
	}

	static class Room {
		int rnum, a, b;
		long created, last;
		boolean blocked;
		Set<Integer> left = new HashSet<>();
		List<String[]> msgs = new ArrayList<>(); // {senderIdx, message, read}

		boolean has(int idx) { return idx == a || idx == b; }
		int partner(int idx) { return idx == a ? b : a; }
	}

	static class Post {
		int idx, board, buseridx;
		String name, sex, age, title, content, file1, file2;
		long time;
		List<Post> comments = new ArrayList<>();
	}

	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
	/** Form actions a test has the server leave unanswered: the connection closes without a reply, as when the network drops. */
	public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

	private final Properties data = new Properties();
	private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
	private final Map<Integer, Member> members = new LinkedHashMap<>();
	private final Map<Integer, Room> rooms = new LinkedHashMap<>();
	private final Map<Integer, Post> posts = new LinkedHashMap<>();
	private final Set<String> blocks = new HashSet<>();
	private final List<Map<String, String>> reports = new ArrayList<>();
	private final List<Map<String, String>> purchases = new ArrayList<>();
	private int nextMember = 1001, nextRoom = 1, nextPost = 1, nextFile = 1;

	private final ServerSocket socket;
	private final ExecutorService pool;
	private final Path files;
	private final String base;

	private BackendServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/backend/data.properties"), StandardCharsets.UTF_8)) {
			data.load(r);
		}
		files = Files.createTempDirectory("backend-files");
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		pool = Executors.newCachedThreadPool(run -> {
			Thread t = new Thread(run, "backend");
			t.setDaemon(true);
			return t;
		});
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.pool.execute(() -> {
			while (!s.socket.isClosed()) {
				try {
					Socket c = s.socket.accept();
					s.pool.execute(() -> s.serve(c));
				} catch (Exception e) {
					// closed by stop()
				}
			}
		});
		return s;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pool.shutdownNow();
		File[] dirs = files.toFile().listFiles();
		for (File d : dirs == null ? new File[0] : dirs) {
			File[] fs = d.listFiles();
			for (File f : fs == null ? new File[0] : fs) f.delete();
			d.delete();
		}
		files.toFile().delete();
	}

	public static void main(String[] args) throws Exception {
		int port = URI.create(System.getProperty("asmcs.server", "http://127.0.0.1:18431/")).getPort();
		BackendServer s = start(port);
		System.out.println("backend stand-in at " + s.base);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}

	/** Removes and returns the push payloads (intent extras) queued for that GCM registration id. */
	public synchronized List<Map<String, String>> takePushes(String regid) {
		List<Map<String, String>> l = pushes.remove(regid == null ? "" : regid);
		return l == null ? new ArrayList<>() : l;
	}

	/** Operator push to a member; getBlock and billcancel also change the member's status. */
	public synchronized void push(String useridx, Map<String, String> data) {
		Member m = member(useridx);
		if (m == null) return;
		String action = data.getOrDefault("action", "");
		if (action.equals("getBlock") && data.get("param") != null) m.status = URLDecoder.decode(data.get("param"), StandardCharsets.UTF_8);
		if (action.equals("billcancel")) m.status = "0";
		queue(m, new LinkedHashMap<>(data));
	}

	private void queue(Member to, Map<String, String> p) {
		pushes.computeIfAbsent(to.regid, k -> new ArrayList<>()).add(p);
	}

	// ---------------------------------------------------------------- HTTP

	/**
	 * One HTTP/1.1 exchange per connection (Connection: close). Not com.sun.net.httpserver: that one refuses
	 * request targets starting with "//", which the app sends for service_info_payerror and apps_hidden_noriter.
	 */
	private void serve(Socket c) {
		try (Socket sock = c) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int i = h.indexOf(':');
				if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
			if (line.length < 2) return;
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body = new byte[0];
			// A Content-Length that is not a number falls back to 0 here, so the body is read as
			// empty; HTTP/1.1 treats an invalid Content-Length as an unrecoverable framing error
			// and has the server reply 400 and close.
			if (headers.containsKey("content-length")) body = in.readNBytes(num(headers.get("content-length"), 0));
			else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// Chunk extensions after ';' are dropped and each chunk's trailing CRLF is
				// consumed by the readLine call below. After the zero-size chunk, the trailer
				// fields and the final blank line that HTTP/1.1 allows are left unread. Nothing
				// else is read on this connection, because it closes after one reply.
				for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
					b.write(in.readNBytes(n));
					readLine(in);
				}
				body = b.toByteArray();
			}
			int q = line[1].indexOf('?');
			String path = (q < 0 ? line[1] : line[1].substring(0, q)).replaceAll("/{2,}", "/");
			String query = q < 0 ? "" : line[1].substring(q + 1);
			int code = 200;
			String type = "text/plain; charset=utf-8";
			byte[] reply;
			try {
				if (line[0].equals("POST") && path.equals("/app/")) {
					Map<String, String> f = parse(new String(body, StandardCharsets.UTF_8));
					requests.add(f);
					if (failing.contains(get(f, "action"))) return;
					String r;
					synchronized (this) {
						r = action(f);
					}
					if (r == null) code = 400;
					else if (r.startsWith("<")) type = "text/xml; charset=utf-8";
					reply = (r == null ? "" : r).getBytes(StandardCharsets.UTF_8);
				} else if (line[0].equals("POST") && path.startsWith("/app/uploadfile")) {
					String r = upload(path.substring(5), headers.get("content-type"), body);
					if (r == null) code = 404;
					reply = (r == null ? "" : r).getBytes(StandardCharsets.UTF_8);
				} else if (line[0].equals("GET") && path.startsWith("/upload/")) {
					File f = stored(path.substring(8));
					if (f == null) code = 404;
					else type = URLConnection.guessContentTypeFromName(f.getName());
					if (type == null) type = "application/octet-stream";
					reply = f == null ? new byte[0] : Files.readAllBytes(f.toPath());
				} else if (line[0].equals("GET")) {
					String r;
					synchronized (this) {
						r = page(path, query);
					}
					if (r == null) code = 404;
					else type = "text/html; charset=utf-8";
					reply = (r == null ? "" : r).getBytes(StandardCharsets.UTF_8);
				} else {
					// HEAD, PUT and every other method get 405 here without an Allow header, which
					// HTTP/1.1 has an origin server send with a 405 to list the methods the target
					// accepts.
					code = 405;
					reply = new byte[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				reply = new byte[0];
			}
			// Every status other than 200 goes out with the reason phrase "Error" instead of the
			// registered phrase ("Bad Request", "Not Found", "Internal Server Error"). HTTP/1.1
			// clients act on the numeric code and may ignore the phrase.
			out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) if (b != '\r') sb.append((char) b);
		return sb.toString();
	}

	/** Form or query string; always UTF-8. A field without '=' is empty. */
	private static Map<String, String> parse(String s) {
		Map<String, String> f = new LinkedHashMap<>();
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return f;
	}

	// ---------------------------------------------------------------- form actions

	private String action(Map<String, String> f) {
		Member me = member(get(f, "useridx"));
		switch (get(f, "action")) {
		case "getAPKExist":
			return data("apk.package");
		case "getAPKVersion":
			return data("apk.version") + "|" + data("apk.listtype") + "|" + data("apk.rtckey") + "|" + data("apk.senderid");
		case "getAPKdataupdate":
			return data("apk.dataupdate").compareTo(get(f, "lastupdate")) > 0 ? data("apk.dataupdate") : "0";
		case "getPaymentKey":
			return data("billing.key");
		case "appreferrer":
		case "insertConnectInfo":
			return "1";
		case "pnumToMember":
			return pnumToMember(get(f, "userid"), get(f, "phonenum"));
		case "signUpUser":
			return signUpUser(f);
		case "getNickcheck": {
			String name = get(f, "username");
			if (name.length() < num(data("nick.minlength"), 0)) return "U";
			if (name.matches(".*[A-Za-z].*")) return "E";
			if (name.matches(".*[0-9].*")) return "N";
			if (!name.matches("\\p{IsHangul}+")) return "C";
			for (String w : list("banned.words")) if (name.contains(w)) return "Z";
			return byName(name) != null ? "1" : "0";
		}
		case "updateRegId":
			if (me == null) return "0";
			me.regid = get(f, "regid");
			return "1";
		case "getMemberInfo":
			return me == null ? "none" : userXml(me);
		case "updateProfile":
			return updateProfile(me, f);
		case "signOutUser":
			if (me == null) return "1";
			members.remove(me.idx);
			for (Room r : rooms.values()) if (r.has(me.idx)) r.left.add(me.idx);
			return "0";
		case "getInterest": {
			StringBuilder sb = new StringBuilder("<list>");
			for (String s : list("interests")) sb.append("<item><interestment>").append(esc(s)).append("</interestment></item>");
			return sb.append("</list>").toString();
		}
		case "getBlackment":
			return data.getProperty("block." + get(f, "stats"), data("block.default")).trim();
		case "getMemberList":
			return memberList(me, f);
		case "getchatFreeCount":
			return free("chat", me == null ? get(f, "sex") : me.sex) + "|" + (me == null ? 0 : today(me.sentTimes));
		case "getFreeCount":
			return String.valueOf(free("chat", get(f, "sex")));
		case "createChat":
			return createChat(me, f);
		case "sendChat":
			return sendChat(me, f);
		case "getChatRoom":
			return chatRooms(me);
		case "getchatroomment":
			return data("room.notice").isEmpty() ? "0" : "<list><item><roomment>" + esc(data("room.notice").replace("\n", "<br>")) + "</roomment></item></list>";
		case "updateChatRead": {
			Room r = room(f);
			if (me == null || r == null || !r.has(me.idx)) return "0";
			for (String[] m : r.msgs) if (!m[0].equals(String.valueOf(me.idx))) m[2] = "1";
			Member other = members.get(r.partner(me.idx));
			if (other != null && !r.left.contains(other.idx)) queue(other, map("action", "updateChatRead", "rnum", String.valueOf(r.rnum)));
			return "1";
		}
		case "deleteChat": {
			Room r = room(f);
			if (me == null || r == null || !r.has(me.idx)) return "0";
			r.left.add(me.idx);
			return "1";
		}
		case "Chatreport": {
			Room r = room(f);
			Member target = r != null && me != null && r.has(me.idx) ? members.get(r.partner(me.idx)) : other(me, get(f, "targetidx"));
			if (me == null || target == null) return "0";
			reports.add(map("rnum", get(f, "rnum"), "useridx", String.valueOf(me.idx), "targetidx", String.valueOf(target.idx), "singoment", get(f, "singoment")));
			if (r != null && r.has(me.idx)) r.left.add(me.idx);
			return "1";
		}
		case "blackChat": {
			Room r = room(f);
			if (r == null) return "0";
			r.blocked = true;
			blocks.add(pair(r.a, r.b));
			return "1";
		}
		case "hiddenCallnumber": {
			Room r = room(f);
			if (me == null || r == null || !r.has(me.idx) || r.blocked || data("call.relay").isEmpty()) return "ERROR";
			Member other = members.get(r.partner(me.idx));
			if (other == null || r.left.contains(other.idx) || other.susincall.equals("1")) return "ERROR";
			me.callcount++;
			return data("call.relay") + "," + other.idx + "#";
		}
		case "sendProfile": {
			Member other = member(get(f, "otheridx"));
			if (me == null || other == null || me == other) return "0";
			other.profilecount++;
			queue(other, map("action", "sendProfile", "idx", String.valueOf(me.idx), "profile", enc(me.profile), "userid", enc(me.userid),
					"username", enc(me.username), "sex", me.sex, "introduce", enc(me.introduce), "interest", enc(me.interestment),
					"location", enc(me.location), "status", me.status, "phonenum", me.phonenum, "age", me.age, "pointcheck", pointcheck(me)));
			return "1";
		}
		case "getBoardlist":
			return boardList(1, 15, f);
		case "getBoardlist1":
			return boardList(2, 20, f);
		case "insertBoard":
			return write(me, 1, null, f);
		case "insertBoard1":
			return write(me, 2, null, f);
		case "insertBoardCommnet": {
			Post p = posts.get(num(get(f, "bidx"), -1));
			return p == null || p.board != 1 ? "0" : write(me, 0, p, f);
		}
		case "editBoard": {
			Post p = posts.get(num(get(f, "boardidx"), -1));
			if (me == null || p == null || p.board != 1 || p.buseridx != me.idx) return "0";
			p.title = get(f, "btitle");
			p.content = get(f, "bcontent");
			p.file1 = get(f, "bFile1");
			p.file2 = voice(f);
			return "1";
		}
		case "delBoard":
		case "delBoard1": {
			Post p = posts.get(num(get(f, "boardidx"), -1));
			if (me == null || p == null || p.board != (get(f, "action").equals("delBoard") ? 1 : 2) || p.buseridx != me.idx) return "0";
			posts.remove(p.idx);
			return "1";
		}
		case "getBoardview":
			return comments(posts.get(num(get(f, "boardidx"), -1)));
		case "boardinfo":
			return data("board.hint");
		case "getboardment":
			return data("board.notice").isEmpty() ? "0" : "<list><item><boardment>" + esc(data("board.notice").replace("\n", "<br>")) + "</boardment></item></list>";
		case "checkWord":
			for (String w : list("banned.words")) if (get(f, "content").contains(w)) return "1";
			return "0";
		case "getNoticePart": {
			StringBuilder sb = new StringBuilder("<list>");
			for (int i = 1; data.getProperty("notice." + i + ".title") != null; i++) {
				sb.append("<notice><title>").append(esc(data("notice." + i + ".title"))).append("</title><article>").append(esc(data("notice." + i + ".article")))
						.append("</article><date>").append(esc(data("notice." + i + ".date"))).append("</date></notice>");
			}
			return sb.append("</list>").toString();
		}
		case "getCusList":
			return "<data><cus1>" + esc(data("terms.cus1")) + "</cus1><cus2>" + esc(data("terms.cus2")) + "</cus2></data>";
		case "inappStatus": {
			if (me == null) return "0";
			Map<String, String> p = new LinkedHashMap<>(f);
			p.put("time", String.valueOf(System.currentTimeMillis()));
			purchases.add(p);
			if (!get(f, "purchasestate").equals("0") || get(f, "orderid").isEmpty()) return "1";
			if (get(f, "itemtype").equals("subs") && num(me.status, 0) < 70) me.status = "1"; // 정기권만 유료 회원
			for (int i = 1; get(f, "itemtype").equals("inapp") && data.getProperty("billing.point." + i) != null; i++) {
				String[] item = data("billing.point." + i).split("\\|", 2);
				Matcher n = Pattern.compile("\\d+").matcher(item.length > 1 ? item[1] : "");
				if (item[0].equals(get(f, "sku")) && n.find()) me.point += Integer.parseInt(n.group());
			}
			return "1";
		}
		default:
			return null;
		}
	}

	private String pnumToMember(String userid, String phonenum) {
		for (Member m : members.values()) {
			if (!userid.isEmpty() ? userid.equals(m.userid) : !phonenum.isEmpty() && phonenum.equals(m.phonenum)) return userXml(m);
		}
		return "none";
	}

	private String signUpUser(Map<String, String> f) {
		String userid = get(f, "userid"), name = get(f, "username");
		for (Member m : members.values()) {
			if (!userid.isEmpty() && userid.equals(m.userid)) return num(m.status, 0) >= 70 ? m.status : "2";
		}
		if (name.length() < num(data("nick.minlength"), 0) || byName(name) != null) return "2";
		Member m = new Member();
		m.idx = nextMember++;
		m.userid = userid;
		m.username = name;
		m.introduce = get(f, "userintroduce");
		m.sex = get(f, "usersex");
		m.regid = get(f, "regid");
		m.phonenum = get(f, "phonenum");
		m.netop = get(f, "netinfo");
		m.age = get(f, "age");
		m.location = get(f, "city");
		m.interestment = get(f, "interestment");
		m.billpageview = data("member.billpageview");
		m.hiddenpageview = data("member.hiddenpageview");
		m.created = System.currentTimeMillis();
		members.put(m.idx, m);
		return "1";
	}

	private String updateProfile(Member me, Map<String, String> f) {
		if (me == null) return "0";
		Member named = byName(get(f, "username"));
		if (named != null && named != me) return "0";
		me.username = get(f, "username");
		me.introduce = get(f, "introduce");
		me.profile = get(f, "profile").isEmpty() ? "default" : get(f, "profile");
		me.location = get(f, "city");
		me.interestment = get(f, "interestment");
		me.susinvcall = get(f, "susinvcall");
		me.susincall = get(f, "susincall");
		return "1";
	}

	private String memberList(Member me, Map<String, String> f) {
		String sex = get(f, "sex"), want = sex.equals("M") ? "F" : sex.equals("F") ? "M" : "";
		int decade = num(get(f, "age"), 0), interest = num(get(f, "interestment"), 0);
		String area = get(f, "searcharea"), photo = get(f, "searchphoto"), snap = snapshot(get(f, "indata"));
		List<String> interests = list("interests");
		List<Member> l = new ArrayList<>();
		for (Member m : members.values()) {
			if (m == me || num(m.status, 0) >= 70) continue;
			if (!want.isEmpty() && !want.equals(m.sex)) continue;
			if (decade > 0 && yearsOld(m) / 10 * 10 != decade) continue;
			if (interest > 0 && (interest > interests.size() || !interests.get(interest - 1).equals(m.interestment))) continue;
			if (!area.isEmpty() && !area.equals("지역") && !area.equals(m.location)) continue;
			if (photo.equals("1") && !hasPhoto(m) || photo.equals("0") && hasPhoto(m)) continue;
			if (snap != null && time("yyyyMMddHHmm", m.created).compareTo(snap) > 0) continue;
			l.add(m);
		}
		Comparator<Member> newest = Comparator.comparingInt(m -> -m.idx);
		l.sort(get(f, "listgubun").equals("best") ? Comparator.<Member>comparingInt(m -> -score(m)).thenComparing(newest) : newest);
		StringBuilder sb = new StringBuilder("<list>");
		for (Member m : page(l, num(get(f, "page"), 1), 20)) {
			sb.append("<friend>").append(el("useridx", m.idx)).append(el("userid", m.userid)).append(el("username", m.username)).append(el("status", m.status)).append(el("sex", m.sex))
					.append(el("profile", m.profile)).append(el("introduce", m.introduce)).append(el("phonenum", m.phonenum)).append(el("location", m.location))
					.append(el("age", m.age)).append(el("interestment", m.interestment)).append(el("pointcheck", pointcheck(m))).append("</friend>");
		}
		return sb.append("</list>").toString();
	}

	private String createChat(Member me, Map<String, String> f) {
		Member other = other(me, get(f, "otheridx"));
		if (me == null || other == null) return "0";
		if (blocks.contains(pair(me.idx, other.idx))) return "BLACK";
		for (Room r : rooms.values()) {
			if (r.has(me.idx) && r.has(other.idx) && !r.blocked && r.left.isEmpty()) return String.valueOf(r.rnum);
		}
		int free = free("room", me.sex);
		if (me.sex.equals("M") && !me.status.equals("1") && free > 0 && today(me.roomTimes) >= free) return "OVER";
		Room r = new Room();
		r.rnum = nextRoom++;
		r.a = me.idx;
		r.b = other.idx;
		r.created = r.last = System.currentTimeMillis();
		rooms.put(r.rnum, r);
		me.roomTimes.add(r.created);
		return String.valueOf(r.rnum);
	}

	private String sendChat(Member me, Map<String, String> f) {
		Room r = room(f);
		if (me == null || r == null || !r.has(me.idx) || r.blocked || r.left.contains(me.idx)) return "0";
		String message = get(f, "message");
		r.msgs.add(new String[] { String.valueOf(me.idx), message, "0" });
		r.last = System.currentTimeMillis();
		me.sentTimes.add(r.last);
		Member other = members.get(r.partner(me.idx));
		if (other != null && !r.left.contains(other.idx)) {
			String param = me.idx + "|" + r.rnum + "|" + me.username + (r.msgs.size() == 1 ? "|NEW" : "");
			queue(other, map("action", "sendChat", "title", enc(me.username), "message", enc(message), "ticker", enc(me.username + " 님의 메세지"),
					"sender", me.idx + "|" + other.idx, "rnum", String.valueOf(r.rnum), "param", enc(param)));
		}
		return "1";
	}

	private String chatRooms(Member me) {
		if (me == null) return "0";
		List<Room> l = new ArrayList<>();
		for (Room r : rooms.values()) {
			if (r.has(me.idx) && !r.left.contains(me.idx) && !r.blocked && !r.msgs.isEmpty()) l.add(r);
		}
		if (l.isEmpty()) return "0";
		l.sort(Comparator.comparingLong(r -> -r.last));
		StringBuilder sb = new StringBuilder("<rooms>");
		for (Room r : l) {
			Member a = members.get(r.a), b = members.get(r.b);
			sb.append("<data><room").append(attr("rnum", r.rnum)).append(attr("useridx", a == null ? "" : a.idx)).append(attr("username", a == null ? "" : a.username))
					.append(attr("otheridx", b == null ? "" : b.idx)).append(attr("othername", b == null ? "" : b.username)).append("/><user")
					.append(attr("userKey", r.partner(me.idx))).append("/></data>");
		}
		return sb.append("</rooms>").toString();
	}

	private String write(Member me, int board, Post parent, Map<String, String> f) {
		if (me == null) return "0";
		int free = free("board", me.sex);
		if (me.sex.equals("M") && !me.status.equals("1") && free > 0 && today(me.writeTimes) >= free) return "OVER";
		Post p = new Post();
		p.idx = nextPost++;
		p.board = board;
		p.buseridx = me.idx;
		p.name = me.username;
		p.sex = me.sex;
		p.age = me.age;
		p.title = get(f, "btitle");
		p.content = get(f, "bcontent");
		p.file1 = get(f, "bFile1");
		p.file2 = parent == null ? voice(f) : "";
		p.time = System.currentTimeMillis();
		if (parent == null) posts.put(p.idx, p);
		else parent.comments.add(p);
		me.writeTimes.add(p.time);
		return "1";
	}

	private static String voice(Map<String, String> f) {
		return get(f, "bFile2").isEmpty() ? "" : get(f, "bFile2") + "&time=" + num(get(f, "bFile2time"), 0);
	}

	private String boardList(int board, int size, Map<String, String> f) {
		String snap = snapshot(get(f, "indata"));
		List<Post> l = new ArrayList<>();
		for (Post p : posts.values()) {
			if (p.board == board && (snap == null || time("yyyyMMddHHmm", p.time).compareTo(snap) <= 0)) l.add(p);
		}
		l.sort(Comparator.comparingInt(p -> -p.idx));
		l = page(l, num(get(f, "page"), 1), size);
		if (l.isEmpty()) return "0";
		StringBuilder sb = new StringBuilder("<list>");
		for (Post p : l) {
			Member m = members.get(p.buseridx);
			sb.append("<item>").append(el("boardidx", p.idx)).append(el("buseridx", p.buseridx)).append(el("busername", m == null ? p.name : m.username))
					.append(el("bstep", 0)).append(el("btitle", p.title)).append(el("bcontent", p.content)).append(el("bfile1", p.file1)).append(el("bfile2", p.file2))
					.append(el("bComment", p.comments.size())).append(el("dt", time("yyyy-MM-dd HH:mm:ss", p.time))).append(el("sex", m == null ? p.sex : m.sex))
					.append(el("age", m == null ? p.age : m.age)).append(el("pointcheck", m == null ? "NO" : pointcheck(m))).append("</item>");
		}
		return sb.append("</list>").toString();
	}

	private String comments(Post post) {
		if (post == null || post.comments.isEmpty()) return "0";
		StringBuilder sb = new StringBuilder("<list>");
		for (Post c : post.comments) {
			Member m = members.get(c.buseridx);
			sb.append("<item>").append(el("dt", time("yyyy-MM-dd HH:mm:ss", c.time))).append(el("boardidx", c.idx)).append(el("buseridx", c.buseridx))
					.append(el("busername", m == null ? c.name : m.username)).append(el("bstep", 1)).append(el("btitle", c.title)).append(el("bcontent", c.content))
					.append(el("bfile1", c.file1)).append(el("bfile2", c.file2)).append(el("bComment", 0)).append(el("profile", m == null ? "default" : m.profile))
					.append(el("sex", m == null ? c.sex : m.sex)).append("</item>");
		}
		return sb.append("</list>").toString();
	}

	private String userXml(Member m) {
		int roomcount = 0, msgcount = m.sentTimes.size();
		for (Room r : rooms.values()) if (r.has(m.idx) && !r.left.contains(m.idx)) roomcount++;
		return "<data><user" + attr("idx", m.idx) + attr("userid", m.userid) + attr("password", "") + attr("username", m.username) + attr("status", m.status)
				+ attr("sex", m.sex) + attr("profile", m.profile) + attr("voice", "") + attr("introduce", m.introduce) + attr("location", m.location)
				+ attr("regid", m.regid) + attr("netop", m.netop) + attr("inresult", "") + attr("phonenum", m.phonenum) + attr("age", m.age)
				+ attr("interestment", m.interestment) + attr("usetime", 0) + attr("roomcount", roomcount) + attr("callcount", m.callcount)
				+ attr("msgcount", msgcount) + attr("profilecount", m.profilecount) + attr("point", m.point) + attr("susincall", m.susincall)
				+ attr("susinvcall", m.susinvcall) + attr("billpageview", m.billpageview) + attr("hiddenpageview", m.hiddenpageview)
				+ attr("pointcheck", pointcheck(m)) + "/></data>";
	}

	// ---------------------------------------------------------------- uploads and files

	private String upload(String endpoint, String contentType, byte[] body) throws IOException {
		String kind;
		switch (endpoint) {
		case "uploadfile.asp": kind = "img_profile"; break;
		case "uploadfile_chat.asp": kind = "img_chat"; break;
		case "uploadfile_board.asp": kind = "img_board"; break;
		case "uploadfile_voice.asp": kind = "voice_chat"; break;
		case "uploadfile_voice_board.asp": kind = "voice_board"; break;
		default: return null;
		}
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("action", endpoint);
		byte[] file = null;
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (bm.find()) {
			byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2;
				int next = indexOf(body, delim, start);
				int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || head < 0 || head > next) break;
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
				Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				String name = n.find() ? n.group(1) : "";
				if (fn.find()) {
					fields.put(name, fn.group(1));
					if (name.equals("attachment")) file = content;
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}
		requests.add(fields);
		if (file == null) return "ERROR";
		String original = fields.getOrDefault("attachment", ""), ext = "";
		if (original.matches(".*\\.[A-Za-z0-9]{1,5}")) ext = original.substring(original.lastIndexOf('.'));
		String stored;
		synchronized (this) {
			stored = fields.getOrDefault("name", "").replaceAll("[^A-Za-z0-9]", "") + "_" + (nextFile++) + ext;
		}
		File dir = files.resolve(kind).toFile();
		dir.mkdirs();
		Files.write(new File(dir, stored).toPath(), file);
		return base + "upload/" + kind + (kind.startsWith("img_") ? "_thum/" : "/") + stored;
	}

	/** upload/<kind>[_thum|_ong]/<name>: thumbnails and originals are the same stored file. */
	private File stored(String rest) {
		String[] parts = rest.split("/");
		if (parts.length != 2 || !parts[1].matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9]+)?")) return null;
		File f = files.resolve(parts[0].replaceAll("_(thum|ong)$", "")).resolve(parts[1]).toFile();
		return f.isFile() && f.getParentFile().getParentFile().equals(files.toFile()) ? f : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- WebView pages

	private String page(String path, String rawQuery) {
		if (path.equals("/app/showimage.asp")) {
			String image = rawQuery.startsWith("image=") ? rawQuery.substring(6) : "";
			if (image.contains("&imgc=")) image = image.substring(0, image.indexOf("&imgc="));
			return html("", "<img src=\"" + esc(image) + "\" style=\"width:100%\">");
		}
		Map<String, String> q = parse(rawQuery);
		String action = get(q, "action");
		Member m = member(get(q, path.equals("/service_mypage/") ? "webuseridx" : "useridx"));
		String who = m == null ? "" : p(m.username + " 님 (회원번호 " + m.idx + ")");
		switch (path) {
		case "/service_info/":
			switch (action) {
			case "intropopup":
				if (data.getProperty("notice.1.title") == null) return html(data("page.intropopup.title"), p(data("page.intropopup.text")));
				return html(data("page.intropopup.title"), "<h4>" + esc(data("notice.1.title")) + "</h4>" + p(data("notice.1.article")) + p(data("notice.1.date")));
			case "serviceinfo":
				return html(data("page.serviceinfo.title"), p(data("page.serviceinfo.text")) + p("버전 " + data("apk.version")));
			case "moreview": {
				StringBuilder sb = new StringBuilder("<ul>");
				for (int i = 1; data.getProperty("more." + i + ".title") != null; i++) {
					sb.append("<li><a href=\"").append(esc(data("more." + i + ".url"))).append("\">").append(esc(data("more." + i + ".title"))).append("</a></li>");
				}
				return html(data("page.moreview.title"), who + sb + "</ul>");
			}
			case "callpopupM":
			case "callpopupF":
			case "customercenter":
			case "accounttransfer":
				return html(data("page." + action + ".title"), who + p(data("page." + action + ".text")));
			default:
				return null;
			}
		case "/service_billing/": {
			if (!action.equals("month") && !action.equals("point")) return null;
			StringBuilder sb = new StringBuilder(who);
			if (m != null && m.status.equals("1")) sb.append(p("이용권 사용중"));
			sb.append("<ul>");
			for (int i = 1; data.getProperty("billing." + action + "." + i) != null; i++) {
				String[] item = data("billing." + action + "." + i).split("\\|", 2);
				sb.append("<li><a href=\"javascript:android.getPaymentItem('").append(esc(item[0])).append("')\">").append(esc(item.length > 1 ? item[1] : item[0])).append("</a></li>");
			}
			return html(data("page.billing." + action + ".title"), sb + "</ul>");
		}
		case "/service_mypage/": {
			if (m == null) return html(data("page.mypage.title"), p("회원 정보를 찾을 수 없습니다."));
			int rcount = 0, pcount = 0;
			for (Room r : rooms.values()) if (r.has(m.idx) && !r.left.contains(m.idx)) rcount++;
			for (Post x : posts.values()) if (x.buseridx == m.idx) pcount++;
			return html(data("page.mypage.title"), who + p("나이 " + yearsOld(m) + "세 / " + m.location + " / " + m.interestment) + p(m.status.equals("1") ? "프리미엄 회원" : "일반 회원")
					+ p("대화방 " + rcount + "개, 작성한 글 " + pcount + "개, 내 프로필 열람 " + m.profilecount + "회"));
		}
		case "/service_info_payerror/": {
			StringBuilder sb = new StringBuilder(who + p(data("page.payerror.text")) + "<ul>");
			int n = 0;
			for (Map<String, String> x : purchases) {
				if (m != null && get(x, "useridx").equals(String.valueOf(m.idx))) {
					n++;
					sb.append("<li>").append(esc(time("yyyy-MM-dd HH:mm", Long.parseLong(x.get("time"))) + " " + get(x, "sku") + " " + get(x, "orderid")
							+ (get(x, "purchasestate").equals("0") ? " 결제완료" : " 미완료"))).append("</li>");
				}
			}
			return html(data("page.payerror.title"), sb + "</ul>" + (n == 0 ? p("결제내역이 없습니다.") : ""));
		}
		case "/apps_hidden_noriter/": {
			StringBuilder sb = new StringBuilder(who + p(data("page.playground.text")) + "<ul>");
			String day = LocalDate.now().toString();
			for (Post x : posts.values()) {
				if (time("yyyy-MM-dd", x.time).equals(day)) sb.append("<li>").append(esc(x.title.isEmpty() ? x.content : x.title)).append("</li>");
			}
			return html(data("page.playground.title"), sb + "</ul>");
		}
		default:
			return null;
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>\n<body>"
				+ (title.isEmpty() ? "" : "<h3>" + esc(title) + "</h3>") + body + "</body></html>\n";
	}

	private static String p(String text) {
		return "<p>" + esc(text).replace("\n", "<br>") + "</p>";
	}

	// ---------------------------------------------------------------- helpers

	private String data(String key) {
		return data.getProperty(key, "").trim();
	}

	private List<String> list(String key) {
		List<String> l = new ArrayList<>();
		for (String s : data(key).split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
		return l;
	}

	private int free(String what, String sex) {
		return num(data("free." + what + "." + sex), 0);
	}

	private Member member(String idx) {
		return members.get(num(idx, -1));
	}

	/** The first member named in otheridx ("34", "12|34" or "12,34") who is not me. */
	private Member other(Member me, String otheridx) {
		for (String s : otheridx.split("[|,]")) {
			Member m = member(s);
			if (m != null && m != me) return m;
		}
		return null;
	}

	private Member byName(String name) {
		for (Member m : members.values()) if (m.username.equals(name)) return m;
		return null;
	}

	private Room room(Map<String, String> f) {
		return rooms.get(num(get(f, "rnum"), -1));
	}

	private int score(Member m) {
		int s = m.profilecount;
		for (Room r : rooms.values()) if (r.has(m.idx)) s++;
		return s;
	}

	private String pointcheck(Member m) {
		int best = num(data("best.score"), 0);
		return best > 0 && score(m) >= best ? "OK" : "NO";
	}

	private static boolean hasPhoto(Member m) {
		return !m.profile.isEmpty() && !m.profile.equals("default");
	}

	private static int yearsOld(Member m) {
		return LocalDate.now().getYear() - num(m.age, LocalDate.now().getYear()) + 1;
	}

	private static int today(List<Long> times) {
		String day = LocalDate.now().toString();
		int n = 0;
		for (long t : times) if (time("yyyy-MM-dd", t).equals(day)) n++;
		return n;
	}

	/** The yyyyMMddHHmm list snapshot, or null when the client sent none. */
	private static String snapshot(String indata) {
		String d = indata.replaceAll("[^0-9]", "");
		return d.length() >= 12 ? d.substring(0, 12) : null;
	}

	private static <T> List<T> page(List<T> l, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static String pair(int a, int b) {
		return Math.min(a, b) + "|" + Math.max(a, b);
	}

	private static String time(String pattern, long millis) {
		return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
	}

	private static String get(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return (s == null ? "" : s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String el(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	private static String attr(String name, Object value) {
		return " " + name + "=\"" + esc(String.valueOf(value)).replace("\n", "&#10;") + "\"";
	}
}
