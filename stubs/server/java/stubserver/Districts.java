/*
 * Stand-in back end, the container's invokeService: its one service getDistrictsbyCity answers the
 * districts of a city (districts of data.json, by city code) as mos SearchListActivity reads them,
 * {status, data:[{name, districtcode}]}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Districts {

	private final StubServer server;

	Districts(StubServer server) {
		this.server = server;
	}

	/** invokeService {data:{serviceName, inputData:{citycode}}}. */
	JsonObject invoke(JsonObject req) {
		JsonObject call = req != null && req.get("data") instanceof JsonObject ? req.getAsJsonObject("data") : null;
		if (!"getDistrictsbyCity".equals(StubServer.str(call, "serviceName"))
				|| !(call.get("inputData") instanceof JsonObject)) {
			return StubServer.answer("fail", "请求格式错误");
		}
		String city = StubServer.str(call.getAsJsonObject("inputData"), "citycode");
		JsonArray districts = city == null ? null : server.data.getAsJsonObject("districts").getAsJsonArray(city);
		if (districts == null) {
			return StubServer.answer("fail", "没有该城市");
		}
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", districts.deepCopy());
		return rsp;
	}
}
