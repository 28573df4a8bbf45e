// Replacement of the app's backend rules: users, SMS codes, tasks, photos and wallet, kept in memory.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps users, one-time SMS codes, tasks, trades and photos in memory and answers each request
 * path with an object of error, message and data, where a broken rule gives its own error code and
 * message. All of this state is shared by the synchronized entry points call, upload, photo and
 * lastCode.
 */
class Store {
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class User {
		String uid, mobile, nickname, avatar = "", pwd;
		int money;
	}

	static class Task {
		int tid, price, live;
		double lat, lng;
		String title, description, address, state = "CREATED";
		long expireTime;
		List<String> images = new ArrayList<String>();
		User poster, taker;
	}

	static class Trade {
		int oid, amount;
		long createTime = now();
		User user;
		String channel, type, state;
	}

	private static final Pattern OUT_TRADE_NO = Pattern.compile("out_trade_no\\W+(\\d+)");
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>(), lastCodes = new HashMap<String, String>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final List<Trade> trades = new ArrayList<Trade>();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final List<String[]> feedback = new ArrayList<String[]>();

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** Answers the request at path, or null for an unknown path. */
	synchronized JSONObject call(String path, Map<String, String> p) {
		try {
			Object data = route(path, p);
			return data == this ? null : answer(0, "成功", data);
		} catch (Fail f) {
			return answer(f.code, f.getMessage(), null);
		} catch (RuntimeException | JSONException e) {
			return answer(7, "参数错误", null);
		}
	}

