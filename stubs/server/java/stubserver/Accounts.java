/*
 * Stand-in back end, accounts: texts login codes (printed to the log, as the SMS gateway would
 * send them), logs users in with them (a new phone is registered) and answers the user in the
 * fields of entity.UserBeans. Users come from data.json and live in memory.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

final class Accounts {

	static final String PHONE = "1[35789]\\d{9}";

	/** A user as data.json holds it. */
	static final class User {
		String phoneNo;
		BigDecimal balance = BigDecimal.ZERO;
		int rankNo;
		String payPassword;
		String idNo;
		String name;
		String idCompletion = "0";
	}

	private static final class Code {
		final String code;
		final LocalDateTime until;

		Code(String code, LocalDateTime until) {
			this.code = code;
			this.until = until;
		}
	}

	private final StubServer server;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	Accounts(StubServer server) {
		this.server = server;
		for (JsonElement e : server.data.getAsJsonArray("users")) {
			User user = StubServer.GSON.fromJson(e, User.class);
			users.put(user.phoneNo, user);
		}
	}

	/** getVerificationCode {phoneNo} */
	JsonObject sendCode(JsonObject req) {
		String phone = StubServer.str(req, "phoneNo");
		if (phone == null || !phone.matches(PHONE)) {
			return StubServer.answer("fail", "手机号码不正确");
		}
		int minutes = server.data.get("codeMinutes").getAsInt();
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(code, server.now().plusMinutes(minutes)));
		System.out.println("[sms] " + phone + ": 您的验证码是" + code + "，" + minutes + "分钟内有效。");
		return StubServer.answer("ok", "验证码已发送");
	}

	/** login {phoneNo, verifyCode}: the code is good once and until it expires. */
	JsonObject login(JsonObject req) {
		String phone = StubServer.str(req, "phoneNo");
		Code code = phone == null ? null : codes.get(phone);
		if (code == null || !code.code.equals(StubServer.str(req, "verifyCode"))) {
			return StubServer.answer("fail", "验证码错误");
		}
		codes.remove(phone);
		if (server.now().isAfter(code.until)) {
			return StubServer.answer("fail", "验证码已过期，请重新获取");
		}
		User user = users.get(phone);
		if (user == null) {
			user = new User();
			user.phoneNo = phone;
			users.put(phone, user);
		}
		JsonObject rsp = StubServer.answer("ok", "登录成功");
		rsp.add("data", view(user));
		return rsp;
	}

	/** getUserInfo {phoneNo} */
	JsonObject userInfo(JsonObject req) {
		User user = user(StubServer.str(req, "phoneNo"));
		if (user == null) {
			return StubServer.answer("fail", "用户不存在");
		}
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", view(user));
		return rsp;
	}

	User user(String phone) {
		return phone == null ? null : users.get(phone);
	}

	/** Whether the code is the one last texted to the phone and has not expired; it stays good until used. */
	boolean codeValid(String phone, String code) {
		Code sent = phone == null ? null : codes.get(phone);
		return sent != null && sent.code.equals(code) && !server.now().isAfter(sent.until);
	}

	void useCode(String phone) {
		codes.remove(phone);
	}

	String sentCode(String phone) {
		Code code = codes.get(phone);
		return code == null ? null : code.code;
	}

	/** The discount ("9.5" is 95%) of a member rank; no discount for an unknown rank. */
	BigDecimal discount(int rankNo) {
		BigDecimal discount = BigDecimal.TEN;
		for (JsonElement e : server.data.getAsJsonArray("ranks")) {
			if (e.getAsJsonObject().get("rankNo").getAsInt() == rankNo) {
				discount = e.getAsJsonObject().get("discount").getAsBigDecimal();
			}
		}
		return discount;
	}

	/** The lowest discount of all ranks: the most a member account can save. */
	BigDecimal bestDiscount() {
		BigDecimal best = BigDecimal.TEN;
		for (JsonElement e : server.data.getAsJsonArray("ranks")) {
			best = best.min(e.getAsJsonObject().get("discount").getAsBigDecimal());
		}
		return best;
	}

	private JsonObject view(User user) {
		JsonObject data = new JsonObject();
		data.addProperty("phoneNo", user.phoneNo);
		data.addProperty("balance", user.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
		data.addProperty("rankNo", user.rankNo);
		data.addProperty("proValue", discount(user.rankNo).movePointLeft(1).toPlainString());
		data.addProperty("hasPayPassword", user.payPassword == null ? 0 : 1);
		data.addProperty("idCompletion", user.idCompletion);
		return data;
	}
}
