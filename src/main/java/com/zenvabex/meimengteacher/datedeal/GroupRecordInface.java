/*
 * Callback that receives a parsed growth-record page together with the request code that produced
 * it.
 */
package com.zenvabex.meimengteacher.datedeal;

import com.zenvabex.meimengteacher.bean.CommonEntity;

public interface GroupRecordInface {
	
    public void setGroupRecord(CommonEntity groupbean, int code);
}
