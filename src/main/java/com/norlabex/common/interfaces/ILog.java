package com.norlabex.common.interfaces;

/**
 * A log. In the keyed forms the first String is a message key or source (e.g. "IL000",
 * "BusinessProcess"), the last one a message whose {0}, {1} are filled from the parameters.
 * A single Object[] parameter fills {0}, {1}, {2}... with its elements.
 */
public interface ILog {

    void asDebug(String message);

    void asDebug(String key, Object param, String message);

    void asDebug(String key, Object param0, Object param1, String message);

    void asError(String message);

    void asError(Throwable throwable);

    void asError(String key, Object param, String message);

    void asError(String key, Object param0, Object param1, String message);

    void asInfo(String message);

    void asInfo(String source, String message);

    void asInfo(String key, Object param, String message);

    void asTrace(String message);

    void asTrace(String key, Object param, String message);

    void asWarning(String message);

    void asWarning(Throwable throwable);

    void asWarning(String key, String message);

    void asWarning(String key, Object param, String message);

    void asWarning(String key, Object param0, Object param1, String message);
}
