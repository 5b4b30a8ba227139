// Stand-in for the push SDK's (JPush) JPushInterface: no push service is rebuilt; the alias is
// reported as set (code 0) straight away.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
