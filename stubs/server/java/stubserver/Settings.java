/*
 * Stand-in back end, settings: changes a pay password against the old one, checks a user's
 * identity (texted code and the ID number on file) before a forgotten pay password is reset, and
 * keeps the feedback users send. State lives in memory.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Settings {

	private static final String PAY_PASSWORD = "\\d{6}";

	private final Accounts accounts;
	private final List<String[]> feedback = new ArrayList<>();

	Settings(Accounts accounts) {
		this.accounts = accounts;
	}

	/** modifyPayPassword {phoneNo, oldPassword, newPassword} */
	JsonObject modifyPayPassword(JsonObject req) {
		Accounts.User user = accounts.user(StubServer.str(req, "phoneNo"));
		if (user == null || user.payPassword == null) {
			return StubServer.answer("fail", "未设置支付密码");
		}
		if (!user.payPassword.equals(StubServer.str(req, "oldPassword"))) {
			return StubServer.answer("fail", "原支付密码错误");
		}
		return setPayPassword(user, StubServer.str(req, "newPassword"));
	}

	/** verifyResetPwdUserInfo {phoneNo, idNo, verifyCode}: the code stays good for the reset. */
	JsonObject verifyIdentity(JsonObject req) {
		return identified(req) == null ? StubServer.answer("fail", "身份信息不符") : StubServer.answer("ok", null);
	}

	/** resetPayPassword {phoneNo, idNo, verifyCode, newPassword}: uses up the code. */
	JsonObject resetPayPassword(JsonObject req) {
		Accounts.User user = identified(req);
		if (user == null) {
			return StubServer.answer("fail", "身份信息不符");
		}
		JsonObject rsp = setPayPassword(user, StubServer.str(req, "newPassword"));
		if ("ok".equals(StubServer.str(rsp, "status"))) {
			accounts.useCode(user.phoneNo);
		}
		return rsp;
	}

	/** addFeedback {feedback, mobile} */
	JsonObject addFeedback(JsonObject req) {
		String text = StubServer.str(req, "feedback");
		String mobile = StubServer.str(req, "mobile");
		if (text == null || text.trim().isEmpty()) {
			return StubServer.answer("fail", "请输入反馈意见");
		}
		if (mobile == null || !mobile.matches(Accounts.PHONE)) {
			return StubServer.answer("fail", "手机号码不正确");
		}
		feedback.add(new String[] {mobile, text});
		System.out.println("[feedback] " + mobile + ": " + text);
		return StubServer.answer("ok", "提交成功");
	}

	/** The feedback texts sent with this phone number, oldest first. */
	List<String> feedback(String mobile) {
		List<String> texts = new ArrayList<>();
		for (String[] f : feedback) {
			if (f[0].equals(mobile)) {
				texts.add(f[1]);
			}
		}
		return texts;
	}

	private Accounts.User identified(JsonObject req) {
		String phone = StubServer.str(req, "phoneNo");
		Accounts.User user = accounts.user(phone);
		String idNo = StubServer.str(req, "idNo");
		boolean match = user != null && user.idNo != null && user.idNo.equalsIgnoreCase(idNo)
				&& accounts.codeValid(phone, StubServer.str(req, "verifyCode"));
		return match ? user : null;
	}

	private static JsonObject setPayPassword(Accounts.User user, String password) {
		if (password == null || !password.matches(PAY_PASSWORD)) {
			return StubServer.answer("fail", "支付密码须为6位数字");
		}
		user.payPassword = password;
		return StubServer.answer("ok", "支付密码已设置");
	}
}
