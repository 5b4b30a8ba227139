/*
 * Two shared string keys, one for each special list item.
 */
package com.selrelio.easemob;

public class Constant {
    // 新朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";

}
