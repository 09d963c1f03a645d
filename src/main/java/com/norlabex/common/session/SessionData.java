package com.norlabex.common.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept for the current session. Each thread has its own current session; the static
 * property accessors act on it.
 */
public class SessionData {

    private static final ThreadLocal<SessionData> current = new ThreadLocal<SessionData>() {
        protected SessionData initialValue() {
            return new SessionData();
        }
    };

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public SessionData() {
    }

    /** Replaces the current thread's session data. */
    public static void setSessionData(SessionData sessionData) {
        current.set(sessionData);
    }

    /** The named property of the current session, or null when it is not set. */
    public static Object getSessionDataProperty(String name) {
        return current.get().properties.get(name);
    }

    public static void setSessionDataProperty(String name, Object value) {
        current.get().properties.put(name, value);
    }
}
