/*
 * Declares an empty serializable type whose only member fixes its serialization version.
 */
package com.zenvabex.meimengteacher.bean;

import java.io.Serializable;

/**
 * 选择人员界面的人员（SelectPersonActivity 只声明了它，未读写任何字段）
 */
public class SelectPersonEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
