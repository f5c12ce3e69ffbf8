// Stand-in for the app's backend server (http://<host>:9696/MoneyShake/...), which is not here.
// JDK only. It keeps users and their records in memory and computes every answer from that state
// and the request. Run: java stubs/server/BackendServer.java [port]   (default 9696)
package com.torderia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {
	public static final int SHAKE_INTERVAL = 3600;
	public static final int SHAKE_ENERGY = 2000;
	static final int NEW_USER_BONUS = 100;
	static final int WEEK_ENERGY_COST = 2000;
	static final int WEEK_MONEY_COST = 100;

	/** A user and its records; records are kept in the form the app reads them. */
	public static class Account {
		public String id;
		public String username;
		public String password;
		public String nickname;
		public String token;
		public long leftMoney, totalMoney, todayMoney;
		public long leftEnergy, energy5, totalTaskEnergy, task5000Energy;
		public int luckyCode;
		public long shakeTime;
		String day = "";
		boolean newUserBonusTaken;
		final Map<String, String> rewards = new HashMap<>();
		public final List<Map<String, Object>> shakes = new ArrayList<>();
		public final List<Map<String, Object>> energies = new ArrayList<>();
		public final List<Map<String, Object>> withdrawals = new ArrayList<>();
		public final List<Map<String, Object>> notices = new ArrayList<>();
		final List<Map<String, Object>> hourlyEntries = new ArrayList<>();
		final List<Map<String, Object>> weeklyEntries = new ArrayList<>();

		String phone() {
			return username != null ? username : id;
		}
	}

	/** A money-bonus draw: hourly or weekly periods, the last `closing` seconds of each are the draw. */
	class Draw {
		final long length, closing;
		final int base, step;
		final Map<Long, List<Object[]>> entries = new LinkedHashMap<>();
		String lastWinner = "暂无";

		Draw(long length, long closing, int base, int step) {
			this.length = length;
			this.closing = closing;
			this.base = base;
			this.step = step;
		}

		long period() {
			return now() / length;
		}

		boolean open() {
			return now() % length < length - closing;
		}

		List<Object[]> current() {
			return entries.computeIfAbsent(period(), k -> new ArrayList<>());
		}

		int bonus(List<Object[]> list) {
			return base + step * list.size();
		}

		void settle(String name) {
			for (Map.Entry<Long, List<Object[]>> e : new ArrayList<>(entries.entrySet())) {
				if (e.getKey() >= period()) {
					continue;
				}
				List<Object[]> list = entries.remove(e.getKey());
				if (list.isEmpty()) {
					continue;
				}
				int bonus = bonus(list);
				Object[] winner = list.get(random.nextInt(list.size()));
				Object winnerCopy = ((Map<?, ?>) winner[1]).get("copyID");
				for (Object[] entry : list) {
					@SuppressWarnings("unchecked")
					Map<String, Object> order = (Map<String, Object>) entry[1];
					order.put("bonusCount", bonus);
					order.put("result", entry == winner ? 1 : 0);
					order.put("bonusCopyID", winnerCopy);
				}
				Account account = (Account) winner[0];
				account.leftMoney += bonus;
				account.totalMoney += bonus;
				lastWinner = account.phone();
				notice(account, name + "中奖", "恭喜您在" + name + "第 " + e.getKey() + " 期中奖，获得红包" + yuan(bonus) + "元。");
			}
		}
	}

	final HttpServer server;
	final Map<String, Account> users = new LinkedHashMap<>();
	final List<String> bonusList = new ArrayList<>();
	final Draw hourly = new Draw(3600, 300, 500, 100);
	final Draw weekly = new Draw(7 * 24 * 3600, 3600, 5000, 200);
	final Random random = new Random();
	int nextRecordId = 1;
	/** Seconds added to the wall clock, so that a test can place itself in a period or move past it. */
	public volatile long clockOffset;

	public BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/MoneyShake/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 9696);
		System.out.println("BackendServer on 127.0.0.1:" + backend.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public Account user(String id) {
		return users.get(id);
	}

	long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	static String yuan(long fen) {
		return String.format("%.2f", fen / 100.0);
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath().substring("/MoneyShake/".length());
		hourly.settle("幸运抢红包");
		weekly.settle("超级红包");
		Map<String, Object> answer;
		switch (path) {
		case "SignIn":
			answer = "yestodayTop".equals(q.get("requestType")) ? top()
					: "moneyBonusInfo".equals(q.get("requestType")) ? moneyBonusInfo()
					: signIn(q.get("userID"), exchange.getRequestHeaders().getFirst("Host"));
			break;
		case "BreakEgg":
			answer = breakEgg(users.get(q.get("userID")));
			break;
		case "AddPoints":
			answer = addPoints(auth(q), q.get("requestType"));
			break;
		case "Login":
			answer = login(q.get("username"), q.get("pwd"));
			break;
		case "UserSignUp":
			answer = signUp(q);
			break;
		case "GetBonus":
			answer = getBonus(q);
			break;
		case "GetNotification":
			answer = "read".equals(q.get("requestType")) ? readNotice(q.get("id")) : list(q, "noticeList", auth(q), a -> a.notices);
			break;
		case "LuckyBonusOrderList":
			answer = orderList(q);
			break;
		case "MoneyBonusAddOrder":
			answer = addOrder(auth(q), "week".equals(q.get("requestType")), q.get("payType"));
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The user named by userID, when its token matches (a user that never logged in has none). */
	Account auth(Map<String, String> q) {
		Account account = users.get(q.get("userID"));
		if (account == null || account.token != null && !account.token.equals(q.get("token"))) {
			return null;
		}
		newDay(account);
		return account;
	}

	void newDay(Account account) {
		String today = time(now()).substring(0, 10);
		if (!today.equals(account.day)) {
			account.day = today;
			account.todayMoney = 0;
			account.task5000Energy = 0;
		}
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static Map<String, Object> message(String code, String message) {
		return map("responseMessage", map("messageCode", code), "message", message);
	}

	Map<String, Object> record(List<Map<String, Object>> list, Object... keysAndValues) {
		Map<String, Object> r = map("id", nextRecordId++);
		r.putAll(map(keysAndValues));
		list.add(r);
		return r;
	}

	void notice(Account account, String title, String content) {
		record(account.notices, "title", title, "content", content, "status", "0", "createTime", time(now()));
	}

	Map<String, Object> top() {
		List<Account> all = new ArrayList<>(users.values());
		Map<String, Object> answer = new LinkedHashMap<>();
		for (String list : new String[] { "topMoneyList", "topEnergyList" }) {
			boolean money = list.equals("topMoneyList");
			all.sort((a, b) -> Long.compare(money ? b.totalMoney : b.totalTaskEnergy, money ? a.totalMoney : a.totalTaskEnergy));
			List<Object> top = new ArrayList<>();
			for (Account a : all) {
				long count = money ? a.totalMoney : a.totalTaskEnergy;
				if (count > 0 && top.size() < 5) {
					top.add(map("phone", a.phone(), "count", count));
				}
			}
			answer.put(list, top);
		}
		return answer;
	}

	Map<String, Object> moneyBonusInfo() {
		Map<String, Object> answer = new LinkedHashMap<>();
		String[] suffixes = { "", "Week" };
		Draw[] draws = { hourly, weekly };
		for (int i = 0; i < 2; i++) {
			Draw d = draws[i];
			answer.put("status" + suffixes[i], d.open() ? 1 : 0);
			answer.put("leftTime" + suffixes[i], d.length - now() % d.length);
			answer.put("period" + suffixes[i], d.period());
			answer.put("bonusCount" + suffixes[i], d.bonus(d.current()));
			answer.put("copyID" + suffixes[i], d.current().size());
			answer.put("cellphone" + suffixes[i], d.lastWinner);
		}
		return answer;
	}

	Map<String, Object> signIn(String userID, String host) {
		Account a = users.get(userID);
		if (a == null) {
			a = new Account();
			a.id = Integer.toString(users.size() + 1);
			users.put(a.id, a);
		}
		newDay(a);
		int unread = 0;
		for (Map<String, Object> n : a.notices) {
			unread += "0".equals(n.get("status")) ? 1 : 0;
		}
		List<Object> latest = new ArrayList<>();
		for (int i = bonusList.size() - 1; i >= 0 && latest.size() < 10; i--) {
			latest.add(map("message", bonusList.get(i)));
		}
		return map("userID", a.id, "serverTime", now(), "shakeTime", a.shakeTime, "nextShakeTime", SHAKE_INTERVAL,
				"leftEnergy", a.leftEnergy, "shakeEnergy", SHAKE_ENERGY, "leftMoney", a.leftMoney, "totalToday", a.todayMoney,
				"totalMoney", a.totalMoney, "energy5", a.energy5, "luckyCode", a.luckyCode, "task5000Energy", a.task5000Energy,
				"totalTaskEnergy", a.totalTaskEnergy, "noticeCount", unread, "bonusList", latest,
				"wxConfig", map("WXTimeLineTitle", "摇一摇，红包领不停", "WXTimeLineDesc", "我已经摇到" + yuan(a.totalMoney) + "元红包，快来一起摇！",
						"WXTimeLineURL", "http://" + host + "/MoneyShake/Jsp/share.jsp?userID=" + a.id),
				"adStatus", "1");
	}

	Map<String, Object> breakEgg(Account a) {
		if (a == null) {
			return map("bonus_type", "NONE", "bonus_content", "用户不存在！");
		}
		newDay(a);
		boolean waiting = now() - a.shakeTime < SHAKE_INTERVAL;
		if (waiting && a.leftEnergy < SHAKE_ENERGY) {
			return map("bonus_type", "NONE", "bonus_content", "还未到摇奖时间，能量也不足" + SHAKE_ENERGY + "，请稍后再摇！");
		}
		if (waiting) {
			a.leftEnergy -= SHAKE_ENERGY;
		}
		a.shakeTime = now();
		// 能量池越高，摇到红包的概率越大；摇到红包后能量池清空
		double moneyChance = a.energy5 > 8000 ? 1 : a.energy5 <= 0 ? 0.1 : 0.2 + a.energy5 / 10000.0;
		double roll = random.nextDouble();
		String type;
		String content;
		if (roll < moneyChance) {
			int fen = 10 + random.nextInt(91);
			a.leftMoney += fen;
			a.totalMoney += fen;
			a.todayMoney += fen;
			a.energy5 = 0;
			type = "MONEY";
			content = "恭喜您摇到红包" + yuan(fen) + "元！";
			record(a.shakes, "type", type, "count", fen, "create_time", time(now()), "message", content);
			bonusList.add(a.phone() + "摇到红包" + yuan(fen) + "元");
		} else if (roll < moneyChance + (1 - moneyChance) * 0.8) {
			int energy = 100 * (1 + random.nextInt(10));
			a.leftEnergy += energy;
			a.energy5 += energy;
			type = "ENERGY";
			content = "恭喜您摇到能量" + energy + "！";
			record(a.energies, "type", type, "count", energy, "create_time", time(now()), "message", content);
		} else {
			a.luckyCode++;
			type = "LUCKY_CODE";
			content = "恭喜您摇到一个幸运码！";
			record(a.shakes, "type", type, "count", 1, "create_time", time(now()), "message", content);
		}
		return map("bonus_type", type, "bonus_content", content);
	}

	Map<String, Object> addPoints(Account a, String requestType) {
		if (a == null) {
			return message("4001", "登录已失效，请重新登录！");
		}
		String today = time(now()).substring(0, 10);
		String[][] tasks = { { "wx", "500", "分享到朋友圈" }, { "firstTask", "1000", "完成首个任务" }, { "readInfo", "300", "阅读赚红包攻略" },
				{ "energyIcon", "2000", "积累能量图标" }, { "taskEnergy5000", "100", "完成每日5000能量任务" } };
		for (String[] task : tasks) {
			if (!task[0].equals(requestType)) {
				continue;
			}
			boolean once = task[0].equals("firstTask");
			if (a.rewards.containsKey(task[0]) && (once || today.equals(a.rewards.get(task[0])))) {
				return message("4004", once ? "该奖励已领取过！" : "今天已领取过该奖励，明天再来吧！");
			}
			if (task[0].equals("taskEnergy5000") && a.task5000Energy < 5000) {
				return message("4005", "今日任务能量不足5000，还差" + (5000 - a.task5000Energy) + "能量");
			}
			if (task[0].equals("energyIcon") && a.totalTaskEnergy < 10000) {
				return message("4005", "累计任务能量不足10000，还没有能量图标");
			}
			a.rewards.put(task[0], today);
			int amount = Integer.parseInt(task[1]);
			String content;
			if (task[0].equals("taskEnergy5000")) {
				a.leftMoney += amount;
				a.totalMoney += amount;
				a.todayMoney += amount;
				content = task[2] + "，获得红包" + yuan(amount) + "元";
				record(a.shakes, "type", "MONEY", "count", amount, "create_time", time(now()), "message", content);
			} else {
				a.leftEnergy += amount;
				a.totalTaskEnergy += amount;
				a.task5000Energy += amount;
				content = task[2] + "，获得能量" + amount;
				record(a.energies, "type", "TASK", "count", amount, "create_time", time(now()), "message", content);
			}
			return message("2000", content);
		}
		return message("4006", "未知的任务");
	}

	Account byName(String username) {
		for (Account a : users.values()) {
			if (a.username != null && a.username.equals(username)) {
				return a;
			}
		}
		return null;
	}

	Map<String, Object> loggedIn(Account a, String message) {
		a.token = UUID.randomUUID().toString().replace("-", "");
		Map<String, Object> answer = message("2000", message);
		answer.put("token", a.token);
		answer.put("userID", a.id);
		return answer;
	}

	Map<String, Object> login(String username, String pwd) {
		Account a = byName(username);
		if (a == null || !a.password.equals(pwd)) {
			return message("4001", "用户名或密码错误！");
		}
		return loggedIn(a, "登录成功");
	}

	Map<String, Object> signUp(Map<String, String> q) {
		String username = q.get("username");
		Account named = byName(username);
		if (username == null || username.isEmpty() || q.get("pwd") == null || q.get("pwd").isEmpty()) {
			return message("4002", "手机号和密码不得为空！");
		}
		if ("resetPassword".equals(q.get("requestType"))) {
			if (named == null) {
				return message("4003", "该手机号尚未注册！");
			}
			named.password = q.get("pwd");
			return loggedIn(named, "密码已重置");
		}
		if (named != null) {
			return message("4002", "该手机号已注册！");
		}
		Account a = users.get(q.get("userID"));
		if (a == null || a.username != null) {
			a = new Account();
			a.id = Integer.toString(users.size() + 1);
			users.put(a.id, a);
		}
		a.username = username;
		a.password = q.get("pwd");
		a.nickname = q.get("nickname");
		notice(a, "注册成功", "欢迎加入！新手红包" + yuan(NEW_USER_BONUS) + "元可以马上提现。");
		return loggedIn(a, "注册成功");
	}

	Map<String, Object> getBonus(Map<String, String> q) {
		Account a = users.get(q.get("userID"));
		if (a == null || a.token == null || !a.token.equals(q.get("token"))) {
			return message("4001", "请先登录！");
		}
		long amount;
		String type;
		if ("newUser".equals(q.get("requestType"))) {
			if (a.newUserBonusTaken) {
				return message("4007", "新手红包已领取过！");
			}
			a.newUserBonusTaken = true;
			amount = NEW_USER_BONUS;
			type = "newUser";
		} else {
			if (a.leftMoney <= 0) {
				return message("4007", "红包余额为0，无法提现！");
			}
			amount = a.leftMoney;
			a.leftMoney = 0;
			type = "normal";
		}
		String now = time(now());
		record(a.withdrawals, "type", type, "count", amount, "account", q.get("account"), "remarks", q.get("remarks"),
				"createTime", now, "updateTime", now, "hasDone", "处理中");
		notice(a, "提现申请", "您提现" + yuan(amount) + "元到账户" + q.get("account") + "的申请已提交，正在处理中。");
		return message("2000", "提现申请已提交：" + yuan(amount) + "元，正在处理中");
	}

	Map<String, Object> readNotice(String id) {
		for (Account a : users.values()) {
			for (Map<String, Object> n : a.notices) {
				if (String.valueOf(n.get("id")).equals(id)) {
					n.put("status", "1");
					return message("2000", "已读");
				}
			}
		}
		return message("4008", "通知不存在");
	}

	interface Records {
		List<Map<String, Object>> of(Account a);
	}

	/** One page (pageNow from 0) of a user's records, newest first. */
	Map<String, Object> list(Map<String, String> q, String name, Account a, Records records) {
		if (a == null) {
			return message("4001", "登录已失效，请重新登录！");
		}
		List<Map<String, Object>> all = records.of(a);
		int size = Integer.parseInt(q.getOrDefault("pageSize", "10"));
		int from = Integer.parseInt(q.getOrDefault("pageNow", "0")) * size;
		List<Object> page = new ArrayList<>();
		for (int i = all.size() - 1 - from; i >= 0 && page.size() < size; i--) {
			page.add(all.get(i));
		}
		Map<String, Object> answer = message("2000", "");
		answer.put(name, page);
		return answer;
	}

	Map<String, Object> orderList(Map<String, String> q) {
		Account a = auth(q);
		String type = q.getOrDefault("requestType", "");
		switch (type) {
		case "bonus":
			return list(q, "shakeList", a, u -> {
				List<Map<String, Object>> money = new ArrayList<>();
				for (Map<String, Object> s : u.shakes) {
					if ("MONEY".equals(s.get("type"))) {
						money.add(s);
					}
				}
				return money;
			});
		case "energy":
			return list(q, "shakeList", a, u -> u.energies);
		case "money_bonus_order":
			return list(q, "luckyCodeList", a, u -> u.hourlyEntries);
		case "money_bonus_week_order":
			return list(q, "luckyCodeList", a, u -> u.weeklyEntries);
		default:
			return list(q, "getList", a, u -> u.withdrawals);
		}
	}

	Map<String, Object> addOrder(Account a, boolean week, String payType) {
		if (a == null) {
			return message("4001", "登录已失效，请重新登录！");
		}
		Draw draw = week ? weekly : hourly;
		if (!draw.open()) {
			return message("4009", "正在开奖，请等待下一期！");
		}
		String paid;
		if (!week) {
			if (a.luckyCode < 1) {
				return message("4010", "幸运码不足，摇一摇可获得幸运码！");
			}
			a.luckyCode--;
			paid = "1个幸运码";
		} else if ("money".equals(payType)) {
			if (a.leftMoney < WEEK_MONEY_COST) {
				return message("4010", "红包余额不足" + yuan(WEEK_MONEY_COST) + "元！");
			}
			a.leftMoney -= WEEK_MONEY_COST;
			paid = yuan(WEEK_MONEY_COST) + "元红包";
		} else {
			if (a.leftEnergy < WEEK_ENERGY_COST) {
				return message("4010", "能量不足" + WEEK_ENERGY_COST + "！");
			}
			a.leftEnergy -= WEEK_ENERGY_COST;
			paid = WEEK_ENERGY_COST + "能量";
		}
		List<Object[]> entries = draw.current();
		int copyID = entries.size() + 1;
		Map<String, Object> order = record(week ? a.weeklyEntries : a.hourlyEntries, "periodID", draw.period(), "copyID", copyID,
				"createTime", time(now()));
		entries.add(new Object[] { a, order });
		return message("2000", "参与成功，使用" + paid + "，您的幸运码为 " + copyID);
	}

	static String json(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		StringBuilder sb = new StringBuilder();
		if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			sb.append('[');
			for (Object item : (List<?>) value) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			return sb.append(']').toString();
		}
		sb.append('"');
		for (char c : value.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
