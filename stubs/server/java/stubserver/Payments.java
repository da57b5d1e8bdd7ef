/*
 * Stand-in back end, payments: an order's pay method (a payment with its payId and the amount
 * due), paying orders and game goods from the wallet (pay password, amount and balance checked,
 * the money taken), the WeChat prepay request, the recharge tiers of data.json, recharges (pending:
 * the billing services that would pay them are not rebuilt) and their history, completing the
 * identity and setting the pay password, and the phones a device reports for its orders.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Payments {

	/** What payByWallet and payGameGoodsByWallet answer in data.result. */
	private static final int PAID = 0, FAILED = 1, NO_PASSWORD = 2, WRONG_PASSWORD = 3, SHORT = 4, WRONG_AMOUNT = 5;

	/** A payment waiting for its money: an order's (orderNo, by payMethod) or a recharge's (orderNo null). */
	private static final class Payment {
		final String payId;
		final BigDecimal amount;
		final String orderNo;
		final int payMethod;
		final String phoneNo;
		final LocalDateTime created;
		boolean paid;

		Payment(String payId, BigDecimal amount, String orderNo, int payMethod, String phoneNo, LocalDateTime created) {
			this.payId = payId;
			this.amount = amount;
			this.orderNo = orderNo;
			this.payMethod = payMethod;
			this.phoneNo = phoneNo;
			this.created = created;
		}
	}

	private final StubServer server;
	private final Accounts accounts;
	private final TrainOrders trainOrders;
	private final Map<String, Payment> payments = new LinkedHashMap<>();
	private final Set<String> paidGoods = new HashSet<>();
	private final Set<String> orderPhones = new HashSet<>();
	private final SecureRandom random = new SecureRandom();

	Payments(StubServer server, Accounts accounts, TrainOrders trainOrders) {
		this.server = server;
		this.accounts = accounts;
		this.trainOrders = trainOrders;
	}

	/** updateOrderPayMethod {orderNo, payMethod (0 wallet: actualAmt, 1 WeChat, 2 Alipay: orderAmt)} */
	JsonObject orderPayMethod(JsonObject req) {
		JsonObject order = trainOrders.order(StubServer.str(req, "orderNo"));
		String method = StubServer.str(req, "payMethod");
		if (order == null) {
			return StubServer.answer("fail", "订单不存在");
		} else if (order.get("orderStatus").getAsInt() == 8) {
			return StubServer.answer("fail", "订单已过期，请重新下单");
		} else if (order.get("orderStatus").getAsInt() != 0) {
			return StubServer.answer("fail", "订单已支付");
		} else if (method == null || !method.matches("[012]")) {
			return StubServer.answer("fail", "支付方式不正确");
		}
		Payment payment = add(order.get("0".equals(method) ? "actualAmt" : "orderAmt").getAsBigDecimal(),
				order.get("orderNo").getAsString(), Integer.parseInt(method), order.get("appUserMobile").getAsString());
		return withData(StubServer.answer("ok", null), "payId", payment.payId);
	}

	/** payByWallet {payAmt, payId, payPsw, phoneNo}: an order's payment by its wallet payId. */
	JsonObject payOrder(JsonObject req) {
		Payment payment = payments.get(String.valueOf(StubServer.str(req, "payId")));
		if (payment == null || payment.orderNo == null || payment.payMethod != 0 || !open(payment)) {
			return result(FAILED);
		}
		int result = fromWallet(req, payment.amount);
		if (result == PAID) {
			payment.paid = trainOrders.paid(payment.orderNo, 0);
		}
		return result(result);
	}

	/** payGameGoodsByWallet {payAmt, payId (the game order), payPsw, phoneNo}: each game order once. */
	JsonObject payGoods(JsonObject req) {
		String payId = StubServer.str(req, "payId");
		BigDecimal amount = amount(StubServer.str(req, "payAmt"));
		if (payId == null || payId.isEmpty() || paidGoods.contains(payId)) {
			return result(FAILED);
		}
		int result = fromWallet(req, amount != null && amount.signum() > 0 ? amount : null);
		if (result == PAID) {
			paidGoods.add(payId);
		}
		return result(result);
	}

	/** Checks the payer's pay password, the amount (the one due) and the balance, then takes the money. */
	private int fromWallet(JsonObject req, BigDecimal due) {
		Accounts.User user = accounts.user(StubServer.str(req, "phoneNo"));
		BigDecimal amount = amount(StubServer.str(req, "payAmt"));
		if (user == null) {
			return FAILED;
		} else if (user.payPassword == null) {
			return NO_PASSWORD;
		} else if (!user.payPassword.equals(StubServer.str(req, "payPsw"))) {
			return WRONG_PASSWORD;
		} else if (due == null || amount == null || amount.compareTo(due) != 0) {
			return WRONG_AMOUNT;
		} else if (user.balance.compareTo(amount) < 0) {
			return SHORT;
		}
		user.balance = user.balance.subtract(amount);
		return PAID;
	}

	/**
	 * payment/wpPerpayId?trade_no&total_fee&subject (GET): the WeChat prepay order of an unpaid
	 * payment, signed; {retcode, retmsg} when there is no such payment or the fee is not its amount.
	 */
	JsonObject prepay(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : String.valueOf(query).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Payment payment = payments.get(String.valueOf(params.get("trade_no")));
		BigDecimal fee = amount(params.get("total_fee"));
		JsonObject rsp = new JsonObject();
		if (payment == null || !open(payment) || fee == null || fee.compareTo(payment.amount) != 0) {
			rsp.addProperty("retcode", -1);
			rsp.addProperty("retmsg", payment == null || !open(payment) ? "订单不存在、已支付或已过期" : "支付金额不正确");
			return rsp;
		}
		rsp.addProperty("prepayid", "wx" + new BigInteger(96, random).toString(16));
		rsp.addProperty("noncestr", new BigInteger(64, random).toString(16));
		rsp.addProperty("timestamp", String.valueOf(server.millis(server.now()) / 1000));
		rsp.addProperty("package", "Sign=WXPay");
		String signed = "noncestr=" + rsp.get("noncestr").getAsString() + "&package=Sign=WXPay&prepayid="
				+ rsp.get("prepayid").getAsString() + "&timestamp=" + rsp.get("timestamp").getAsString();
		rsp.addProperty("sign", md5(signed));
		return rsp;
	}

	/** getAllDiscount {}: the recharge tiers {standard, remarks} of data.json. */
	JsonObject tiers(JsonObject req) {
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", server.data.getAsJsonArray("rechargeTiers").deepCopy());
		return rsp;
	}

	/** createRecharge {phoneNo, payAmt (a tier)}: a pending recharge, paid by WeChat or Alipay. */
	JsonObject createRecharge(JsonObject req) {
		String phone = StubServer.str(req, "phoneNo");
		BigDecimal amount = amount(StubServer.str(req, "payAmt"));
		if (accounts.user(phone) == null) {
			return StubServer.answer("fail", "用户不存在");
		}
		for (JsonElement tier : server.data.getAsJsonArray("rechargeTiers")) {
			if (amount != null && amount.compareTo(tier.getAsJsonObject().get("standard").getAsBigDecimal()) == 0) {
				return withData(StubServer.answer("ok", null), "payId", add(amount, null, -1, phone).payId);
			}
		}
		return StubServer.answer("fail", "充值金额不正确");
	}

	/** rechargeinfo {mobile, pageNow, pageSize}: this phone's recharges, newest first (status 0 pending, 1 paid). */
	JsonObject rechargeInfo(JsonObject req) {
		String phone = StubServer.str(req, "mobile");
		String pageNow = StubServer.str(req, "pageNow"), pageSize = StubServer.str(req, "pageSize");
		if (phone == null || pageNow == null || !pageNow.matches("[1-9]\\d{0,5}") || pageSize == null
				|| !pageSize.matches("[1-9]\\d{0,5}")) {
			return StubServer.answer("fail", "请求格式错误");
		}
		List<JsonObject> recharges = new ArrayList<>();
		for (Payment payment : payments.values()) {
			if (payment.orderNo == null && payment.phoneNo.equals(phone)) {
				JsonObject recharge = new JsonObject();
				recharge.addProperty("payId", payment.payId);
				recharge.addProperty("payAmt", payment.amount.toPlainString());
				recharge.addProperty("createTime", payment.created.format(StubServer.TIME));
				recharge.addProperty("status", payment.paid ? "1" : "0");
				recharges.add(0, recharge);
			}
		}
		int size = Integer.parseInt(pageSize);
		JsonArray page = new JsonArray();
		for (int i = (Integer.parseInt(pageNow) - 1) * size; i < recharges.size() && page.size() < size; i++) {
			page.add(recharges.get(i));
		}
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", page);
		return rsp;
	}

	/** addCustInfo {idNo, name, password, phoneNo}: the identity (idNo given) or the first pay password. */
	JsonObject addCustInfo(JsonObject req) {
		Accounts.User user = accounts.user(StubServer.str(req, "phoneNo"));
		String idNo = StubServer.str(req, "idNo");
		String password = StubServer.str(req, "password");
		if (user == null) {
			return StubServer.answer("fail", "用户不存在");
		} else if (idNo != null && !idNo.isEmpty()) {
			if (!idNo.matches("\\d{17}[\\dXx]")) {
				return StubServer.answer("fail", "身份证号码不正确");
			}
			user.idNo = idNo.toUpperCase();
			user.name = StubServer.str(req, "name");
			user.idCompletion = "1";
			return StubServer.answer("ok", "身份信息已完善");
		} else if (password == null || !password.matches("\\d{6}")) {
			return StubServer.answer("fail", "支付密码须为6位数字");
		} else if (user.payPassword != null) {
			return StubServer.answer("fail", "已设置支付密码");
		}
		user.payPassword = password;
		return StubServer.answer("ok", "支付密码设置成功");
	}

	/** loginMobileDiff {isDiancan, oldPhone:[{phone}]}: the phones this device ordered for. */
	JsonObject orderPhones(JsonObject req) {
		JsonElement phones = req == null ? null : req.get("oldPhone");
		if (phones == null || !phones.isJsonArray()) {
			return StubServer.answer("fail", "请求格式错误");
		}
		List<String> reported = new ArrayList<>();
		for (JsonElement e : phones.getAsJsonArray()) {
			String phone = e.isJsonObject() ? StubServer.str(e.getAsJsonObject(), "phone") : null;
			if (phone == null || !phone.matches(Accounts.PHONE)) {
				return StubServer.answer("fail", "手机号码不正确");
			}
			reported.add(phone);
		}
		orderPhones.addAll(reported);
		return StubServer.answer("ok", null);
	}

	private Payment add(BigDecimal amount, String orderNo, int payMethod, String phone) {
		LocalDateTime now = server.now();
		Payment payment = new Payment(now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				+ String.format("%06d", payments.size() + 1), amount, orderNo, payMethod, phone, now);
		payments.put(payment.payId, payment);
		return payment;
	}

	/** Whether the payment can still be paid: not yet paid, and an order's still unpaid and in time. */
	private boolean open(Payment payment) {
		return !payment.paid && (payment.orderNo == null
				|| trainOrders.order(payment.orderNo).get("orderStatus").getAsInt() == 0);
	}

	private static BigDecimal amount(String text) {
		return text != null && text.matches("\\d{1,7}(\\.\\d{1,2})?0*") ? new BigDecimal(text) : null;
	}

	private static JsonObject result(int result) {
		JsonObject rsp = StubServer.answer("ok", null);
		JsonObject data = new JsonObject();
		data.addProperty("result", result);
		rsp.add("data", data);
		return rsp;
	}

	private static JsonObject withData(JsonObject rsp, String key, String value) {
		JsonObject data = new JsonObject();
		data.addProperty(key, value);
		rsp.add("data", data);
		return rsp;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
