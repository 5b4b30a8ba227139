/*
 * Shows a short toast on the given context, from either literal text or a string resource.
 */
package com.selrelio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 * 
 */
public class ToastUtil {
    /**
     * 显示短时Toast
     * 
     * @param context
     * @param msg
     */
    public static void show(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示短时Toast
     * 
     * @param context
     * @param msg
     */
    public static void show(Context context, int msg) {
        // Here msg is a string resource id, resolved by Toast.makeText through the context.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
