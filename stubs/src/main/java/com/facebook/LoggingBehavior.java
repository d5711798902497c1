// Stand-in for Facebook's LoggingBehavior: not the real SDK.
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
