// Stand-in for the app's health server: one JSON request as the app's NetworkPackageUtils builds it
// ({"method":..,"params":{..},"token":..,"userid":..}), with the user it names.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Request {
	public final String path;
	public final String method;
	/** The "params" object, empty when the body has none. */
	public final JsonObject params;
	/** The user found by token, top-level userid or params.fuserid; null when none matches. */
	public final JsonObject user;

	Request(String path, JsonObject body, Store store) {
		this.path = path;
		this.method = text(body.get("method"));
		JsonElement p = body.get("params");
		this.params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
		JsonObject u = store.userByToken(text(body.get("token")));
		if (u == null)
			u = store.userById(text(body.get("userid")));
		if (u == null)
			u = store.userById(text(params.get("fuserid")));
		this.user = u;
	}

	/** The user, or Fail 2303 "用户不存在". */
	public JsonObject user() throws Fail {
		if (user == null)
			throw new Fail(2303, "用户不存在");
		return user;
	}

	/** The user's id as a string (FUserId). */
	public String userId() throws Fail {
		return user().get("FUserId").getAsString();
	}

	/** A parameter as text (numbers as their text); null when absent or JSON null. */
	public String str(String name) {
		return text(params.get(name));
	}

	/** A parameter that must be present and not blank, else Fail 400 with msg. */
	public String need(String name, String msg) throws Fail {
		String v = str(name);
		if (v == null || v.trim().isEmpty())
			throw new Fail(400, msg);
		return v.trim();
	}

	static String text(JsonElement e) {
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonPrimitive())
			return e.getAsString();
		return e.toString();
	}
}
