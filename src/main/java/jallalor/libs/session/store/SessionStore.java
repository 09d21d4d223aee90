/*
 * Key-value contract for session data: values must be Serializable, set takes an expiry in
 * seconds, and the generic get lets the caller choose the result type.
 */
package jallalor.libs.session.store;

import java.io.Serializable;

public interface SessionStore {
	/**
	 * Retrieves the value of the object bound to <tt>key</tt> in this map.
	 */
	public <V extends Serializable> V get(String key);

	/**
	 * Sets the value of the object bound to <tt>key</tt> in this map and the expired seconds.
	 */
	public <V extends Serializable> void set(String key, int expire, V value);
	
	/**
	 * delete the value of the object bound to <tt>key</tt> in this map
	 * */
	public void remove(String key);
}
