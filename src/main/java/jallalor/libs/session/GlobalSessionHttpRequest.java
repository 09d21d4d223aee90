/*
 * Request wrapper whose session is a GlobalHttpSession kept in a SessionStore under the id the
 * filter chose. The session is made, and loaded from the store, on the first getSession call.
 */
package jallalor.libs.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jallalor.libs.session.store.SessionStore;

public class GlobalSessionHttpRequest extends HttpServletRequestWrapper {

	private final String sessionId;
	private final String namespace;
	private final int sessionTimeoutMinutes;
	private final SessionStore sessionStore;
	private GlobalHttpSession session;

	public GlobalSessionHttpRequest(HttpServletRequest request, String sessionId, String namespace,
			int sessionTimeoutMinutes, SessionStore sessionStore) {
		super(request);
		this.sessionId = sessionId;
		this.namespace = namespace;
		this.sessionTimeoutMinutes = sessionTimeoutMinutes;
		this.sessionStore = sessionStore;
	}

	@Override
	public GlobalHttpSession getSession() {
		if (session == null) {
			session = new GlobalHttpSession(sessionId, namespace, sessionTimeoutMinutes, sessionStore,
					getServletContext());
		}
		return session;
	}

	@Override
	public GlobalHttpSession getSession(boolean create) {
		return getSession();
	}
}
