// Stand-in for JPush's JPushInterface (cn.jpush.android.api.JPushInterface): with no push service
// here, setting the alias always succeeds; the callback gets code 0, the alias and no tags, on
// the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always reports success (code 0), unlike JPush, which can report failure codes.
				callback.gotResult(0, alias, null);
			}
		});
	}
}
