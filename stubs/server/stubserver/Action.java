// Stand-in for the app's health server: one action (path + method) of its JSON API.
package stubserver;

import com.google.gson.JsonElement;

public interface Action {
	/** The returned element becomes the envelope's "result" (null leaves "result" out). */
	JsonElement run(Request r) throws Fail;
}
