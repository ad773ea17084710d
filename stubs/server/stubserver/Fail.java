// Stand-in for the app's health server: a failed health-server action, answered as HTTP 200 with
// this status code and Chinese message in the envelope.
package stubserver;

public final class Fail extends Exception {
	public final int code;

	public Fail(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
