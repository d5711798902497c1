// Stand-in for Facebook's Settings: not the real SDK; the in-memory graph has no platform
// compatibility mode and no logging, so these settings change nothing.
package com.facebook;

public final class Settings {
    public static void setPlatformCompatibilityEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
