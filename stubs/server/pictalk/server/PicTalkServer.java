/*
 * Stands for the PicTalk backend: the *.php scripts at https://api.app.example and the upload and
 * file host at https://file.app.example/files, as ServerData names them. A small working
 * replacement on the JDK's com.sun.net.httpserver: state in memory, files in a temp folder, staff
 * content (event, Kakao lines, version, sounds) from content.properties beside this file.
 * Standalone: java stubs/server/pictalk/server/PicTalkServer.java [port]   (0 or none = a free port)
 * In-process: PicTalkServer.start(port); baseUrl() is pictalk.server, fileUrl() is pictalk.fileserver.
 */
package pictalk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PicTalkServer {
	static class User { int no, point; String em, pass, nick, key, ak, pic, picS, phone = "", push = "0", auto = "1", delpic = "1", rec, recNo, regid, ai, di, ac, last; }
	/** A friend request (pend) or a friendship between from and to. */
	static class Link { int id, from, to; boolean pend; String created; }
	/** A log row of its owner: action 1 sent shot, 2 received shot, 3 sent request, 4 received request. */
	static class Log { int id, owner, send, recv, action; Shot shot; String done = "0", created, updated; }
	static class Shot { int id, sender; String code, file, sound, video, thumb, show, created, updated; boolean story; Map<Integer, Boolean> reads = new LinkedHashMap<>(); }
	static class Fail extends RuntimeException { final String code; Fail(String reason, String code) { super(reason); this.code = code; } }

	private final HttpServer http;
	private final Path dir = Files.createTempDirectory("pictalk-server");
	private final Properties content = new Properties();
	private final List<Map<String, Object>> groups = new ArrayList<>(), sounds = new ArrayList<>();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final List<Link> links = new ArrayList<>();
	private final List<Log> logs = new ArrayList<>();
	private final Map<Integer, Shot> stories = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int seq;

	public static PicTalkServer start(int port) throws IOException { return new PicTalkServer(port); }

	public static void main(String[] args) throws IOException {
		PicTalkServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("PicTalk server: -Dpictalk.server=" + s.baseUrl() + " -Dpictalk.fileserver=" + s.fileUrl());
	}

	private PicTalkServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		InputStream in = PicTalkServer.class.getResourceAsStream("content.properties");
		Path file = Paths.get(System.getProperty("pictalk.content", "stubs/server/pictalk/server/content.properties"));
		if (in == null && Files.exists(file)) in = Files.newInputStream(file);
		if (in != null) try (InputStream c = in) { content.load(new InputStreamReader(c, UTF_8)); }
		for (String k : new TreeSet<>(content.stringPropertyNames())) {
			String[] v = content.getProperty(k).split("\\|");
			if (k.startsWith("group."))
				groups.add(obj("id", k.substring(6), "title", v[0], "icon", url(media(v[1])), "user_no", "0", "user_nick", "PicTalk"));
			else if (k.startsWith("sound."))
				sounds.add(obj("id", k.substring(6), "group_no", v[0], "title", v[1], "url", url(media(v[2])), "user_no", "0", "user_nick", "PicTalk"));
		}
		media("demo_image.jpg");
		media(content.getProperty("event.link", ""));
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "pictalk-server"); t.setDaemon(true); return t; }));
		http.start();
	}

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
	public String fileUrl() { return baseUrl() + "/files"; }
	public void stop() { http.stop(0); }

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
		byte[] out;
		if (x.getRequestMethod().equals("GET")) {
			Path f = dir.resolve(name);
			boolean found = path.startsWith("/files/") && !name.isEmpty() && !name.startsWith(".") && Files.isRegularFile(f);
			out = found ? Files.readAllBytes(f) : new byte[0];
			x.sendResponseHeaders(found ? 200 : 404, found ? out.length : -1);
		} else {
			Map<String, String> p = new HashMap<>();
			Map<String, Object[]> files = new HashMap<>();
			parse(x, p, files);
			Map<String, Object> r;
			try {
				synchronized (this) { r = call(name.replace(".php", ""), p, files); }
			} catch (Fail f) {
				r = obj("result", "fail", "reason", f.getMessage(), "reason_code", f.code);
			} catch (RuntimeException e) {
				r = obj("result", "fail", "reason", String.valueOf(e));
			}
			out = json(r).getBytes(ISO_8859_1);
			x.getResponseHeaders().set("Content-Type", "application/json");
			x.sendResponseHeaders(200, out.length);
		}
		x.getResponseBody().write(out);
		x.close();
	}

	private Map<String, Object> call(String script, Map<String, String> p, Map<String, Object[]> files) throws IOException {
		String now = String.valueOf(System.currentTimeMillis());
		switch (script) {
		case "adduser2": {
			String em = need(p, "em"), nick = p.getOrDefault("nick", em), recommend = p.get("recommend");
			User rec = recommend == null ? null : byNick(recommend);
			if (recommend != null && rec == null) throw fail("1200");
			for (int i = 2; "1".equals(p.get("fb")) && taken(nick); i++) nick = p.getOrDefault("nick", em) + i;
			if (taken(em) || taken(nick)) throw fail("This nickname is already in use.");
			User u = new User();
			u.no = users.size() + 1; u.em = em; u.pass = need(p, "pass"); u.nick = nick;
			u.key = token(); u.ak = token(); u.ai = p.get("ai"); u.di = p.get("di"); u.ac = p.get("ac");
			if (rec != null) { u.rec = rec.nick; u.recNo = "" + rec.no; rec.point++; }
			users.put(u.no, u);
			return ok("userno", "" + u.no);
		}
		case "login2": {
			String em = need(p, "em"), pass = need(p, "pass");
			User u = users.values().stream().filter(v -> (v.em.equals(em) || v.nick.equals(em)) && v.pass.equals(pass)).findFirst().orElseThrow(() -> fail("Wrong nickname or password."));
			u.last = now;
			return ok("userno", "" + u.no, "userkey", u.key, "authkey", u.ak, "nick", u.nick, "pic", url(u.pic), "pic_s", url(u.picS), "phone", u.phone,
					"recommend", u.rec, "recommend_no", u.recNo, "push", u.push, "auto", u.auto, "lastlogin", u.last);
		}
		case "modface":
			for (User u : users.values())
				if (u.em.equals(p.get("email")) && u.pass.equals(p.get("prepass")) && p.get("seqid") != null && p.get("pass") != null) { u.em = p.get("seqid"); u.pass = p.get("pass"); }
			return ok();
		case "getevent":
			if (content.getProperty("event.title") == null) throw fail("No event.");
			return ok("title", content.getProperty("event.title"), "link", url(content.getProperty("event.link")), "create", content.getProperty("event.create"));
		}
		User me = me(p);
		switch (script) {
		case "getconfig": return ok("push", me.push, "auto", me.auto, "delpic", me.delpic, "regid", me.regid);
		case "modconfig":
			me.push = p.getOrDefault("push", me.push); me.auto = p.getOrDefault("auto", me.auto); me.delpic = p.getOrDefault("delpic", me.delpic);
			return ok();
		case "modphone": me.phone = p.getOrDefault("phone", me.phone); return ok();
		case "addregid": me.regid = p.get("regid"); return ok();
		case "delregid": me.regid = null; return ok();
		case "modnick": {
			String nick = need(p, "nick");
			if (!nick.equals(me.nick) && taken(nick)) throw fail("This nickname is already in use.");
			me.nick = nick;
			return ok("nick", nick);
		}
		case "modpass":
			if (!me.pass.equals(p.get("pass2"))) throw fail("Wrong password.");
			me.pass = need(p, "pass1");
			return ok();
		case "addrp": {
			int n = Integer.parseInt(need(p, "p"));
			if (n < 0 || me.point < n) throw fail("Not enough points.");
			me.point -= n;
			return ok("point", "" + me.point);
		}
		case "getrecount": return ok("recount", "" + users.values().stream().filter(u -> ("" + me.no).equals(u.recNo)).count(), "point", "" + me.point);
		case "getrecommend": return ok("recommend", me.rec, "recommend_no", me.recNo);
		case "addrecommend": {
			User rec = byNick(need(p, "re"));
			if (rec == null || rec == me) throw fail("No such recommender.");
			if (me.recNo != null) throw fail("A recommender is already set.");
			me.rec = rec.nick; me.recNo = "" + rec.no; rec.point++;
			return ok();
		}
		case "upload_profile":
			return ok("filename", save(files.get("file[0]")), "filename_s", save(files.get("file[1]")));
		case "addpic":
			me.pic = name(need(p, "pic")); me.picS = name(p.getOrDefault("pic_s", me.pic));
			return ok("filename", url(me.pic), "filename_s", url(me.picS));
		case "getfriend": {
			List<Object> list = new ArrayList<>();
			for (Link l : links)
				if ("2".equals(p.get("pend")) ? l.pend && l.to == me.no : !l.pend && (l.from == me.no || l.to == me.no))
					list.add(person(users.get(l.from == me.no ? l.to : l.from), "userno", "usernick", "id", "" + l.id, "created", l.created));
			return ok("friends", list);
		}
		case "addfriend2": {
			User to = byNick(need(p, "fname"));
			if (to == null) throw fail("No user with this nickname.");
			if (to == me) throw fail("You cannot add yourself.");
			if (link(me.no, to.no, false) != null) throw fail("Already friends.");
			if (link(me.no, to.no, true) != null) throw fail("A friend request is already pending.");
			Link l = new Link();
			l.id = ++seq; l.from = me.no; l.to = to.no; l.pend = true; l.created = p.getOrDefault("created", now);
			links.add(l);
			log(me.no, me.no, to.no, 3, null, l.created);
			log(to.no, me.no, to.no, 4, null, l.created);
			if (!"1".equals(to.auto)) return ok("auto", "0");
			accept(l, now);
			return ok("auto", "1");
		}
		case "modfriend": {
			int fid = num(p.get("fid"));
			Link l = link(fid, me.no, true);
			if (l != null && l.from == fid) accept(l, now);
			else if (link(fid, me.no, false) == null) throw fail("No friend request from this user.");
			return ok();
		}
		case "delfriend":
			if (!links.remove(link(me.no, num(p.get("fid")), false))) throw fail("Not a friend.");
			return ok();
		case "delpendfriend": links.removeIf(l -> l.pend && l.to == me.no); return ok();
		case "searchfriends": case "searchauto": {
			Set<String> phones = new HashSet<>(Arrays.asList(p.getOrDefault("fplist", "").split("_")));
			List<Object> list = new ArrayList<>();
			for (User u : users.values())
				if (u != me && !u.phone.isEmpty() && phones.contains(u.phone) && link(me.no, u.no, false) == null) {
					list.add(person(u, "user_no", "user_nick"));
					if (script.equals("searchfriends")) continue;
					links.removeIf(l -> l == link(me.no, u.no, true));
					Link l = new Link();
					l.id = ++seq; l.from = me.no; l.to = u.no; l.created = now;
					links.add(l);
				}
			return script.equals("searchauto") ? ok("count", "" + list.size()) : ok("flist", list);
		}
		case "upload2": {
			if (files.get("file[0]") == null) throw fail("No image.");
			boolean video = "1".equals(p.get("video"));
			String file = save(files.get("file[0]")), second = save(files.get("file[1]"));
			List<Object> web = new ArrayList<>();
			for (int i = "1".equals(p.get("web")) ? num(p.get("fc")) : 0; i > 0; i--) web.add(url(file));
			return ok("filename", file, video ? "videofilename" : "soundfilename", second, "videothumbnail", save(files.get("file[2]")), "weburl", web);
		}
		case "addshot2": {
			Shot s = new Shot();
			s.id = ++seq; s.sender = me.no; s.code = p.getOrDefault("shotcode", "" + s.id); s.file = name(need(p, "filename"));
			s.sound = name(p.get("soundfilename")); s.video = name(p.get("videofilename")); s.thumb = name(p.get("videothumbnail"));
			s.show = p.getOrDefault("show", "10"); s.created = p.getOrDefault("created", now); s.updated = now;
			s.story = "1".equals(p.get("story"));
			if (s.story) stories.put(s.id, s);
			Set<Integer> to = new LinkedHashSet<>();
			for (String t : p.getOrDefault("flist", "").split("_"))
				if (!s.story && users.containsKey(num(t))) to.add(num(t));
			for (int r : to) {
				if (r != me.no) log(me.no, me.no, r, 1, s, s.created);
				log(r, me.no, r, 2, s, s.created);
			}
			return ok("totalcount", "" + (s.story ? 1 : to.size()), "created", s.created);
		}
		case "getlog2": {
			int last = num(p.getOrDefault("last", "0"));
			List<Object> list = new ArrayList<>();
			for (int i = logs.size() - 1; i >= 0 && list.size() < num(p.getOrDefault("count", "300")); i--) {
				Log l = logs.get(i);
				if (l.owner != me.no || last > 0 && l.id <= last) continue;
				Shot s = l.shot;
				boolean media = s != null && l.action == 2;
				list.add(obj("id", "" + l.id, "userno", "" + l.owner, "sendno", "" + l.send, "recvno", "" + l.recv, "sendnick", nick(l.send), "recvnick", nick(l.recv),
						"action", "" + l.action, "done", l.done, "value", s == null ? "" : s.code, "created", l.created, "updated", l.updated,
						"filename", media ? url(s.file) : null, "soundfilename", media ? url(s.sound) : null, "videofilename", media ? url(s.video) : null,
						"showtime", s == null ? "0" : s.show, "shotid", s == null ? "0" : "" + s.id, "story", "0"));
			}
			return ok("logs", list, "totalcount", "" + logs.stream().filter(l -> l.owner == me.no).count());
		}
		case "modshot":
			for (Log l : logs)
				if (l.shot != null && l.shot.id == num(p.get("shotid")) && (l.owner == me.no && l.action == 2 || l.recv == me.no && l.action == 1)) {
					l.done = "1"; l.updated = p.getOrDefault("updated", now);
				}
			return ok();
		case "dellog": logs.removeIf(l -> l.owner == me.no); return ok();
		case "getstory5": {
			int start = num(p.getOrDefault("start", "0"));
			List<Shot> mine = new ArrayList<>();
			for (Shot s : stories.values())
				if (s.sender == me.no || link(me.no, s.sender, false) != null) mine.add(0, s);
			List<Object> list = new ArrayList<>();
			for (Shot s : mine)
				if ((start <= 0 || s.id < start) && list.size() < num(p.getOrDefault("count", "30"))) {
					User a = users.get(s.sender);
					list.add(obj("id", "" + s.id, "shotid", "" + s.id, "action", "2", "story", "1", "userno", "" + a.no, "sendno", "" + a.no, "sendnick", a.nick,
							"recvno", "" + me.no, "recvnick", me.nick, "filename", url(s.file), "soundfilename", url(s.sound), "videofilename", url(s.video),
							"videothumbnail", url(s.thumb), "pic", url(a.pic), "created", s.created, "updated", s.updated, "value", s.code,
							"showtime", s.show, "done", s.reads.containsKey(me.no) ? "1" : "0"));
				}
			return ok("logs", list, "totalcount", "" + mine.size());
		}
		case "modstory": {
			Shot s = stories.get(num(p.get("shotid")));
			if (s == null) throw fail("No such story.");
			s.reads.merge(me.no, "1".equals(p.get("like")), Boolean::logicalOr);
			return ok("read_count", "" + s.reads.size(), "like_count", "" + s.reads.values().stream().filter(b -> b).count());
		}
		case "delstory": {
			Shot s = stories.get(num(p.get("shot_no")));
			if (s == null || s.sender != me.no && me.no != 1) throw fail("This story cannot be deleted.");
			stories.remove(s.id);
			return ok();
		}
		case "getkakao": return ok("msg1", content.getProperty("kakao.msg1"), "msg2", content.getProperty("kakao.msg2"), "msg3", content.getProperty("kakao.msg3"));
		case "getnewversion":
			return ok("version", content.getProperty("version.version", "0"), "must", content.getProperty("version.must", "0"), "text", content.getProperty("version.text"),
					"link", content.getProperty("version.link"), "updated", content.getProperty("version.updated"));
		case "getsoundgroup": return ok("sound_group", new ArrayList<Object>(groups));
		case "getsoundlist": {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> s : sounds) if (s.get("group_no").equals(p.get("sg"))) list.add(s);
			return ok("sound_list", list);
		}
		default: throw fail("Unknown script " + script);
		}
	}

	private User me(Map<String, String> p) {
		User u = users.get(num(p.getOrDefault("id", p.get("userno"))));
		if (u == null || !u.ak.equals(p.get("ak")) || !u.key.equals(p.get("userkey"))) throw new Fail("Please log in again.", "1000");
		return u;
	}

	private void accept(Link l, String now) {
		l.pend = false;
		for (Log g : logs)
			if (g.action >= 3 && g.send == l.from && g.recv == l.to) { g.done = "1"; g.updated = now; }
	}

	/** The friendship (pend false) or pending request (pend true, either direction) between a and b. */
	private Link link(int a, int b, boolean pend) {
		for (Link l : links)
			if (l.pend == pend && (l.from == a && l.to == b || l.from == b && l.to == a)) return l;
		return null;
	}

	private void log(int owner, int send, int recv, int action, Shot s, String created) {
		Log l = new Log();
		l.id = ++seq; l.owner = owner; l.send = send; l.recv = recv; l.action = action; l.shot = s; l.created = created;
		l.updated = String.valueOf(System.currentTimeMillis());
		logs.add(l);
	}

	private Map<String, Object> person(User u, String no, String nick, Object... more) {
		Map<String, Object> m = obj(more);
		m.putAll(obj(no, "" + u.no, nick, u.nick, "pic", url(u.pic), "pic_s", url(u.picS), "phone", u.phone));
		return m;
	}

	private User byNick(String nick) { return users.values().stream().filter(u -> u.nick.equals(nick)).findFirst().orElse(null); }
	private boolean taken(String s) { return users.values().stream().anyMatch(u -> u.em.equals(s) || u.nick.equals(s)); }
	private String nick(int no) { User u = users.get(no); return u == null ? "" : u.nick; }
	private String token() { return String.format("%016x%016x", random.nextLong(), random.nextLong()); }
	private static Fail fail(String reason) { return new Fail(reason, null); }
	private static Map<String, Object> ok(Object... kv) { Map<String, Object> m = obj("result", "success"); m.putAll(obj(kv)); return m; }
	private static int num(String s) { try { return Integer.parseInt(s); } catch (RuntimeException e) { return -1; } }
	private static String need(Map<String, String> p, String k) { if (p.get(k) == null) throw fail("Missing " + k + "."); return p.get(k); }
	/** A stored file's name, from a name or a URL. */
	private static String name(String s) { return s == null ? null : s.substring(s.lastIndexOf('/') + 1); }
	private String url(String name) { return name == null || name.isEmpty() ? null : name.contains("://") ? name : fileUrl() + "/" + name; }

	/** Keys with null values are left out, as the client takes JSON null for the text "null". */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** JSON in ASCII only: the client decodes each socket read apart, so non-ASCII goes out as \\uXXXX. */
	private static String json(Object v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof List) {
			for (Object o : (List<?>) v) b.append(b.length() == 0 ? "[" : ",").append(json(o));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		for (char c : String.valueOf(v).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return '"' + b.toString() + '"';
	}

	/** Reads a urlencoded form (UTF-8, empty values taken as absent) or a multipart body (file parts go to files as {name, bytes}). */
	private static void parse(HttpExchange x, Map<String, String> p, Map<String, Object[]> files) throws IOException {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : body.split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find()) continue;
				Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
				String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				if (f.find()) files.put(n.group(1), new Object[] { new String(f.group(1).getBytes(ISO_8859_1), UTF_8), value.getBytes(ISO_8859_1) });
				else if (!value.isEmpty()) p.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		} else for (String kv : body.split("&")) {
			String[] a = kv.split("=", 2);
			if (a.length == 2 && !a[1].isEmpty()) p.put(URLDecoder.decode(a[0], UTF_8), URLDecoder.decode(a[1], UTF_8));
		}
	}

	/** Stores an uploaded file {name, bytes} under a unique name and returns that name. */
	private String save(Object[] file) throws IOException {
		if (file == null) return null;
		String name = ++seq + "_" + ((String) file[0]).replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(dir.resolve(name), (byte[]) file[1]);
		return name;
	}

	/** Makes a stand-in for a media file the content names (a 1 s tone for .wav, else a picture) and returns its name. */
	private String media(String name) throws IOException {
		Path f = dir.resolve(name);
		if (name.isEmpty() || name.contains("/") || Files.exists(f)) return name;
		if (name.endsWith(".wav")) {
			ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
			b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 8000).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
					.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(ISO_8859_1)).putInt(8000);
			for (int i = 0; i < 8000; i++) b.put((byte) (128 + 60 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
			Files.write(f, b.array());
		} else {
			System.setProperty("java.awt.headless", "true");
			BufferedImage im = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setPaint(new GradientPaint(0, 0, new Color(name.hashCode() | 0x404040), 480, 480, Color.DARK_GRAY));
			g.fillRect(0, 0, 480, 480);
			g.setColor(Color.WHITE);
			for (int i = 0; i < 6; i++) g.fillOval(40 + i * 60, 200 - (i % 3) * 50, 50, 50);
			g.dispose();
			ImageIO.write(im, name.endsWith(".png") ? "png" : "jpg", f.toFile());
		}
		return name;
	}
}
