// Stand-in for Facebook's Settings: not the real SDK; keeps the settings the app makes.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
    private static boolean platformCompatibilityEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setPlatformCompatibilityEnabled(boolean enabled) {
        platformCompatibilityEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
