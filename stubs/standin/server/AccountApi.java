// Stand-in for the app's back end: accounts and courier work (/postman/*, /company/list,
// /report/*): login, captchas by SMS, register, passwords, verification, scores, statistics,
// deposited mail.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AccountApi {
	private static final long CAPTCHA_LIFE = 5 * 60_000L;
	private static final String[] PHOTOS = {"idcardFrontPic", "idcardBackPic", "workCardPic", "deliverIdcardPic"};

	private AccountApi() {
	}

	static StandInServer.Reply handle(String path, StandInServer.Call c) {
		Store s = StandInServer.store;
		switch (path) {
			case "/postman/authenticate": {
				Store.Account a = s.account(c.str("phone"));
				if (a == null || !a.password.equals(c.str("password"))) return fail("用户名或密码错误");
				return ok(StandInServer.newSession(a.phone), "登录成功");
			}
			case "/postman/checkRegistered":
				return s.account(c.str("phone")) != null ? ok(null, "手机号已经注册") : fail("手机号未注册");
			case "/postman/checkStatus": {
				Store.Account a = s.account(c.str("phone"));
				int status = a == null ? 4 : a.status;
				List<Object> roles = new ArrayList<>();
				if (a != null) for (String id : a.roles) roles.add(map("roleId", id, "roleName", s.roleNames.get(id)));
				String[] texts = {"待审核", "已实名验证", "未通过", "", "未注册"};
				String text = status >= 0 && status < texts.length ? texts[status] : "";
				return ok(map("status", status, "message", text, "data", roles), text).status(String.valueOf(status));
			}
			case "/postman/sendCaptcha": {
				String phone = c.str("phone");
				if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
				String code = String.format("%06d", StandInServer.RANDOM.nextInt(1_000_000));
				String salt = StandInServer.hex(StandInServer.random(8));
				s.captchas.put(salt, new Store.Captcha(phone, code));
				StandInServer.sms(phone, "【蜂投】您的验证码是" + code + "，5分钟内有效。");
				return ok(map("salt", salt), "验证码已发送");
			}
			case "/postman/validateCaptcha": {
				StandInServer.Reply bad = checkCaptcha(s, c, c.str("phone"));
				return bad != null ? bad : ok(null, "验证成功");
			}
			case "/postman/register": {
				StandInServer.Reply bad = checkCaptcha(s, c, null);
				if (bad != null) return bad;
				String phone = s.captchas.get(c.str("salt")).phone;
				if (s.account(phone) != null) return fail("手机号已经注册");
				if (blank(c.str("password"))) return fail("密码不能为空");
				Store.Account a = new Store.Account();
				a.phone = phone;
				a.password = c.str("password");
				a.status = 1;
				if (!blank(c.str("userName"))) {
					// A courier: verification waits for review; the roles apply once verified.
					profile(s, a, c);
					a.status = 0;
					a.roles.addAll(s.roleNames.keySet());
				}
				s.accounts.add(a);
				s.captchas.remove(c.str("salt"));
				return ok(StandInServer.newSession(phone), "注册成功");
			}
			case "/postman/resetPassword": {
				StandInServer.Reply bad = checkCaptcha(s, c, null);
				if (bad != null) return bad;
				Store.Account a = s.account(s.captchas.get(c.str("salt")).phone);
				if (a == null) return fail("该手机号未注册");
				if (blank(c.str("password"))) return fail("密码不能为空");
				a.password = c.str("password");
				s.captchas.remove(c.str("salt"));
				return ok(StandInServer.newSession(a.phone), "密码已重置");
			}
			case "/postman/updatePassword": {
				Store.Account a = c.account();
				if (!a.password.equals(c.str("oldPassword"))) return fail("原密码错误");
				if (blank(c.str("newPassword"))) return fail("密码不能为空");
				a.password = c.str("newPassword");
				return ok(null, "修改密码成功");
			}
			case "/postman/logout":
				c.session.phone = null;
				return ok(null, "已退出");
			case "/postman/bindMsgId": {
				Store.Account a = c.accountOrNull();
				if (a != null) a.messageId = c.str("messageId");
				return ok(null);
			}
			case "/postman/commitData": {
				Store.Account a = c.account();
				if (blank(c.str("userName")) || blank(c.str("idCardNo"))) return fail("请填写姓名和身份证号码");
				profile(s, a, c);
				a.status = 0;
				return ok(null, "提交成功，请等待审核");
			}
			case "/postman/getScore": {
				long sum = 0;
				for (Store.Score sc : c.account().scores) sum += sc.score;
				return ok(map("score", sum));
			}
			case "/postman/getScoreList": {
				List<Store.Score> list = new ArrayList<>(c.account().scores);
				list.sort(Comparator.comparingLong((Store.Score sc) -> sc.time).reversed());
				// 20 a page; past the end, an empty page.
				int from = Math.min(list.size(), (Math.max(1, c.num("pageNo")) - 1) * 20);
				List<Object> rows = new ArrayList<>();
				for (Store.Score sc : list.subList(from, Math.min(list.size(), from + 20))) {
					rows.add(map("score", sc.score, "description", sc.description, "time", sc.time));
				}
				return ok(rows);
			}
			case "/postman/findDeposit": {
				Store.Account a = c.account();
				List<Store.Deposit> list = new ArrayList<>();
				for (Store.Deposit d : s.deposits) if (d.courier.equals(a.phone) && "0".equals(d.status)) list.add(d);
				list.sort(Comparator.comparingLong((Store.Deposit d) -> d.putTime).reversed());
				List<Object> rows = new ArrayList<>();
				for (Store.Deposit d : list) {
					Store.Terminal t = s.terminal(d.terminalNo);
					rows.add(map("id", d.id, "mailNo", d.mailNo, "customerMobile", d.customerMobile,
							"postmanMobile", d.courier, "terminalNo", d.terminalNo, "POINTNAME", t.name,
							"address", t.address, "location", t.address, "lat", t.latitude, "lng", t.longitude,
							"putTime", Store.format(d.putTime, "yyyy-MM-dd HH:mm:ss"), "status", d.status));
				}
				return ok(rows);
			}
			case "/postman/sendSms": {
				Store.Account a = c.account();
				if (blank(c.str("phone")) || blank(c.str("content"))) return fail("短信内容或手机号为空");
				// Reminders go only to recipients of this courier's mail still waiting in a locker.
				boolean waiting = false;
				for (Store.Deposit d : s.deposits) {
					waiting |= d.courier.equals(a.phone) && "0".equals(d.status) && d.customerMobile.equals(c.str("phone"));
				}
				if (!waiting) return fail("该收件人的邮件已取走");
				StandInServer.sms(c.str("phone"), c.str("content"));
				return ok(null, "短信已发送");
			}
			case "/company/list":
				return ok(s.companies);
			case "/report/get":
				return ok(statistics(s, c.account()));
			case "/report/getDetail":
				return detail(c.account(), c.num("type"));
			default:
				return null;
		}
	}

	/**
	 * Null when the captcha behind salt matches: validating (phone given) checks it was sent to that
	 * phone; using it (register, reset) checks it is still fresh, else X-Status -1.
	 */
	private static StandInServer.Reply checkCaptcha(Store s, StandInServer.Call c, String phone) {
		Store.Captcha k = c.str("salt") == null ? null : s.captchas.get(c.str("salt"));
		if (k == null) return fail("请重新获取验证码");
		if ((phone != null && !phone.equals(k.phone)) || !k.code.equals(c.str("captcha"))) return fail("验证码错误");
		if (phone == null && System.currentTimeMillis() - k.time > CAPTCHA_LIFE) return fail("验证码已失效").status("-1");
		return null;
	}

	/** The courier's verification data; Base64 photos are kept as images under new names. */
	private static void profile(Store s, Store.Account a, StandInServer.Call c) {
		a.userName = c.str("userName");
		a.idCardNo = c.str("idCardNo");
		a.compId = c.str("compId");
		a.compName = c.str("compName");
		a.number = c.str("number");
		for (String field : PHOTOS) {
			byte[] photo = StandInServer.decodeBase64(c.str(field));
			String name = null;
			if (photo != null) {
				name = "u" + a.phone + "_" + s.newId() + ".jpg";
				s.images.put(name, photo);
			}
			switch (field) {
				case "idcardFrontPic": a.idcardFrontPic = name; break;
				case "idcardBackPic": a.idcardBackPic = name; break;
				case "workCardPic": a.workCardPic = name; break;
				default: a.deliverIdcardPic = name; break;
			}
		}
	}

	private static Map<String, Object> statistics(Store s, Store.Account a) {
		LocalDate today = LocalDate.now();
		int monthNumber = 0, totalNumber = 0, monthTime = 0, totalTime = 0;
		for (Store.Work w : a.work) {
			LocalDate day = today.minusDays(w.daysAgo);
			totalNumber += w.number;
			totalTime += w.minutes;
			if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
				monthNumber += w.number;
				monthTime += w.minutes;
			}
		}
		// Rank among the couriers (accounts with a courier profile) by score; ratio = % ranked at or below.
		long score = score(a);
		int couriers = 0, higher = 0;
		for (Store.Account o : s.accounts) {
			if (o.userName == null) continue;
			couriers++;
			if (score(o) > score) higher++;
		}
		return map("rank", higher + 1, "score", score, "monthNumber", monthNumber, "totalNumber", totalNumber,
				"monthTime", monthTime, "totalTime", totalTime, "ratio", couriers == 0 ? 0 : (couriers - higher) * 100 / couriers);
	}

	private static long score(Store.Account a) {
		long sum = 0;
		for (Store.Score sc : a.scores) sum += sc.score;
		return sum;
	}

	/** Deliveries per day (type 1: last 7 days; type 2: last 35 days, the app sums weeks) or per month (3: "yyyyMM", 6 months). */
	private static StandInServer.Reply detail(Store.Account a, int type) {
		if (type < 1 || type > 3) return fail("统计类型无效");
		LocalDate today = LocalDate.now();
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern(type == 3 ? "yyyyMM" : "yyyyMMdd");
		int count = type == 1 ? 7 : type == 2 ? 35 : 6;
		List<Object> rows = new ArrayList<>();
		for (int i = count - 1; i >= 0; i--) {
			LocalDate from = type == 3 ? today.withDayOfMonth(1).minusMonths(i) : today.minusDays(i);
			LocalDate to = type == 3 ? from.plusMonths(1) : from.plusDays(1);
			int n = 0;
			for (Store.Work w : a.work) {
				LocalDate day = today.minusDays(w.daysAgo);
				if (!day.isBefore(from) && day.isBefore(to)) n += w.number;
			}
			rows.add(map(from.format(fmt), String.valueOf(n)));
		}
		return ok(rows);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
