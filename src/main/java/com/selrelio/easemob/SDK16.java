/*
 * Calls View.postOnAnimation, an API 16 method, to run the Runnable on the next animation frame.
 */
package com.selrelio.easemob;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View rootView, Runnable r){
		rootView.postOnAnimation(r); 
	}
	
}
