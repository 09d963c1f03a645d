package com.norlabex.systemProperties;

/**
 * Settings read from Java system properties, e.g. -Dkernel.releases.default=MyRelease.
 * Every lookup is static; getInstance() lets callers reach them through the instance as well.
 */
public class SystemProperties {

    private static final SystemProperties INSTANCE = new SystemProperties();

    private SystemProperties() {
    }

    public static SystemProperties getInstance() {
        return INSTANCE;
    }

    /** The value of the setting, or null when it is not set. */
    public static String getValue(String key) {
        return System.getProperty(key);
    }

    /** True only for "true" (any case); a missing setting is false. */
    public static boolean getValueAsBoolean(String key) {
        return Boolean.valueOf(getValue(key)).booleanValue();
    }

    /** The setting as an int; a missing or non-numeric setting is 0. */
    public static int getValueAsInt(String key) {
        String value = getValue(key);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