	private static JSONObject answer(int error, String message, Object data) {
		try {
			return new JSONObject().put("error", error).put("message", message).putOpt("data", data);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private Object route(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "user/sendCode.json": return sendCode(p.get("mobile"), p.get("type"));
		case "user/login.json": return login(p.get("mobile"), p.get("code"));
		case "user/update.json": return update(user(p.get("uid")), p.get("nickname"), p.get("avatar"));
		case "user/addFeedback.json": feedback.add(new String[] { p.get("content"), p.get("email") }); return null;
		case "user/getMoney.json": return user(p.get("uid")).money;
		case "user/isPayPasswordSet.json": return user(p.get("uid")).pwd == null ? 0 : 1;
		case "user/setPayPassword.json": return setPayPassword(p.get("mobile"), p.get("code"), p.get("pwd"));
		case "user/checkPayPassword.json":
			if (!p.get("pwd").equals(user(p.get("uid")).pwd)) throw new Fail(5, "提现密码错误");
			return null;
		case "task/add.json": return add(p);
		case "task/listByPosition.json": return near(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
		case "task/postedBy.json": return tasks(true, p.get("posterId"), p.get("lastMinId"), p.get("pageSize"));
		case "task/takenBy.json": return tasks(false, p.get("takerId"), p.get("lastMinId"), p.get("pageSize"));
		case "task/byTid.json": return json(task(p.get("tid")));
		case "task/take.json": return take(task(p.get("tid")), user(p.get("takerId")));
		case "task/cancel.json": return move(task(p.get("tid")), p.get("posterId"), true, "CREATED", "CANCELED");
		case "task/finish.json": return move(task(p.get("tid")), p.get("takerId"), false, "TAKEN", "DONE");
		case "task/confirm.json": return move(task(p.get("tid")), p.get("posterId"), true, "DONE", "CONFIRMED");
		case "task/reject.json": return move(task(p.get("tid")), p.get("posterId"), true, "DONE", "REJECTED");
		case "task/attachPhoto.json": return photo(task(p.get("tid")), p.get("photoName"), true);
		case "task/detachPhoto.json": return photo(task(p.get("tid")), p.get("photoName"), false);
		case "pay/zfb/getOrderInfo.json": return order(user(p.get("uid")), p.get("total_amount"), "Alipay");
		case "pay/wx/getOrderInfo.json": return order(user(p.get("uid")), p.get("total_amount"), "Weixin");
		case "pay/zfb/check.json": return check(new JSONObject(p.get("result")));
		case "pay/wx/getopenid.json":
			if (p.get("code").isEmpty()) throw new Fail(7, "参数错误");
			return "openid_" + p.get("code");
		case "pay/zfb/withdraw.json": return withdraw(user(p.get("uid")), p.get("total_amount"), "Alipay");
		case "pay/wx/withdraw.json": return withdraw(user(p.get("uid")), p.get("total_amount"), "Weixin");
		case "pay/history.json": return history(user(p.get("uid")), p.get("lastMinId"));
		}
		return this;
	}

	private Object sendCode(String mobile, String type) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(type + ":" + mobile, code);
		lastCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return null;
	}

	/** Uses up the code sent to mobile for type, or fails. */
	private void useCode(String type, String mobile, String code) {
		if (code == null || !code.equals(codes.get(type + ":" + mobile))) throw new Fail(1, "验证码错误");
		codes.remove(type + ":" + mobile);
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) return u;
		}
		return null;
	}

	private Object login(String mobile, String code) throws JSONException {
		useCode("1", mobile, code);
		User u = byMobile(mobile);
		if (u == null) {
			u = new User();
			u.uid = String.valueOf(users.size() + 1);
			u.mobile = u.nickname = mobile;
			users.put(u.uid, u);
		}
		return json(u);
	}

	private User user(String uid) {
		User u = users.get(uid);
		if (u == null) throw new Fail(2, "用户不存在");
		return u;
	}

	private Object update(User u, String nickname, String avatar) throws JSONException {
		if (nickname != null) u.nickname = nickname;
		if (avatar != null) u.avatar = avatar;
		return json(u);
	}

	private Object setPayPassword(String mobile, String code, String pwd) {
		useCode("2", mobile, code);
		User u = byMobile(mobile);
		if (u == null) throw new Fail(2, "用户不存在");
		u.pwd = pwd;
		return null;
	}

	private JSONObject json(User u) throws JSONException {
		if (u == null) return null;
		int posted = 0, taken = 0;
		for (Task t : tasks) {
			if (t.poster == u) posted++;
			if (t.taker == u) taken++;
		}
		return new JSONObject().put("uid", u.uid).put("mobile", u.mobile).put("nickname", u.nickname)
				.put("avatar", u.avatar).put("money", u.money).put("level", 1).put("postTask", posted).put("takeTask", taken);
	}

	/** A task not done by its end reads EXPIRED, and its bonus goes back to the poster. */
	private void expire(Task t) {
		if ((t.state.equals("CREATED") || t.state.equals("TAKEN")) && now() > t.expireTime) {
			t.state = "EXPIRED";
			t.poster.money += t.price;
		}
	}

	private Task task(String tid) {
		int i = Integer.parseInt(tid) - 1;
		if (i < 0 || i >= tasks.size()) throw new Fail(3, "任务不存在");
		Task t = tasks.get(i);
		expire(t);
		return t;
	}

	private JSONObject json(Task t) throws JSONException {
		expire(t);
		return new JSONObject().put("tid", t.tid).put("lat", t.lat).put("lng", t.lng).put("title", t.title)
				.put("description", t.description).put("livePhotoRequired", t.live).put("imageList", new JSONArray(t.images))
				.put("price", t.price).put("address", t.address).put("expireTime", t.expireTime).put("state", t.state)
				.put("poster", json(t.poster)).putOpt("taker", json(t.taker));
	}

	private Object add(Map<String, String> p) throws JSONException {
		User poster = user(p.get("posterId"));
		Task t = new Task();
		t.price = Integer.parseInt(p.get("price"));
		if (t.price <= 0) throw new Fail(7, "参数错误");
		if (poster.money < t.price) throw new Fail(60, "余额不足");
		poster.money -= t.price;
		t.poster = poster;
		t.tid = tasks.size() + 1;
		t.title = p.get("title");
		t.description = p.get("description");
		t.lat = Double.parseDouble(p.get("lat"));
		t.lng = Double.parseDouble(p.get("lng"));
		t.live = Integer.parseInt(p.get("livePhotoRequired"));
		t.address = p.get("address");
		t.expireTime = now() + Long.parseLong(p.get("expireTime"));
		tasks.add(t);
		return json(t);
	}

	/** Open tasks within 5 km of the point, one group per place. */
	private Object near(double lat, double lng) throws JSONException {
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (Task t : tasks) {
			expire(t);
			double x = Math.toRadians(t.lng - lng) * Math.cos(Math.toRadians(lat)), y = Math.toRadians(t.lat - lat);
			if (t.state.equals("CREATED") && 6371000 * Math.hypot(x, y) <= 5000) {
				String place = t.lat + "," + t.lng;
				if (!groups.containsKey(place)) groups.put(place, new JSONArray());
				groups.get(place).put(json(t));
			}
		}
		return new JSONArray(groups.values());
	}

	private Object tasks(boolean posted, String uid, String lastMinId, String pageSize) throws JSONException {
		int last = Integer.parseInt(lastMinId), size = pageSize == null ? 15 : Integer.parseInt(pageSize);
		JSONArray a = new JSONArray();
		for (int i = tasks.size() - 1; i >= 0 && a.length() < size; i--) {
			Task t = tasks.get(i);
			User u = posted ? t.poster : t.taker;
			if ((last == 0 || t.tid < last) && u != null && u.uid.equals(uid)) a.put(json(t));
		}
		return a;
	}

	private static void need(boolean rule) {
		if (!rule) throw new Fail(4, "当前任务状态不允许此操作");
	}

	private Object take(Task t, User taker) throws JSONException {
		need(t.state.equals("CREATED") && t.poster != taker);
		t.taker = taker;
		t.state = "TAKEN";
		return json(t);
	}

	/** Moves t from one state to the next for its poster or its taker, paying the bonus where due. */
	private Object move(Task t, String uid, boolean byPoster, String from, String to) throws JSONException {
		User u = byPoster ? t.poster : t.taker;
		need(t.state.equals(from) && u != null && u.uid.equals(uid) && (!to.equals("DONE") || !t.images.isEmpty()));
		t.state = to;
		if (to.equals("CANCELED") || to.equals("REJECTED")) t.poster.money += t.price;
		if (to.equals("CONFIRMED")) t.taker.money += t.price;
		return json(t);
	}

	private Object photo(Task t, String name, boolean attach) throws JSONException {
		need(t.state.equals("TAKEN") && (attach ? photos.containsKey(name) && t.images.add(name) : t.images.remove(name)));
		return json(t);
	}

	/** Stores an uploaded photo and its "suolue_" thumbnail; answers the new name. */
	synchronized JSONObject upload(byte[] photo) {
		if (photo == null) return answer(7, "参数错误", null);
		String name = "photo" + (photos.size() / 2 + 1) + ".jpg";
		photos.put(name, photo);
		photos.put("suolue_" + name, thumbnail(photo));
		return answer(0, "成功", name);
	}

	synchronized byte[] photo(String name) {
		return name == null ? null : photos.get(name);
	}

	private static byte[] thumbnail(byte[] photo) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(photo));
			if (src == null) return photo;
			double s = Math.min(1, 200.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * s)), h = Math.max(1, (int) (src.getHeight() * s));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			dst.getGraphics().drawImage(src, 0, 0, w, h, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return photo;
		}
	}

	private int amount(String yuan) {
		int a = (int) Double.parseDouble(yuan);
		if (a <= 0) throw new Fail(7, "参数错误");
		return a;
	}

	private Trade trade(User u, int amount, String channel, String type, String state) {
		Trade t = new Trade();
		t.oid = trades.size() + 1;
		t.user = u;
		t.amount = amount;
		t.channel = channel;
		t.type = type;
		t.state = state;
		trades.add(t);
		return t;
	}

	private JSONObject json(Trade t) throws JSONException {
		return new JSONObject().put("oid", t.oid).put("createTime", t.createTime).put("amount", t.amount)
				.put("channel", t.channel).put("state", t.state).put("type", t.type);
	}

	/** Records a deposit and answers its order: Alipay's as an order string, WeChat's as the PayReq fields. */
	private Object order(User u, String totalAmount, String channel) throws JSONException {
		Trade t = trade(u, amount(totalAmount), channel, "ADD", "CREATED");
		if (channel.equals("Alipay")) {
			String biz = new JSONObject().put("out_trade_no", String.valueOf(t.oid)).put("total_amount", t.amount + ".00")
					.put("subject", "充值").toString();
			return "app_id=bang&method=alipay.trade.app.pay&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8);
		}
		JSONObject o = new JSONObject().put("appid", "YOUR_WX_APP_ID").put("partnerid", "bang")
				.put("prepayid", "wx" + t.oid).put("noncestr", Long.toHexString(random.nextLong()))
				.put("timestamp", String.valueOf(now()));
		return o.put("sign", String.format("%08X", o.toString().hashCode()));
	}

	/** Checks what Alipay answered the app: {resultStatus, memo, result} where result holds out_trade_no. */
	private Object check(JSONObject r) throws JSONException {
		Matcher m = OUT_TRADE_NO.matcher(r.optString("result"));
		int i = m.find() ? Integer.parseInt(m.group(1)) - 1 : -1;
		Trade t = i >= 0 && i < trades.size() ? trades.get(i) : null;
		if (t == null || !t.state.equals("CREATED") || !t.type.equals("ADD") || !t.channel.equals("Alipay")) {
			throw new Fail(6, "订单无效");
		}
		if (!r.optString("resultStatus").replaceAll("[{}]", "").equals("9000")) {
			t.state = "FAIL";
			throw new Fail(8, "支付失败");
		}
		t.state = "SUCCESS";
		t.user.money += t.amount;
		return json(t);
	}

	private Object withdraw(User u, String totalAmount, String channel) throws JSONException {
		int a = amount(totalAmount);
		if (u.money < a) throw new Fail(60, "余额不足");
		u.money -= a;
		return json(trade(u, a, channel, "WITHDRAW", "SUCCESS"));
	}

	private Object history(User u, String lastMinId) throws JSONException {
		int last = Integer.parseInt(lastMinId);
		JSONArray a = new JSONArray();
		for (int i = trades.size() - 1; i >= 0 && a.length() < 10; i--) {
			Trade t = trades.get(i);
			if ((last == 0 || t.oid < last) && t.user == u) a.put(json(t));
		}
		return a;
	}
}
