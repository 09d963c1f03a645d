/*
 * Sends the program's logging through two static ILog fields, out and kernel, each by default a
 * LoggerLog over a java.util.logging logger. Each ILog method of LoggerLog picks a level and hands
 * off to one of three private log forms: plain text, a throwable, or a key with a message pattern
 * filled in by MessageFormat. Assigning a field redirects every later write made through it.
 */
package com.norlabex.common.util.logging;

import com.norlabex.common.interfaces.ILog;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The two logs: out (the session log) and kernel. Both may be replaced, e.g. by a test.
 * By default they write through java.util.logging to the loggers "out" and "kernel".
 */
public class ShipsLog {

    /**
     * Public and not final, so any ILog can be assigned in its place.
     */
    public static ILog out = new LoggerLog(Logger.getLogger("out"));

    public static ILog kernel = new LoggerLog(Logger.getLogger("kernel"));

    /**
     * Levels: debug FINE, trace FINER, info INFO, warning WARNING, error SEVERE.
     * A keyed message is written as "[key] message" with its parameters filled in.
     */
    private static class LoggerLog implements ILog {

        private final Logger logger;

        LoggerLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String message) {
            logger.log(level, message);
        }

        private void log(Level level, Throwable throwable) {
            // The logged message is the throwable's toString, and passing the throwable as well
            // lets handlers print its stack trace.
            logger.log(level, String.valueOf(throwable), throwable);
        }

        // params null: the message is written as it is
        private void log(Level level, String key, Object[] params, String message) {
            // Checking the level first skips the MessageFormat work when the record would be
            // dropped anyway.
            if (logger.isLoggable(level)) {
                // Example: pattern "Loaded {0} of {1}" with params {3, 5} and key IL000 is written
                // as "[IL000] Loaded 3 of 5"; a single quote in the pattern starts quoted text for
                // MessageFormat.
                String text = params == null ? message : MessageFormat.format(message, params);
                logger.log(level, "[" + key + "] " + text);
            }
        }

        // an Object[] passed as the one parameter supplies {0}, {1}, {2}...
        private static Object[] params(Object param) {
            // A null or any non-array value becomes a one-element array, so it fills {0}; an
            // Object[], including a String[], is used as it is, so new Object[] {a, b} fills {0}
            // and {1}.
            return param instanceof Object[] ? (Object[]) param : new Object[] { param };
        }

        public void asDebug(String message) {
            log(Level.FINE, message);
        }

        public void asDebug(String key, Object param, String message) {
            log(Level.FINE, key, params(param), message);
        }

        public void asDebug(String key, Object param0, Object param1, String message) {
            log(Level.FINE, key, new Object[] { param0, param1 }, message);
        }

        public void asError(String message) {
            log(Level.SEVERE, message);
        }

        public void asError(Throwable throwable) {
            log(Level.SEVERE, throwable);
        }

        public void asError(String key, Object param, String message) {
            log(Level.SEVERE, key, params(param), message);
        }

        public void asError(String key, Object param0, Object param1, String message) {
            log(Level.SEVERE, key, new Object[] { param0, param1 }, message);
        }

        public void asInfo(String message) {
            log(Level.INFO, message);
        }

        public void asInfo(String source, String message) {
            // The source takes the key's place in brackets, and null params leave the message
            // unformatted, so any braces in it are written literally.
            log(Level.INFO, source, null, message);
        }

        public void asInfo(String key, Object param, String message) {
            log(Level.INFO, key, params(param), message);
        }

        public void asTrace(String message) {
            log(Level.FINER, message);
        }

        public void asTrace(String key, Object param, String message) {
            log(Level.FINER, key, params(param), message);
        }

        public void asWarning(String message) {
            log(Level.WARNING, message);
        }

        public void asWarning(Throwable throwable) {
            log(Level.WARNING, throwable);
        }

        public void asWarning(String key, String message) {
            log(Level.WARNING, key, null, message);
        }

        public void asWarning(String key, Object param, String message) {
            log(Level.WARNING, key, params(param), message);
        }

        public void asWarning(String key, Object param0, Object param1, String message) {
            log(Level.WARNING, key, new Object[] { param0, param1 }, message);
        }
    }
}
