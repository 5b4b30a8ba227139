// Stand-in for the push SDK's (JPush) TagAliasCallback: told the result of setting an alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 means the alias and tags are set. */
	void gotResult(int code, String alias, Set<String> tags);
}
