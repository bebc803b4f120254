// Stand-in for the app's back end: the operator's data (lockers, parcels, accounts, orders ...)
// kept in memory, seeded from the plain file data.json next to this class.
package standin.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
	static final String DATA_FILE = "stubs/standin/server/data.json";
	static final long HOUR = 3600_000L;

	static final class Cell { String boxType; int price; int free; }
	static final class Terminal {
		String terminalNo, name, address, phone, state, aliveCode;
		double latitude, longitude;
		int maxRent, maxDay;
		List<Cell> cells = new ArrayList<>();

		Cell cell(String boxType) {
			for (Cell c : cells) if (c.boxType.equals(boxType)) return c;
			return null;
		}
	}
	static final class Outlet { String id, name, address, phone; double latitude, longitude; }
	static final class Company { String compId, compName, compShortName; }
	static final class Contact { String id, username, phone, region, address; boolean preferred; }
	static final class Event { String description; double hoursAgo; long time; }
	static final class Parcel {
		String id, state, name, note, terminalNo, time;
		Contact sender, recipient;
		double submitHoursAgo;
		Double postHoursAgo;
		long submitTime, postTime, updateTime;
		List<Event> events = new ArrayList<>();
	}
	static final class Slip { String id; boolean used; }
	static final class Deposit {
		long id;
		String mailNo, courier, customerMobile, terminalNo, status;
		double hoursAgo;
		long putTime;
	}
	static final class Message { String id, type, oid, title, content; double hoursAgo; long time; }
	static final class Slide { String id, type, title, cover, content; }
	static final class Page { String id, number, title, content; }
	static final class Version { String id, updatestatus, description, version, link; int type, number; long time; }
	static final class Config { int maxDay, maxRent; }
	static final class Score { long score; String description; double hoursAgo; long time; }
	/** One day's deliveries of a courier: how many and how many minutes they took. */
	static final class Work { int daysAgo, number, minutes; }
	static final class Fav { String id, type, oid; }
	static final class Account {
		String phone, password, userName, idCardNo, compId, compName, number, messageId;
		String idcardFrontPic, idcardBackPic, workCardPic, deliverIdcardPic;
		int status;
		List<String> roles = new ArrayList<>();
		List<Score> scores = new ArrayList<>();
		List<Work> work = new ArrayList<>();
		List<Contact> senders = new ArrayList<>();
		List<Contact> recipients = new ArrayList<>();
		List<Fav> favorites = new ArrayList<>();

		Fav fav(String type, String oid) {
			for (Fav f : favorites) if (f.type.equals(type) && f.oid.equals(oid)) return f;
			return null;
		}
	}
	static final class BoxLine { String boxType; int num, price; }
	static final class Trail { String createTime, status; int payFee, refundPrice; List<BoxLine> trailDetailList; }
	static final class Order {
		String orderId, phone, terminalNo, orderDate, startDate, endDate, status, payMode, payTime;
		int rentDay, payFee, realFee, refundFee;
		List<BoxLine> boxList = new ArrayList<>();
		List<Trail> trailList = new ArrayList<>();
	}
	static final class Captcha {
		final String phone, code;
		long time = System.currentTimeMillis();
		Captcha(String phone, String code) { this.phone = phone; this.code = code; }
	}

	// Seeded from data.json.
	Config config;
	Version latestVersion;
	Map<String, String> roleNames = new LinkedHashMap<>();
	List<Terminal> terminals = new ArrayList<>();
	List<Outlet> outlets = new ArrayList<>();
	List<Company> companies = new ArrayList<>();
	List<Account> accounts = new ArrayList<>();
	List<Parcel> parcels = new ArrayList<>();
	List<Slip> slips = new ArrayList<>();
	List<Deposit> deposits = new ArrayList<>();
	List<Message> messages = new ArrayList<>();
	List<Slide> slides = new ArrayList<>();
	List<Page> pages = new ArrayList<>();
	// Made at run time.
	List<Order> orders = new ArrayList<>();
	long nextId = 1000;
	transient Map<String, Captcha> captchas = new HashMap<>();
	transient Map<String, String> sms = new HashMap<>();
	transient Map<String, byte[]> images = new HashMap<>();

	/** Reads data.json and turns the ages it holds (hours/days ago) into times relative to now. */
	static Store load() {
		Store s;
		try {
			s = new Gson().fromJson(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8), Store.class);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: cannot read " + DATA_FILE, e);
		}
		s.captchas = new HashMap<>();
		s.sms = new HashMap<>();
		s.images = new HashMap<>();
		long now = System.currentTimeMillis();
		for (Parcel p : s.parcels) {
			p.submitTime = now - (long) (p.submitHoursAgo * HOUR);
			p.postTime = p.postHoursAgo == null ? 0 : now - (long) (p.postHoursAgo * HOUR);
			p.updateTime = p.submitTime;
			for (Event e : p.events) {
				e.time = now - (long) (e.hoursAgo * HOUR);
				p.updateTime = Math.max(p.updateTime, e.time);
			}
		}
		for (Deposit d : s.deposits) d.putTime = now - (long) (d.hoursAgo * HOUR);
		for (Message m : s.messages) m.time = now - (long) (m.hoursAgo * HOUR);
		for (Account a : s.accounts) for (Score sc : a.scores) sc.time = now - (long) (sc.hoursAgo * HOUR);
		s.latestVersion.time = now;
		return s;
	}

	private static File dataFile() {
		File f = new File(DATA_FILE);
		if (f.isFile()) return f;
		try {
			File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; dir != null; dir = dir.getParentFile()) {
				f = new File(dir, DATA_FILE);
				if (f.isFile()) return f;
			}
		} catch (URISyntaxException | RuntimeException ignored) {
		}
		return new File(DATA_FILE);
	}

	String newId() { return String.valueOf(++nextId); }

	Account account(String phone) {
		for (Account a : accounts) if (a.phone.equals(phone)) return a;
		return null;
	}

	Terminal terminal(String no) {
		for (Terminal t : terminals) if (t.terminalNo.equals(no)) return t;
		return null;
	}

	Outlet outlet(String id) {
		for (Outlet o : outlets) if (o.id.equals(id)) return o;
		return null;
	}

	Parcel parcel(String id) {
		for (Parcel p : parcels) if (p.id.equalsIgnoreCase(String.valueOf(id).trim())) return p;
		return null;
	}

	Slip slip(String id) {
		for (Slip s : slips) if (s.id.equals(id)) return s;
		return null;
	}

	Order order(String id, String phone) {
		for (Order o : orders) if (o.orderId.equals(id) && (phone == null || o.phone.equals(phone))) return o;
		return null;
	}

	boolean isImage(String name) {
		if (images.containsKey(name)) return true;
		for (Slide s : slides) if (name.equals(s.cover)) return true;
		return false;
	}

	/** A booking becomes paid: the cells are taken from the free counts. */
	void pay(Order o) {
		Terminal t = terminal(o.terminalNo);
		for (BoxLine b : o.boxList) {
			Cell c = t == null ? null : t.cell(b.boxType);
			if (c != null) c.free = Math.max(0, c.free - b.num);
		}
		o.status = "1";
		o.payMode = "1";
		o.payTime = format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		o.realFee = o.payFee;
		o.trailList.add(trail(o, "1", 0));
	}

	Trail trail(Order o, String status, int refund) {
		Trail t = new Trail();
		t.createTime = format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		t.status = status;
		t.payFee = o.payFee;
		t.refundPrice = refund;
		t.trailDetailList = o.boxList;
		return t;
	}

	static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
