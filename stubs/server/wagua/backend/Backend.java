// Stand-in for the app's backend server: the in-memory state and the logic of every route the app
// calls (see utils/Constants). BackendServer carries the HTTP side.
package wagua.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 挖瓜后台：内存数据（用户、瓜、回复、活动、收藏、关注、消息……）与各接口的处理。
 */
class Backend {

	/** 接口失败：回复 code "101" 与 msg */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static class User {
		int id, point = 100;
		boolean sex;
		String phone, nick, icon, sign = "", type = "0", addTime, updateTime;
	}

	static class Gua {
		int id, publisher, waNum, point, atyId, status = 1, viewNum, upNum, downNum;
		boolean virtual, privately;
		String title, detail, addr, city, dx, dy, pices, type, atyCode, serialNum, authCode, addTime, updateTime;
		Set<Integer> ups = new HashSet<Integer>(), downs = new HashSet<Integer>();
	}

	/** 评论 / 挖瓜回复：type 0 普通，1 挖到了，2 没挖到，3 申请认证 */
	static class Reply {
		int id, guaId, atyId, userId, type;
		boolean confirmed;
		String content, pices, addTime, confirmTime;
	}

	static class Aty {
		int id, publisher, point, userNum, viewNum;
		boolean privately;
		String code, titile, detail, city, startTime, endTime, pices, type, addTime, updateTime;
	}

	static class Keep {
		int userId, type, objId;
	}

	static class Follow {
		int id, userId, fouceUserId;
		String nick, icon, sign, addTime;
	}

	static class Notice {
		int id, userId;
		String notice, addTime;
	}

	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> pushIds = new HashMap<String, String>();
	private final List<User> users = new ArrayList<User>();
	private final List<Gua> guas = new ArrayList<Gua>();
	private final List<Reply> replies = new ArrayList<Reply>();
	private final List<Aty> atys = new ArrayList<Aty>();
	private final List<Keep> keeps = new ArrayList<Keep>();
	private final List<Follow> follows = new ArrayList<Follow>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<JsonObject> reports = new ArrayList<JsonObject>();
	private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	private int followIds;

