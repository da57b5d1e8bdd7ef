/*
 * Stand-in back end, function switches: the home page's functions (funcList of data.json: funcId,
 * inuse, msg shown while off), answered in the fields of entity.funccfg.FuncCfgRsp; the operator
 * turns one on or off through StubServer.switchFunc.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Functions {

	private final StubServer server;

	Functions(StubServer server) {
		this.server = server;
	}

	/** getFuncCfg {}: every function with its switch. */
	JsonObject funcCfg(JsonObject req) {
		if (req == null) {
			return StubServer.answer("fail", "请求格式错误");
		}
		JsonObject data = new JsonObject();
		data.add("funcList", server.data.getAsJsonArray("funcList").deepCopy());
		JsonObject rsp = StubServer.answer("ok", null);
		rsp.add("data", data);
		return rsp;
	}

	void switchFunc(int funcId, boolean inuse) {
		for (JsonElement e : server.data.getAsJsonArray("funcList")) {
			if (e.getAsJsonObject().get("funcId").getAsInt() == funcId) {
				e.getAsJsonObject().addProperty("inuse", inuse ? 1 : 0);
			}
		}
	}
}
