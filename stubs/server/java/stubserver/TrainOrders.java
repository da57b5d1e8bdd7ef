/*
 * Stand-in back end, meals on trains: the trains of the day, a train's menu with the daily order
 * limit, order submission (priced from data.json, limit checked, stored unpaid with its pay
 * countdown, answered in the fields of entity.personal.myorderlist.MyOrderData), and a phone's
 * orders listed back (with those of data.json), an unpaid one turning expired after its countdown.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class TrainOrders {

	private static final int UNPAID = 0, PAID = 1, EXPIRED = 8, GROUP = 9;

	private static final class Order {
		final JsonObject data;
		final LocalDate day;
		final int counted;//份数 counted against the daily limit
		final LocalDateTime payUntil;

		Order(JsonObject data, LocalDate day, int counted, LocalDateTime payUntil) {
			this.data = data;
			this.day = day;
			this.counted = counted;
			this.payUntil = payUntil;
		}
	}

	private final StubServer server;
	private final Accounts accounts;
	private final List<Order> orders = new ArrayList<>();

	TrainOrders(StubServer server, Accounts accounts) {
		this.server = server;
		this.accounts = accounts;
		for (JsonElement e : server.data.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject().deepCopy();
			LocalDateTime date = LocalDateTime.parse(order.get("orderDate").getAsString(), StubServer.TIME);
			order.addProperty("orderDate", server.millis(date));
			order.addProperty("departureDate", server.millis(LocalDateTime.parse(order.get("departureDate").getAsString(), StubServer.TIME)));
			orders.add(new Order(order, date.toLocalDate(), 0, date));
		}
	}

	/** traininfo {flag}: every train of data.json runs daily; flag "2" asks for those open for group orders. */
	JsonObject trainInfo(JsonObject req) {
		if (req == null) {
			return StubServer.answer("fail", "请求格式错误");
		}
		boolean group = "2".equals(StubServer.str(req, "flag"));
		JsonArray trains = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("trains")) {
			if (group && !e.getAsJsonObject().has("groupOrder")) {
				continue;
			}
			JsonObject train = new JsonObject();
			for (String key : new String[] {"trainNo", "startDate", "endDate"}) {
				train.add(key, e.getAsJsonObject().get(key));
			}
			trains.add(train);
		}
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.addProperty("syncTime", server.now().format(StubServer.TIME));
		rsp.add("data", trains);
		return rsp;
	}

	/** getCategory {deviceId, trainNo, queryDate, mobile}: the train's menu and today's limit. */
	JsonObject category(JsonObject req) {
		JsonObject train = train(StubServer.str(req, "trainNo"));
		if (train == null) {
			return StubServer.answer("fail", "该车次暂不支持服务");
		}
		JsonArray categories = new JsonArray();
		for (JsonElement e : menu(train)) {
			JsonObject category = new JsonObject();
			category.add("id", e.getAsJsonObject().get("id"));
			category.add("category", e.getAsJsonObject().get("category"));
			JsonArray products = new JsonArray();
			for (JsonElement code : e.getAsJsonObject().getAsJsonArray("products")) {
				products.add(product(code.getAsString()).deepCopy());
			}
			category.add("productList", products);
			categories.add(category);
		}
		String mobile = StubServer.str(req, "mobile");
		int max = server.data.get("dailyLimit").getAsInt();
		int used = used(mobile);
		JsonObject limit = new JsonObject();
		limit.addProperty("maxNum", max);
		limit.addProperty("usedNum", used);
		limit.addProperty("availableNum", Math.max(0, max - used));
		limit.addProperty("mobile", mobile);
		JsonObject trainInfo = new JsonObject();
		for (String key : new String[] {"trainNo", "startStation", "endStation", "bureau"}) {
			trainInfo.add(key, train.get(key));
		}
		JsonObject data = new JsonObject();
		data.add("categoryList", categories);
		data.add("noticeList", new JsonArray());
		data.add("trainInfo", trainInfo);
		data.add("orderNumberLimit", limit);
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", data);
		return rsp;
	}

	/**
	 * submitOrder {deliverType (1 pickup at coach 5 or 13, 0 to the seat), coachNo, seatNo,
	 * isLoginCustomer, phoneNo, productList[{productCode, productId, qty}], trainDate, bureau,
	 * stationDesc, trainNo; a group booking adds preOrderDate, preOrderTime}
	 */
	JsonObject submit(JsonObject req) {
		JsonObject train = train(StubServer.str(req, "trainNo"));
		LocalDate trainDate;
		try {
			trainDate = LocalDate.parse(StubServer.str(req, "trainDate"));
		} catch (RuntimeException e) {
			trainDate = null;
		}
		String phone = StubServer.str(req, "phoneNo");
		String deliverType = StubServer.str(req, "deliverType");
		String coachNo = StubServer.str(req, "coachNo");
		boolean pickup = "1".equals(deliverType);
		if (train == null || trainDate == null) {
			return StubServer.answer("fail", "车次信息不正确");
		} else if (phone == null || !phone.matches(Accounts.PHONE)) {
			return StubServer.answer("fail", "手机号码不正确");
		} else if (pickup ? !"5".equals(coachNo) && !"13".equals(coachNo)
				: !"0".equals(deliverType) || coachNo == null || StubServer.str(req, "seatNo") == null) {
			return StubServer.answer("fail", "请选择取餐位置或座位");
		} else if (!req.has("productList") || !req.get("productList").isJsonArray()) {
			return StubServer.answer("fail", "请选择商品");
		}
		// a group booking (团餐预订) names its delivery day, at least two days after the train's date
		String preOrderDate = StubServer.str(req, "preOrderDate");
		boolean group = preOrderDate != null;
		if (group && (!train.has("groupOrder") || !preOrderDate.matches("\\d{4}-\\d{2}-\\d{2}")
				|| LocalDate.parse(preOrderDate).isBefore(trainDate.plusDays(2)) || StubServer.str(req, "preOrderTime") == null)) {
			return StubServer.answer("fail", "预订日期或车次不正确");
		}
		BigDecimal amount = BigDecimal.ZERO;
		int counted = 0;
		JsonArray lines = new JsonArray();
		for (JsonElement e : req.getAsJsonArray("productList")) {
			JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : null;
			String code = StubServer.str(item, "productCode");
			JsonObject product = code != null && onMenu(train, code) ? product(code) : null;
			String qtyText = StubServer.str(item, "qty");
			int qty = qtyText != null && qtyText.matches("\\d{1,4}") ? Integer.parseInt(qtyText) : 0;
			// a group books products open for pre-sale, any number of each
			if (product == null || qty < 1 || (group ? product.get("preSaleNew").getAsInt() != 1 : qty > product.get("maxQty").getAsInt())) {
				return StubServer.answer("fail", "商品或数量不正确");
			}
			BigDecimal sum = product.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(qty));
			amount = amount.add(sum);
			counted += product.get("isaccumulate").getAsInt() == 1 ? qty : 0;
			JsonObject line = new JsonObject();
			line.add("productName", product.get("productName"));
			line.add("imgName", product.get("imgName"));
			line.addProperty("productNum", qty);
			line.addProperty("amount", money(sum));
			lines.add(line);
		}
		if (lines.size() == 0) {
			return StubServer.answer("fail", "请选择商品");
		}
		// a group booking is the way around the daily limit, so it does not count
		if (!group && used(phone) + counted > server.data.get("dailyLimit").getAsInt()) {
			return StubServer.answer("orderlimit", "超出每日限点份数");
		}
		Accounts.User member = "true".equals(StubServer.str(req, "isLoginCustomer")) ? accounts.user(phone) : null;
		// a member's discount is for train orders; a group order pays its whole amount
		BigDecimal off = member == null || group ? BigDecimal.ZERO : saving(amount, accounts.discount(member.rankNo));
		LocalDateTime now = server.now();
		JsonObject order = new JsonObject();
		order.addProperty("orderNo", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				+ String.format("%04d", orders.size() + 1));
		order.addProperty("orderStatus", UNPAID);
		order.addProperty("orderType", group ? GROUP : 1);
		order.addProperty("payMethod", 0);
		order.addProperty("assignedFlag", 2);
		order.addProperty("appUserMobile", phone);
		order.addProperty("trainNo", train.get("trainNo").getAsString());
		order.addProperty("bureau", StubServer.str(req, "bureau"));
		order.addProperty("stationDesc", StubServer.str(req, "stationDesc"));
		order.addProperty("deliverType", pickup ? "餐吧自取" : "送餐到座");
		order.addProperty("carriageNo", coachNo);
		order.addProperty("seatNo", StubServer.str(req, "seatNo"));
		order.addProperty("orderDate", server.millis(now));
		order.addProperty("departureDate", server.millis(trainDate.atTime(LocalTime.parse(train.get("startDate").getAsString()))));
		if (group) {
			order.addProperty("preOrderDate", server.millis(LocalDate.parse(preOrderDate).atStartOfDay()));
			order.addProperty("preOrderTime", StubServer.str(req, "preOrderTime"));
		}
		order.addProperty("orderAmt", money(amount));
		order.addProperty("offAmt", money(off));
		order.addProperty("actualAmt", money(amount.subtract(off)));
		order.addProperty("maxoffAmt", money(saving(amount, accounts.bestDiscount())));
		order.add("productList", lines);
		Order stored = new Order(order, now.toLocalDate(), group ? 0 : counted,
				now.plusMinutes(server.data.get("payMinutes").getAsInt()));
		orders.add(stored);
		JsonObject rsp = StubServer.answer("ok", "下单成功");
		rsp.add("data", view(stored));
		return rsp;
	}

	/** getOrderList {pageCount, phoneNo, startIndex}: the phone's orders, newest first. */
	JsonObject list(JsonObject req) {
		String phone = StubServer.str(req, "phoneNo");
		String start = StubServer.str(req, "startIndex"), count = StubServer.str(req, "pageCount");
		if (phone == null || start == null || count == null || !start.matches("\\d{1,9}") || !count.matches("\\d{1,9}")) {
			return StubServer.answer("fail", "请求格式错误");
		}
		List<Order> mine = new ArrayList<>();
		for (Order order : orders) {
			if (phone.equals(order.data.get("appUserMobile").getAsString())) {
				mine.add(0, order);
			}
		}
		mine.sort((a, b) -> Long.compare(b.data.get("orderDate").getAsLong(), a.data.get("orderDate").getAsLong()));
		JsonArray page = new JsonArray();
		for (int i = Integer.parseInt(start); i < mine.size() && page.size() < Integer.parseInt(count); i++) {
			page.add(view(mine.get(i)));
		}
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", page);
		return rsp;
	}

	/** getOrderDetail {orderNo}: the order with the seconds left to pay it. */
	JsonObject detail(JsonObject req) {
		Order order = find(StubServer.str(req, "orderNo"));
		if (order == null) {
			return StubServer.answer("fail", "订单不存在");
		}
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", view(order));
		return rsp;
	}

	/** The order as answered now (an unpaid one past its countdown is expired); null if unknown. */
	JsonObject order(String orderNo) {
		Order order = find(orderNo);
		return order == null ? null : view(order);
	}

	/** Marks an order paid by payMethod (0 wallet, 1 WeChat, 2 Alipay); false unless still unpaid and in time. */
	boolean paid(String orderNo, int payMethod) {
		Order order = find(orderNo);
		if (order == null || view(order).get("orderStatus").getAsInt() != UNPAID) {
			return false;
		}
		order.data.addProperty("orderStatus", PAID);
		order.data.addProperty("payMethod", payMethod);
		return true;
	}

	private Order find(String orderNo) {
		for (Order order : orders) {
			if (order.data.get("orderNo").getAsString().equals(orderNo)) {
				return order;
			}
		}
		return null;
	}

	/** An order as answered, with the seconds left to pay it. */
	private JsonObject view(Order order) {
		JsonObject data = order.data.deepCopy();
		long left = Math.max(0, Duration.between(server.now(), order.payUntil).getSeconds());
		if (left == 0 && data.get("orderStatus").getAsInt() == UNPAID) {
			data.addProperty("orderStatus", EXPIRED);
		}
		data.addProperty("countdown", left);
		return data;
	}

	/** The 份 this phone ordered today that count against the daily limit. */
	private int used(String phone) {
		int used = 0;
		for (Order order : orders) {
			if (order.day.equals(server.now().toLocalDate()) && order.data.get("appUserMobile").getAsString().equals(phone)) {
				used += order.counted;
			}
		}
		return used;
	}

	private JsonObject train(String trainNo) {
		for (JsonElement e : server.data.getAsJsonArray("trains")) {
			if (e.getAsJsonObject().get("trainNo").getAsString().equalsIgnoreCase(String.valueOf(trainNo))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray menu(JsonObject train) {
		return server.data.getAsJsonObject("menus").getAsJsonArray(train.get("menu").getAsString());
	}

	private boolean onMenu(JsonObject train, String code) {
		for (JsonElement category : menu(train)) {
			for (JsonElement product : category.getAsJsonObject().getAsJsonArray("products")) {
				if (product.getAsString().equals(code)) {
					return true;
				}
			}
		}
		return false;
	}

	private JsonObject product(String code) {
		for (JsonElement e : server.data.getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("productCode").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** What a discount ("9.2" is 92%) takes off an amount. */
	private static BigDecimal saving(BigDecimal amount, BigDecimal discount) {
		return amount.multiply(BigDecimal.TEN.subtract(discount)).divide(BigDecimal.TEN);
	}

	private static BigDecimal money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP);
	}
}
