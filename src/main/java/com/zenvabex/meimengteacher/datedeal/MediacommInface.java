/*
 * Callback that hands an implementer a CommonEntity result and an int currenttype.
 */
package com.zenvabex.meimengteacher.datedeal;

import com.zenvabex.meimengteacher.bean.CommonEntity;

public interface MediacommInface {
	void setMediaComResult(CommonEntity result,int currenttype);
}
