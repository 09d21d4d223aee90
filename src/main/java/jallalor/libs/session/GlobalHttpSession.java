/*
 * HttpSession whose attributes live in a SessionStore under "namespace:id". The attributes are
 * loaded when the session is made; the request's own changes are kept apart so that
 * reloadAttributes can take in what other requests stored meanwhile without losing them, and
 * save writes the result back with the session timeout as expiry.
 */
package jallalor.libs.session;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import jallalor.libs.session.store.SessionStore;

@SuppressWarnings("deprecation")
public class GlobalHttpSession implements HttpSession {

	private final String id;
	private final String key;
	private final SessionStore sessionStore;
	private final ServletContext servletContext;
	private int maxInactiveInterval;
	private SessionData data;
	private boolean isNew;
	private boolean invalidated = false;
	private final Map<String, Object> changedAttributes = new HashMap<String, Object>();
	private final Set<String> removedAttributes = new HashSet<String>();

	static class SessionData implements Serializable {
		private static final long serialVersionUID = 1L;
		long creationTime = System.currentTimeMillis();
		long lastAccessedTime = creationTime;
		HashMap<String, Object> attributes = new HashMap<String, Object>();
	}

	public GlobalHttpSession(String id, String namespace, int sessionTimeoutMinutes, SessionStore sessionStore,
			ServletContext servletContext) {
		this.id = id;
		this.key = namespace + ":" + id;
		this.maxInactiveInterval = sessionTimeoutMinutes * 60;
		this.sessionStore = sessionStore;
		this.servletContext = servletContext;
		this.data = sessionStore.get(key);
		this.isNew = data == null;
		if (isNew) {
			data = new SessionData();
		}
	}

	/**
	 * True while the store holds this session and it was not invalidated.
	 */
	public boolean isValid() {
		return !invalidated && sessionStore.get(key) != null;
	}

	/**
	 * Takes in the attributes stored meanwhile, then applies this request's own changes on top.
	 */
	public void reloadAttributes() {
		SessionData stored = sessionStore.get(key);
		if (stored != null) {
			data = stored;
		}
		data.attributes.putAll(changedAttributes);
		data.attributes.keySet().removeAll(removedAttributes);
	}

	public void save() {
		if (!invalidated) {
			data.lastAccessedTime = System.currentTimeMillis();
			sessionStore.set(key, maxInactiveInterval, data);
		}
	}

	@Override
	public long getCreationTime() {
		return data.creationTime;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getLastAccessedTime() {
		return data.lastAccessedTime;
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext;
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		this.maxInactiveInterval = interval;
	}

	@Override
	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	/**
	 * Deprecated by the servlet API; there is no session context.
	 */
	@Override
	public HttpSessionContext getSessionContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		return data.attributes.get(name);
	}

	@Override
	public Object getValue(String name) {
		return getAttribute(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(new HashSet<String>(data.attributes.keySet()));
	}

	@Override
	public String[] getValueNames() {
		return data.attributes.keySet().toArray(new String[0]);
	}

	@Override
	public void setAttribute(String name, Object value) {
		if (value == null) {
			removeAttribute(name);
			return;
		}
		data.attributes.put(name, value);
		changedAttributes.put(name, value);
		removedAttributes.remove(name);
	}

	@Override
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		data.attributes.remove(name);
		changedAttributes.remove(name);
		removedAttributes.add(name);
	}

	@Override
	public void removeValue(String name) {
		removeAttribute(name);
	}

	@Override
	public void invalidate() {
		invalidated = true;
		sessionStore.remove(key);
	}

	@Override
	public boolean isNew() {
		return isNew;
	}
}
