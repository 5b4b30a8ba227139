// Stand-in for the chat SDK's (Easemob) EMCallBack: the answer to a chat call such as the sign-in.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
