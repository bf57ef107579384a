/*
 * The response that carries a SessionID string along with the common result fields.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

public class SessionIdResult extends CommonResult {
	@SerializedName("SessionID")
	public String sessionId;
}
