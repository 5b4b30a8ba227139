/*
 * Callback that hands an implementer a CommonEntity notice result and an int currenttype.
 */
package com.zenvabex.meimengteacher.datedeal;

import com.zenvabex.meimengteacher.bean.CommonEntity;

public interface NotiInface {
	public void setNotiPage(CommonEntity noticeEntity, int currenttype);
}
