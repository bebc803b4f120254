// Stand-in for the app's back end: lockers, cell bookings and payment (/cell/*, /beebox/*,
// /outlets/*, /hive/open, /scan/login), parcels (/post/*), contacts (/sender/*, /recipient/*),
// favourites, messages and content (/slide/list, /html/get, /version/findLatest).
package standin.server;

import static standin.server.AccountApi.blank;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ServiceApi {
	private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("yyyy-M-d");
	private static final String[] KINDS = {"", "小", "小", "中", "大", "超大"};

	private ServiceApi() {
	}

	static StandInServer.Reply handle(String path, StandInServer.Call c) {
		Store s = StandInServer.store;
		if (path.startsWith("/sender/") || path.startsWith("/recipient/")) return contacts(s, path, c);
		switch (path) {
			// ---- lockers ----
			case "/beebox/nearby":
			case "/outlets/findByPosition": {
				if (c.str("latitude") == null || c.str("longitude") == null) return fail("定位失败");
				double lat = c.dbl("latitude"), lng = c.dbl("longitude"), radius = radius(c.num("distance"));
				Store.Account a = c.accountOrNull();
				List<Map<String, Object>> rows = new ArrayList<>();
				if (path.startsWith("/beebox")) {
					for (Store.Terminal t : s.terminals) {
						double d = Store.distance(lat, lng, t.latitude, t.longitude);
						if (d <= radius) rows.add(place(t.terminalNo, t.name, t.address, t.phone, t.state, t.latitude, t.longitude, d, a));
					}
				} else {
					for (Store.Outlet o : s.outlets) {
						double d = Store.distance(lat, lng, o.latitude, o.longitude);
						if (d <= radius) rows.add(place(o.id, o.name, o.address, o.phone, "1", o.latitude, o.longitude, d, a));
					}
				}
				rows.sort(Comparator.comparingDouble(r -> (Double) r.get("distance")));
				return ok(rows);
			}
			case "/beebox/searchBox": {
				Store.Terminal t = s.terminal(c.str("id"));
				if (t == null) return fail("蜜蜂箱不存在");
				int[] free = new int[KINDS.length];
				for (Store.Cell cell : t.cells) free[Integer.parseInt(cell.boxType)] += cell.free;
				List<Object> boxes = new ArrayList<>();
				boxes.add(map("kind", "小", "boxNum", free[1] + free[2]));
				for (int i = 3; i < KINDS.length; i++) boxes.add(map("kind", KINDS[i], "boxNum", free[i]));
				return ok(List.of(map("terminalNo", t.terminalNo, "boxes", boxes)));
			}
			case "/hive/open": {
				c.account();
				Store.Terminal t = s.terminal(c.str("id"));
				if (t == null || !t.aliveCode.equals(c.str("code"))) return fail("二维码无效");
				if (!"1".equals(t.state)) return fail("该箱暂不可用");
				return ok(null, "开箱成功");
			}
			case "/scan/login": {
				Store.Account a = c.account();
				if (a.status != 1 || !a.roles.contains("103")) return fail("没有快捷登录权限");
				Store.Terminal t = s.terminal(c.str("terminalID"));
				if (t == null || !t.aliveCode.equals(c.str("aliveCode"))) return fail("二维码无效");
				return ok(null, "登录成功");
			}
			// ---- cell booking ----
			case "/cell/getConfig":
				return ok(List.of(map("key", "maxDay", "value", String.valueOf(s.config.maxDay)),
						map("key", "maxRent", "value", String.valueOf(s.config.maxRent))));
			case "/cell/searchBeeboxByDistance":
			case "/cell/searchBeeboxByKeyword": {
				String keyword = c.str("keyword");
				double radius = radius(c.num("distance"));
				List<Store.Terminal> found = new ArrayList<>();
				for (Store.Terminal t : s.terminals) {
					if (!"1".equals(t.state)) continue;
					if (path.endsWith("Keyword") ? blank(keyword) || (t.name + t.address + t.terminalNo).contains(keyword.trim())
							: Store.distance(c.dbl("latitude"), c.dbl("longitude"), t.latitude, t.longitude) <= radius) {
						found.add(t);
					}
				}
				if (!path.endsWith("Keyword")) {
					found.sort(Comparator.comparingDouble(t -> Store.distance(c.dbl("latitude"), c.dbl("longitude"), t.latitude, t.longitude)));
				}
				List<Object> rows = new ArrayList<>();
				for (Store.Terminal t : found) {
					rows.add(map("terminalNo", t.terminalNo, "terminalName", t.name, "location", t.address,
							"maxDay", t.maxDay, "maxRent", t.maxRent, "latitude", t.latitude, "longitude", t.longitude));
				}
				return ok(rows);
			}
			case "/cell/getRentBoxInfo": {
				Store.Terminal t = s.terminal(c.str("terminalNo"));
				if (t == null) return fail("蜜蜂箱不存在");
				List<Object> rows = new ArrayList<>();
				for (Store.Cell cell : t.cells) rows.add(map("boxType", cell.boxType, "num", cell.free, "price", cell.price));
				return ok(rows);
			}
			case "/cell/saveOrder":
				return saveOrder(s, c);
			case "/cell/getOrderList": {
				String phone = c.account().phone;
				int size = c.num("pageSize") > 0 ? c.num("pageSize") : 10, from = (Math.max(1, c.num("pageNo")) - 1) * size;
				List<Object> rows = new ArrayList<>();
				List<Store.Order> mine = new ArrayList<>();
				// Only the bookings starting within the days sent, when sent.
				LocalDate first = day(c.str("startTime")), last = day(c.str("endTime"));
				for (Store.Order o : s.orders) {
					LocalDate start = LocalDate.parse(o.startDate);
					if (o.phone.equals(phone) && (first == null || !start.isBefore(first))
							&& (last == null || !start.isAfter(last))) mine.add(0, o);
				}
				for (int i = from; i < Math.min(mine.size(), from + size); i++) {
					Store.Order o = mine.get(i);
					rows.add(map("orderId", o.orderId, "orderDate", o.orderDate, "terminalNo", o.terminalNo,
							"terminalName", s.terminal(o.terminalNo).name, "startDate", o.startDate, "endDate", o.endDate,
							"rentDay", o.rentDay, "boxList", o.boxList, "status", o.status));
				}
				return ok(rows);
			}
			case "/cell/getOrderDetail": {
				Store.Order o = s.order(c.str("orderId"), c.account().phone);
				if (o == null) return fail("订单不存在");
				Store.Terminal t = s.terminal(o.terminalNo);
				List<Object> boxes = new ArrayList<>();
				boolean paid = o.payTime != null;
				for (Store.BoxLine b : o.boxList) {
					boxes.add(map("boxType", b.boxType, "num", b.num, "price", b.price, "successNum", paid ? b.num : 0));
				}
				return ok(map("orderId", o.orderId, "orderDate", o.orderDate, "terminalNo", o.terminalNo,
						"terminalName", t.name, "termAddr", t.address, "boxInfo", boxes, "payFee", o.payFee,
						"startDate", o.startDate, "endDate", o.endDate, "realFee", o.realFee, "refundFee", o.refundFee,
						"payMode", o.payMode, "payTime", o.payTime, "status", o.status, "trailList", o.trailList));
			}
			case "/cell/cancelOrder": {
				Store.Order o = s.order(c.str("orderId"), c.account().phone);
				if (o == null) return fail("订单不存在");
				if ("0".equals(o.status)) {
					o.status = "4";
					o.trailList.add(s.trail(o, "4", 0));
					return ok(null, "订单已取消");
				}
				if (!"1".equals(o.status) && !"2".equals(o.status)) return fail("该订单不能取消");
				Store.Terminal t = s.terminal(o.terminalNo);
				for (Store.BoxLine b : o.boxList) {
					Store.Cell cell = t.cell(b.boxType);
					if (cell != null) cell.free += b.num;
				}
				o.status = "6";
				o.refundFee = o.realFee;
				o.trailList.add(s.trail(o, "6", o.realFee));
				return ok(null, "订单已取消，款项将原路退回");
			}
			case "/cell/getWechatPreId": {
				Store.Order o = s.order(c.str("orderId"), c.account().phone);
				if (o == null) return fail("订单不存在");
				if (!"0".equals(o.status)) return fail("订单已支付或已取消");
				if (Math.round(c.dbl("pay") * 100) != o.payFee) return fail("支付金额与订单不符");
				String appid = "YOUR_WECHAT_APP_ID", partner = "1900000109";
				// The prepay id is made up here from the time and random hex. Real prepay ids come
				// only from WeChat Pay's unified order API.
				String prepay = "wx" + Store.format(System.currentTimeMillis(), "yyyyMMddHHmmss") + StandInServer.hex(StandInServer.random(8));
				String nonce = StandInServer.hex(StandInServer.random(16));
				String stamp = String.valueOf(System.currentTimeMillis() / 1000);
				String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
						+ "&prepayid=" + prepay + "&timestamp=" + stamp + "&key=standin");
				return ok(map("appid", appid, "partnerid", partner, "prepayid", prepay, "noncestr", nonce,
						"timestamp", stamp, "wxpackage", "Sign=WXPay", "sign", sign));
			}
			// ---- parcels ----
			case "/post/get": {
				Store.Parcel p = s.parcel(c.str("id"));
				return ok(p == null ? null : parcel(s, p, "id"));
			}
			case "/post/findByPhone":
			case "/post/findMySent":
			case "/post/findMyReceived": {
				String phone = path.endsWith("ByPhone") ? c.str("phone") : c.account().phone;
				List<Object> rows = new ArrayList<>();
				for (Store.Parcel p : s.parcels) {
					boolean sent = p.sender != null && p.sender.phone.equals(phone);
					boolean got = p.recipient != null && p.recipient.phone.equals(phone);
					if (path.endsWith("Sent") ? sent : path.endsWith("Received") ? got : sent || got) rows.add(parcel(s, p, "id"));
				}
				return ok(rows);
			}
			case "/post/check": {
				c.account();
				Store.Slip slip = s.slip(c.str("id"));
				return slip != null && !slip.used ? ok(null) : fail("预付单无效，请使用其他预付单");
			}
			case "/post/commit":
				return commit(s, c);
			// ---- favourites ----
			case "/favorite/list": {
				// Without an account there are no favourites (a parcel's detail asks for them anonymously).
				Store.Account a = c.accountOrNull();
				List<Object> rows = new ArrayList<>();
				if (a == null) return ok(rows);
				for (Store.Fav f : a.favorites) {
					if (!f.type.equals(c.str("type"))) continue;
					Object object = favObject(s, f.type, f.oid);
					if (object != null) rows.add(map("id", f.id, "type", f.type, "oid", f.oid, "object", object));
				}
				return ok(rows);
			}
			case "/favorite/save": {
				Store.Account a = c.account();
				String type = c.str("type"), oid = c.str("oid");
				if (type == null || oid == null || favObject(s, type, oid) == null) return fail("收藏对象不存在");
				if (a.fav(type, oid) == null) {
					Store.Fav f = new Store.Fav();
					f.id = s.newId();
					f.type = type;
					f.oid = oid;
					a.favorites.add(f);
				}
				return ok(null, "关注成功");
			}
			case "/favorite/delete": {
				Store.Account a = c.account();
				Store.Fav f = a.fav(String.valueOf(c.str("type")), String.valueOf(c.str("oid")));
				if (f == null) return fail("未关注");
				a.favorites.remove(f);
				return ok(null, "已取消关注");
			}
			// ---- messages and content ----
			case "/message/list": {
				long before = blank(c.str("id")) ? Long.MAX_VALUE : (long) c.dbl("id");
				List<Store.Message> list = new ArrayList<>();
				for (Store.Message m : s.messages) {
					if (m.type.equals(c.str("type")) && Long.parseLong(m.id) < before) list.add(m);
				}
				list.sort(Comparator.comparingLong((Store.Message m) -> Long.parseLong(m.id)).reversed());
				List<Object> rows = new ArrayList<>();
				for (Store.Message m : list.subList(0, Math.min(20, list.size()))) {
					rows.add(map("id", m.id, "type", m.type, "oid", m.oid, "title", m.title, "content", m.content, "time", m.time));
				}
				return ok(rows);
			}
			case "/message/delete":
				return s.messages.removeIf(m -> m.id.equals(c.str("id"))) ? ok(null, "删除成功") : fail("消息不存在");
			case "/slide/list": {
				List<Store.Slide> rows = new ArrayList<>();
				for (Store.Slide sl : s.slides) if (sl.type.equals(c.str("type"))) rows.add(sl);
				return ok(rows);
			}
			case "/html/get": {
				for (Store.Page p : s.pages) if (p.number.equals(c.str("number"))) return ok(p);
				return fail("页面不存在");
			}
			case "/version/findLatest":
				return ok(c.num("number") >= s.latestVersion.number ? null : s.latestVersion);
			default:
				return null;
		}
	}

	/** distance "1"/"2"/"3" = 500/1000/2000 m. */
	private static double radius(int code) {
		return code == 1 ? 500 : code == 3 ? 2000 : 1000;
	}

	/** A locker or outlet row carrying both name sets the app parses (BeeboxServiceDto and ServiceDto). */
	private static Map<String, Object> place(String id, String name, String address, String phone, String state,
			double lat, double lng, double distance, Store.Account a) {
		boolean fav = a != null && a.fav("1", id) != null;
		return map("terminalId", id, "terminalName", name, "location", address,
				"latitude", String.valueOf(lat), "longitude", String.valueOf(lng),
				"distant", String.valueOf(Math.round(distance)), "favorite", fav ? "1" : "0",
				"id", id, "name", name, "address", address, "phone", phone, "state", state,
				"position", new double[] {lng, lat}, "distance", (double) Math.round(distance));
	}

	private static Object favObject(Store s, String type, String oid) {
		if ("0".equals(type)) {
			Store.Parcel p = s.parcel(oid);
			return p == null ? null : parcel(s, p, "_id");
		}
		Store.Terminal t = s.terminal(oid);
		if (t != null) return service(t.terminalNo, t.name, t.address, t.phone, t.state, t.latitude, t.longitude, "_id");
		Store.Outlet o = s.outlet(oid);
		return o == null ? null : service(o.id, o.name, o.address, o.phone, "1", o.latitude, o.longitude, "_id");
	}

	private static Map<String, Object> service(String id, String name, String address, String phone, String state,
			double lat, double lng, String idKey) {
		return map(idKey, id, "name", name, "address", address, "phone", phone, "state", state, "position", new double[] {lng, lat});
	}

	/** PackageInfoDto (idKey "id") or FavPackageInfoDto (idKey "_id"); times are epoch-ms strings. */
	private static Map<String, Object> parcel(Store s, Store.Parcel p, String idKey) {
		List<Object> events = new ArrayList<>();
		for (Store.Event e : p.events) events.add(map("description", e.description, "time", String.valueOf(e.time)));
		Map<String, Object> m = map(idKey, p.id, "state", p.state, "name", p.name, "note", p.note,
				"sender", p.sender, "recipient", p.recipient, "submitTime", String.valueOf(p.submitTime),
				"updateTime", String.valueOf(p.updateTime), "postTime", String.valueOf(p.postTime), "time", p.time,
				"events", events);
		Store.Terminal t = s.terminal(p.terminalNo);
		if (t != null) m.put("dto", service(t.terminalNo, t.name, t.address, t.phone, t.state, t.latitude, t.longitude, "id"));
		return m;
	}

	/** A day the app sends as year-month-day, or null when it sent none. */
	private static LocalDate day(String text) {
		return blank(text) ? null : LocalDate.parse(text.trim(), DAY_IN);
	}

	private static StandInServer.Reply saveOrder(Store s, StandInServer.Call c) {
		Store.Account a = c.account();
		Store.Terminal t = s.terminal(c.str("terminalNo"));
		if (t == null || !"1".equals(t.state)) return fail("请先选择蜜蜂箱");
		LocalDate start, end;
		try {
			start = LocalDate.parse(String.valueOf(c.str("startDate")).trim(), DAY_IN);
			end = LocalDate.parse(String.valueOf(c.str("endDate")).trim(), DAY_IN);
		} catch (DateTimeParseException e) {
			return fail("请选择预约日期");
		}
		int days = (int) ChronoUnit.DAYS.between(start, end);
		if (!start.isAfter(LocalDate.now())) return fail("请选择明天或明天以后的日期");
		if (days < 1 || days > t.maxDay) return fail("预约总天数须在1至" + t.maxDay + "天之间");
		Store.Order o = new Store.Order();
		int count = 0;
		for (JsonElement e : c.arr("boxList")) {
			JsonObject line = e.getAsJsonObject();
			Store.Cell cell = t.cell(String.valueOf(StandInServer.text(line.get("boxType"))));
			int num = (int) Double.parseDouble(String.valueOf(StandInServer.text(line.get("num"))));
			if (num <= 0) continue;
			if (cell == null || cell.price <= 0) return fail("格口类型无效");
			if (num > cell.free) return fail("格口数量不足，请重新预约");
			Store.BoxLine b = new Store.BoxLine();
			b.boxType = cell.boxType;
			b.num = num;
			b.price = cell.price;
			o.boxList.add(b);
			o.payFee += num * cell.price * days;
			count += num;
		}
		if (count == 0) return fail("请选择要预约的格口和数量");
		if (count > t.maxRent) return fail("预约格口总数不能超过" + t.maxRent + "个");
		o.orderId = "BK" + Store.format(System.currentTimeMillis(), "yyyyMMdd") + s.newId();
		o.phone = a.phone;
		o.terminalNo = t.terminalNo;
		o.orderDate = LocalDate.now().toString();
		o.startDate = start.toString();
		o.endDate = end.toString();
		o.rentDay = days;
		o.status = "0";
		o.payMode = "0";
		o.trailList.add(s.trail(o, "0", 0));
		s.orders.add(o);
		return ok(map("orderId", o.orderId), "订单已提交");
	}

	private static StandInServer.Reply commit(Store s, StandInServer.Call c) {
		Store.Account a = c.account();
		Store.Slip slip = s.slip(c.str("id"));
		if (slip == null || slip.used) return fail("预付单无效，请使用其他预付单");
		Store.Contact sender = find(a.senders, c.str("sid")), recipient = find(a.recipients, c.str("rid"));
		if (sender == null || recipient == null) return fail("请填写寄件人和收件人");
		if (blank(c.str("name"))) return fail("请填写寄递物品名称");
		Store.Terminal t = s.terminal(c.str("hid"));
		if (t == null || !"1".equals(t.state)) return fail("该箱暂不可用，请选择其它蜜蜂箱");
		long start = (long) c.dbl("startTime"), end = (long) c.dbl("endTime"), now = System.currentTimeMillis();
		if (start <= 0 || end <= start) return fail("投递时间无效");
		Store.Parcel p = new Store.Parcel();
		p.id = slip.id;
		p.state = "待投递";
		p.name = c.str("name");
		p.note = c.str("note");
		p.terminalNo = t.terminalNo;
		p.sender = StandInServer.GSON.fromJson(StandInServer.GSON.toJson(sender), Store.Contact.class);
		p.recipient = StandInServer.GSON.fromJson(StandInServer.GSON.toJson(recipient), Store.Contact.class);
		p.submitTime = now;
		p.updateTime = now;
		p.time = Store.format(start, "yyyy-MM-dd HH:mm") + " 至 " + Store.format(end, "yyyy-MM-dd HH:mm");
		Store.Event e = new Store.Event();
		e.description = "已下单，请按时投递到" + t.name;
		e.time = now;
		p.events.add(e);
		slip.used = true;
		s.parcels.add(p);
		return ok(map("id", p.id), "提交成功");
	}

	/** /sender/* and /recipient/*: list, save, update, delete {id}; one preferred entry per list. */
	private static StandInServer.Reply contacts(Store s, String path, StandInServer.Call c) {
		Store.Account a = c.account();
		List<Store.Contact> list = path.startsWith("/sender/") ? a.senders : a.recipients;
		String op = path.substring(path.lastIndexOf('/') + 1);
		if (op.equals("list")) return ok(list);
		if (!op.equals("save") && !op.equals("update") && !op.equals("delete")) return null;
		Store.Contact x = op.equals("save") ? new Store.Contact() : find(list, c.str("id"));
		if (x == null) return fail("联系人不存在");
		if (op.equals("delete")) {
			list.remove(x);
			return ok(null, "删除成功");
		}
		if (blank(c.str("username")) || blank(c.str("phone")) || blank(c.str("address"))) return fail("请填写完整的联系人信息");
		x.username = c.str("username");
		x.phone = c.str("phone");
		x.region = c.str("region");
		x.address = c.str("address");
		boolean preferred = "true".equals(c.str("preferred"));
		if (preferred) for (Store.Contact o : list) o.preferred = false;
		x.preferred = preferred;
		if (op.equals("save")) {
			x.id = s.newId();
			list.add(x);
		}
		return ok(x, "保存成功");
	}

	private static Store.Contact find(List<Store.Contact> list, String id) {
		for (Store.Contact x : list) if (x.id.equals(id)) return x;
		return null;
	}

	private static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
