package com.evdavan.sdk.bean;

/**
 * 老虎圈 Message Interface
 *
 */
public interface IMessage {

	public String getMessage();
	/**
	 * The interface fixes no unit for this time; each implementation chooses one.
	 */
	public long getCreateTime();
}
