// Stand-in for the school's server: the in-memory kindergarten (accounts, classes, notices,
// medication requests, growth records, check-ins, honours and reports) and one handler per
// app!NAME.action that the app calls. Every reply is computed from this state and the request.
package stub.school;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the app's actions from state held only in memory. handle picks one method per action
 * name; each reads its parameters through Req.get or Req.need, checks them, reads or changes the
 * shared users, notices, meds, walls, records and check-in maps, and returns a code, msg and data
 * map. A Fail thrown at any depth becomes code 1 with its message, and an unknown action gives
 * null. handle and reset are synchronized, so calls run one at a time and the private helpers rely
 * on that lock. Every id comes from the single nextId counter, and stored files get paths under
 * FILES that replies prefix with the request's base.
 */
final class School {
	static final int PAGE_SIZE = 10;
	static final String KID = "1";
	static final String KNAME = "阳光幼儿园";
	static final String FILES = "/kindergarten/files/";
	static final String PASSWORD = "123456";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A refused request: its message goes back as msg with a non-zero code. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	/** One uploaded file part. */
	static final class Upload {
		String field, filename, type;
		byte[] data;
	}

	/** The parameters of one call, from the query string and the body alike. */
	static final class Req {
		final Map<String, String> params = new HashMap<String, String>();
		/** By field name, image2 before image10. */
		final Map<String, Upload> files = new TreeMap<String, Upload>(
				(a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
		String base;

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		String need(String name) {
			String v = get(name).trim();
			if (v.isEmpty()) {
				throw new Fail("缺少参数：" + name);
			}
			return v;
		}
	}

	static final class User {
		int id, classId, jifen;
		String username, pwd = PASSWORD, role, name, nickname, tel, avatar;
		String remark = "", address = "", guominshi = "", parentname = "";
		boolean concerned;
	}

	static final class Notice {
		int id, type;
		String title, content, time, createuid, status = "0";
		final Set<String> to = new LinkedHashSet<String>();
	}

	static final class Med {
		int id;
		User child;
		String drug, dose, times, remark, date, morning = "0", noon = "0", evening = "0", note = "";
	}

	static final class Comment {
		int id;
		User who;
		String content, time;
	}

	static final class Wall {
		int id, classId;
		String title, labels, time, video = "";
		final List<String> images = new ArrayList<String>();
		final Set<String> likes = new HashSet<String>();
		final List<Comment> comments = new ArrayList<Comment>(); // newest first
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<Integer, String> classes = new LinkedHashMap<Integer, String>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<Med> meds = new ArrayList<Med>();
	final List<Wall> walls = new ArrayList<Wall>();
	/** Feedback, honours and reports as they were sent. */
	final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	/** "date|username" to today's check-in / check-out state of a child. */
	final Map<String, Integer> checkIn = new HashMap<String, Integer>(), checkOut = new HashMap<String, Integer>();
	/** Files the server serves under FILES, by name. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	String version;
	private int nextId;

	School() {
		reset();
	}

	// ---------------------------------------------------------------- seed

	synchronized void reset() {
		users.clear();
		classes.clear();
		notices.clear();
		meds.clear();
		walls.clear();
		records.clear();
		checkIn.clear();
		checkOut.clear();
		files.clear();
		nextId = 1;
		version = "1.1";
		// The update package this stub serves is a short UTF-8 text, not an installable app
		// package, so downloading it from the newversion url gives no real update.
		files.put("teacher-" + version + ".apk", "stand-in update package".getBytes(StandardCharsets.UTF_8));
		classes.put(11, "大一班");
		classes.put(12, "大二班");
		User teacher = staff("teacher", "1", "李芳", "李老师", "13800000001", 11, 120, 0xE57373);
		User teacher2 = staff("teacher2", "1", "赵敏", "赵老师", "13800000002", 12, 80, 0xBA68C8);
		User principal = staff("principal", "2", "王静", "王园长", "13800000003", 0, 0, 0x64B5F6);
		User doctor = staff("doctor", "3", "陈洁", "陈医生", "13800000004", 0, 0, 0x4DB6AC);
		User p1 = parent("parent", "张小明", "张伟", "13900000001", 11, "花园路1号", "青霉素过敏", "午睡时需要小毯子", 0xFFB74D);
		User p2 = parent("parent2", "刘小红", "刘强", "13900000002", 11, "花园路8号", "无", "", 0xF06292);
		User p3 = parent("parent3", "孙乐乐", "孙丽", "13900000003", 11, "春风路3号", "芒果过敏", "", 0xAED581);
		User p4 = parent("parent4", "周小宇", "周海", "13900000004", 12, "春风路9号", "无", "", 0x90A4AE);
		p1.concerned = true;

		LocalDateTime now = LocalDateTime.now().withNano(0);
		List<User> everyone = new ArrayList<User>(users.values());
		everyone.remove(principal);
		publish(principal, 2, "全园通知", "本周五下午三点进行消防安全演练，请各班提前做好准备。", everyone, now.minusDays(3));
		publish(principal, 10, "活动通知", "六一儿童节亲子活动下周三上午九点在操场举行，欢迎家长参加。", everyone, now.minusDays(1));
		publish(teacher, 2, "班级通知", "明天请给孩子带一件换洗衣服。", List.of(p1, p2, p3), now.minusDays(1).plusHours(2));
		notice(11, "未到原因", "孙乐乐今天发烧，请假一天。", p3, List.of(teacher), now.minusHours(2));

		Med m1 = med(p1, "小儿感冒颗粒", "一次一袋", "早,中,晚", "饭后服用", now.toLocalDate());
		m1.morning = "1";
		m1.note = "早上已按时服药";
		med(p2, "止咳糖浆", "5毫升", "中", "", now.toLocalDate());
		med(p4, "益生菌", "一包", "早,晚", "温水冲服", now.toLocalDate().minusDays(1));
		notice(6, "服药提醒", "张小明的服药申请：小儿感冒颗粒，早,中,晚", p1, List.of(teacher, doctor), now.minusHours(1));

		Wall w1 = wall(teacher, "今天我们学习了折纸，小朋友们折出了小船和飞机。", "3,1", now.minusDays(2), 0xFFF176, 0x81D4FA);
		w1.likes.add(p1.username);
		w1.likes.add(principal.username);
		comment(w1, p1, "小明回家还教我折了一只小船！", now.minusDays(2).plusHours(3));
		comment(w1, principal, "孩子们动手能力真棒。", now.minusDays(1));
		wall(teacher, "户外活动：接力跑比赛", "0", now.minusDays(1), 0xA5D6A7);
		wall(teacher2, "科学小实验：会变色的水", "2,4", now.minusHours(5), 0xCE93D8);
	}

	private User staff(String username, String role, String name, String nickname, String tel, int classId, int jifen, int colour) {
		User u = new User();
		u.id = nextId++;
		u.username = username;
		u.role = role;
		u.name = name;
		u.nickname = nickname;
		u.tel = tel;
		u.classId = classId;
		u.jifen = jifen;
		// Seeded avatars, like seeded growth-record images, are single-colour PNGs generated by
		// png, not photos.
		u.avatar = store("avatar-" + u.id + ".png", png(64, 64, colour));
		users.put(username, u);
		return u;
	}

	/** A parent account stands for its child: name is the child's, parentname the parent's. */
	private User parent(String username, String child, String parentName, String tel, int classId, String address,
			String allergy, String remark, int colour) {
		User u = staff(username, "0", child, parentName, tel, classId, 0, colour);
		u.parentname = parentName;
		u.address = address;
		u.guominshi = allergy;
		u.remark = remark;
		return u;
	}

	private Med med(User child, String drug, String dose, String times, String remark, LocalDate date) {
		Med m = new Med();
		m.id = nextId++;
		m.child = child;
		m.drug = drug;
		m.dose = dose;
		m.times = times;
		m.remark = remark;
		m.date = date.toString();
		meds.add(m);
		return m;
	}

	private Wall wall(User creator, String title, String labels, LocalDateTime time, int... colours) {
		Wall w = new Wall();
		w.id = nextId++;
		w.classId = creator.classId;
		w.title = title;
		w.labels = labels;
		w.time = TIME.format(time);
		for (int i = 0; i < colours.length; i++) {
			w.images.add(store("wall-" + w.id + "-image" + i + ".png", png(320, 240, colours[i])));
		}
		walls.add(w);
		return w;
	}

	private Comment comment(Wall w, User who, String content, LocalDateTime time) {
		Comment c = new Comment();
		c.id = nextId++;
		c.who = who;
		c.content = content;
		c.time = TIME.format(time);
		w.comments.add(0, c);
		return c;
	}

	private Notice notice(int type, String title, String content, User from, List<User> to, LocalDateTime time) {
		Notice n = new Notice();
		n.id = nextId++;
		n.type = type;
		n.title = title;
		n.content = content;
		n.createuid = String.valueOf(from.id);
		n.time = TIME.format(time);
		for (User u : to) {
			n.to.add(u.username);
		}
		notices.add(n);
		return n;
	}

	/** A notice to its receivers, and the sender's own "发送记录" (type 8) of it. */
	private Notice publish(User from, int type, String title, String content, List<User> to, LocalDateTime time) {
		Notice n = notice(type, title, content, from, to, time);
		notice(8, "发送记录", content, from, List.of(from), time);
		return n;
	}

	String store(String name, byte[] data) {
		files.put(name, data);
		return FILES + name;
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		try {
			byte[] raw = new byte[h * (1 + w * 3)];
			for (int y = 0, i = 0; y < h; y++) {
				raw[i++] = 0;
				for (int x = 0; x < w; x++) {
					raw[i++] = (byte) (rgb >> 16);
					raw[i++] = (byte) (rgb >> 8);
					raw[i++] = (byte) rgb;
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw);
			d.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---------------------------------------------------------------- replies

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object data) {
		return obj("code", 0, "msg", "success", "data", data);
	}

	static Map<String, Object> err(int code, String msg) {
		return obj("code", code, "msg", msg, "data", null);
	}

	/** The reply to app!action.action, or null when there is no such action. */
	synchronized Map<String, Object> handle(String action, Req r) {
		try {
			switch (action) {
			case "login": return login(r);
			case "getuserinfo": return ok(info(user(r.need("username")), r));
			case "updateuserinfo": return updateUserInfo(r);
			case "updatepwd": return updatePwd(r);
			case "loginout": return loginOut(r);
			case "suggest": return suggest(r);
			case "newversion": return ok(obj("vcode", version, "url", r.base + FILES + "teacher-" + version + ".apk"));
			case "addressbook": return addressBook(r);
			case "concern": return concern(r);
			case "ntfilist": return noticeList(r);
			case "msgdetial": return noticeDetail(r);
			case "publishmsg": return publishMsg(r);
			case "fylist": return medList(r);
			case "upfwdstauus": return medStatus(r);
			case "addfuyao": return addMed(r);
			case "qiandao": return sign(r, checkIn, "qdstatus");
			case "qiantui": return sign(r, checkOut, "qtstatus");
			case "potowall": return wallList(r);
			case "praise": return praise(r);
			case "commentlist": return commentList(r);
			case "comment": return addComment(r);
			case "addwall": return addWall(r);
			case "addpraise": return addHonour(r);
			case "addtodayreport": return addReport(r, "dayreport", "sleeptime", "eatnum", "drinknum", "shitnum", "mood", "other");
			case "addweekreport": return addReport(r, "weekreport", "health", "sport", "english", "yuwen", "math", "kexue",
					"music", "paint", "shehui", "kaoqin", "biaoxian", "jiayuangongyu");
			default: return null;
			}
		} catch (Fail f) {
			return err(1, f.getMessage());
		}
	}

	// ---------------------------------------------------------------- accounts

	private User user(String username) {
		User u = users.get(username.trim());
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private static String url(Req r, String path) {
		return path == null || path.isEmpty() ? "" : r.base + path;
	}

	private String className(int classId) {
		String c = classes.get(classId);
		return c == null ? "" : c;
	}

	private Map<String, Object> info(User u, Req r) {
		return obj("userid", String.valueOf(u.id), "username", u.username, "name", u.name, "nickname", u.nickname,
				"role", u.role, "tel", u.tel, "profileimg", url(r, u.avatar), "remark", u.remark,
				"kindergarten", KNAME, "kindergartenid", KID, "classes", className(u.classId),
				"classid", u.classId == 0 ? "" : String.valueOf(u.classId), "jifen", String.valueOf(u.jifen),
				"address", u.address, "guominshi", u.guominshi, "parentname", u.parentname);
	}

	private Map<String, Object> login(Req r) {
		User u = users.get(r.need("username").trim());
		if (u == null) {
			throw new Fail("用户不存在");
		}
		if (!u.pwd.equals(r.get("pwd"))) {
			throw new Fail("用户名或密码错误");
		}
		return ok(info(u, r));
	}

	private Map<String, Object> updateUserInfo(Req r) {
		User u = user(r.need("username"));
		if (r.params.containsKey("nickname")) {
			String nickname = r.get("nickname").trim();
			if (nickname.isEmpty()) {
				throw new Fail("昵称不能为空");
			}
			u.nickname = nickname;
		}
		Upload pic = r.files.get("profileimg");
		if (pic == null && !r.files.isEmpty()) {
			pic = r.files.values().iterator().next();
		}
		if (pic != null) {
			u.avatar = store("avatar-" + u.id + "-" + (nextId++) + extension(pic), pic.data);
		}
		return ok(info(u, r));
	}

	private Map<String, Object> updatePwd(Req r) {
		User u = user(r.need("username"));
		if (!u.pwd.equals(r.get("oldpwd"))) {
			throw new Fail("原密码错误");
		}
		if (r.get("newpwd").isEmpty()) {
			throw new Fail("新密码不能为空");
		}
		u.pwd = r.get("newpwd");
		return ok(obj());
	}

	private Map<String, Object> loginOut(Req r) {
		user(r.need("username"));
		return ok(obj());
	}

	private Map<String, Object> suggest(Req r) {
		User u = user(r.need("username"));
		String text = r.get("suggest").trim();
		if (text.isEmpty()) {
			throw new Fail("反馈内容不能为空");
		}
		Map<String, Object> rec = obj("kind", "suggest", "id", nextId++, "username", u.username, "role", r.get("role"),
				"suggest", text, "time", TIME.format(LocalDateTime.now()));
		records.add(rec);
		return ok(obj());
	}

	// ---------------------------------------------------------------- address book, check-in

	private Map<String, Object> addressBook(Req r) {
		User me = user(r.need("username"));
		List<Object> parents = new ArrayList<Object>(), staff = new ArrayList<Object>();
		for (User u : users.values()) {
			if (u == me) {
				continue;
			}
			if (!"0".equals(u.role)) {
				staff.add(contact(u, r));
			} else if (me.classId == 0 || u.classId == me.classId) {
				parents.add(contact(u, r));
			}
		}
		return ok(List.of(obj("groupName", "家长", "userList", parents), obj("groupName", "老师", "userList", staff)));
	}

	private Map<String, Object> contact(User u, Req r) {
		boolean child = "0".equals(u.role);
		return obj("username", u.username, "name", u.name, "profileimngurl", url(r, u.avatar),
				"isConcerns", u.concerned ? 1 : 0, "qdstatus", child ? signState(checkIn, u) : 3, "qtstatus", child ? outState(u) : 3);
	}

	private static String today(User u) {
		return LocalDate.now() + "|" + u.username;
	}

	/** 0 absent, 1 present, 2 not yet marked today. */
	private int signState(Map<String, Integer> states, User u) {
		Integer v = states.get(today(u));
		return v == null ? 2 : v;
	}

	/** 0 not picked up, 1 picked up, 2 to be marked, 3 not needed (the child is absent today). */
	private int outState(User u) {
		Integer v = checkOut.get(today(u));
		return v != null ? v : signState(checkIn, u) == 0 ? 3 : 2;
	}

	private Map<String, Object> sign(Req r, Map<String, Integer> states, String key) {
		User u = user(r.need("username"));
		if (!"0".equals(u.role)) {
			throw new Fail("只能为幼儿签到签退");
		}
		String v = r.need(key);
		if (!v.equals("0") && !v.equals("1")) {
			throw new Fail("参数错误：" + key);
		}
		if (states == checkOut && signState(checkIn, u) != 1) {
			throw new Fail(u.name + "今天没有签到，不能签退");
		}
		states.put(today(u), Integer.valueOf(v));
		return ok(obj());
	}

	private Map<String, Object> concern(Req r) {
		User u = user(r.need("xsname"));
		if (!"0".equals(u.role)) {
			throw new Fail("只能关注家长");
		}
		String type = r.need("type");
		if (!type.equals("0") && !type.equals("1")) {
			throw new Fail("参数错误：type");
		}
		u.concerned = type.equals("1");
		return ok(obj());
	}

	// ---------------------------------------------------------------- notices

	private static <T> List<T> page(List<T> all, String page) {
		int p = 1;
		try {
			p = Math.max(1, Integer.parseInt(page.trim()));
		} catch (NumberFormatException e) {
			// first page
		}
		int from = (p - 1) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	private Map<String, Object> noticeList(Req r) {
		User me = user(r.need("username"));
		List<Notice> mine = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.to.contains(me.username)) {
				mine.add(n);
			}
		}
		Collections.sort(mine, (a, b) -> a.time.equals(b.time) ? b.id - a.id : b.time.compareTo(a.time));
		Map<String, List<Object>> byDate = new LinkedHashMap<String, List<Object>>();
		for (Notice n : page(mine, r.get("page"))) {
			byDate.computeIfAbsent(n.time.substring(0, 10), d -> new ArrayList<Object>()).add(
					obj("id", String.valueOf(n.id), "type", n.type, "title", n.title, "content", n.content,
							"createtime", n.time, "createuid", n.createuid, "status", n.status));
		}
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : byDate.entrySet()) {
			data.add(obj("date", e.getKey(), "list", e.getValue()));
		}
		return ok(data);
	}

	private Map<String, Object> noticeDetail(Req r) {
		String id = r.need("msgid");
		for (Notice n : notices) {
			if (String.valueOf(n.id).equals(id)) {
				n.status = "1";
				return ok(obj("content", n.content, "createtime", n.time));
			}
		}
		throw new Fail("通知不存在");
	}

	private Map<String, Object> publishMsg(Req r) {
		User from = user(r.need("username"));
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw new Fail("通知内容不能为空");
		}
		String accept = r.get("acceptren").trim();
		if (!accept.matches("[1-4]")) {
			throw new Fail("请选择接收人");
		}
		if (accept.equals("4") && from.classId == 0) {
			throw new Fail("您没有所带的班级");
		}
		List<User> to = new ArrayList<User>();
		for (User u : users.values()) {
			boolean parent = "0".equals(u.role);
			if (u != from && (accept.equals("3") || accept.equals("1") && "1".equals(u.role)
					|| accept.equals("2") && parent || accept.equals("4") && parent && u.classId == from.classId)) {
				to.add(u);
			}
		}
		if (to.isEmpty()) {
			throw new Fail("没有可以接收通知的人");
		}
		boolean activity = "2".equals(r.get("isactivity").trim());
		publish(from, activity ? 10 : 2, activity ? "活动通知" : accept.equals("4") ? "班级通知" : "全园通知",
				content, to, LocalDateTime.now());
		return ok(obj());
	}

	// ---------------------------------------------------------------- medication

	private Map<String, Object> medJson(Med m) {
		return obj("fyid", String.valueOf(m.id), "time", m.date, "uname", m.child.name,
				"uclasses", className(m.child.classId), "uparentname", m.child.parentname, "utel", m.child.tel,
				"yaowuname", m.drug, "jiliang", m.dose, "fuyaotime", m.times, "remark", m.remark,
				"moringstatus", m.morning, "noonstatus", m.noon, "evestatus", m.evening, "content", m.note);
	}

	private Map<String, Object> medList(Req r) {
		User me = user(r.need("username"));
		String kid = r.get("kid").trim();
		String classId = r.get("classid").trim();
		if (classId.isEmpty() && me.classId != 0) {
			classId = String.valueOf(me.classId);
		}
		boolean school = "2".equals(r.get("type").trim()) || classId.isEmpty(); // no class: the whole kindergarten
		List<Med> list = new ArrayList<Med>();
		for (int i = meds.size() - 1; i >= 0; i--) {
			Med m = meds.get(i);
			if (school ? kid.isEmpty() || kid.equals(KID) : classId.equals(String.valueOf(m.child.classId))) {
				list.add(m);
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (Med m : page(list, r.get("page"))) {
			data.add(medJson(m));
		}
		return ok(data);
	}

	private Map<String, Object> medStatus(Req r) {
		String id = r.need("fydid");
		for (Med m : meds) {
			if (String.valueOf(m.id).equals(id)) {
				String[] keys = { "moringstatus", "noonstatus", "evestatus" };
				String[] v = new String[3];
				for (int i = 0; i < 3; i++) {
					v[i] = r.get(keys[i]).trim();
					if (!v[i].isEmpty() && !v[i].equals("0") && !v[i].equals("1")) {
						throw new Fail("参数错误：" + keys[i]);
					}
				}
				m.morning = v[0].isEmpty() ? m.morning : v[0];
				m.noon = v[1].isEmpty() ? m.noon : v[1];
				m.evening = v[2].isEmpty() ? m.evening : v[2];
				if (!r.get("content").trim().isEmpty()) {
					m.note = r.get("content").trim();
				}
				return ok(obj());
			}
		}
		throw new Fail("服药单不存在");
	}

	private Map<String, Object> addMed(Req r) {
		User u = user(r.need("username"));
		String drug = r.get("yaowuname").trim(), times = r.get("fuyaotime").trim();
		if (drug.isEmpty()) {
			throw new Fail("请填写药品名称");
		}
		if (times.isEmpty()) {
			throw new Fail("请选择服药时间");
		}
		Med m = med(u, drug, r.get("jiliang").trim(), times, r.get("remark").trim(), LocalDate.now());
		List<User> to = new ArrayList<User>();
		for (User s : users.values()) {
			if (s != u && ("3".equals(s.role) || "1".equals(s.role) && s.classId == u.classId && u.classId != 0)) {
				to.add(s);
			}
		}
		notice(6, "服药提醒", u.name + "的服药申请：" + drug + "，" + times, u, to, LocalDateTime.now());
		return ok(obj());
	}

	// ---------------------------------------------------------------- growth records

	private Wall findWall(Req r) {
		String id = r.need("pwallid");
		for (Wall w : walls) {
			if (String.valueOf(w.id).equals(id)) {
				return w;
			}
		}
		throw new Fail("成长记录不存在");
	}

	private static String nick(User u) {
		return u.nickname == null || u.nickname.isEmpty() ? u.name : u.nickname;
	}

	private Map<String, Object> wallList(Req r) {
		String username = r.get("username").trim();
		String kid = r.get("kid").trim(), classId = r.get("classesid").trim();
		User me = users.get(username);
		if (classId.isEmpty() && me != null && me.classId != 0) {
			classId = String.valueOf(me.classId);
		}
		boolean school = "2".equals(r.get("type").trim()) || classId.isEmpty(); // no class: the whole kindergarten
		List<Wall> list = new ArrayList<Wall>();
		for (int i = walls.size() - 1; i >= 0; i--) {
			Wall w = walls.get(i);
			if (school ? kid.isEmpty() || kid.equals(KID) : classId.equals(String.valueOf(w.classId))) {
				list.add(w);
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (Wall w : page(list, r.get("page"))) {
			List<Object> images = new ArrayList<Object>(), comments = new ArrayList<Object>();
			for (String img : w.images) {
				images.add(url(r, img));
			}
			for (Comment c : w.comments) {
				comments.add(obj("cmnickname", nick(c.who), "cmuid", c.who.id, "cmcontent", c.content));
			}
			data.add(obj("id", w.id, "title", w.title, "createtime", w.time, "ispraise", w.likes.contains(username) ? 1 : 0,
					"praisecount", w.likes.size(), "comcount", String.valueOf(w.comments.size()),
					"videourl", url(r, w.video), "labels", w.labels, "images", images, "comment", comments));
		}
		return ok(data);
	}

	private Map<String, Object> praise(Req r) {
		Wall w = findWall(r);
		User u = user(r.need("username"));
		String type = r.get("type").trim();
		boolean like = type.equals("0") || !type.equals("1") && !w.likes.contains(u.username);
		if (like) {
			w.likes.add(u.username);
		} else {
			w.likes.remove(u.username);
		}
		return ok(obj());
	}

	private Map<String, Object> commentList(Req r) {
		Wall w = findWall(r);
		List<Object> data = new ArrayList<Object>();
		for (Comment c : page(w.comments, r.get("page"))) {
			data.add(obj("id", String.valueOf(c.id), "cmnickname", nick(c.who), "cmuid", c.who.id, "cmtime", c.time,
					"content", c.content, "cmuimgurl", url(r, c.who.avatar)));
		}
		return ok(data);
	}

	private Map<String, Object> addComment(Req r) {
		Wall w = findWall(r);
		User u = user(r.need("username"));
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw new Fail("评论内容不能为空");
		}
		comment(w, u, content, LocalDateTime.now());
		return ok(obj());
	}

	/** The stored file's extension, from the part's type or else its file name. */
	private static String extension(Upload f) {
		String t = f.type == null ? "" : f.type.toLowerCase();
		String n = f.filename == null ? "" : f.filename;
		int dot = n.lastIndexOf('.');
		return t.contains("png") ? ".png" : t.contains("jpeg") || t.contains("jpg") ? ".jpg" : t.startsWith("video") ? ".mp4"
				: dot >= 0 && n.substring(dot + 1).matches("[A-Za-z0-9]{1,5}") ? n.substring(dot).toLowerCase() : ".bin";
	}

	private static boolean isVideo(Upload f) {
		return f.field.equals("video") || extension(f).equals(".mp4");
	}

	private Map<String, Object> addWall(Req r) {
		User creator = user(r.need("create"));
		String title = r.get("title").trim(), labels = r.get("catid").trim();
		if (title.isEmpty()) {
			throw new Fail("请说些什么");
		}
		if (!labels.matches("[0-4](,[0-4])*")) {
			throw new Fail("请至少选择一个成长标签");
		}
		if (r.files.isEmpty()) {
			throw new Fail("请至少选择一张图片");
		}
		Wall w = new Wall();
		w.id = nextId++;
		String classId = r.get("classid").trim();
		w.classId = classId.matches("\\d+") ? Integer.parseInt(classId) : creator.classId;
		w.title = title;
		w.labels = labels;
		w.time = TIME.format(LocalDateTime.now());
		for (Upload f : r.files.values()) {
			String path = store("wall-" + w.id + "-" + f.field.replaceAll("[^A-Za-z0-9]", "") + extension(f), f.data);
			if (isVideo(f) && w.video.isEmpty()) {
				w.video = path;
			} else {
				w.images.add(path);
			}
		}
		walls.add(w);
		return ok(obj());
	}

	// ---------------------------------------------------------------- honours and reports

	/** The children a teacher sends to: the whole class for type 1 or "sendAll", else the listed ones. */
	private List<User> receivers(User from, String type, String names) {
		List<User> to = new ArrayList<User>();
		if ("1".equals(type.trim()) || names.contains("sendAll")) {
			for (User u : users.values()) {
				if ("0".equals(u.role) && (from.classId == 0 || u.classId == from.classId)) {
					to.add(u);
				}
			}
		} else {
			for (String name : names.split(",")) {
				if (!name.trim().isEmpty()) {
					User u = user(name);
					if (!"0".equals(u.role)) {
						throw new Fail("只能发送给家长");
					}
					to.add(u);
				}
			}
		}
		if (to.isEmpty()) {
			throw new Fail("请选择发送人");
		}
		return to;
	}

	private static List<String> names(List<User> users) {
		List<String> n = new ArrayList<String>();
		for (User u : users) {
			n.add(u.username);
		}
		return n;
	}

	private Map<String, Object> addHonour(Req r) {
		User from = user(r.need("createuname"));
		List<User> to = receivers(from, r.get("type"), r.get("username"));
		Map<String, Object> rec = obj("kind", "honour", "id", nextId++, "createuname", from.username, "to", names(to),
				"time", TIME.format(LocalDateTime.now()));
		boolean any = false;
		for (String k : new String[] { "flower", "praise", "bigpraise" }) {
			any |= "1".equals(r.get(k).trim());
			rec.put(k, "1".equals(r.get(k).trim()) ? 1 : 0);
		}
		if (!any) {
			throw new Fail("至少要选择一项");
		}
		records.add(rec);
		return ok(obj());
	}

	private Map<String, Object> addReport(Req r, String kind, String... fields) {
		User from = user(r.need("createuname"));
		List<User> to = receivers(from, r.get("type"), r.get("username"));
		Map<String, Object> rec = obj("kind", kind, "id", nextId++, "createuname", from.username, "to", names(to),
				"time", TIME.format(LocalDateTime.now()));
		for (String f : fields) {
			rec.put(f, r.get(f).trim());
		}
		records.add(rec);
		return ok(obj());
	}
}
