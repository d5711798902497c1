package com.facebook;

public final class Settings {
    public static void setPlatformCompatibilityEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