	/** 处理一个接口；a 为路径参数（已解码），form 为 POST 表单。返回 data 对象，null 表示没有此接口。 */
	synchronized JsonObject call(String method, String route, List<String> a, Map<String, String> form) {
		JsonObject d = new JsonObject();
		switch (method + " " + route) {
		case "GET user/registerCode": // 验证码只经短信给用户（codes），不在回复里
			newCode(arg(a, 0));
			return d;
		case "GET user/loginCode": { // {phone} 发验证码；{phone}/{code} 核对后才给 userId
			String phone = arg(a, 0);
			if (a.size() < 2) {
				newCode(phone);
				return d;
			}
			if (!arg(a, 1).equals(codes.get(phone))) throw new Fail("验证码不正确");
			User u = byPhone(phone);
			d.addProperty("userId", u == null ? "" : String.valueOf(u.id));
			return d;
		}
		case "POST user/register":
			d.addProperty("userId", register(body(form, "user")).id);
			return d;
		case "GET user/info": {
			User u = user(num(arg(a, a.size() > 1 ? 1 : 0)), "用户不存在");
			d.add("user", userJson(u, num(arg(a, 0))));
			return d;
		}
		case "POST user/update": {
			JsonObject b = body(form, "user");
			User u = user(num(b.get("id")), "用户不存在");
			if (!str(b, "nick").isEmpty()) u.nick = str(b, "nick");
			if (b.has("sex")) u.sex = flag(b.get("sex"), u.sex);
			if (b.has("sign")) u.sign = str(b, "sign");
			if (!str(b, "icon").isEmpty()) u.icon = str(b, "icon");
			u.updateTime = now();
			return d;
		}
		case "POST user/getui":
			pushIds.put(arg(a, 0), arg(a, 1));
			return d;
		case "GET gua/list":
			d.add("guas", query(a));
			return d;
		case "GET gua/everybody":
			if (a.size() >= 8) {
				d.add("guas", query(a));
			} else {
				Gua g = gua(num(arg(a, 0)));
				g.viewNum++;
				d.add("gua", guaDetail(g, num(arg(a, 1))));
			}
			return d;
		case "GET gua/search":
			d.add("guas", search(String.join("/", a)));
			return d;
		case "GET gua/buried": {
			List<JsonElement> list = new ArrayList<JsonElement>();
			int uid = num(arg(a, 0));
			for (Gua g : newest(guas)) {
				if (g.publisher == uid) list.add(guaJson(g, null));
			}
			// 带 {page}/{size} 时（TA的埋瓜）只回那一页，只带 userId 时回全部
			d.add("guas", page(list, num(arg(a, 1)), num(arg(a, 2))).get("list"));
			return d;
		}
		case "GET gua/dug": {
			List<JsonElement> list = new ArrayList<JsonElement>();
			int uid = num(arg(a, 0));
			for (Reply r : newest(replies)) {
				if (r.userId == uid && isDig(r)) list.add(guaJson(gua(r.guaId), null));
			}
			d.add("guas", page(list, num(arg(a, 1)), num(arg(a, 2))).get("list"));
			return d;
		}
		case "POST gua/publish":
			return publishGua(body(form, "gua"));
		case "POST gua/offline":
			gua(num(arg(a, 0))).status = 2;
			return d;
		case "GET gua/up":
		case "GET gua/down": {
			Gua g = gua(num(arg(a, 0)));
			boolean up = route.equals("gua/up");
			int uid = num(arg(a, 1));
			if (findUser(uid) != null) {
				if (g.ups.contains(uid) || g.downs.contains(uid)) throw new Fail("您已经评价过");
				(up ? g.ups : g.downs).add(uid);
			}
			if (up) d.addProperty("upNum", String.valueOf(++g.upNum));
			else d.addProperty("downNum", String.valueOf(++g.downNum));
			return d;
		}
		case "GET gua/member":
			d.add("members", honors(gua(num(arg(a, 0)))));
			return d;
		case "POST reply/add":
			d.addProperty("replyId", addReply(body(form, "reply")).id);
			return d;
		case "GET reply/gua":
		case "GET reply/aty": {
			int id = num(arg(a, 0));
			boolean ofGua = route.equals("reply/gua");
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Reply r : newest(replies)) {
				if (ofGua ? r.guaId == id : r.guaId == 0 && r.atyId == id) list.add(replyJson(r));
			}
			d.add("replys", page(list, num(arg(a, 1)), num(arg(a, 2))));
			return d;
		}
		case "GET reply/detail": {
			Reply r = reply(num(arg(a, 0)));
			if (r.guaId == 0) throw new Fail("该回复不属于瓜");
			JsonObject o = replyJson(r);
			o.add("gua", guaJson(gua(r.guaId), null));
			d.add("reply", o);
			return d;
		}
		case "POST reply/confirm":
			confirm(arg(a, 0), reply(num(arg(a, 1))));
			return d;
		case "POST keep":
			addKeep(body(form, "keep"));
			return d;
		case "DELETE keep": {
			int uid = num(arg(a, 0)), type = num(arg(a, 1)), objId = num(arg(a, 2));
			for (Iterator<Keep> it = keeps.iterator(); it.hasNext();) {
				Keep k = it.next();
				if (k.userId == uid && k.type == type && k.objId == objId) {
					it.remove();
					return d;
				}
			}
			throw new Fail("没有收藏");
		}
		case "GET keep/list": {
			int uid = num(arg(a, 0)), type = num(arg(a, 1));
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Keep k : newest(keeps)) {
				if (k.userId != uid || k.type != type) continue;
				list.add(type == 0 ? guaJson(gua(k.objId), null) : atyJson(aty(k.objId), uid));
			}
			d.add("keeps", page(list, num(arg(a, 2)), num(arg(a, 3))));
			return d;
		}
		case "POST friend":
			addFollow(body(form, "friend"));
			return d;
		case "DELETE friend": {
			Follow f = follow(num(arg(a, 0)), num(arg(a, 1)));
			if (f == null) throw new Fail("没有关注");
			follows.remove(f);
			return d;
		}
		case "GET friend/list": {
			JsonArray arr = new JsonArray();
			for (Follow f : follows) {
				if (f.userId == num(arg(a, 0))) arr.add(followJson(f));
			}
			d.add("friends", arr);
			return d;
		}
		case "GET notice/list": {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Notice n : newest(notices)) {
				if (n.userId != num(arg(a, 0))) continue;
				JsonObject o = new JsonObject();
				o.addProperty("id", n.id);
				o.addProperty("userId", n.userId);
				o.addProperty("notice", n.notice);
				o.addProperty("addTime", n.addTime);
				o.addProperty("updateTime", n.addTime);
				list.add(o);
			}
			d.add("notice", page(list, num(arg(a, 1)), num(arg(a, 2))));
			return d;
		}
		case "POST common/report":
			reports.add(stamp(body(form, "report")));
			return d;
		case "POST common/feedback":
			feedbacks.add(stamp(body(form, "feedBack")));
			return d;
		case "POST aty/publish":
			d.addProperty("atyId", publishAty(body(form, "aty")).id);
			return d;
		case "GET aty/list":
		case "GET aty/mine": {
			boolean mine = route.equals("aty/mine");
			String city = mine ? "" : city(arg(a, 0));
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Aty t : newest(atys)) {
				if (mine ? t.publisher == num(arg(a, 0)) : city.isEmpty() || city.equals(t.city)) {
					list.add(atyJson(t, mine ? t.publisher : 0));
				}
			}
			// aty/mine 不带 {page}/{size}，回全部
			d.add("atys", page(list, num(arg(a, 1)), num(arg(a, 2))).get("list"));
			return d;
		}
		case "GET aty/detail": {
			Aty t = aty(num(arg(a, 0)));
			t.viewNum++;
			d.add("aty", atyJson(t, num(arg(a, 1))));
			return d;
		}
		case "GET aty/member":
			d.add("members", atyMembers(aty(num(arg(a, 0)))));
			return d;
		case "GET aty/guas": {
			JsonArray arr = new JsonArray();
			int id = num(arg(a, 0));
			for (Gua g : newest(guas)) {
				if (id > 0 && g.atyId == id) arr.add(guaJson(g, null));
			}
			d.add("guas", arr);
			return d;
		}
		case "GET aty/code":
			for (Aty t : atys) {
				if (t.code.equals(arg(a, 0).trim())) d.add("aty", atyJson(t, 0));
			}
			return d; // 找不到时 data 为 {}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- 账号

	synchronized String sms(String phone) {
		return codes.get(phone);
	}

	private String newCode(String phone) {
		if (phone.trim().isEmpty()) throw new Fail("手机号不能为空");
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(phone, code);
		System.out.println("短信 " + phone + ": " + code); // 短信的替身：验证码印在服务器的输出里
		return code;
	}

	private User register(JsonObject b) {
		String phone = str(b, "phone");
		if (phone.isEmpty()) throw new Fail("帐号不能为空");
		// 手机号注册要带发到该号码的验证码（QQ/微信的 openId、unionid 不是纯数字）
		if (phone.matches("\\d+") && !str(b, "code").equals(codes.get(phone))) throw new Fail("验证码输入错误");
		if (byPhone(phone) != null) throw new Fail("该帐号已经注册");
		User u = new User();
		u.id = users.size() + 1;
		u.phone = phone;
		u.nick = str(b, "nick");
		u.icon = str(b, "icon");
		u.sex = flag(b.get("sex"), true);
		u.addTime = u.updateTime = now();
		users.add(u);
		return u;
	}

	private JsonObject userJson(User u, int viewer) {
		int pubGua = 0, waGua = 0, pubAty = 0, keepGua = 0, keepAty = 0;
		for (Gua g : guas) if (g.publisher == u.id) pubGua++;
		for (Reply r : replies) if (r.userId == u.id && isDig(r) && r.confirmed) waGua++;
		for (Aty t : atys) if (t.publisher == u.id) pubAty++;
		for (Keep k : keeps) {
			if (k.userId == u.id && k.type == 0) keepGua++;
			if (k.userId == u.id && k.type == 1) keepAty++;
		}
		JsonObject o = new JsonObject();
		o.addProperty("Id", u.id);
		o.addProperty("phone", u.phone);
		o.addProperty("nick", u.nick);
		o.addProperty("icon", u.icon);
		o.addProperty("sex", u.sex);
		o.addProperty("sign", u.sign);
		o.addProperty("type", u.type);
		o.addProperty("point", String.valueOf(u.point));
		o.addProperty("pubGuaNum", String.valueOf(pubGua));
		o.addProperty("waGuaNum", String.valueOf(waGua));
		o.addProperty("pubAtyNum", String.valueOf(pubAty));
		o.addProperty("keepGuaNum", String.valueOf(keepGua));
		o.addProperty("keepAtyNum", String.valueOf(keepAty));
		o.addProperty("AddTime", u.addTime);
		o.addProperty("UpdateTime", u.updateTime);
		o.addProperty("hasFouce", follow(viewer, u.id) != null);
		return o;
	}

	// ---------------------------------------------------------------- 瓜

	private JsonObject publishGua(JsonObject b) {
		User u = user(num(b.get("publisher")), "请先登录");
		int point = num(b.get("point"));
		if (point > u.point) throw new Fail("瓜值不足");
		Gua g = new Gua();
		g.id = guas.size() + 1;
		g.publisher = u.id;
		g.title = str(b, "title");
		g.detail = str(b, "detail");
		g.addr = str(b, "addr");
		g.city = city(str(b, "city"));
		g.dx = str(b, "dx");
		g.dy = str(b, "dy");
		g.pices = str(b, "pices");
		g.type = str(b, "type").isEmpty() ? u.type : str(b, "type");
		g.virtual = flag(b.get("virtual"), false);
		g.privately = flag(b.has("private") ? b.get("private") : b.get("privately"), true);
		g.waNum = Math.max(1, num(b.get("waNum")));
		g.point = point;
		Aty t = findAty(num(b.get("atyId")));
		g.atyId = t == null ? 0 : t.id;
		g.atyCode = t == null ? "0" : t.code;
		g.addTime = g.updateTime = now();
		g.serialNum = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", g.id);
		g.authCode = String.valueOf(100000 + random.nextInt(900000));
		guas.add(g);
		u.point -= point;
		JsonObject d = new JsonObject();
		d.addProperty("serialNum", g.serialNum);
		d.addProperty("guaId", g.id);
		d.addProperty("authCode", g.authCode);
		return d;
	}

	/** 首页 / 大家都在挖：city, sort(0 距离 1 热门 2 智能), gType, gStatus, lng, lat, page, size */
	private JsonArray query(List<String> a) {
		String city = city(arg(a, 0));
		int sort = num(arg(a, 1)), gType = num(arg(a, 2)), gStatus = num(arg(a, 3));
		final double[] from = point(arg(a, 4), arg(a, 5));
		List<Gua> list = new ArrayList<Gua>();
		for (Gua g : newest(guas)) {
			if (!city.isEmpty() && !city.equals(g.city)) continue;
			if (gType != -1 && !String.valueOf(gType).equals(g.type)) continue;
			if (gStatus != -1 && (gStatus == 1) != (g.status == 1)) continue;
			list.add(g);
		}
		if (sort == 0) {
			list.sort(Comparator.comparingDouble(g -> distance(from, g)));
		} else if (sort == 1) {
			list.sort((x, y) -> y.viewNum + y.upNum * 10 - x.viewNum - x.upNum * 10);
		}
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (Gua g : list) out.add(guaJson(g, from));
		return page(out, num(arg(a, 6)), num(arg(a, 7))).getAsJsonArray("list");
	}

	private JsonArray search(String key) {
		JsonArray arr = new JsonArray();
		key = key.trim();
		if (key.isEmpty() || key.indexOf('\uFFFD') >= 0) return arr;
		for (Gua g : newest(guas)) {
			if (g.title.contains(key) || g.detail.contains(key) || g.addr.contains(key)) arr.add(guaJson(g, null));
		}
		return arr;
	}

	/** HomeGuaListInfo；from 为查询点（经度, 纬度），可为 null */
	private JsonObject guaJson(Gua g, double[] from) {
		User u = findUser(g.publisher);
		JsonObject o = new JsonObject();
		o.addProperty("id", g.id);
		o.addProperty("publisher", g.publisher);
		o.addProperty("title", g.title);
		o.addProperty("detail", g.detail);
		o.addProperty("addr", g.addr);
		o.addProperty("location", g.addr);
		o.addProperty("city", g.city);
		o.addProperty("dx", g.dx);
		o.addProperty("dy", g.dy);
		double dis = distance(from, g);
		o.addProperty("distance", dis == Double.MAX_VALUE ? "" : String.valueOf(Math.round(dis)));
		o.addProperty("pices", g.pices);
		o.addProperty("type", g.type);
		o.addProperty("status", g.status);
		o.addProperty("virtual", g.virtual);
		o.addProperty("privately", g.privately);
		o.addProperty("point", String.valueOf(g.point));
		o.addProperty("waNum", String.valueOf(g.waNum));
		o.addProperty("viewNum", String.valueOf(g.viewNum));
		o.addProperty("upNum", String.valueOf(g.upNum));
		o.addProperty("downNum", String.valueOf(g.downNum));
		o.addProperty("atyId", g.atyId);
		o.addProperty("atyCode", g.atyCode);
		o.addProperty("serialNum", g.serialNum);
		o.addProperty("authCode", g.authCode);
		o.addProperty("uicon", u == null ? "" : u.icon);
		o.addProperty("unick", u == null ? "" : u.nick);
		o.addProperty("addTime", g.addTime);
		o.addProperty("updateTime", g.updateTime);
		return o;
	}

	/** GuaDetailInfo：再加上观看者 uid 的 hasUp / hasDown / hasKeep / userStatus */
	private JsonObject guaDetail(Gua g, int uid) {
		JsonObject o = guaJson(g, null);
		o.remove("distance");
		String status = "-1";
		for (Reply r : replies) {
			if (uid > 0 && r.guaId == g.id && r.userId == uid && r.type > 0) status = String.valueOf(r.type);
		}
		o.addProperty("userStatus", status);
		o.addProperty("hasUp", g.ups.contains(uid));
		o.addProperty("hasDown", g.downs.contains(uid));
		o.addProperty("hasKeep", keep(uid, 0, g.id) != null);
		return o;
	}

	/** 荣耀榜：瓜主，挖到者（已确认），帮助者（待确认 / 没挖到） */
	private JsonArray honors(Gua g) {
		JsonArray arr = new JsonArray();
		arr.add(honor(0, g, g.publisher, "2", g.addTime));
		for (Reply r : replies) if (r.guaId == g.id && isDig(r) && r.confirmed) arr.add(honor(r.id, g, r.userId, "1", r.confirmTime));
		for (Reply r : replies) if (r.guaId == g.id && isDig(r) && !r.confirmed) arr.add(honor(r.id, g, r.userId, "0", r.addTime));
		for (Reply r : replies) if (r.guaId == g.id && r.type == 2) arr.add(honor(r.id, g, r.userId, "-1", r.addTime));
		return arr;
	}

	private JsonObject honor(int replyId, Gua g, int userId, String status, String time) {
		User u = findUser(userId);
		JsonObject o = new JsonObject();
		o.addProperty("id", replyId);
		o.addProperty("guaId", g.id);
		o.addProperty("replyId", replyId);
		o.addProperty("userId", userId);
		o.addProperty("status", status);
		o.addProperty("addTime", time);
		o.addProperty("updateTime", time);
		o.addProperty("uicon", u == null ? "" : u.icon);
		o.addProperty("unick", u == null ? "" : u.nick);
		return o;
	}

	// ---------------------------------------------------------------- 评论 / 挖瓜

	private Reply addReply(JsonObject b) {
		User u = user(num(b.get("userId")), "请先登录");
		Reply r = new Reply();
		r.guaId = num(b.get("guaId"));
		r.atyId = num(b.get("atyId"));
		r.type = num(b.get("type"));
		r.userId = u.id;
		r.content = str(b, "content");
		r.pices = str(b, "pices");
		Gua g = null;
		if (r.guaId > 0) {
			g = gua(r.guaId);
			if (r.type > 0) {
				if (g.status != 1) throw new Fail("该瓜已下线");
				for (Reply x : replies) {
					if (x.guaId == g.id && x.userId == u.id && x.type > 0) throw new Fail("该瓜您挖过");
				}
			}
		} else {
			aty(r.atyId);
			r.type = 0;
		}
		r.id = replies.size() + 1;
		r.addTime = now();
		replies.add(r);
		if (g != null && isDig(r)) {
			notice(g.publisher, "1", u.nick + "挖到了你的瓜" + g.title + "，请确认", r.id);
		}
		return r;
	}

	/** 瓜主确认挖瓜：路径只带 guaId / replyId（guaId 可能是 "null"），以回复为准 */
	private void confirm(String guaId, Reply r) {
		Gua g = findGua(r.guaId);
		if (g == null || !isDig(r)) throw new Fail("该回复不是挖瓜申请");
		if (guaId.matches("\\d+") && num(guaId) != g.id) throw new Fail("瓜与回复不符");
		if (r.confirmed) throw new Fail("已经确认过");
		r.confirmed = true;
		r.confirmTime = now();
		User digger = findUser(r.userId);
		if (digger != null) digger.point += g.point;
		notice(r.userId, "2", "你挖到的瓜" + g.title + "已确认通过", r.id);
	}

	private void notice(int userId, String type, String text, int replyId) {
		JsonObject j = new JsonObject();
		j.addProperty("type", type);
		j.addProperty("text", text);
		j.addProperty("replyId", String.valueOf(replyId));
		Notice n = new Notice();
		n.id = notices.size() + 1;
		n.userId = userId;
		n.notice = j.toString();
		n.addTime = now();
		notices.add(n);
	}

	private JsonObject replyJson(Reply r) {
		User u = findUser(r.userId);
		JsonObject o = new JsonObject();
		o.addProperty("id", r.id);
		o.addProperty("guaId", r.guaId);
		o.addProperty("atyId", r.atyId);
		o.addProperty("userId", r.userId);
		o.addProperty("type", r.type);
		o.addProperty("content", r.content);
		o.addProperty("pices", r.pices);
		o.addProperty("addTime", r.addTime);
		o.addProperty("updateTime", r.confirmTime == null ? r.addTime : r.confirmTime);
		o.addProperty("uicon", u == null ? "" : u.icon);
		o.addProperty("unick", u == null ? "" : u.nick);
		return o;
	}

	private static boolean isDig(Reply r) {
		return r.guaId > 0 && (r.type == 1 || r.type == 3);
	}

	// ---------------------------------------------------------------- 活动

	private Aty publishAty(JsonObject b) {
		User u = user(num(b.get("publisher")), "请先登录");
		Aty t = new Aty();
		t.id = atys.size() + 1;
		t.publisher = u.id;
		do {
			t.code = String.valueOf(100000 + random.nextInt(900000));
		} while (findAtyByCode(t.code) != null);
		t.titile = str(b, "titile");
		t.detail = str(b, "detail");
		t.city = city(str(b, "city"));
		t.startTime = day(str(b, "startTime"), " 00:00:00");
		t.endTime = day(str(b, "endTime"), " 23:59:59");
		t.pices = str(b, "pices");
		t.point = num(b.get("point"));
		t.userNum = num(b.get("userNum"));
		t.type = str(b, "type").isEmpty() ? u.type : str(b, "type");
		t.privately = flag(b.get("privately"), true);
		t.addTime = t.updateTime = now();
		atys.add(t);
		return t;
	}

	private JsonObject atyJson(Aty t, int viewer) {
		User u = findUser(t.publisher);
		int guaNum = 0;
		for (Gua g : guas) if (g.atyId == t.id) guaNum++;
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("code", t.code);
		o.addProperty("publisher", t.publisher);
		o.addProperty("titile", t.titile);
		o.addProperty("detail", t.detail);
		o.addProperty("city", t.city);
		o.addProperty("startTime", t.startTime);
		o.addProperty("endTime", t.endTime);
		o.addProperty("pices", t.pices);
		o.addProperty("point", String.valueOf(t.point));
		o.addProperty("type", t.type);
		o.addProperty("userNum", String.valueOf(t.userNum));
		o.addProperty("guaNum", String.valueOf(guaNum));
		o.addProperty("viewNum", String.valueOf(t.viewNum));
		o.addProperty("privately", t.privately);
		o.addProperty("hasKeep", keep(viewer, 1, t.id) != null);
		o.addProperty("uicon", u == null ? "" : u.icon);
		o.addProperty("unick", u == null ? "" : u.nick);
		o.addProperty("addTime", t.addTime);
		o.addProperty("updateTime", t.updateTime);
		return o;
	}

	/** 参与者：在活动下埋过瓜的用户，guaNum 埋瓜数，finishGuaNum 其中已被挖到（确认）的数目 */
	private JsonArray atyMembers(Aty t) {
		Map<Integer, int[]> counts = new java.util.LinkedHashMap<Integer, int[]>();
		for (Gua g : guas) {
			if (g.atyId != t.id) continue;
			int[] c = counts.computeIfAbsent(g.publisher, k -> new int[2]);
			c[0]++;
			for (Reply r : replies) {
				if (r.guaId == g.id && isDig(r) && r.confirmed) {
					c[1]++;
					break;
				}
			}
		}
		JsonArray arr = new JsonArray();
		for (Map.Entry<Integer, int[]> e : counts.entrySet()) {
			User u = findUser(e.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("id", arr.size() + 1);
			o.addProperty("userId", e.getKey());
			o.addProperty("atyId", t.id);
			o.addProperty("guaNum", e.getValue()[0]);
			o.addProperty("finishGuaNum", e.getValue()[1]);
			o.addProperty("uicon", u == null ? "" : u.icon);
			o.addProperty("unick", u == null ? "" : u.nick);
			arr.add(o);
		}
		return arr;
	}

	// ---------------------------------------------------------------- 收藏 / 关注

	private void addKeep(JsonObject b) {
		Keep k = new Keep();
		k.userId = user(num(b.get("userId")), "请先登录").id;
		k.type = num(b.get("type"));
		k.objId = num(b.get("objId"));
		if (k.type == 0) gua(k.objId);
		else aty(k.objId);
		if (keep(k.userId, k.type, k.objId) != null) return; // 重复收藏也算成功
		keeps.add(k);
	}

	private Keep keep(int userId, int type, int objId) {
		for (Keep k : keeps) if (k.userId == userId && k.type == type && k.objId == objId) return k;
		return null;
	}

	private void addFollow(JsonObject b) {
		User u = user(num(b.get("userId")), "请先登录");
		User f = user(num(b.get("fouceUserId")), "用户不存在");
		if (follow(u.id, f.id) != null) throw new Fail("已经关注");
		Follow x = new Follow();
		x.id = ++followIds;
		x.userId = u.id;
		x.fouceUserId = f.id;
		x.nick = str(b, "fouceUserNick");
		x.icon = str(b, "fouceUserIcon");
		x.sign = str(b, "fouceUserSign");
		x.addTime = now();
		follows.add(x);
	}

	private Follow follow(int userId, int friendId) {
		for (Follow f : follows) if (f.userId == userId && f.fouceUserId == friendId) return f;
		return null;
	}

	/** 昵称、头像、签名以用户表为准，缺失时用关注时带来的值 */
	private JsonObject followJson(Follow f) {
		User u = findUser(f.fouceUserId);
		String nick = u != null && !u.nick.isEmpty() ? u.nick : f.nick;
		JsonObject o = new JsonObject();
		o.addProperty("id", f.id);
		o.addProperty("userId", f.userId);
		o.addProperty("fouceUserId", f.fouceUserId);
		o.addProperty("fouceUserNick", nick.isEmpty() ? "#" + f.fouceUserId : nick);
		o.addProperty("fouceUserIcon", u != null && !u.icon.isEmpty() ? u.icon : f.icon);
		o.addProperty("fouceUserSign", u != null ? u.sign : f.sign);
		o.addProperty("addTime", f.addTime);
		o.addProperty("updateTime", f.addTime);
		return o;
	}

	// ---------------------------------------------------------------- 查找

	private User findUser(int id) {
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	private User user(int id, String msg) {
		User u = findUser(id);
		if (u == null) throw new Fail(msg);
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users) if (u.phone.equals(phone)) return u;
		return null;
	}

	private Gua findGua(int id) {
		return id > 0 && id <= guas.size() ? guas.get(id - 1) : null;
	}

	private Gua gua(int id) {
		Gua g = findGua(id);
		if (g == null) throw new Fail("瓜不存在");
		return g;
	}

	private Reply reply(int id) {
		if (id <= 0 || id > replies.size()) throw new Fail("回复不存在");
		return replies.get(id - 1);
	}

	private Aty findAty(int id) {
		return id > 0 && id <= atys.size() ? atys.get(id - 1) : null;
	}

	private Aty aty(int id) {
		Aty t = findAty(id);
		if (t == null) throw new Fail("活动不存在");
		return t;
	}

	private Aty findAtyByCode(String code) {
		for (Aty t : atys) if (t.code.equals(code)) return t;
		return null;
	}

	// ---------------------------------------------------------------- 工具

	/** 分页：页码从 1 开始（小于 1 按 1），size 小于 1 时不分页 */
	private static JsonObject page(List<JsonElement> all, int page, int size) {
		page = Math.max(page, 1);
		if (size < 1) size = Math.max(all.size(), 1);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) list.add(all.get(i));
		JsonObject o = new JsonObject();
		o.addProperty("pageNumber", page);
		o.addProperty("pageSize", size);
		o.addProperty("totalPage", (all.size() + size - 1) / size);
		o.addProperty("totalRow", all.size());
		o.add("list", list);
		return o;
	}

	private static <T> List<T> newest(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		java.util.Collections.reverse(copy);
		return copy;
	}

	private static JsonObject body(Map<String, String> form, String key) {
		String v = form.get(key);
		if (v == null && form.size() == 1) v = form.values().iterator().next();
		if (v == null) throw new Fail("缺少参数 " + key);
		try {
			return JsonParser.parseString(v).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail("参数格式错误");
		}
	}

	private JsonObject stamp(JsonObject o) {
		o.addProperty("addTime", now());
		return o;
	}

	private static String arg(List<String> a, int i) {
		return i < a.size() ? a.get(i) : "";
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int num(JsonElement e) {
		if (e == null || !e.isJsonPrimitive()) return 0;
		try {
			return e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : num(e.getAsString());
		} catch (NumberFormatException x) {
			return 0;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** 布尔值可能以 true/false、1/0 或字符串出现；数字只有 1 为真（性别 1 男） */
	private static boolean flag(JsonElement e, boolean def) {
		if (e == null || !e.isJsonPrimitive()) return def;
		if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
		String s = e.getAsString().trim();
		return "true".equalsIgnoreCase(s) || num(s) == 1;
	}

	/** 城市名去掉末尾的“市”；无法解码的（含替换符）当作全部 */
	private static String city(String s) {
		s = s.trim();
		if (s.indexOf('\uFFFD') >= 0) return "";
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	/** "yyyy-M-d" 补齐为 "yyyy-MM-dd HH:mm:ss"；已带时间的原样保留 */
	private static String day(String s, String time) {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
		in.setLenient(false);
		try {
			return s.trim().length() > 10 ? s.trim() : new SimpleDateFormat("yyyy-MM-dd").format(in.parse(s.trim())) + time;
		} catch (ParseException e) {
			return s;
		}
	}

	private static double[] point(String lng, String lat) {
		try {
			double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
			return x == 0 && y == 0 ? null : new double[] { x, y };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 两点距离（米）；缺坐标时为 Double.MAX_VALUE */
	private static double distance(double[] from, Gua g) {
		double[] to = point(g.dx, g.dy);
		if (from == null || to == null) return Double.MAX_VALUE;
		double la1 = Math.toRadians(from[1]), la2 = Math.toRadians(to[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(to[0] - from[0]) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
