/*
 * Read-only session view: new-message and system flags, type code, last IMessage, head string.
 */
package com.evdavan.sdk.bean;

/**
 * 老虎圈 Session Interface
 *
 */
public interface ISession {
	public boolean isHasNewMessage();
	public boolean isSystemSession();
	public int getSessionType();
	public IMessage getLastMessage();
	public String getToUserHead();
}
